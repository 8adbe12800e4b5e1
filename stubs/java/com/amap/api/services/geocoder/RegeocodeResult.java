/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() { return address; }
}
