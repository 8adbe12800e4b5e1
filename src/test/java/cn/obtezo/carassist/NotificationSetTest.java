/*
 * Checks the notification display screen. The master switch stores its flag in the model and in
 * shared preferences, and offers the notification-listener settings. Each app row's switch adds
 * that package to a semicolon-separated whitelist, which is stored when the screen is left and
 * read back on the next visit. Two installed apps whose package names share a prefix show that the
 * list is matched by whole entries.
 */
package cn.obtezo.carassist;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.utils.SharedPreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class NotificationSetTest {
	/**
	 * Returns the on/off switch of the row whose name equals app. populateItems lays out the
	 * adapter's rows so that getChildAt can reach them. If no row shows that name, an
	 * AssertionError fails the test at the lookup.
	 */
	static RadioButton rowSwitch(NotificationSetActivity screen, String app) {
		ListView list = screen.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			// The row's name view is looked up by this resource id as it stands.
			TextView name = list.getChildAt(i).findViewById(com.amap.api.navi.R.dimen.amap_navi_text_size_sliding_tab_mid);
			if (app.equals(name.getText().toString()))
				return list.getChildAt(i).findViewById(R.id.rb_on_off);
		}
		throw new AssertionError("no row " + app);
	}

	@Test
	public void switchAndWhitelistAreStoredAndReadBack() throws Exception {
		// "com.example.cha" is a prefix of "com.example.chat"; the last two checks depend on that.
		installApp("com.example.chat", "Chat");
		installApp("com.example.cha", "Cha");
		ObtezoUIActivity settings = jump(home(), 6, ObtezoUIActivity.class);
		settings.findViewById(R.id.setting_notification_display).performClick();
		NotificationSetActivity screen = next(settings, NotificationSetActivity.class);

		// On without access: the access settings are offered.
		screen.findViewById(R.id.on_off).performClick();
		assertTrue(AppModel.getInstance().getSettings().mDspAppNotification);
		assertTrue(new SharedPreferenceUtil(screen).getSp().getBoolean("mDspAppNotification", false));
		// This is the dialog shown when the switch is turned on without notification access.
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's handler start the settings screen before it is read.
		idle();
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		rowSwitch(screen, "Chat").performClick();
		// Leaving the screen stores the whitelist; the next visit reads it back.
		settings.findViewById(R.id.setting_notification_display).performClick();
		// The second visit is a fresh activity, so its row states can only come from the stored
		// list.
		NotificationSetActivity again = next(settings, NotificationSetActivity.class);
		// Entries are kept with a leading semicolon, for example ";com.example.chat".
		assertTrue(AppModel.getInstance().getNotificationWhiteList().contains(";com.example.chat"));
		assertTrue(new SharedPreferenceUtil(screen).getSp().getString("AppNotificationWhiteList", "").contains(";com.example.chat"));
		assertTrue(rowSwitch(again, "Chat").isChecked());
		// A package whose name is only part of a whitelisted one is not on the list.
		assertFalse(rowSwitch(again, "Cha").isChecked());
		// Appending ";" gives the last entry a delimiter on both sides. That lets
		// ";com.example.cha;" match only a whole entry, never the front part of
		// ";com.example.chat;".
		assertFalse((AppModel.getInstance().getNotificationWhiteList() + ";").contains(";com.example.cha;"));
	}
}
