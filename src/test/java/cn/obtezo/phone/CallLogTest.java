/*
 * Checks the recent-calls page against a fake call log. Three calls of different types, one with a
 * stored name, one with a null name and one with an empty name, are shown with a type label and
 * time. A tap dials the number in the row. After a call ends, the list reloads and shows the new
 * call first. The test ends by moving between tabs and leaving the page.
 */
package cn.obtezo.phone;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.host.PhoneProvider;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
	/**
	 * populateItems makes the ListView create its child rows, so the child at index i exists; with
	 * few rows the child index equals the adapter position.
	 */
	static String row(ListView list, int i, int id) {
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void recentCallsTypesCallAndRefresh() throws Exception {
		// The fake provider must be installed before calls or contacts are added.
		PhoneProvider.install();
		PhoneProvider.addContact("刘德华", "13800138000");
		// Parsed in the default time zone, so the displayed times below come out the same whatever
		// the zone.
		long when = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-15 14:05").getTime();
		// The three calls cover a stored name, a null name and an empty name.
		PhoneProvider.addCall("13800138000", "刘德华", Calls.INCOMING_TYPE, when);
		PhoneProvider.addCall("10086", null, Calls.OUTGOING_TYPE, when);
		PhoneProvider.addCall("13900139000", "", Calls.MISSED_TYPE, when);
		MainActivity home = home();
		slot(home, 100).performClick();
		ContactsActivity contacts = next(home, ContactsActivity.class);
		// Opening the log tab before all three calls are loaded could show a shorter list.
		until(() -> PhoneModel.getIns(null).getCalllogs().size() == 3);
		contacts.findViewById(R.id.phone_calllog_tab).performClick();
		CallLogActivity log = next(contacts, CallLogActivity.class);
		// The log screen registers its own page in ViewModel.
		assertEquals(PageDefine.PAGE_PHONE_CALL_LOG, ViewModel.getIns().getCurPage());
		ListView list = log.findViewById(R.id.phone_calllog_list);
		// Rows appear in the reverse of the order the calls were added (all three share one time);
		// the missed call with an empty name shows its number as the name.
		assertEquals("13900139000", row(list, 0, R.id.result_name));
		// The detail is the type label, two spaces, then month-day and a 12-hour time with no AM
		// or PM marker, so 14:05 shows as 02:05.
		assertEquals("未接  12-15 02:05", row(list, 0, R.id.result_address));
		assertEquals("10086", row(list, 1, R.id.result_name));
		assertEquals("呼出  12-15 02:05", row(list, 1, R.id.result_address));
		assertEquals("刘德华", row(list, 2, R.id.result_name));
		assertEquals("呼入  12-15 02:05", row(list, 2, R.id.result_address));
		// A tap on row 1 dials the number in that row.
		shadowOf(list).performItemClick(1);
		Intent call = shadowOf(log).getNextStartedActivity();
		assertEquals("tel:10086", call.getDataString());

		// The call ends: 3 s later the list holds it.
		PhoneProvider.addCall("95588", null, Calls.OUTGOING_TYPE, when + 60000);
		Context app = RuntimeEnvironment.getApplication();
		// The phone-state broadcast and then the off-hook to idle change stand for a call that
		// starts and ends.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		idle();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "95588");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Per the comment above, the reload comes about 3 seconds after idle, so the test waits
		// for the fourth row.
		until(() -> list.getAdapter().getCount() == 4);
		// The new call, one minute later at 14:06, is first and shows as 02:06.
		assertEquals("呼出  12-15 02:06", row(list, 0, R.id.result_address));
		shadowOf(list).performItemClick(0);
		assertEquals("tel:95588", shadowOf(log).getNextStartedActivity().getDataString());

		// Back goes home; the contacts tab goes back to the contacts.
		log.findViewById(R.id.phone_contacts_tab).performClick();
		// The contacts tab opens the contacts screen.
		next(log, ContactsActivity.class);
		// Back returns to the home page, not to the contacts screen.
		log.findViewById(R.id.phone_calllog_back).performClick();
		until(() -> ViewModel.getIns().getCurPage() == PageDefine.PAGE_HOME);
	}
}
