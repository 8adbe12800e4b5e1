/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.maps.model;

public class Poi {
	final String name, poiId;
	final LatLng coordinate;

	public Poi(String name, LatLng coordinate, String poiId) {
		this.name = name;
		this.coordinate = coordinate;
		this.poiId = poiId;
	}

	public LatLng getCoordinate() { return coordinate; }
	public String getName() { return name; }
	public String getPoiId() { return poiId; }
}
