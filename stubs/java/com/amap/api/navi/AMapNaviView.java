/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

/** The guidance view: a plain map view (no renderer) with its options and listener. */
public class AMapNaviView extends MapView {
	private AMapNaviViewOptions options = new AMapNaviViewOptions();
	AMapNaviViewListener listener;

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMapNaviViewOptions getViewOptions() { return options; }
	public void setViewOptions(AMapNaviViewOptions options) { this.options = options; }
	public void setAMapNaviViewListener(AMapNaviViewListener listener) { this.listener = listener; }
	public void onSaveInstanceState(Bundle outState) { }
}
