/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.PathBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Route calculation and guidance. Routes are built between the given points by strategy
 * (PathBuilder); emulated guidance moves along the selected route once a second.
 */
public class AMapNavi {
	public static final int GPSNaviMode = 1;
	public static final int EmulatorNaviMode = 2;
	private static AMapNavi instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<>();
	private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
	private int selected = -1;
	private boolean multiple = false;
	private int emulatorSpeed = 60;
	private PathBuilder.Guidance guidance;
	AMapCarInfo carInfo;

	/**
	 * The context is ignored in this stub, whereas the SDK sets up its navigator with it.
	 */
	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null)
			instance = new AMapNavi();
		return instance;
	}

	public boolean addAMapNaviListener(AMapNaviListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
		return true;
	}

	List<AMapNaviListener> listeners() {
		return new ArrayList<>(listeners);
	}

	public void setCarInfo(AMapCarInfo info) { carInfo = info; }
	public void setMultipleRouteNaviMode(boolean b) { multiple = b; }
	public void setEmulatorNaviSpeed(int speed) { emulatorSpeed = speed; }

	/** Strategy bits: 1 avoid congestion, 2 avoid highways, 4 avoid tolls, 8 highways first, 16 several routes. */
	public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
			boolean prioritiseHighway, boolean multipleRoute) {
		if (avoidHighway && prioritiseHighway)
			return -1;
		return (avoidCongestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)
				| (prioritiseHighway ? 8 : 0) | (multipleRoute ? 16 : 0);
	}

	public boolean calculateDriveRoute(final List<NaviLatLng> from, final List<NaviLatLng> to,
			final List<NaviLatLng> via, final int strategy) {
		if (strategy < 0 || to == null || to.isEmpty())
			return false;
		// Routes are built on the device by PathBuilder, whereas the SDK gets them from AMap's
		// route calculation.
		handler.post(new Runnable() {
			@Override
			public void run() {
				paths.clear();
				NaviLatLng start = from != null && !from.isEmpty() ? from.get(0) : null;
				if (start == null || PathBuilder.tooClose(start, to.get(0))) {
					for (AMapNaviListener l : listeners())
						l.onCalculateRouteFailure(start == null ? PathBuilder.ERROR_NO_START : PathBuilder.ERROR_TOO_CLOSE);
					return;
				}
				int n = (multiple || (strategy & 16) != 0) ? 3 : 1;
				int[] ids = new int[n];
				for (int i = 0; i < n; i++) {
					ids[i] = 12 + i;
					paths.put(ids[i], PathBuilder.build(start, via, to.get(0), strategy, i));
				}
				selected = ids[0];
				for (AMapNaviListener l : listeners())
					l.onCalculateRouteSuccess(ids);
			}
		});
		return true;
	}

	public AMapNaviPath getNaviPath() { return paths.get(selected); }
	public HashMap<Integer, AMapNaviPath> getNaviPaths() { return paths; }

	public boolean selectRouteId(int id) {
		if (!paths.containsKey(id))
			return false;
		selected = id;
		return true;
	}

	public List<AMapNaviGuide> getNaviGuideList() {
		AMapNaviPath p = getNaviPath();
		return p == null ? new ArrayList<AMapNaviGuide>() : PathBuilder.guides(p);
	}

	/**
	 * Does nothing and gives true here, whereas the SDK turns on GPS positioning with this call.
	 */
	public boolean startGPS() { return true; }

	public boolean startNavi(int type) {
		AMapNaviPath p = getNaviPath();
		if (p == null)
			return false;
		stopNavi();
		for (AMapNaviListener l : listeners())
			l.onStartNavi(type);
		// In GPS mode this stub sends only onStartNavi, with no location or guidance callbacks
		// afterwards, unlike the SDK, which guides from GPS fixes.
		if (type == EmulatorNaviMode) {
			guidance = new PathBuilder.Guidance(p, emulatorSpeed);
			handler.postDelayed(tick, 1000);
		}
		return true;
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (guidance == null)
				return;
			boolean more = guidance.step(listeners());
			if (more) {
				handler.postDelayed(this, 1000);
			} else {
				guidance = null;
				for (AMapNaviListener l : listeners()) {
					l.onArriveDestination();
					l.onEndEmulatorNavi();
				}
			}
		}
	};

	public void stopNavi() {
		handler.removeCallbacks(tick);
		guidance = null;
	}
}
