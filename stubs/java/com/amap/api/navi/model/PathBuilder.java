/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

import com.amap.api.navi.AMapNaviListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's route engine: a route through the given points in steps of about 1500 m, its length
 * from the great-circle distance made longer by strategy and variant, its time from the speed
 * the strategy allows, lights every 800 m, tolls on highway routes and traffic every 500 m.
 */
public class PathBuilder {
	public static final int ERROR_NO_START = 3;
	public static final int ERROR_TOO_CLOSE = 4;
	static final int MIN_DISTANCE = 50;
	static final String[] LABELS = {"推荐", "距离最短", "躲避拥堵"};

	/** Start and end closer than 50 m give no route. */
	public static boolean tooClose(NaviLatLng start, NaviLatLng end) {
		return distance(start, end) < MIN_DISTANCE;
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
		boolean highway = (strategy & 2) == 0 && (variant != 1 || (strategy & 8) != 0);
		p.highway = highway;
		double factor = 1.2 + 0.1 * variant + ((strategy & 2) != 0 ? 0.15 : 0);
		double kmh = highway ? 80 : 45;
		if ((strategy & 1) != 0 || variant == 2)
			kmh += 5;
		// One step about every 1500 m; each ends with a turn (right and left in turn), the last one
		// at the destination.
		for (int i = 1; i < p.points.size(); i++) {
			int len = (int) Math.round(distance(p.points.get(i - 1), p.points.get(i)) * factor);
			p.allLength += len;
			int n = Math.max(1, len / 1500);
			for (int k = 0; k < n; k++) {
				boolean last = i == p.points.size() - 1 && k == n - 1;
				p.steps.add(new AMapNaviStep());
				p.guides.add(new AMapNaviGuide("道路" + (char) ('A' + variant) + p.guides.size(),
						k == n - 1 ? len - len / n * (n - 1) : len / n, last ? 9 : (p.guides.size() % 2 == 0 ? 3 : 2)));
			}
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

	static final String[] TURNS = {"", "", "左转", "右转", "向左前方行驶", "向右前方行驶", "向左后方行驶", "向右后方行驶", "掉头", "直行"};

	/**
	 * Emulated driving along a path, once a second: location and guidance info, the spoken text and
	 * lanes when a step starts, a junction picture before each turn (hidden once it is behind), a
	 * speed camera every 1000 m, and on highway routes a service area at 60% of the way and a toll
	 * gate at the end.
	 */
	public static class Guidance {
		final AMapNaviPath path;
		final int metresPerTick;
		int driven = 0;
		int step = -1;
		boolean crossShown = false;

		public Guidance(AMapNaviPath path, int speedKmh) {
			this.path = path;
			this.metresPerTick = Math.max(1, (int) (speedKmh / 3.6));
		}

		/** One second on; false once the end is reached. */
		public boolean step(List<AMapNaviListener> listeners) {
			if (driven == 0)
				for (AMapNaviListener l : listeners)
					l.onTrafficStatusUpdate();
			driven = Math.min(path.allLength, driven + metresPerTick);
			NaviInfo info = new NaviInfo();
			info.pathRetainDistance = path.allLength - driven;
			int at = 0, index = 0;
			for (int i = 0; i < path.guides.size(); i++) {
				AMapNaviGuide g = path.guides.get(i);
				index = i;
				if (driven < at + g.length || i == path.guides.size() - 1)
					break;
				at += g.length;
			}
			AMapNaviGuide g = path.guides.get(index);
			info.curStepRetainDistance = Math.max(0, at + g.length - driven);
			info.iconType = g.iconType;
			info.nextRoadName = index + 1 < path.guides.size() ? path.guides.get(index + 1).name : "终点";
			AMapNaviLocation loc = new AMapNaviLocation();
			loc.speed = metresPerTick * 3.6f;
			double f = path.allLength == 0 ? 1 : (double) driven / path.allLength;
			NaviLatLng a = path.points.get(0), b = path.points.get(path.points.size() - 1);
			loc.coord = new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
					a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
			// As the SDK and Android's Location give it: 0 to 360 degrees, clockwise from north.
			loc.bearing = (float) ((Math.toDegrees(Math.atan2(b.getLongitude() - a.getLongitude(), b.getLatitude() - a.getLatitude())) + 360) % 360);
			for (AMapNaviListener l : listeners) {
				l.onLocationChange(loc);
				l.onNaviInfoUpdate(info);
			}
			if (index != step) {
				step = index;
				// The turn is behind: its picture goes before the next step's.
				if (crossShown)
					for (AMapNaviListener l : listeners)
						l.hideCross();
				crossShown = false;
				String turn = g.iconType < TURNS.length ? TURNS[g.iconType] : "行驶";
				String text = "进入" + g.name + "，" + info.curStepRetainDistance + "米后" + (index == path.guides.size() - 1 ? "到达终点" : turn);
				AMapLaneInfo[] lanes = new AMapLaneInfo[3];
				byte[] bg = new byte[3], rec = new byte[3];
				for (int i = 0; i < 3; i++) {
					lanes[i] = new AMapLaneInfo();
					lanes[i].recommended = (g.iconType == 2 && i == 0) || (g.iconType == 3 && i == 2) || (g.iconType > 3 && i == 1);
					bg[i] = (byte) (i == 0 ? 1 : i == 2 ? 3 : 0);
					rec[i] = lanes[i].recommended ? bg[i] : (byte) 0xFF;
				}
				for (AMapNaviListener l : listeners) {
					l.onGetNavigationText(text);
					l.showLaneInfo(lanes, bg, rec);
				}
			}
			if (!crossShown && info.curStepRetainDistance <= 200 && (g.iconType == 2 || g.iconType == 3)) {
				crossShown = true;
				AMapNaviCross cross = new AMapNaviCross();
				cross.bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.RGB_565);
				for (AMapNaviListener l : listeners)
					l.showCross(cross);
			}
			int toCamera = 1000 - driven % 1000;
			if (toCamera <= 300 && driven + toCamera < path.allLength) {
				AMapNaviCameraInfo camera = new AMapNaviCameraInfo();
				camera.cameraType = 0;
				camera.cameraDistance = toCamera;
				camera.cameraSpeed = path.highway ? 100 : 60;
				for (AMapNaviListener l : listeners)
					l.updateCameraInfo(new AMapNaviCameraInfo[]{camera});
			}
			if (path.highway) {
				List<AMapServiceAreaInfo> areas = new ArrayList<>();
				int service = path.allLength * 6 / 10 - driven;
				if (service > 0)
					areas.add(area(0, "京承服务区", service));
				areas.add(area(1, "出口收费站", path.allLength - driven));
				for (AMapNaviListener l : listeners)
					l.onServiceAreaUpdate(areas.toArray(new AMapServiceAreaInfo[0]));
			}
			return driven < path.allLength;
		}

		static AMapServiceAreaInfo area(int type, String name, int remain) {
			AMapServiceAreaInfo a = new AMapServiceAreaInfo();
			a.type = type;
			a.name = name;
			a.remainDist = remain;
			return a;
		}
	}
}
