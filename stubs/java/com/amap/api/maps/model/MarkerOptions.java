/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
	public MarkerOptions anchor(float u, float v) { return this; }
	public MarkerOptions position(LatLng position) { this.position = position; return this; }
}
