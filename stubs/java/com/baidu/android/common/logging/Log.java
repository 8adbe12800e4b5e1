package com.baidu.android.common.logging;

/**
 * Stand-in for the Baidu SDK's log class: hands on to android.util.Log.
 */
public class Log {
	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}



	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
