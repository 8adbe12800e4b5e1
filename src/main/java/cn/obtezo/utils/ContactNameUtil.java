/*
 * Looks up the display name for a phone number through the contacts provider's phone lookup; a
 * blank number, no match, a null name or any query failure all give "".
 */
package cn.obtezo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactNameUtil {
	/** The contact name stored for this number, or "" when there is none. */
	public String getContackNameByPhone(Context context, String phoneNumber) {
		if (phoneNumber == null || phoneNumber.isEmpty())
			return "";
		// Encoding keeps characters such as + or # from breaking the URI path.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(0);
				return name == null ? "" : name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the return of a found name.
			if (cursor != null)
				cursor.close();
		}
		return "";
	}
}
