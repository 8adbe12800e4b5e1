/*
 * Runs the download manager page end to end, from two published apps to a row's button moving
 * through its states. It publishes both apps, opens the downloads page from the settings screen
 * and checks each row's version and size. It then drives one row from download to install and
 * re-downloads a three-byte build. Steps share the settings activity and the app's files
 * directory, so their order matters: the empty progress file is written before a fresh downloads
 * page is opened, so that page reads it when it starts.
 */
package cn.obtezo.utils;

import static cn.obtezo.host.Screens.*;
import static cn.obtezo.utils.SelfUpgradeTest.apk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyDownloadActivity;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.carassist.R;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadsTest {
	@Test
	public void rowsShowVersionAndSizeAndDownloadToInstall() throws Exception {
		// For downloads the server's vcode is the file's size.
		publish("autoamap", 3 * 1024 * 1024, "9.5", "autoamap.apk", apk(3 * 1024 * 1024), 0);
		publish("baidumap", 1024 * 1024, "10.0.1", "baidumap.apk", apk(1024 * 1024), 0);
		MainActivity home = home();
		ObtezoUIActivity settings = jump(home, 6, ObtezoUIActivity.class);
		settings.findViewById(R.id.setting_my_download).performClick();
		MyDownloadActivity downloads = next(settings, MyDownloadActivity.class);
		// Rows fill in only after the server answers, so the test waits for one row's version text
		// before asserting on either row.
		until(() -> text(downloads, R.id.version_baidu).length() > 0);
		assertEquals("9.5", text(downloads, R.id.version_autoamap));
		// Sizes show in megabytes with one decimal: 3 * 1024 * 1024 bytes gives "3.0m" and 1024 *
		// 1024 bytes gives "1.0m".
		assertEquals("3.0m", text(downloads, R.id.size_autoamap));
		assertEquals("1.0m", text(downloads, R.id.size_baidu));

		Button button = downloads.findViewById(R.id.btn_baidu);
		// The label starts as "下载" and becomes "安装" once the file is complete; a second click then
		// starts an install intent typed as an APK.
		assertEquals("下载", button.getText().toString());
		button.performClick();
		until(() -> "安装".equals(button.getText().toString()));
		button.performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Three bytes: the first thread's block is the first byte alone; it is downloaded too.
		publish("autoamap", 3, "9.6", "autoamap.apk", apk(3), 0);
		Button amap = downloads.findViewById(R.id.btn_autoamap);
		// The expected bytes are apk(3), so the check covers the whole file saved as
		// new-autoamap.apk, including its first byte.
		amap.performClick();
		until(() -> "安装".equals(amap.getText().toString()));
		assertArrayEquals(apk(3), Files.readAllBytes(new File(downloads.getFilesDir(), "obtezo/new-autoamap.apk").toPath()));

		// A progress file left empty by a cut-off write: the download ends in an error to retry.
		Files.write(new File(downloads.getFilesDir(), "obtezo/baidumap_0.txt").toPath(), new byte[0]);
		settings.findViewById(R.id.setting_my_download).performClick();
		// A new downloads page reads the progress file, shows "继续" for the partial download, and
		// resuming it ends at "重试".
		MyDownloadActivity again = next(settings, MyDownloadActivity.class);
		Button resume = again.findViewById(R.id.btn_baidu);
		until(() -> "继续".equals(resume.getText().toString()));
		resume.performClick();
		until(() -> "重试".equals(resume.getText().toString()));
	}
}
