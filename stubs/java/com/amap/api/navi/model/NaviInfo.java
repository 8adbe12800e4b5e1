/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

public class NaviInfo {
	int pathRetainDistance, curStepRetainDistance, iconType;
	String nextRoadName;

	public int getPathRetainDistance() { return pathRetainDistance; }
	public int getCurStepRetainDistance() { return curStepRetainDistance; }
	public int getIconType() { return iconType; }
	public String getNextRoadName() { return nextRoadName; }
}
