/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi.model;

public class AMapTrafficStatus {
	final int status, length, linkIndex;

	public AMapTrafficStatus(int status, int length, int linkIndex) {
		this.status = status;
		this.length = length;
		this.linkIndex = linkIndex;
	}

	public int getStatus() { return status; }
	public int getLength() { return length; }
	public int getLinkIndex() { return linkIndex; }
}
