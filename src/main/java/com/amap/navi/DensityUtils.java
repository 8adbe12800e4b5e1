/*
 * Converts density-independent sizes to pixels and reads the screen's pixel width and height, all
 * from the context's current display metrics.
 */
package com.amap.navi;

import android.content.Context;

public class DensityUtils {
	public static int dp2px(Context context, float dp) {
		// Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
