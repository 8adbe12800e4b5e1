/*
 * Checks the contacts screen: its dial pad filters contacts by T9 keys, a full number or a tap
 * starts a call, and number-to-name lookup works. The test also checks that the call log cursor is
 * closed and that rows show the placeholder for a contact saved under its number. The helpers read
 * the adapter's items, press digit keys and clear the field. The same screen and entered number
 * carry from one step to the next, so clearing between steps matters.
 */
package cn.obtezo.phone;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.obtezo.adapter.ContactsAdapter;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.host.PhoneProvider;
import cn.obtezo.utils.ContactNameUtil;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Reads names from the adapter, so rows off screen are counted too.
	 */
	static List<String> shown(ContactsActivity screen) {
		ListView list = screen.findViewById(R.id.phone_contact_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Contact) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/**
	 * Each character indexes the key array by c - '0', so only the digits 0 to 9 may be passed.
	 */
	static void dial(ContactsActivity screen, String digits) {
		int[] keys = {R.id.dial_key_0, R.id.dial_key_1, R.id.dial_key_2, R.id.dial_key_3, R.id.dial_key_4,
				R.id.dial_key_5, R.id.dial_key_6, R.id.dial_key_7, R.id.dial_key_8, R.id.dial_key_9};
		for (char c : digits.toCharArray())
			screen.findViewById(keys[c - '0']).performClick();
	}

	/**
	 * Twelve deletes are one more than the 11-digit limit, so any entered number is emptied.
	 */
	static void clear(ContactsActivity screen) {
		for (int i = 0; i < 12; i++)
			screen.findViewById(R.id.dial_key_del).performClick();
	}

	@Test
	public void dialPadNarrowsByT9AndCalls() throws Exception {
		PhoneProvider.install();
		PhoneProvider.addContact("刘德华", "13800138000");
		PhoneProvider.addContact("张学友", "13900139000");
		PhoneProvider.addContact("Tom", "02012345678");
		MainActivity home = home();
		slot(home, 100).performClick();			// phone
		ContactsActivity screen = next(home, ContactsActivity.class);
		// All three contacts must be loaded before filtering means anything.
		until(() -> shown(screen).size() == 3);

		// On T9 keys 5 is JKL, 3 is DEF and 4 is GHI, matching the initials L, D, H of the name's
		// pinyin.
		dial(screen, "534");				// initials LDH
		assertEquals(List.of("刘德华"), shown(screen));
		clear(screen);
		// 5, 4, 8, 3 give L, I, U, D: a prefix of the full pinyin, not just the initials.
		dial(screen, "5483");				// liude...
		assertEquals(List.of("刘德华"), shown(screen));
		clear(screen);
		// 8, 6, 6 give T, O, M for a Latin-letter name.
		dial(screen, "866");				// Tom
		assertEquals(List.of("Tom"), shown(screen));
		clear(screen);
		// Digits also match numbers; only one stored number contains 139.
		dial(screen, "139");				// a number
		assertEquals(List.of("张学友"), shown(screen));
		clear(screen);
		// A sequence no name or number matches empties the list.
		dial(screen, "9999");
		assertEquals(0, shown(screen).size());
		clear(screen);
		// Thirteen digits are typed; the field keeps the first 11 and drops the rest.
		dial(screen, "0201234567899");			// 11 digits at most
		assertEquals("02012345678", ((TextView) screen.findViewById(R.id.dial_number)).getText().toString());
		screen.findViewById(R.id.dial_key_call).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		// The call key places the call with ACTION_CALL using the digits in the field.
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:02012345678", call.getDataString());

		// A tap on a contact calls it.
		clear(screen);
		ListView list = screen.findViewById(R.id.phone_contact_list);
		// Position 1 of the unfiltered list is the contact whose number begins 139.
		shadowOf(list).performItemClick(1);
		assertEquals("tel:13900139000", shadowOf(screen).getNextStartedActivity().getDataString());

		// The caller's name for a number.
		assertEquals("刘德华", new ContactNameUtil().getContackNameByPhone(screen, "13800138000"));
		// An unknown number yields an empty string, not null.
		assertEquals("", new ContactNameUtil().getContackNameByPhone(screen, "10086"));
		// The call log, read with the contacts: its cursor is closed.
		idle();
		// A non-empty list shows the call log was queried at all, so the closed check below is not
		// vacuous.
		assertFalse(PhoneProvider.callLogCursors.isEmpty());
		for (android.database.Cursor c : PhoneProvider.callLogCursors)
			assertTrue(c.isClosed());

		// A contact saved under its number shows the placeholder, also in a row recycled from a named one.
		Contact named = new Contact(), unnamed = new Contact();
		named.setName("刘德华");
		named.setNumber("13800138000");
		// A contact whose name equals its number counts as saved under its number.
		unnamed.setName("10086");
		unnamed.setNumber("10086");
		ContactsAdapter adapter = new ContactsAdapter(List.of(named, unnamed), screen);
		// Row 1 is built from the view made for the named row 0, so a stale name would show if the
		// adapter did not reset it.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals("未知", ((TextView) row.findViewById(R.id.result_name)).getText().toString());
	}
}
