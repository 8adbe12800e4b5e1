package cn.obtezo.utils;

import android.content.Intent;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;

/**
 * App log. With debug on, each line is also broadcast as ACTION_DEBUG_TEXT for the developer
 * page's live log.
 */
public class LogUtil {
	public static final String ACTION_DEBUG_TEXT = "cn.obtezo.action.ACTION_DEBUG_TEXT";
	public static boolean debug = false;

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		broadcast(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		broadcast(tag, msg);
	}

	private static void broadcast(String tag, String msg) {
		ObtezoApplication app = ObtezoApplication.getInstance();
		if (!debug || app == null)
			return;
		Intent intent = new Intent(ACTION_DEBUG_TEXT);
		intent.setPackage(app.getPackageName());
		intent.putExtra("DEBUG_TEXT", tag + ": " + msg);
		app.sendBroadcast(intent);
	}
}
