/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
	private final String poiId, title, snippet;
	private final LatLonPoint point;
	String cityName = "";

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.poiId = id;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() { return poiId; }
	public String getTitle() { return title; }
	public String getSnippet() { return snippet; }
	public LatLonPoint getLatLonPoint() { return point; }
	public String getCityName() { return cityName; }

	@Override
	public String toString() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the id, title, snippet, city name and coordinates go into the Parcel here, unlike the
	 * SDK's PoiItem, which parcels many more fields.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(poiId);
		out.writeString(title);
		out.writeString(snippet);
		out.writeString(cityName);
		out.writeDouble(point.getLatitude());
		out.writeDouble(point.getLongitude());
	}

	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel in) {
			String id = in.readString(), title = in.readString(), snippet = in.readString(), city = in.readString();
			PoiItem item = new PoiItem(id, new LatLonPoint(in.readDouble(), in.readDouble()), title, snippet);
			item.cityName = city;
			return item;
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
