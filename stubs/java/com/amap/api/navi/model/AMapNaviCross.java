/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class AMapNaviCross {
	Bitmap bitmap;

	public Bitmap getBitmap() { return bitmap; }
}
