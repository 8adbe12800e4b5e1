/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

/**
 * The guidance view: a plain map view (no renderer) with its options and listener, and one exit
 * control that asks the listener's back click first and cancels guidance where the app does not
 * take it.
 */
public class AMapNaviView extends FrameLayout {
	private final MapView mapView;
	private AMapNaviViewOptions options = new AMapNaviViewOptions();
	AMapNaviViewListener listener;

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mapView = new MapView(context, null);
		addView(mapView);
		Button exit = new Button(context);
		exit.setText("退出");
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && !listener.onNaviBackClick())
					listener.onNaviCancel();
			}
		});
		addView(exit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
	}

	public AMap getMap() { return mapView.getMap(); }
	public AMapNaviViewOptions getViewOptions() { return options; }
	public void setViewOptions(AMapNaviViewOptions options) { this.options = options; }
	public void setAMapNaviViewListener(AMapNaviViewListener listener) { this.listener = listener; }
	public void onCreate(Bundle savedInstanceState) { mapView.onCreate(savedInstanceState); }
	public void onResume() { mapView.onResume(); }
	public void onPause() { mapView.onPause(); }
	public void onDestroy() { mapView.onDestroy(); }
	public void onSaveInstanceState(Bundle outState) { }
}
