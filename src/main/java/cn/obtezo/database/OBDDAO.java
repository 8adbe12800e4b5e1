/*
 * Opens obd.db and, only when the file is first created, fills the obd table from a pipe-separated
 * asset. getObdItemData then looks up one code and copies its four text columns into a
 * MyObdItemData.
 */
package cn.obtezo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import cn.obtezo.entity.MyObdItemData;

/**
 * OBD fault codes: a table filled on creation from assets/obd_codes.txt
 * (code|Chinese name|English name|category|description).
 */
public class OBDDAO extends SQLiteOpenHelper {
	private final Context mContext;

	OBDDAO(Context context) {
		super(context, "obd.db", null, 1);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE obd (code TEXT PRIMARY KEY, chinese TEXT, english TEXT, category TEXT, description TEXT)");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(mContext.getAssets().open("obd_codes.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				String[] f = line.split("\\|");
				// Lines without exactly five fields are skipped. split drops trailing empty
				// fields, so a line whose last field is empty has four, and a '|' inside the text
				// gives six.
				if (f.length == 5)
					db.execSQL("INSERT INTO obd VALUES (?, ?, ?, ?, ?)", f);
			}
		} catch (Exception e) {
			// A read error or a duplicate code fails onCreate, so SQLiteOpenHelper rolls the
			// creation back and the next open tries again.
			throw new IllegalStateException("obd_codes.txt", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The record of a fault code, or null when it is not known. */
	public MyObdItemData getObdItemData(String code) {
		try (Cursor c = getReadableDatabase().rawQuery(
				"SELECT chinese, english, category, description FROM obd WHERE code = ?", new String[]{code})) {
			if (!c.moveToFirst())
				return null;
			MyObdItemData d = new MyObdItemData();
			d.m_strChineseName = c.getString(0);
			d.m_strEnglishName = c.getString(1);
			d.m_strCategory = c.getString(2);
			d.m_strDiscription = c.getString(3);
			return d;
		}
	}
}
