/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/** The map behind a MapView: camera, markers and listeners; nothing is rendered. */
public class AMap {
	public interface OnMapLoadedListener { void onMapLoaded(); }
	public interface OnMapClickListener { void onMapClick(LatLng latLng); }
	public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
	public interface OnPOIClickListener { void onPOIClick(Poi poi); }
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
		void onCameraChangeFinish(CameraPosition position);
	}
	public interface OnMapTouchListener { void onTouch(MotionEvent event); }
	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
		void onMapScreenShot(Bitmap bitmap, int status);
	}

	final MapView view;
	LatLng target = new LatLng(39.908823, 116.397470);
	float zoom = 10;
	int width, height;
	boolean traffic, myLocation;
	final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<>();
	OnMapClickListener clickListener;
	OnPOIClickListener poiClickListener;
	OnMapLongClickListener longClickListener;
	OnCameraChangeListener cameraListener;
	OnMapTouchListener touchListener;
	LocationSource locationSource;
	/** The location layer that the source hands its fixes to; it would draw them (nothing is rendered). */
	final LocationSource.OnLocationChangedListener locationLayer = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(android.location.Location location) {
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public void setTrafficEnabled(boolean b) { traffic = b; }
	public UiSettings getUiSettings() { return uiSettings; }
	/**
	 * Does nothing in this stub, while the SDK's setLoadOfflineData turns the loading of offline
	 * map data on or off.
	 */
	public void setLoadOfflineData(boolean b) { }
	public void setMyLocationEnabled(boolean b) {
		myLocation = b;
		if (b && locationSource != null)
			locationSource.activate(locationLayer);
	}
	/**
	 * The style is ignored in this stub, while the SDK applies it to how the my-location layer is
	 * drawn.
	 */
	public void setMyLocationStyle(MyLocationStyle style) { }
	public void setLocationSource(LocationSource source) { locationSource = source; }
	public void setOnMapClickListener(OnMapClickListener l) { clickListener = l; }
	public void setOnMapLongClickListener(OnMapLongClickListener l) { longClickListener = l; }
	public void setOnPOIClickListener(OnPOIClickListener l) { poiClickListener = l; }
	public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraListener = l; }
	public void setOnMapTouchListener(OnMapTouchListener l) { touchListener = l; }

	public void setOnMapLoadedListener(final OnMapLoadedListener l) {
		view.post(new Runnable() {
			@Override
			public void run() {
				l.onMapLoaded();
			}
		});
	}

	public void moveCamera(CameraUpdate u) {
		if (u.target != null)
			target = u.target;
		if (!Float.isNaN(u.zoom))
			zoom = u.zoom;
		zoom = Math.max(3, Math.min(19, zoom + u.zoomBy));
		if (cameraListener != null)
			cameraListener.onCameraChangeFinish(new CameraPosition(target, zoom));
	}

	/**
	 * Jumps to the new camera at once, with no animation, unlike the SDK, whose animateCamera
	 * moves the camera there gradually.
	 */
	public void animateCamera(CameraUpdate u) { moveCamera(u); }

	public CameraPosition getCameraPosition() { return new CameraPosition(target, zoom); }

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		return m;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle();
		c.setCenter(options.center);
		c.setRadius(options.radius);
		return c;
	}

	public Projection getProjection() {
		width = view.getWidth();
		height = view.getHeight();
		return new Projection(this);
	}

	/** The view as it is drawn now. */
	public void getMapScreenShot(OnMapScreenShotListener l) {
		int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(b));
		l.onMapScreenShot(b);
		l.onMapScreenShot(b, 0);
	}

	/** A tap on the view at (x, y): within 20 px of a place it is a click on that POI, else on the map. */
	void onTap(float x, float y) {
		LatLng at = getProjection().fromScreenLocation(new android.graphics.Point((int) x, (int) y));
		Places.Place p = Places.nearest(at.latitude, at.longitude);
		if (poiClickListener != null && p != null) {
			android.graphics.Point s = getProjection().toScreenLocation(new LatLng(p.lat, p.lon));
			if (Math.hypot(s.x - x, s.y - y) <= 20) {
				poiClickListener.onPOIClick(new Poi(p.title, new LatLng(p.lat, p.lon), p.id));
				return;
			}
		}
		if (clickListener != null)
			clickListener.onMapClick(at);
	}

	/** A long press on the view at (x, y) picks that point. */
	void onLongPress(float x, float y) {
		if (longClickListener != null)
			longClickListener.onMapLongClick(getProjection().fromScreenLocation(new android.graphics.Point((int) x, (int) y)));
	}
}
