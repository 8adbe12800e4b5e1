package cn.obtezo.prototol.codec;

/**
 * App messages to the box (id ToDeviceCodec.ID_APP).
 */
public class ToureDevCodec {
	public static final int SUB_PAGE = 0x10;
	public static final int SUB_FAST_DETECT = 0x12;
	public static final int SUB_INIT_OK = 0x14;
	public static final int SUB_HEARTBEAT = 0x16;
	public static final int SUB_SYNC_TIME = 0x18;
	public static final int SUB_ASR_DLG = 0x0A;		// from the box: 0x01 asks for the voice dialog

	/** The page the phone shows: 0 meter, 1 car condition, 2 error check, 3 fast check, 4 home. */
	public void sendAppPage(int page) {
		ToDeviceCodec.send(ToDeviceCodec.ID_APP, new byte[]{SUB_PAGE, (byte) page});
	}

	public void sendStartFastDetect() {
		ToDeviceCodec.send(ToDeviceCodec.ID_APP, new byte[]{SUB_FAST_DETECT, 0x01});
	}
}
