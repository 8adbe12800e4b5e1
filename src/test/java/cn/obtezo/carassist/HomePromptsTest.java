/*
 * Robolectric test of the prompts the home screen shows at start. Before home opens, it turns GPS
 * off in the shadow location manager and sets notification display and in-app auto-launch in
 * Settings. It then checks the map activity start, the GPS status text, that the notification
 * access dialog stores a rejection, and that the GPS dialog leads to location settings. Last it
 * recreates home and turns GPS on to check the status text follows.
 */
package cn.obtezo.carassist;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obtezo.host.HostApplication;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.utils.SharedPreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class HomePromptsTest {
	@Test
	public void gpsNotificationAccessAndAutoLaunch() throws Exception {
		HostApplication.awaitInitApp();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		// Must happen before home() so the home screen sees GPS off.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		cn.obtezo.model.carassist.Settings s = AppModel.getInstance().getSettings();
		// With notification display on and access missing, home asks for notification access.
		s.mDspAppNotification = true;
		s.mAutoLaunchItem = cn.obtezo.model.carassist.Settings.AUTO_LAUNCH_INNER;
		MainActivity home = home();

		// First the in-app map is opened, as set.
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals(com.amap.navi.ViewMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("disable", ((android.widget.TextView) home.findViewById(R.id.home_gps_status_text)).getText().toString());

		// Notification access is missing: "reject" is stored.
		AlertDialog access = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(home.getString(R.string.hint_to_enable_notification_listener), shadowOf(access).getMessage().toString());
		// The negative button stores the rejection checked below.
		access.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(new SharedPreferenceUtil(home).isNotificationRejected());

		// GPS is off: the first prompt offers the location settings.
		AlertDialog gps = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(0);
		// Index 0: the GPS prompt is the first dialog shown, while the access prompt is the
		// latest.
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

		// The home screen is rebuilt (rotated); its GPS status still follows the setting.
		homeController.recreate();
		// Lets the recreated activity finish starting before the provider changes.
		idle();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		idle();
		// Read from the new activity instance, not the old home reference.
		assertEquals("enable", text(homeController.get(), R.id.home_gps_status_text));
	}
}
