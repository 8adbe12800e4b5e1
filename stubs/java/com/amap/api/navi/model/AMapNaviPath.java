/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

/** A calculated route: its length (m), time (s), labels, toll, lights, steps and traffic. */
public class AMapNaviPath {
	int allLength, allTime, tollCost;
	boolean highway;
	String labels;
	final List<NaviLatLng> points = new ArrayList<>();
	final List<AMapNaviGuide> guides = new ArrayList<>();
	final List<AMapNaviStep> steps = new ArrayList<>();
	final List<Integer> lights = new ArrayList<>();
	final List<AMapTrafficStatus> traffic = new ArrayList<>();

	public int getAllLength() { return allLength; }
	public int getAllTime() { return allTime; }
	public String getLabels() { return labels; }
	public int getTollCost() { return tollCost; }
	public List<Integer> getLightList() { return lights; }
	public List<AMapNaviStep> getSteps() { return steps; }
	public List<AMapTrafficStatus> getTrafficStatuses() { return traffic; }
}
