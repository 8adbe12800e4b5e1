/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.services.core.Places;

/** Location through Android's LocationManager (GPS and network), with the city from the place list. */
public class AMapLocationClient {
	private final LocationManager manager;
	private AMapLocationListener listener;
	private boolean started = false;

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener l) { listener = l; }
	public void setLocationOption(AMapLocationClientOption option) { }

	private final LocationListener android = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener == null)
				return;
			AMapLocation l = new AMapLocation(location);
			Places.Place near = Places.nearest(location.getLatitude(), location.getLongitude());
			if (near != null) {
				l.city = near.city;
				l.province = near.province;
				l.district = near.district;
				l.cityCode = near.cityCode;
			}
			listener.onLocationChanged(l);
		}

		@Override public void onStatusChanged(String provider, int status, Bundle extras) { }
		@Override public void onProviderEnabled(String provider) { }
		@Override public void onProviderDisabled(String provider) { }
	};

	public void startLocation() {
		if (started || manager == null)
			return;
		try {
			for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
				if (manager.getAllProviders().contains(p))
					manager.requestLocationUpdates(p, 1000, 0, android, Looper.getMainLooper());
			started = true;
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void stopLocation() {
		if (manager != null)
			manager.removeUpdates(android);
		started = false;
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
