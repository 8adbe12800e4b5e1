/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

	AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

	public void setLocationMode(AMapLocationMode mode) { this.mode = mode; }
}
