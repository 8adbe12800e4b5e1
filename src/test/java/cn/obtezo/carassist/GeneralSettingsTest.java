/*
 * Robolectric test of the general settings page, reached from home slot 102. It clicks each toggle
 * row once and checks the checkbox states and Settings fields. It then checks that three rows open
 * the notification screen, a VIEW intent and the voice alarm page. Finally it blocks System.exit
 * with a security manager, presses the exit row and reads the stored preferences into a fresh
 * Settings to check the changes were saved before the exit.
 */
package cn.obtezo.carassist;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {
	@Test
	public void togglesRowsAndExit() throws Exception {
		MainActivity home = home();
		slot(home, 102).performClick();			// settings
		ObtezoUIActivity host = next(home, ObtezoUIActivity.class);
		Settings s = AppModel.getInstance().getSettings();
		// Keep-screen-on starts checked, so one click turns it off.
		assertTrue(checked(host, R.id.keep_screen_on));
		host.findViewById(R.id.keep_screen_on).performClick();
		host.findViewById(R.id.gps_auto_open).performClick();
		host.findViewById(com.amap.api.navi.R.dimen.navi_info_margin_status).performClick();
		host.findViewById(R.id.wake_up_on).performClick();
		host.findViewById(R.id.gear_p_unlock_onoff).performClick();
		host.findViewById(R.id.gear_d_lock_onoff).performClick();
		// The two auto-launch choices exclude each other.
		host.findViewById(com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_bottom).performClick();
		host.findViewById(com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_left).performClick();
		idle();
		assertFalse(checked(host, R.id.keep_screen_on));
		// After one click on each row, all four flags read false.
		assertFalse(s.isKeepScreenOn || s.bAutoOpenGps || s.bAutoOpenBT || s.isWakeupOn);
		// Of the two auto-launch clicks the later wins: its choice is AUTO_LAUNCH_INNER and the
		// first row is unchecked again.
		assertEquals(Settings.AUTO_LAUNCH_INNER, s.mAutoLaunchItem);
		assertFalse(checked(host, com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_bottom));
		assertTrue(checked(host, com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_left));

		// Rows open their screens.
		host.findViewById(R.id.setting_notification_display).performClick();
		next(host, NotificationSetActivity.class);
		host.findViewById(R.id.setting_introduction).performClick();
		// Only the action is checked, not the target of the VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
		host.findViewById(R.id.setting_voice_alarm).performClick();
		idle();
		// This row switches the ViewModel page instead of starting an activity.
		assertEquals(PageDefine.PAGE_VOICE_ALARM_SET, ViewModel.getIns().getCurPage());

		// "exit" stores the settings before the process ends; the next start reads them back.
		SecurityManager before = System.getSecurityManager();
		// checkPermission is left empty so that installing and later replacing the manager is
		// allowed; only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turns System.exit into an exception carrying the status, so the test keeps
				// running and can read it.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Returns to the general page first, since the voice alarm row moved away from it.
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_GENERAL);
			idle();
			host.findViewById(R.id.setting_exit_system).performClick();
			// Reached only if the exit row returns without calling System.exit.
			fail("the app did not exit");
		} catch (SecurityException expected) {
			// The app exits with status 1.
			assertEquals("exit 1", expected.getMessage());
		} finally {
			// Restored in finally so later tests run with the previous manager.
			System.setSecurityManager(before);
		}
		Settings restarted = new Settings();
		// Reads the same preferences a new start would read.
		restarted.restoreSettings(new SharedPreferenceUtil(home).getSp());
		assertFalse(restarted.isKeepScreenOn || restarted.bAutoOpenGps || restarted.bAutoOpenBT || restarted.isWakeupOn);
		// The gear rows were each clicked once and are stored as 1.
		assertEquals(1, restarted.mGearPUnlock);
		assertEquals(1, restarted.mGearDLock);
		assertEquals(Settings.AUTO_LAUNCH_INNER, restarted.mAutoLaunchItem);
	}
}
