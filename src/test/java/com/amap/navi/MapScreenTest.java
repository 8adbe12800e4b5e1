package com.amap.navi;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	@Test
	public void mapFollowsPositionPicksAPointAndRoutesThere() throws Exception {
		MainActivity home = home();
		home.findViewById(R.id.home_gaode_navi).performClick();
		ViewMapActivity map = next(home, ViewMapActivity.class);
		fix(39.908823, 116.397470);
		idle();
		com.amap.api.maps.MapView view = map.findViewById(R.id.map);
		until(() -> Math.abs(view.getMap().getCameraPosition().target.latitude - 39.908823) < 1e-6);

		// A long press picks a point: its place and address show in the point pad.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f - 40, 0));
		idleFor(1000);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f - 40, 0));
		until(() -> map.findViewById(R.id.navi_pad).getVisibility() == View.VISIBLE
				&& ((TextView) map.findViewById(R.id.point_poi_name)).getText().length() > 0);
		assertEquals("天安门", ((TextView) map.findViewById(R.id.point_poi_name)).getText().toString());
		assertTrue(((TextView) map.findViewById(R.id.point_poi_address)).getText().toString().contains("北京市"));

		map.findViewById(R.id.go_there).performClick();
		RoutePlanActivity plan = next(map, RoutePlanActivity.class);
		until(() -> ((TextView) plan.findViewById(R.id.route1_distance)).getText().length() > 0);
	}
}
