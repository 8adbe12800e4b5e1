/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.maps.model;

public class Marker {
	LatLng position;
	boolean visible = true;
	String title;

	public Marker(MarkerOptions options) {
		position = options.position;
	}

	public void setPosition(LatLng position) { this.position = position; }
	public LatLng getPosition() { return position; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public void setTitle(String title) { this.title = title; }
}
