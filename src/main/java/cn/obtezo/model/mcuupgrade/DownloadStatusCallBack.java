package cn.obtezo.model.mcuupgrade;

/** What MCUFetchHex found out about a firmware file; the first argument is the local file name. */
public interface DownloadStatusCallBack {
	void downloadUpdateContent(String localFileName, String updateContent, int serviceVersion);

	void downloadServiceFileInfo(String localFileName, String s2, String s3, int n);

	void downloadLocalIsNew(String localFileName);

	void downloadReloadFile(String localFileName);
}
