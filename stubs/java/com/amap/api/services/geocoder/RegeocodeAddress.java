/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
	final String formatAddress;
	final List<PoiItem> pois;

	RegeocodeAddress(String formatAddress, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.pois = pois;
	}

	public String getFormatAddress() { return formatAddress; }
	public List<PoiItem> getPois() { return pois; }
}
