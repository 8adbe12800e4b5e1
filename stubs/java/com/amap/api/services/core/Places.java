/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The stand-in's small place list (places.txt beside this class). */
public class Places {
	public static class Place {
		public String id, title, address, category, city, province, district, cityCode;
		public double lat, lon;

		public PoiItem toPoiItem() {
			PoiItem item = new PoiItem(id, new LatLonPoint(lat, lon), title, address);
			item.cityName = city;
			return item;
		}
	}

	private static List<Place> all;

	public static synchronized List<Place> all() {
		if (all != null)
			return all;
		all = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				Places.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.startsWith("#") || line.trim().isEmpty())
					continue;
				String[] f = line.split("\\|");
				Place p = new Place();
				p.id = f[0]; p.title = f[1]; p.address = f[2]; p.category = f[3]; p.city = f[4];
				p.province = f[5]; p.district = f[6]; p.cityCode = f[7];
				p.lat = Double.parseDouble(f[8]);
				p.lon = Double.parseDouble(f[9]);
				all.add(p);
			}
		} catch (Exception e) {
			throw new IllegalStateException("place list", e);
		}
		return all;
	}

	/** Metres between two points on the earth. */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	public static Place nearest(double lat, double lon) {
		Place best = null;
		double bestD = Double.MAX_VALUE;
		for (Place p : all()) {
			double d = distance(lat, lon, p.lat, p.lon);
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}
}
