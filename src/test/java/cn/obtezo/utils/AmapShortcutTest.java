/*
 * Checks a home shortcut for a map app that is not installed. An entry is put into the app list
 * before the home screen is built, so the shortcut in that place shows it. The first tap downloads
 * the package from the test server and opens the installer. Once the package is installed, the
 * same shortcut launches it.
 */
package cn.obtezo.utils;

import static cn.obtezo.host.Screens.*;
import static cn.obtezo.utils.SelfUpgradeTest.apk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.widget.DownloadShortcut;

@RunWith(RobolectricTestRunner.class)
public class AmapShortcutTest {
	@Test
	public void theMapShortcutDownloadsInstallsThenLaunches() throws Exception {
		// The test server offers the package with its version code, version name and package
		// bytes.
		publish("autoamap", 400000, "9.5", "autoamap.apk", apk(400000), 0);
		// The application's setup must finish before its stored app list is read and changed.
		cn.obtezo.host.HostApplication.awaitInitApp();
		// A downloadable AMap entry in the fourth place of the stored list.
		AppInfo amap = new AppInfo();
		amap.appName = "高德地图";
		amap.packageName = "com.autonavi.amapauto";
		amap.appFlag = 4;
		List<AppInfo> apps = AppModel.getInstance().getAppInfos();
		// The list is changed before home() builds the screen; index 3 is shown in slot 103.
		apps.set(3, amap);
		MainActivity home = home();
		DownloadShortcut shortcut = (DownloadShortcut) slot(home, 103);
		assertEquals("高德地图", slotText(home, 103));
		shortcut.performClick();
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The download ends by opening the system installer with the package MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The label stays the app's name after the download.
		assertTrue(slotText(home, 103).equals("高德地图"));

		// Installed: a tap launches it.
		installApp("com.autonavi.amapauto", "高德地图");
		// The same shortcut view, after the install, now launches the package.
		shortcut.performClick();
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.autonavi.amapauto", launch.getComponent().getPackageName());
	}
}
