/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

public class AMapCarInfo {
	String carNumber, carType;
	boolean restriction;

	public void setCarNumber(String carNumber) { this.carNumber = carNumber; }
	public void setCarType(String carType) { this.carType = carType; }
	public void setRestriction(boolean restriction) { this.restriction = restriction; }
}
