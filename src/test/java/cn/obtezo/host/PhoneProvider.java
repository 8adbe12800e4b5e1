/*
 * Stands in for the contacts and call-log content providers. Static lists filled by addContact and
 * addCall are turned into MatrixCursor rows shaped by each query's projection. install registers
 * this one class under both authorities, so the uri's authority decides which list a query reads.
 * Call-log cursors are also kept in a synchronized list so a test can inspect each one afterwards.
 */
package cn.obtezo.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts and call-log providers, as the host gives them: contacts (name, number)
 * and calls (number, cached name, type, date) put in by a test.
 */
public class PhoneProvider extends ContentProvider {
	/**
	 * Each contact is stored as {name, number}.
	 */
	static final List<Object[]> contacts = new ArrayList<>();
	/**
	 * Each call is stored as {number, cachedName, type, date}.
	 */
	static final List<Object[]> calls = new ArrayList<>();
	/** The call-log cursors handed out, so a test can see that the app closed each. */
	public static final List<Cursor> callLogCursors = java.util.Collections.synchronizedList(new ArrayList<>());

	public static void install() {
		// Each authority gets its own provider instance, and both instances read the same static
		// lists.
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
	}

	public static void addContact(String name, String number) {
		contacts.add(new Object[]{name, number});
	}

	public static void addCall(String number, String cachedName, int type, long date) {
		calls.add(new Object[]{number, cachedName, type, date});
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// The cursor has exactly the columns the caller asked for, in the caller's order.
		MatrixCursor c = new MatrixCursor(projection);
		if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
			callLogCursors.add(c);
			// Calls come out last-added first, and each id is its insertion index plus one, so two
			// calls give ids 2 then 1.
			for (int i = calls.size() - 1; i >= 0; i--) {
				Object[] call = calls.get(i);
				c.addRow(row(projection, call[0], call[1], call[2], call[3], i + 1));
			}
			return c;
		}
		// A PhoneLookup filter uri carries the number as its last path segment, and only contacts
		// with exactly that number match. Any other contacts uri returns every contact in
		// insertion order.
		boolean lookup = uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString());
		for (int i = 0; i < contacts.size(); i++) {
			Object[] contact = contacts.get(i);
			if (lookup && !contact[1].equals(uri.getLastPathSegment()))
				continue;
			// Contacts have no type or date, so those columns get null.
			c.addRow(row(projection, contact[1], contact[0], null, null, i + 1));
		}
		return c;
	}

	/** Each column by its name: number, name, type, date, ids. */
	static Object[] row(String[] projection, Object number, Object name, Object type, Object date, int id) {
		Object[] row = new Object[projection.length];
		// Columns are matched by name, and the sort key and lookup key both take the name. Any
		// other column, such as _ID, gets the id. For example, the projection {_ID, DISPLAY_NAME,
		// NUMBER} on the first contact gives {1, name, number}.
		for (int i = 0; i < projection.length; i++) {
			String col = projection[i];
			if (col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) || col.equals(CallLog.Calls.NUMBER))
				row[i] = number;
			else if (col.equals(ContactsContract.Contacts.DISPLAY_NAME) || col.equals(CallLog.Calls.CACHED_NAME))
				row[i] = name;
			else if (col.equals(ContactsContract.Contacts.SORT_KEY_PRIMARY) || col.equals(ContactsContract.Contacts.LOOKUP_KEY))
				row[i] = name;
			else if (col.equals(CallLog.Calls.TYPE))
				row[i] = type;
			else if (col.equals(CallLog.Calls.DATE))
				row[i] = date;
			else
				row[i] = id;
		}
		return row;
	}

	/**
	 * Only queries are served: getType and insert return null, and delete and update report 0
	 * rows.
	 */
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
