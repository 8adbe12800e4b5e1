/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;

/** Keyword search over the place list: by title, address or category, in a city or around a point. */
public class PoiSearch {
	public static final int CODE_OK = 1000;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		final String keyword, category, city;
		int pageSize = 20, pageNum = 0;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.category = category == null ? "" : category;
			this.city = city == null ? "" : city;
		}

		public void setPageSize(int size) { pageSize = size; }
		public void setPageNum(int num) { pageNum = num; }
		public String getQueryString() { return keyword; }
	}

	public static class SearchBound {
		final LatLonPoint centre;
		final int radius;

		public SearchBound(LatLonPoint centre, int radiusMeters) {
			this.centre = centre;
			this.radius = radiusMeters;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) { this.bound = bound; }
	public void setOnPoiSearchListener(OnPoiSearchListener l) { listener = l; }

	ArrayList<PoiItem> search() {
		ArrayList<PoiItem> found = new ArrayList<>();
		for (Places.Place p : Places.all()) {
			boolean words = p.title.contains(query.keyword) || p.address.contains(query.keyword)
					|| p.category.contains(query.keyword);
			boolean cat = query.category.isEmpty() || p.category.contains(query.category);
			boolean where = bound != null
					? Places.distance(bound.centre.getLatitude(), bound.centre.getLongitude(), p.lat, p.lon) <= bound.radius
					: query.city.isEmpty() || p.city.startsWith(query.city) || query.city.startsWith(p.city)
							|| query.city.equals(p.cityCode);
			if (words && cat && where)
				found.add(p.toPoiItem());
		}
		int from = Math.min(found.size(), query.pageNum * query.pageSize);
		return new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize)));
	}

	/**
	 * Unlike the AMap SDK, which sends the query to its online search service, this stub filters
	 * the bundled place list on the calling thread, then only posts the result to the main thread,
	 * always with code 1000.
	 */
	public void searchPOIAsyn() {
		final ArrayList<PoiItem> found = search();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onPoiSearched(new PoiResult(query, found), CODE_OK);
			}
		});
	}
}
