/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/** Web-Mercator-like flat projection around the camera target, 256 px a tile. */
public class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	private double scale() {
		return 256 * Math.pow(2, map.zoom) / 360.0;
	}

	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(map.width / 2.0 + (p.longitude - map.target.longitude) * scale()),
				(int) Math.round(map.height / 2.0 - (p.latitude - map.target.latitude) * scale()));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(map.target.latitude - (p.y - map.height / 2.0) / scale(),
				map.target.longitude + (p.x - map.width / 2.0) / scale());
	}
}
