/*
 * True only for a non-null string with something left after trimming.
 */
package cn.obtezo.utils;

public class Data {
	public static boolean isValidString(String s) {
		return s != null && s.trim().length() > 0;
	}
}
