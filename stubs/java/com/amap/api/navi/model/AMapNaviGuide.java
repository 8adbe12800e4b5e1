/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

public class AMapNaviGuide {
	final String name;
	final int length, iconType;

	public AMapNaviGuide(String name, int length, int iconType) {
		this.name = name;
		this.length = length;
		this.iconType = iconType;
	}

	public String getName() { return name; }
	public int getLength() { return length; }
	public int getIconType() { return iconType; }
}
