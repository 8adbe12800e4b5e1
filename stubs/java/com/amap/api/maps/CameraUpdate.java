/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A camera change: a new target (or null), a new zoom (or NaN), or a zoom step. */
public class CameraUpdate {
	final LatLng target;
	final float zoom;
	final float zoomBy;

	CameraUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}
}
