/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

import com.amap.api.navi.AMapNaviListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's route engine: a route through the given points, one step a leg, its length
 * from the great-circle distance made longer by strategy and variant, its time from the speed
 * the strategy allows, lights every 800 m, tolls on highway routes and traffic every 500 m.
 */
public class PathBuilder {
	public static final int ERROR_NO_START = 2;
	static final String[] LABELS = {"推荐", "距离最短", "躲避拥堵"};

	public static NaviLatLng lastKnown() {
		return null;
	}

	static double distance(NaviLatLng a, NaviLatLng b) {
		double r = 6371000, dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
				* Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(h));
	}

	public static AMapNaviPath build(NaviLatLng start, List<NaviLatLng> via, NaviLatLng end, int strategy, int variant) {
		AMapNaviPath p = new AMapNaviPath();
		p.points.add(start);
		if (via != null)
			p.points.addAll(via);
		p.points.add(end);
		boolean highway = (strategy & 2) == 0 && variant != 1;
		double factor = 1.2 + 0.1 * variant + ((strategy & 2) != 0 ? 0.15 : 0);
		double kmh = highway ? 80 : 45;
		if ((strategy & 1) != 0 || variant == 2)
			kmh += 5;
		for (int i = 1; i < p.points.size(); i++) {
			int len = (int) Math.round(distance(p.points.get(i - 1), p.points.get(i)) * factor);
			p.allLength += len;
			p.steps.add(new AMapNaviStep());
			int icon = i == p.points.size() - 1 ? 9 : (i % 2 == 0 ? 2 : 3);
			p.guides.add(new AMapNaviGuide("道路" + (char) ('A' + variant) + i, len, icon));
		}
		p.allTime = (int) Math.round(p.allLength / (kmh / 3.6));
		p.labels = LABELS[Math.min(variant, LABELS.length - 1)];
		p.tollCost = highway && (strategy & 4) == 0 ? p.allLength / 2000 : 0;
		for (int d = 800; d < p.allLength; d += 800)
			p.lights.add(d);
		for (int at = 0, i = 0; at < p.allLength; at += 500, i++)
			p.traffic.add(new AMapTrafficStatus(1 + (i + variant) % 3, Math.min(500, p.allLength - at), i));
		return p;
	}

	public static List<AMapNaviGuide> guides(AMapNaviPath p) {
		return new ArrayList<>(p.guides);
	}

	/** Emulated driving along a path. */
	public static class Guidance {
		final AMapNaviPath path;
		final int metresPerTick;
		int driven = 0;

		public Guidance(AMapNaviPath path, int speedKmh) {
			this.path = path;
			this.metresPerTick = Math.max(1, (int) (speedKmh / 3.6));
		}

		/** One second on; false once the end is reached. */
		public boolean step(List<AMapNaviListener> listeners) {
			driven = Math.min(path.allLength, driven + metresPerTick);
			NaviInfo info = new NaviInfo();
			info.pathRetainDistance = path.allLength - driven;
			int at = 0;
			for (int i = 0; i < path.guides.size(); i++) {
				AMapNaviGuide g = path.guides.get(i);
				if (driven < at + g.length || i == path.guides.size() - 1) {
					info.curStepRetainDistance = Math.max(0, at + g.length - driven);
					info.iconType = g.iconType;
					info.nextRoadName = i + 1 < path.guides.size() ? path.guides.get(i + 1).name : "终点";
					break;
				}
				at += g.length;
			}
			AMapNaviLocation loc = new AMapNaviLocation();
			loc.speed = metresPerTick * 3.6f;
			double f = path.allLength == 0 ? 1 : (double) driven / path.allLength;
			NaviLatLng a = path.points.get(0), b = path.points.get(path.points.size() - 1);
			loc.coord = new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
					a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
			for (AMapNaviListener l : listeners) {
				l.onLocationChange(loc);
				l.onNaviInfoUpdate(info);
			}
			return driven < path.allLength;
		}
	}
}
