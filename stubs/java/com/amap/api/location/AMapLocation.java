/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.location;

import android.location.Location;

/** An Android location with the fields the app reads; the address parts come from the place list. */
public class AMapLocation extends Location {
	int errorCode = 0;
	String city = "", province = "", district = "", country = "中国", cityCode = "";

	public AMapLocation(Location l) {
		super(l);
	}

	public int getErrorCode() { return errorCode; }
	public String getCity() { return city; }
	public String getProvince() { return province; }
	public String getDistrict() { return district; }
	public String getCountry() { return country; }
	public String getCityCode() { return cityCode; }
}
