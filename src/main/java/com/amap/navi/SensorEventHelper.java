/*
 * Wraps the rotation vector sensor. register and unregister add and remove this helper as its
 * listener at UI rate. Each reading becomes a heading in degrees, kept for getAngle. A marker
 * reference can be stored alongside.
 */
package com.amap.navi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.model.Marker;

/** Follows the phone's heading from the rotation sensor, for the position marker's arrow. */
public class SensorEventHelper implements SensorEventListener {
	private final SensorManager mSensorManager;
	private final Sensor mSensor;
	private Marker mMarker;
	private float mAngle;

	public SensorEventHelper(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Without a sensor service or rotation sensor, mSensor is null and register and unregister
		// do nothing.
		mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	}

	public void registerSensorListener() {
		if (mSensor != null)
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void unRegisterSensorListener() {
		if (mSensor != null)
			mSensorManager.unregisterListener(this, mSensor);
	}

	public void setCurrentMarker(Marker marker) {
		mMarker = marker;
	}

	public float getAngle() {
		return mAngle;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// New arrays for each reading: a 3x3 rotation matrix and the three orientation angles.
		float[] r = new float[9], o = new float[3];
		SensorManager.getRotationMatrixFromVector(r, event.values);
		SensorManager.getOrientation(r, o);
		// The azimuth o[0] is in radians from -π to π, so the angle runs from -180 to 180 with 0
		// meaning north; 1.5708 rad gives 90, east.
		mAngle = (float) Math.toDegrees(o[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
