/*
 * Checks the developer page. The beta package placed in the test server's folder is downloaded,
 * saved in the app's files and handed to the installer, and the label then shows full progress.
 * The map download button opens an HTTP page in a browser.
 */
package cn.obtezo.utils;

import static cn.obtezo.host.Screens.*;
import static cn.obtezo.utils.SelfUpgradeTest.apk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.obtezo.carassist.DevelopActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
public class DeveloperPageTest {
	@Test
	public void betaApkDownloadsAndInstallsAndTheMapLinkOpensTheBrowser() throws Exception {
		// home() runs first so the app and test server are set up before the server folder is
		// used.
		home();
		// The page fetches the beta package from this path under the server folder; the directory
		// may not exist yet.
		File beta = new File(HostApplication.server.folder(), "CarAssist-Auto/CarAssist-Auto-beta.apk");
		beta.getParentFile().mkdirs();
		Files.write(beta.toPath(), apk(200000));
		// The developer page is started directly rather than reached from home.
		DevelopActivity dev = Robolectric.buildActivity(DevelopActivity.class).setup().get();
		dev.findViewById(R.id.install_debug_version).performClick();
		// The download runs off the main thread, so the test waits for the installer intent.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Kept in the app's own files and handed to the installer through its file provider.
		assertEquals("content://cn.obtezo.carassist.fileProvider/downloads/new-CarAssist-Auto.apk", install.getDataString());
		// The saved file has the same 200000 bytes the server held.
		assertEquals(200000, new File(dev.getFilesDir(), "obtezo/new-CarAssist-Auto.apk").length());
		// Idle lets the final progress update reach the button's label.
		idle();
		assertEquals("已下载：100%", text(dev, R.id.install_debug_version));

		dev.findViewById(R.id.download_baidumap).performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The map button starts ACTION_VIEW on an http address.
		assertEquals("http", browser.getData().getScheme());
	}
}
