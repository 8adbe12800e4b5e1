/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.maps.model;

public class Circle {
	LatLng center;
	double radius;

	public void setCenter(LatLng center) { this.center = center; }
	public void setRadius(double radius) { this.radius = radius; }
}
