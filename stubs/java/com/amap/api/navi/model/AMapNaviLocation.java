/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

public class AMapNaviLocation {
	float bearing, speed;
	NaviLatLng coord;

	public float getBearing() { return bearing; }
	public float getSpeed() { return speed; }
	public NaviLatLng getCoord() { return coord; }
}
