/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;

/** Turns a junction model picture into a bitmap (the picture bytes are an encoded image here). */
public class AMapModeCrossOverlay {
	public interface OnCreateBitmapFinish {
		void onGenerateComplete(Bitmap bitmap, int result);
	}

	public AMapModeCrossOverlay(Context context, AMap map) {
	}

	public void createModelCrossBitMap(byte[] pic, OnCreateBitmapFinish finish) {
		Bitmap b = pic == null ? null : BitmapFactory.decodeByteArray(pic, 0, pic.length);
		finish.onGenerateComplete(b, b == null ? -1 : 0);
	}
}
