/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.maps.model;

public class CircleOptions {
	public LatLng center;
	public double radius;

	public CircleOptions strokeWidth(float w) { return this; }
	public CircleOptions fillColor(int c) { return this; }
	public CircleOptions strokeColor(int c) { return this; }
	public CircleOptions center(LatLng c) { center = c; return this; }
	public CircleOptions radius(double r) { radius = r; return this; }
}
