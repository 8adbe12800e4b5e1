package cn.obtezo.model.mcuupgrade;

import cn.obtezo.model.carassist.AppModel;

import java.io.File;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.UpgradeInfo;
import cn.obtezo.utils.UpgradeUtil;

/**
 * Asks the upgrade server about a firmware file (flag = its request flag) and fetches it into the
 * app's files folder, checking its MD5. The callbacks run on this class's own thread.
 */
class MCUFetchHex {
	static final String SERVER_URL = "http://download.vendor.example:8080/updateweb/AutoUpgrade?flag=";

	void checkNewFile(final DownloadStatusCallBack cb, final String password, final String reqFlag,
			final String localFileName, boolean isSystem, final int localVersion) {
		new Thread("MCU check") {
			@Override
			public void run() {
				String url = AppModel.getInstance().getSettings().serverUrl(SERVER_URL) + reqFlag;
				if (password != null && !password.isEmpty())
					url += "&password=" + password;
				UpgradeInfo info = UpgradeUtil.getUpdateInfo(url);
				if (info == null)
					return;
				cb.downloadUpdateContent(localFileName, info.updateContent, info.vcode);
				if (info.vcode > localVersion)
					cb.downloadServiceFileInfo(localFileName, info.md5, info.downloadUrl, info.vcode);
				else
					cb.downloadLocalIsNew(localFileName);
			}
		}.start();
	}

	/** s2 and s3 are the file's MD5 and address, in whichever order the caller got them. */
	void downloadFile(final DownloadStatusCallBack cb, final String s2, final String s3, final String localFileName) {
		new Thread("MCU download") {
			@Override
			public void run() {
				String url = s3 != null && s3.startsWith("http") ? s3 : s2;
				String md5 = url == s3 ? s2 : s3;
				File dir = ObtezoApplication.getInstance().getFilesDir();
				File tmp = new File(dir, localFileName + ".part");
				UpgradeUtil util = new UpgradeUtil(ObtezoApplication.getInstance());
				if (util.downloadNewMCU(url, tmp.getName()) != 0)
					return;
				String got = UpgradeUtil.getFileMD5(tmp);
				if (md5 != null && got != null && !md5.equalsIgnoreCase(got)) {
					tmp.delete();
					return;
				}
				if (tmp.renameTo(new File(dir, localFileName)))
					cb.downloadReloadFile(localFileName);
			}
		}.start();
	}
}
