package cn.obtezo.model.mcuupgrade;

/** Progress of a method-2 upgrade; ordinal 0 is "no status". */
enum enumSimpleUpgradeStatus {
	enumSimpleUpgradeNone, enumSimpleUpgradeRequest, enumSimpleUpgradeResponse, enumSimpleUpgradeRefetch,
	enumSimpleUpgradeDownload, enumSimpleUpgradeReload, enumSimpleUpgradeFinish
}
