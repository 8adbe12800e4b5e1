/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.maps.model;

public class MyLocationStyle {
	int type;
	long interval;

	public MyLocationStyle myLocationType(int type) { this.type = type; return this; }
	public MyLocationStyle interval(long interval) { this.interval = interval; return this; }
}
