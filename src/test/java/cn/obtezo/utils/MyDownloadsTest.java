package cn.obtezo.utils;

import static cn.obtezo.host.Screens.*;
import static cn.obtezo.utils.SelfUpgradeTest.apk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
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
		until(() -> text(downloads, R.id.version_baidu).length() > 0);
		assertEquals("9.5", text(downloads, R.id.version_autoamap));
		assertEquals("3.0m", text(downloads, R.id.size_autoamap));
		assertEquals("1.0m", text(downloads, R.id.size_baidu));

		Button button = downloads.findViewById(R.id.btn_baidu);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		until(() -> "安装".equals(button.getText().toString()));
		button.performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
