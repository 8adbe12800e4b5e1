/*
 * Exercises the app's self-upgrade, from the startup offer to install or an up-to-date message. A
 * newer published build is offered at startup and its download is checked against the published
 * MD5. A whole file is installed through a file-provider view intent, and an older published build
 * gives the up-to-date toast. SlowDownload is installed before the app starts and its notification
 * shadow is configured, so every download finishes while progress is still being reported; the
 * @After hook removes it.
 */
package cn.obtezo.utils;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.host.SlowDownload;

@RunWith(RobolectricTestRunner.class)
public class SelfUpgradeTest {
	/**
	 * Fills a predictable byte pattern, byte i = (byte) (i * 31 + 7); apk(3) is {7, 38, 69}. Equal
	 * sizes give equal arrays, so other tests compare downloaded files against a fresh call.
	 */
	static byte[] apk(int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = (byte) (i * 31 + 7);
		return b;
	}

	/**
	 * Runs after each test, even a failing one, so the slowed download never carries over into
	 * another test.
	 */
	@After
	public void network() {
		SlowDownload.uninstall();
	}

	/** Each download ends while the app's progress pass is under way (its notification is held). */
	@Test
	@Config(shadows = SlowDownload.Notifications.class)
	public void newerVersionIsOfferedDownloadedCheckedAndInstalled() throws Exception {
		SlowDownload.install();
		File apk = publish("car_assist", 2, "1.1", "car_assist.apk", apk(300000), 0);
		MainActivity home = home();
		// The offer dialog appears asynchronously after the app's startup check, so the test waits
		// for it before reading its message.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("版本号:1.1"));
		// The file changes after its MD5 was given: refused.
		java.nio.file.Files.write(apk.toPath(), apk(299999));
		// Confirming the offer downloads the 299999-byte file, whose digest differs from the one
		// published for 300000 bytes, so the MD5 toast follows.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "MD5校验失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

		// From the settings page the check is always offered; this time the file is whole.
		slot(home, 102).performClick();
		ObtezoUIActivity settings = next(home, ObtezoUIActivity.class);
		// Clearing the recorded dialogs makes the wait below see only the dialog raised by the
		// version check, not the earlier offer.
		ShadowAlertDialog.reset();
		settings.findViewById(R.id.version_check).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("有新版本:1.1", ((TextView) settings.findViewById(R.id.new_app_name)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait only peeks, so the intent stays queued for getNextStartedActivity to read and
		// check below.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("cn.obtezo.carassist.fileProvider", install.getData().getAuthority());
		assertEquals("下载完成", ((TextView) settings.findViewById(R.id.new_app_name)).getText().toString());

		// The installed version is the newest: said so.
		publish("car_assist", 1, "1.0", "car_assist.apk", apk(1000), 0);
		settings.findViewById(R.id.version_check).performClick();
		until(() -> "您使用的是最新的版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
