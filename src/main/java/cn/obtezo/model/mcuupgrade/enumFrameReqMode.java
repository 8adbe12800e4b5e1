package cn.obtezo.model.mcuupgrade;

/** How the MCU asks for frames: from a sequence number on, or one lost frame. */
enum enumFrameReqMode {
	enumFrameReqModeNormal, enumFrameReqModeLost
}
