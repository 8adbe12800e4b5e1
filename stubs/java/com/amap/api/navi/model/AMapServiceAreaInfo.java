/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
	int type, remainDist;
	String name;

	public int getType() { return type; }
	public String getName() { return name; }
	public int getRemainDist() { return remainDist; }
}
