/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
	int cameraType, cameraDistance, cameraSpeed;

	public int getCameraType() { return cameraType; }
	public int getCameraDistance() { return cameraDistance; }
	public int getCameraSpeed() { return cameraSpeed; }
}
