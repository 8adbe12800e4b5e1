/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi;

public class AMapNaviViewOptions {
	boolean trafficInfoUpdate, modeCross, realCross, settingMenu, autoLockCar, screenAlwaysBright, naviNight;
	int tilt = 35;
	long lockMapDelayed;

	/**
	 * These setters only store the values; the SDK's navigation view applies them to its display.
	 */
	public void setTrafficInfoUpdateEnabled(boolean b) { trafficInfoUpdate = b; }
	public void setModeCrossDisplayShow(boolean b) { modeCross = b; }
	public void setRealCrossDisplayShow(boolean b) { realCross = b; }
	public void setSettingMenuEnabled(boolean b) { settingMenu = b; }
	public int getTilt() { return tilt; }
	public void setTilt(int tilt) { this.tilt = tilt; }
	public void setAutoLockCar(boolean b) { autoLockCar = b; }
	public void setLockMapDelayed(long ms) { lockMapDelayed = ms; }
	public void setScreenAlwaysBright(boolean b) { screenAlwaysBright = b; }
	public void setNaviNight(boolean b) { naviNight = b; }
}
