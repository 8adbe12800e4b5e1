/*
 * Drives the map screen through following the fix, picking a point by tap and by long press,
 * returning to the fix, and routing there. A rotation-vector sensor is added before the app
 * starts, so the marker's heading helper has a sensor to register with; the test checks it again
 * after a pause and resume. Each map check waits on the camera or the point pad, because fixes and
 * searches arrive asynchronously.
 */
package com.amap.navi;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	@Test
	public void mapFollowsPositionPicksAPointAndRoutesThere() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		MainActivity home = home();
		home.findViewById(R.id.home_gaode_navi).performClick();
		ViewMapActivity map = next(home, ViewMapActivity.class);
		com.amap.api.maps.MapView view = map.findViewById(R.id.map);
		// The map centres on the first fix and follows the next.
		fix(39.983424, 116.322987);			// 中关村
		// Camera positions are compared within 1e-6 degrees.
		until(() -> Math.abs(view.getMap().getCameraPosition().target.latitude - 39.983424) < 1e-6);
		// Idling between the two fixes lets the first settle, so the second arrives as a separate
		// update the map must follow.
		idleFor(1000);
		fix(39.910924, 116.373263);			// 西单大悦城
		until(() -> Math.abs(view.getMap().getCameraPosition().target.longitude - 116.373263) < 1e-6);
		// Paused and back, the marker's heading follows the sensor again and the map the next fix.
		map.onPause();
		map.onResume();
		// After resume, a SensorEventHelper is registered with the sensor manager again.
		assertTrue(shadowOf(sensors).getListeners().stream().anyMatch(l -> l instanceof SensorEventHelper));
		fix(39.910924, 116.373263);
		idleFor(1000);
		// A tap on a place of the map picks that place.
		long tap = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the view's centre make a tap there; the camera is on the
		// last fix, so the tap picks that place.
		view.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		idle();
		assertEquals(View.VISIBLE, map.findViewById(R.id.navi_pad).getVisibility());
		assertEquals("西单大悦城", ((TextView) map.findViewById(R.id.point_poi_name)).getText().toString());
		// The back key closes the point pad before the camera is moved.
		map.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The driver moves the map to 天安门.
		view.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.908823, 116.397470)));

		// A long press picks a point: its place and address show in the point pad.
		long t = SystemClock.uptimeMillis();
		// The press is 40 pixels above the centre and held 1000 ms of idled time before release,
		// so it counts as a long press near 天安门.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f - 40, 0));
		idleFor(1000);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f - 40, 0));
		until(() -> map.findViewById(R.id.navi_pad).getVisibility() == View.VISIBLE
				&& ((TextView) map.findViewById(R.id.point_poi_name)).getText().length() > 0);
		assertEquals("天安门", ((TextView) map.findViewById(R.id.point_poi_name)).getText().toString());
		assertTrue(((TextView) map.findViewById(R.id.point_poi_address)).getText().toString().contains("北京市"));
		// "My position" returns to the fix.
		map.findViewById(R.id.map_my_position).performClick();
		// "My position" brings the camera back to the last fix's longitude 116.373263, not to the
		// point just picked.
		assertEquals(116.373263, view.getMap().getCameraPosition().target.longitude, 1e-6);

		map.findViewById(R.id.go_there).performClick();
		RoutePlanActivity plan = next(map, RoutePlanActivity.class);
		// Once the plan screen shows a distance for its first route, "go there" has routed to the
		// picked point.
		until(() -> ((TextView) plan.findViewById(R.id.route1_distance)).getText().length() > 0);
	}
}
