/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/** Reverse geocoding on the place list: the places within the radius, nearest first; the address is the nearest place's. */
public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final int CODE_OK = 1000;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener l) { listener = l; }

	/**
	 * Unlike the AMap SDK, which asks its online reverse-geocoding service, this stub searches the
	 * bundled place list synchronously, builds the address from the nearest place's province, city
	 * and district, and always reports code 1000.
	 */
	public void getFromLocationAsyn(RegeocodeQuery q) {
		final double lat = q.point.getLatitude(), lon = q.point.getLongitude();
		List<Places.Place> near = new ArrayList<>();
		for (Places.Place p : Places.all())
			if (Places.distance(lat, lon, p.lat, p.lon) <= q.radius)
				near.add(p);
		near.sort((a, b) -> Double.compare(Places.distance(lat, lon, a.lat, a.lon), Places.distance(lat, lon, b.lat, b.lon)));
		List<PoiItem> pois = new ArrayList<>();
		for (Places.Place p : near)
			pois.add(p.toPoiItem());
		Places.Place nearest = Places.nearest(lat, lon);
		String address = nearest == null ? "" : nearest.province.equals(nearest.city)
				? nearest.city + nearest.district + "附近" : nearest.province + nearest.city + nearest.district + "附近";
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address, pois));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onRegeocodeSearched(result, CODE_OK);
			}
		});
	}
}
