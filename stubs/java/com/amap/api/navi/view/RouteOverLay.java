/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

/** A route drawn on a map (no renderer: it only keeps whether it is shown). */
public class RouteOverLay {
	boolean shown;
	boolean trafficLine;
	float transparency = 1f;

	public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
	}

	public void addToMap() { shown = true; }
	public void removeFromMap() { shown = false; }
	public void setTrafficLine(boolean b) { trafficLine = b; }
	public void setTransparency(float t) { transparency = t; }
	public void zoomToSpan() { }
	public void destroy() { removeFromMap(); }
}
