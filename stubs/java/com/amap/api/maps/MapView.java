/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** A plain map view: a grey area (no map renderer) that passes taps (on the map or a place) and long presses to its AMap. */
public class MapView extends View {
	private final AMap map = new AMap(this);
	private final GestureDetector detector;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(60, 70, 80));
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				map.onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.onLongPress(e.getX(), e.getY());
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.touchListener != null)
			map.touchListener.onTouch(event);
		return detector.onTouchEvent(event);
	}

	public AMap getMap() { return map; }
	public void onCreate(Bundle savedInstanceState) { }
	public void onResume() { }
	public void onPause() { }
	public void onDestroy() { }
}
