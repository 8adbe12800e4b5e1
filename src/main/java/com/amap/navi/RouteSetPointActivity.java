/*
 * Reuses the POI search layout with the history hidden and the results shown, and starts an
 * asynchronous POI search in the current city on every change of the keyword text. onPoiSearched
 * replaces the result list. Tapping a result turns it into a ShortPOI, records it as recently used
 * and stores it as the start, via or end point according to the requestCode extra. It then asks
 * NaviModel to recalculate the route and closes. The back button is handled in this activity's
 * onClick.
 */
package com.amap.navi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import cn.obtezo.adapter.PoiAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

/**
 * Picks a route point (page 61) by searching the current city: the "requestCode" extra says which,
 * 1 the end, 2 the start, 9 the via point. The route is then calculated again.
 */
public class RouteSetPointActivity extends MyActivity implements PoiSearch.OnPoiSearchListener {
	/**
	 * Shared by the adapter and the tap handler, so a list position indexes this list directly.
	 */
	private final List<PoiItem> mResults = new ArrayList<>();
	private PoiAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_poi_search);
		mViewRoot.findViewById(R.id.scroll_poi_history).setVisibility(View.GONE);
		mViewRoot.findViewById(R.id.scroll_poi_result).setVisibility(View.VISIBLE);
		// The activity itself is the listener; onClick handles only the back button.
		mViewRoot.findViewById(R.id.btn_back).setOnClickListener(this);
		ListView list = (ListView) mViewRoot.findViewById(R.id.search_results);
		mAdapter = new PoiAdapter(mResults, this, false);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPick(mResults.get(position));
			}
		});
		((EditText) mViewRoot.findViewById(R.id.keyword)).addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				// A blank keyword starts no search and leaves the previous results showing.
				if (key.isEmpty())
					return;
				// Each edit starts its own search, and each reply clears and refills the list, so
				// whichever reply arrives last is what shows.
				PoiSearch search = new PoiSearch(RouteSetPointActivity.this,
						new PoiSearch.Query(key, "", NaviModel.getInstance().getCurCityName()));
				search.setOnPoiSearchListener(RouteSetPointActivity.this);
				search.searchPOIAsyn();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with the ViewModel as PAGE_ROUTE_SET_POINT on every resume.
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_ROUTE_SET_POINT, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back)
			finish();
	}

	private void onPick(PoiItem item) {
		ShortPOI poi = new ShortPOI();
		poi.id = item.getPoiId();
		poi.title = item.getTitle();
		poi.address = item.getSnippet();
		poi.latitude = item.getLatLonPoint().getLatitude();
		poi.longitude = item.getLatLonPoint().getLongitude();
		// Recorded as used before it is assigned a role, for every pick.
		NaviModel.getInstance().addNewUsedPOI(poi);
		// A missing extra defaults to 1, and any code other than 2 or 9 also sets the end point.
		int code = getIntent().getIntExtra("requestCode", 1);
		if (code == 2)
			NaviModel.getInstance().setStartPoint(poi);
		else if (code == 9)
			NaviModel.getInstance().setPassPoint(poi);
		else
			NaviModel.getInstance().setEndPoint(poi);
		// Recalculation starts with the point just set; the screen closes right after without
		// waiting for it.
		NaviModel.getInstance().requestCalculateRoute(this, false);
		finish();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		mResults.clear();
		// Refills the shared list, then hands the same list to the adapter and tells it to redraw.
		mResults.addAll(result.getPois());
		mAdapter.setListItem(mResults);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}
}
