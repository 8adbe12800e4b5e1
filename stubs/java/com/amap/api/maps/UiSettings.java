/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.maps;

public class UiSettings {
	boolean zoomControls, scaleControls, myLocationButton, compass;

	public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
	public void setScaleControlsEnabled(boolean b) { scaleControls = b; }
	public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
	public void setCompassEnabled(boolean b) { compass = b; }
}
