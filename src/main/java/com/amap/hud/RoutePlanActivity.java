/*
 * Runs the route-planning screen: it shows up to three alternative routes from the AMap navigation
 * engine on a map, with distance, time and a turn list for each, and starts real or simulated
 * navigation from a tap or a voice command. Route ids and the selected index live in the NaviModel
 * singleton, and the strategy flags live in AppModel's Settings, so both outlast this activity.
 * Once the map has loaded, or an update message with id 200 arrives, refreshRouteView fills the
 * route rows, selects the recommended route and redraws the overlays. The two onRouteSelected
 * overloads split the work of a selection: the int[] version updates the map and the int version
 * rebuilds the turn list.
 */
package com.amap.hud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obtezo.adapter.RouteDetailAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.entity.RouteDetailItem;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.voice.AsrResult;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.IAsrResultProcessor;
import cn.obtezo.utils.OffLineMapUtils;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single object serves as click listener, map-loaded listener and voice-result processor, so
 * taps, map readiness and speech all drive the same selection and navigation methods.
 */
public class RoutePlanActivity extends MyActivity implements View.OnClickListener,
		AMap.OnMapLoadedListener, IAsrResultProcessor {
	private static final String tag = "navi";

	private MapView mMapView;
	private AMap mAmap;
	private ImageView mRouteBackView;
	private TextView tvTrueNavi;
	private TextView tvEmulatorNavi;
	private View vRoute1;
	private View vRoute2;
	private View vRoute3;
	private TextView tvDistanceRoute1;
	private TextView tvDistanceRoute2;
	private TextView tvDistanceRoute3;
	private TextView tvTimeRoute1;
	private TextView tvTimeRoute2;
	private TextView tvTimeRoute3;
	private RadioButton vCongestion;
	private RadioButton vAvoidHighSpeed;
	private RadioButton vCost;
	private RadioButton vHighSpeed;
	/**
	 * Set from the launching intent; when true, a successful route refresh also speaks a prompt.
	 */
	private boolean mIsvoice;
	/**
	 * Overlays on the map, keyed by route id. It is created lazily in refreshRouteView and emptied
	 * by clearOldRouteLayer.
	 */
	HashMap<Integer, RouteOverLay> mRouteOverLays = null;
	HashMap<Integer, AMapNaviPath> mNaviPaths = null;
	/**
	 * Ids of the routes last drawn. It stays null until the first refresh, and until then the
	 * guard in onRouteSelected(int[], int) ignores route taps and voice selections.
	 */
	int[] mRouteIds = null;
	/**
	 * Position in mRouteIds whose overlay is drawn fully opaque. It is set from showRouteDetail's
	 * return value.
	 */
	int mRecommendRouteIndex = 0;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "RoutePlan onCreate");
		super.setMyContentView(R.layout.activity_route_plan);
		// initData runs first so that mIsvoice is already set when the map-loaded callback
		// triggers a refresh.
		initData();
		initView(savedInstanceState);
		initMap(savedInstanceState);

	}

	private void initData() {
		// The value defaults to false when the extra is absent.
		mIsvoice = getIntent().getBooleanExtra("isvoice", false);
		Log.i("MISVOICE", "MISVOICE====" + mIsvoice);
	}

	private void initView(Bundle savedInstanceState) {
		vStragtegy = mViewRoot.findViewById(R.id.map_strategy_views);
		vHideStragtey = vStragtegy.findViewById(R.id.map_hide_strategyview);
		vHideStragtey.setOnClickListener(this);
		vStragtegy.findViewById(R.id.map_strategy_ok).setOnClickListener(this);
		vCongestion = (RadioButton) vStragtegy
				.findViewById(R.id.strategy_congestion);
		vAvoidHighSpeed = (RadioButton) vStragtegy
				.findViewById(R.id.strategy_avoid_highspeed);
		vCost = (RadioButton) vStragtegy.findViewById(R.id.strategy_cost);
		vHighSpeed = (RadioButton) vStragtegy
				.findViewById(R.id.strategy_highspeed);
		// Each checkbox mirrors a stored flag: 1 shows as checked and any other value as
		// unchecked.
		vCongestion.setChecked(AppModel.getInstance().getSettings().mCongestion == 1);
		vAvoidHighSpeed.setChecked(AppModel.getInstance().getSettings().mAvoidHighSpeed == 1);
		vCost.setChecked(AppModel.getInstance().getSettings().mCost == 1);
		vHighSpeed.setChecked(AppModel.getInstance().getSettings().mHighSpeed == 1);
		vCongestion.setOnClickListener(this);
		vAvoidHighSpeed.setOnClickListener(this);
		vCost.setOnClickListener(this);
		vHighSpeed.setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_return_trip).setOnClickListener(this);
		mRouteBackView = (ImageView) mViewRoot
				.findViewById(R.id.route_plan_back);
		tvTrueNavi = (TextView) mViewRoot.findViewById(R.id.true_navi);
		tvEmulatorNavi = (TextView) mViewRoot.findViewById(R.id.emulator_navi);
		mViewRoot.findViewById(R.id.map_strategy).setOnClickListener(this);

		vRoute1 = mViewRoot.findViewById(R.id.route1);
		vRoute2 = mViewRoot.findViewById(R.id.route2);
		vRoute3 = mViewRoot.findViewById(R.id.route3);
		vRoute1.setOnClickListener(this);
		vRoute2.setOnClickListener(this);
		vRoute3.setOnClickListener(this);
		
		tvDistanceRoute1 = (TextView) mViewRoot.findViewById(R.id.route1_distance);
		tvDistanceRoute2 = (TextView) mViewRoot.findViewById(R.id.route2_distance);
		tvDistanceRoute3 = (TextView) mViewRoot.findViewById(R.id.route3_distance);
		tvTimeRoute1 = (TextView) mViewRoot.findViewById(R.id.route1_time);
		tvTimeRoute2 = (TextView) mViewRoot.findViewById(R.id.route2_time);
		tvTimeRoute3 = (TextView) mViewRoot.findViewById(R.id.route3_time);


		tvTrueNavi.setOnClickListener(this);
		// findViewById returns null when the layout lacks this id, so the emulator button is
		// optional here.
		if (tvEmulatorNavi != null){
			tvEmulatorNavi.setOnClickListener(this);
		}
		
		mRouteBackView.setOnClickListener(this);
		// initRouteDetail must come before onRouteSelected, so that the list and adapter exist
		// when the selection fills them.
		initRouteDetail();
		// Restores the index stored in NaviModel. If there are no route ids yet, or the index is
		// past the end, onRouteSelected returns without changing anything.
		int index = NaviModel.getInstance().getSelectedRouteIndex();
		onRouteSelected(index);
	}
	/**
	 * These fields are declared mid-class but used from initView onward: the strategy panel, its
	 * dimming backdrop, and the turn list with its adapter.
	 */
	View vStragtegy = null;
	View vHideStragtey = null;
	RouteDetailAdapter routeDetailAdapter = null;
	ListView routeDetailView;
	List<RouteDetailItem> lstRouteDetail = null;

	/**
	 * The adapter wraps the same list instance that onRouteSelected clears and refills, so
	 * notifyDataSetChanged is enough to refresh the view. If the layout has no search_results
	 * list, nothing is created here and onRouteSelected builds a bare list with no adapter.
	 */
	void initRouteDetail() {
		routeDetailView = (ListView) mViewRoot
				.findViewById(R.id.search_results);
		if (routeDetailView != null) {
			lstRouteDetail = new ArrayList<RouteDetailItem>();
			routeDetailAdapter = new RouteDetailAdapter(lstRouteDetail, this);
			routeDetailView.setAdapter(routeDetailAdapter);
			routeDetailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// Tapping a turn row only logs its position.
					Log.d(tag, "onItemClick:" + pos);
				}
			});
		}
		
	}

	// Selects the route at index and fills the turn-by-turn detail list
	private void onRouteSelected(int index) {
		int[] routeIds = NaviModel.getInstance().getRouteIds();
		// Null ids or an index past the end return before any state changes. For example, with two
		// ids, index 2 fails the check 2 > 1 and returns.
		if (routeIds == null || index > (routeIds.length - 1)) {
			return;
		}
		changeRouteDetailColor(index);
		NaviModel.getInstance().setSelectedRouteIndex(index);
		// The list is cleared in place rather than replaced, because the adapter holds this exact
		// instance.
		if (this.lstRouteDetail != null){
			this.lstRouteDetail.clear();
		}
		if (lstRouteDetail == null) {
			lstRouteDetail = new ArrayList<RouteDetailItem>();
		}
		AMapNaviPath path = null;

		// With several routes, the path is looked up by id and that id is selected in the engine.
		// With one route, the engine's single path is used and id 0 is selected. With zero ids,
		// path stays null and only the colours and stored index change.
		if (routeIds.length > 1) {
			HashMap<Integer, AMapNaviPath> paths = AMapNavi.getInstance(this)
					.getNaviPaths();
			if (paths == null) {
				return;
			}
			path = paths.get(routeIds[index]);
			AMapNavi.getInstance(this).selectRouteId(routeIds[index]);

		} else if (routeIds.length == 1) {
			path = AMapNavi.getInstance(this).getNaviPath();
			AMapNavi.getInstance(this).selectRouteId(0);
		}
		if (path != null) {
			// The rows come from the engine's guide list, read after the selectRouteId call above,
			// not from the path's steps. The steps are only null-checked and their count logged.
			List<AMapNaviGuide> guideList = AMapNavi.getInstance(this)
					.getNaviGuideList();
			List<AMapNaviStep> steps = path.getSteps();
			if (guideList != null && steps != null) {
				Log.i("route", "step sizes:" + steps.size()
						+ " guide step sizes:" + guideList.size());

				for (int i = 0; i < guideList.size(); ++i) {
					AMapNaviGuide guide = guideList.get(i);
					String roadName = guide.getName();
					int length = guide.getLength();
					int iconType = guide.getIconType();
					Log.i("route", "step:" + i + roadName + "iconType:"
							+ iconType);
					lstRouteDetail.add(makeRouteDetailItem(roadName, length,
							iconType));
				}
				// The adapter is null when the layout has no list view, and the list is then
				// filled with no view to show it.
				if (this.routeDetailAdapter != null) {
					this.routeDetailAdapter.notifyDataSetChanged();
				}

			}
		}

	}

	/**
	 * Builds one turn row. The length is treated as metres, and the distance text is derived from
	 * it or, for zero length, from the icon type.
	 */
	private RouteDetailItem makeRouteDetailItem(String roadName, int length,
			int iconType) {
		RouteDetailItem item = new RouteDetailItem();
		String strInfo = "";
		// Under 1000 the text stays in metres: 850 gives "850米". From 1000 up it is shown as float
		// kilometres: 2300 gives 2.3f, which becomes "2.3公里", and 1000 gives "1.0公里".
		if (length != 0) {
			float killometers = (float) length / 1000.f;
			if (killometers < 1.f) {
				strInfo = String.valueOf(length) + "米";
			} else {
				strInfo = String.valueOf(killometers) + "公里";
			}
		}else{
			// A zero length with icon type 100 gets the departure text and 101 gets the arrival
			// text. Any other icon type leaves the info empty.
			if (iconType == 100){
				strInfo = "从这里出发";
			}else if(iconType == 101){
				strInfo = "到达终点";
			}
		}
		item.setRouteName(roadName);
		item.setRouteInfo(strInfo);
		item.setIconType(iconType);
		return item;
	}

	/**
	 * Slides the strategy panel in from 1000 px below its place over 100 ms, with deceleration.
	 */
	void animateShowStragtegyView() {
		this.vStragtegy.setVisibility(View.VISIBLE);
		TranslateAnimation enterAnimate = new TranslateAnimation(0, 0, 1000, 0);  
		enterAnimate.setDuration(100);  
		enterAnimate.setInterpolator(new DecelerateInterpolator());  
		// fillAfter holds the final position until the end callback clears the animation. Without
		// that clear, the held transform would carry over into the next show or hide.
		enterAnimate.setFillAfter(true);
		enterAnimate.setAnimationListener(new Animation.AnimationListener() {  
			
            @Override  
            public void onAnimationStart(Animation animation) {  
            }  
						  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
						  
            @Override  
            public void onAnimationEnd(Animation animation) {  
            	// The backdrop dims to half-transparent black only after the slide finishes, so it
            	// does not flash in ahead of the panel.
            	RoutePlanActivity.this.vHideStragtey.setBackgroundColor(0x80000000);
            	RoutePlanActivity.this.vStragtegy.clearAnimation();
            }  
	        });  
		this.vStragtegy.startAnimation(enterAnimate);
	}
	void animateHideStragtegyView() {
		Log.i(tag,"view height:"+this.vStragtegy.getHeight()+" me height:"+this.vStragtegy.getMeasuredHeight());
		// Slides the panel down by its own measured height over 300 ms.
		TranslateAnimation enterAnimate = new TranslateAnimation(0, 0, 0, this.vStragtegy.getMeasuredHeight());  
		enterAnimate.setDuration(300);  
		enterAnimate.setInterpolator(new DecelerateInterpolator());  
		enterAnimate.setFillAfter(true);
		enterAnimate.setAnimationListener(new Animation.AnimationListener() {  
			
            @Override  
            public void onAnimationStart(Animation animation) {  
            }  
						  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
						  
            @Override  
            public void onAnimationEnd(Animation animation) {  
            	// The panel becomes GONE only once the slide is over; hiding it earlier would cut
            	// the animation off.
            	RoutePlanActivity.this.vStragtegy.setVisibility(View.GONE);
            	RoutePlanActivity.this.vStragtegy.clearAnimation();
            }  
	        });  
		// The dimming is removed at once, before the slide starts, which is the reverse of the
		// show order.
		this.vHideStragtey.setBackgroundColor(0x00000000);
		this.vStragtegy.startAnimation(enterAnimate);
		
	}
	
	private void initMap(Bundle savedInstanceState) {
		// The offline cache directory is assigned before the map view is created.
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
		mMapView = (MapView) mViewRoot.findViewById(R.id.routemap);
		// The MapView lifecycle is forwarded by hand: onCreate here, and onResume, onPause and
		// onDestroy in the matching activity callbacks.
		mMapView.onCreate(savedInstanceState);
		mAmap = mMapView.getMap();
		mAmap.setLoadOfflineData(true);
		// Overlays are drawn only from onMapLoaded onward, because it calls refreshRouteView.
		mAmap.setOnMapLoadedListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()){
		case R.id.emulator_navi:
			// This does the same as onClkSimulationNavigate. Without a planned route, NaviModel
			// calculates one. Otherwise SimpleNaviActivity starts with "isemulator" set to true.
			if (NaviModel.getInstance().isRoutePlaned() == false) {
				NaviModel.getInstance().calculateRoute(this);
			} else {
				Bundle bd = new Bundle();
				bd.putBoolean("isemulator", true);
				Intent intentNavi = new Intent(this, SimpleNaviActivity.class);
				intentNavi.putExtras(bd);
				startActivity(intentNavi);
			}
			break;
		case R.id.route1:
			// Tapping an unselected row cancels NaviModel's countdown and runs both overloads: the
			// int[] version with mRouteIds updates the map, and the int version reloads the turn
			// list from NaviModel's ids. The return has the same effect as the break.
			if (NaviModel.getInstance().getSelectedRouteIndex() != 0){
				NaviModel.getInstance().cancelTimeCountDown();
				onRouteSelected(mRouteIds,0);
				onRouteSelected(0);
				return;
			} else {
				// Tapping the already selected route toggles the detail view
				RoutePlanView scrollView = (RoutePlanView) mViewRoot.findViewById(R.id.route_plan_view);
				if (scrollView != null) {
					scrollView.scroll2Opposite();
				} else {
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
				}
			}
			break;
		case R.id.route2:
			// Same as route1, for index 1.
			if (NaviModel.getInstance().getSelectedRouteIndex() != 1){
				NaviModel.getInstance().cancelTimeCountDown();
				onRouteSelected(mRouteIds, 1);
				onRouteSelected(1);
				return;
			} else {
				RoutePlanView scrollView = (RoutePlanView) mViewRoot.findViewById(R.id.route_plan_view);
				if (scrollView != null) {
					scrollView.scroll2Opposite();
				} else {
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
				}
			}
			break;
		case R.id.route3:
			// Same as route1, for index 2.
			if (NaviModel.getInstance().getSelectedRouteIndex() != 2){
				NaviModel.getInstance().cancelTimeCountDown();
				onRouteSelected(mRouteIds, 2);
				onRouteSelected(2);
				return;
			} else {
				RoutePlanView scrollView = (RoutePlanView) mViewRoot.findViewById(R.id.route_plan_view);
				if (scrollView != null) {
					scrollView.scroll2Opposite();
				} else {
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
				}
			}
			break;
		case R.id.true_navi:
			// This does the same as onClkTrueNavigate, starting navigation with "isemulator" set
			// to false.
			if (NaviModel.getInstance().isRoutePlaned() == false) {
				NaviModel.getInstance().calculateRoute(this);
			} else {
				Bundle bd = new Bundle();
				bd.putBoolean("isemulator", false);
				Intent intentNavi = new Intent(this, SimpleNaviActivity.class);
				intentNavi.putExtras(bd);
				startActivity(intentNavi);
			}
			break;

		case R.id.route_plan_back:
			this.finish();
			break;
		case R.id.start_point:
			intent = new Intent(this, PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			// The "requestCode" extra marks a start-point search with 2 and an end-point search
			// with 1. These are the same numbers that onActivityResult switches on.
			intent.putExtra("requestCode", 2);
			startActivity(intent);

			break;
		case R.id.set_end_point:

			Intent searchInt = new Intent(this, PoiSearchActivity.class);
			searchInt.putExtra("requestCode", 1);
			searchInt.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(searchInt);

			break;
		case R.id.map_return_trip:
			NaviModel.getInstance().onClkReturnTrip(this);
			break;
		case R.id.map_strategy:
			this.animateShowStragtegyView();
			break;
		case R.id.map_hide_strategyview:
			this.animateHideStragtegyView();
			break;
		// All four strategy toggles share one handler. The flags only take effect when
		// map_strategy_ok requests a new calculation.
		case R.id.strategy_congestion:
		case R.id.strategy_cost:
		case R.id.strategy_avoid_highspeed:
		case R.id.strategy_highspeed:
			onClkStrategy(v.getId());
			break;
		case R.id.map_strategy_ok:
			this.animateHideStragtegyView();
			// Hides the panel and asks NaviModel to recalculate with the flags as they now stand.
			NaviModel.getInstance().requestCalculateRoute(this, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Flips one flag between 0 and 1 and keeps the checkboxes in line with Settings. High speed
	 * cannot be on together with cost or with avoid-high-speed, while congestion is independent.
	 * Example: with mHighSpeed 1, tapping cost sets mCost to 1 and clears mHighSpeed to 0.
	 */
	void onClkStrategy(int id) {
		Log.i(tag, "onClkStrategy");
		Settings settings = AppModel.getInstance().getSettings();
		switch (id){
		case R.id.strategy_congestion:
			settings.mCongestion = settings.mCongestion == 1 ? 0 : 1;
			this.vCongestion.setChecked(1 == settings.mCongestion);
			break;
		case R.id.strategy_cost:
			settings.mCost = settings.mCost == 1 ? 0 : 1;
			// Turning cost on clears high speed. Turning cost off leaves high speed as it was.
			if (settings.mCost == 1 && settings.mHighSpeed == 1){
				settings.mHighSpeed = 0;
				this.vHighSpeed.setChecked(settings.mHighSpeed == 1);
			}
			this.vCost.setChecked(settings.mCost == 1);
			break;
		case R.id.strategy_avoid_highspeed:
			settings.mAvoidHighSpeed = settings.mAvoidHighSpeed == 1 ? 0 : 1;
			if (settings.mAvoidHighSpeed == 1 && settings.mHighSpeed == 1){
				settings.mHighSpeed = 0;
				this.vHighSpeed.setChecked(settings.mHighSpeed == 1);
			}
			this.vAvoidHighSpeed.setChecked(settings.mAvoidHighSpeed == 1);
			break;
		case R.id.strategy_highspeed:
			// Turning high speed on clears both avoid-high-speed and cost. Turning it off leaves
			// them unchanged.
			settings.mHighSpeed = settings.mHighSpeed == 1 ? 0 : 1;
			if(settings.mHighSpeed == 1 && settings.mAvoidHighSpeed == 1){
				settings.mAvoidHighSpeed = 0;
				this.vAvoidHighSpeed.setChecked(settings.mAvoidHighSpeed == 1);
			}
			if(settings.mHighSpeed == 1 && settings.mCost == 1){
				settings.mCost = 0;
				this.vCost.setChecked(settings.mCost == 1);
			}
			this.vHighSpeed.setChecked(settings.mHighSpeed == 1);
			break;
			default:
				break;
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PoiItem poiItem;
		// requestCode 1 sets the end point and 2 sets the start point, each from the "PoiItem"
		// parcelable in the result. The point is then added to the used-POI list. Request codes
		// other than 1 and 2 are ignored.
		switch (requestCode) {
		case 1:
			// Only resultCode 0 reads a POI, so data and its "PoiItem" must be present for that
			// code.
			if (resultCode == 0) {
				Bundle b2 = data.getExtras();
				poiItem = b2.getParcelable("PoiItem");
				Log.d(tag, "get end point" + poiItem.getCityName());
				// The PoiItem's id, title, snippet and coordinates are copied into a ShortPOI
				// before it goes to NaviModel.
				ShortPOI poi = new ShortPOI();
				poi.id = poiItem.getPoiId();
				poi.title = poiItem.getTitle();
				poi.address = poiItem.getSnippet();
				poi.latitude = poiItem.getLatLonPoint().getLatitude();
				poi.longitude = poiItem.getLatLonPoint().getLongitude();
				NaviModel.getInstance().setEndPoint(poi);
				NaviModel.getInstance().addNewUsedPOI(poi);
			}
			break;
		case 2:
			if (resultCode == 0) {
				Bundle b2 = data.getExtras();
				poiItem = b2.getParcelable("PoiItem");
				ShortPOI poi = new ShortPOI();
				poi.id = poiItem.getPoiId();
				poi.title = poiItem.getTitle();
				poi.address = poiItem.getSnippet();
				poi.latitude = poiItem.getLatLonPoint().getLatitude();
				poi.longitude = poiItem.getLatLonPoint().getLongitude();
				NaviModel.getInstance().setStartPoint(poi);
				NaviModel.getInstance().addNewUsedPOI(poi);
			} else if (resultCode == RESULT_OK) {
				NaviModel.getInstance().setStartPointToCurPostion();
				NaviModel.getInstance().getStartPoint();
			}

		}

	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes the screen directly and reports the key as handled. Other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RoutePlanActivity.this.finish();
			handled = true;
		}else{
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "RoutePlan onResume");
		// Each resume registers this page with ViewModel and makes this activity the voice result
		// processor, so speech reaches onAsrResult while the screen is in front.
		ViewModel.getIns().onActivityResume(this,
				PageDefine.PAGE_ROUTE_PLAN, this);
		mMapView.onResume();
		BDVoiceModel.getInstance().setResultProcessor(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("ui","RouteNaviAcitivity onPause");
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("ui","RouteNaviAcitivity onDestory");
		/**
		 * 当前界面结束的时候，退出地图。
		 */

		mMapView.onDestroy();
		// The dialog is dismissed and the reference nulled when the activity is destroyed.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

	}

	/**
	 * Uses the old mRouteIds as keys, so it must run before mRouteIds is replaced. Each overlay is
	 * removed from the map, then destroyed, and the whole map is cleared, including ids that had
	 * no overlay.
	 */
	private void clearOldRouteLayer() {
		if (mRouteIds == null || mRouteIds.length <= 0
				|| mRouteOverLays == null || mRouteOverLays.size() <= 0) {
			return;
		}
		for (int routeId : mRouteIds) {
			RouteOverLay routeOverLay = mRouteOverLays.get(routeId);
			if (routeOverLay != null) {
				Log.d(tag, "clear routeOverLay" + routeId);
				routeOverLay.removeFromMap();
				routeOverLay.destroy();
			}
		}
		mRouteOverLays.clear();
	}

	/**
	 * Guards on mRouteIds and delegates drawing to showRouteOnMap, which repeats the same check.
	 */
	private void showRouteLayer() {
		if (mRouteIds == null || mRouteIds.length <= 0) {
			return;
		}

		showRouteOnMap();

	}

	private void showRouteOnMap() {
		if (mRouteIds == null || mRouteIds.length <= 0) {
			return;
		}

		HashMap<Integer, AMapNaviPath> paths = AMapNavi
				.getInstance(RoutePlanActivity.this).getNaviPaths();
		if (paths == null) {
			return;
		}
		// routeIndex counts only the routes actually drawn. A missing path is skipped without
		// advancing it, so the overlays after it shift down one position when compared with
		// mRecommendRouteIndex.
		int routeIndex = 0;
		for (int routeId : mRouteIds) {
			AMapNaviPath routePath = paths.get(routeId);
			Log.i(tag, "showRouteOnMap routeId:" + routeId + " recommend:"
					+ mRecommendRouteIndex);
			if (routePath == null) {
				continue;
			}
			RouteOverLay overlay = new RouteOverLay(mAmap, routePath,
					this.getApplicationContext());
			overlay.addToMap();
			overlay.setTrafficLine(true);
			// The recommended route is drawn fully opaque and the others at 0.45, the same values
			// showSelectedRouteInMap uses.
			if (routeIndex == mRecommendRouteIndex) {
				overlay.setTransparency(1);
			} else {
				overlay.setTransparency(0.45f);
			}
			if (routeIndex == 0) {
				overlay.zoomToSpan(); // 数组中第一条路线 缩放 地图到这条路线
			}
			Log.i(tag, "put Route OnMap routeId:" + routeId);
			// Stored by id so that showSelectedRouteInMap and clearOldRouteLayer can find the
			// overlay later.
			mRouteOverLays.put(routeId, overlay);
			++routeIndex;
		}
	}

	/**
	 * 
	 * @param routeIds
	 * @return 推荐路线的序号
	 */
	private int showRouteDetail(int[] routeIds) {
		// pathIndex is returned unchanged on every path, so the result is always 0.
		int pathIndex = 0;
		if (routeIds == null || routeIds.length <= 0) {
			return pathIndex;
		}
		// Row visibility follows the number of ids, even when some paths are missing from the
		// engine's map.
		showRouteDetailView(routeIds.length);

		HashMap<Integer, AMapNaviPath> paths = AMapNavi
				.getInstance(RoutePlanActivity.this).getNaviPaths();
		if (paths == null) {
			return pathIndex;
		}
		int index = 0;
		for (int routeId : routeIds) {
			AMapNaviPath routePath = paths.get(routeId);
			Log.d(tag, "showRouteDetail id:" + routeId);
			if (routePath != null) {
				double len = routePath.getAllLength();
				// Metres are cut to one decimal of a kilometre, truncated rather than rounded:
				// 12345 gives 123.45, then 123, then 12.3, shown as "12.3公里".
				double distance = ((int) (len / 1000.0 * 10.0)) / 10.0;
				// Seconds are split into hours and remaining minutes. For example, 5000 gives hour
				// 1 and minute (5000 − 3600) / 60 = 23, shown as "1小时23分钟". Under an hour, only
				// minutes are shown.
				int hour = routePath.getAllTime() / 3600;
				int minute = (routePath.getAllTime() - hour * 3600) / 60;

				String strDistance = String.valueOf(distance) + "公里";// 长度
				String strTime = String.valueOf(minute) + "分钟";
				if (hour > 0) {
					strTime = String.valueOf(hour) + "小时" + strTime;
				}
				switch (index) {
				case 0:
					this.tvDistanceRoute1.setText(strDistance);
					this.tvTimeRoute1.setText(strTime);
					break;
				case 1:
					this.tvDistanceRoute2.setText(strDistance);
					this.tvTimeRoute2.setText(strTime);
					break;
				case 2:
					this.tvDistanceRoute3.setText(strDistance);
					this.tvTimeRoute3.setText(strTime);
					break;
				default: 
					break;
				}
				// index counts filled rows, not ids, and the loop stops once three rows are
				// written.
				++index;
				if (index >= 3) {
					break;
				}
			}
		}
		return pathIndex;
	}

	private void showRouteDetailView(int count) {
		// Counts from 1 to 3 set the rows' visibility. Any other count leaves the rows as they
		// were.
		switch (count) {
		case 1:
			vRoute1.setVisibility(View.VISIBLE);
			vRoute2.setVisibility(View.GONE);
			vRoute3.setVisibility(View.GONE);
			break;
		case 2:
			vRoute1.setVisibility(View.VISIBLE);
			vRoute2.setVisibility(View.VISIBLE);
			vRoute3.setVisibility(View.GONE);
			break;
		case 3:
			vRoute1.setVisibility(View.VISIBLE);
			vRoute2.setVisibility(View.VISIBLE);
			vRoute3.setVisibility(View.VISIBLE);
			break;
		}
	}

	// Selects the route at index and highlights it on the map
	private void onRouteSelected(int[] routeIds, int index) {
		if (routeIds == null || index > (routeIds.length - 1)) {
			return;
		}
		// Stores the index and recolours the rows before the engine selection, so the list
		// highlight updates even when the path map is null.
		NaviModel.getInstance().setSelectedRouteIndex(index);
		Log.d(tag, "onRouteSelected" + index);
		changeRouteDetailColor(index);
		AMapNaviPath path = null;
		int routeId = routeIds[index];
		if (routeIds.length == 1) {
			path = AMapNavi.getInstance(this).getNaviPath();
		} else {
			HashMap<Integer, AMapNaviPath> paths = AMapNavi.getInstance(this)
					.getNaviPaths();
			if (paths == null) {
				return;
			}
			path = paths.get(routeId);
		}
		// The engine is told to select the id found at index in routeIds.
		AMapNavi.getInstance(this).selectRouteId(routeId);
		showSelectedRouteInMap(routeIds, index);

	}

	/**
	 * Callers pass either mRouteIds, which is non-null only after refreshRouteView created
	 * mRouteOverLays, or ids from refreshRouteView after that creation. So the overlay map is
	 * always present here.
	 */
	private void showSelectedRouteInMap(int[] routeIds, int index) {
		if (routeIds == null || index > (routeIds.length - 1)) {
			return;
		}
		int selectedRouteId = routeIds[index];
		Log.i(tag, "show slected route, index:" + index);
		for (int routeId : routeIds) {
			Log.i(tag, "show slected routeId:" + routeId);
			RouteOverLay routeOverLay = mRouteOverLays.get(routeId);
			if (routeOverLay != null) {
				if (routeId == selectedRouteId) {
					routeOverLay.setTransparency(1);
				} else {
					routeOverLay.setTransparency(0.45f);
				}
			}
		}
	}

	/**
	 * Highlights one of the three rows and resets the other two to a transparent background with
	 * black text. An index outside 0–2 changes nothing.
	 */
	private void changeRouteDetailColor(int index) {
		switch (index) {
		case 0:
			vRoute1.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
			tvTimeRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvDistanceRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));
			vRoute2.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute2.setTextColor(Color.BLACK);
			tvDistanceRoute2.setTextColor(Color.BLACK);
			tvDistanceRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));
			vRoute3.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute3.setTextColor(Color.BLACK);
			tvDistanceRoute3.setTextColor(Color.BLACK);
			break;
		case 1:
			vRoute2.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
			tvTimeRoute2.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvDistanceRoute2.setTextColor(getResources().getColor(R.color.route_selected_text));
			vRoute1.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute1.setTextColor(Color.BLACK);
			tvDistanceRoute1.setTextColor(Color.BLACK);
			vRoute3.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute3.setTextColor(Color.BLACK);
			tvDistanceRoute3.setTextColor(Color.BLACK);
			break;
		case 2:
			vRoute3.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
			tvTimeRoute3.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvDistanceRoute3.setTextColor(getResources().getColor(R.color.route_selected_text));
			vRoute2.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute2.setTextColor(Color.BLACK);
			tvDistanceRoute2.setTextColor(Color.BLACK);
			vRoute1.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute1.setTextColor(Color.BLACK);
			tvDistanceRoute1.setTextColor(Color.BLACK);
			break;
		}
	}

	/**
	 * Shared by voice commands. Without a planned route it asks NaviModel to calculate one;
	 * otherwise it starts real navigation.
	 */
	void onClkTrueNavigate() {
		if (NaviModel.getInstance().isRoutePlaned() == false) {
			NaviModel.getInstance().calculateRoute(this);
		} else {
			Bundle bd = new Bundle();
			bd.putBoolean("isemulator", false);
			Intent intent = new Intent(this, SimpleNaviActivity.class);
			intent.putExtras(bd);
			startActivity(intent);
		}
	}
	/**
	 * Shared by voice commands. Without a planned route it asks NaviModel to calculate one;
	 * otherwise it starts simulated navigation.
	 */
	void onClkSimulationNavigate() {
		if (NaviModel.getInstance().isRoutePlaned() == false) {
			NaviModel.getInstance().calculateRoute(this);
		} else {
			Bundle bd = new Bundle();
			bd.putBoolean("isemulator", true);
			Intent intent = new Intent(this, SimpleNaviActivity.class);
			intent.putExtras(bd);
			startActivity(intent);
		}
	}
	
	/**
	 * The order matters. The map is created before any selection touches it. Rows and the
	 * recommended index are computed, the selection and turn list are applied, the old overlays
	 * are cleared using the old ids, and only then is mRouteIds replaced and the new overlays
	 * drawn. The new overlays' opacity comes from mRecommendRouteIndex in showRouteOnMap.
	 */
	private void refreshRouteView() {
		int[] routeIds = NaviModel.getInstance().getRouteIds();
		if (routeIds != null && routeIds.length > 0) {
			if (mRouteOverLays == null) {
				mRouteOverLays = new HashMap<Integer, RouteOverLay>();
			}
			mRecommendRouteIndex = showRouteDetail(routeIds);
			onRouteSelected(routeIds, mRecommendRouteIndex);
			// Fills the turn list of the selected route.
			onRouteSelected(mRecommendRouteIndex);
			clearOldRouteLayer();
			mRouteIds = routeIds;
			showRouteLayer();
		}
		// The spoken prompt plays only when the screen was opened by voice and at least one route
		// exists.
		if (mIsvoice == true && routeIds != null && routeIds.length > 0) {
			BDVoiceModel.getInstance().playTextForAsr("规划成功，请说路径序号或开始导航", 1);
		}
	}
	
	
	
	@Override
	public void onMapLoaded() {
		Log.i(tag, "onMapLoader");
		refreshRouteView();
	}

	@Override
	public void updateUI(Bundle extra) {
		super.updateUI(extra);
		// A message without an "id" reads as -1. Only id 200 triggers a refresh here.
		int msgId = extra.getInt("id", -1);
		if (msgId == 200) {
			refreshRouteView();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onAsrResult(AsrResult result) {
		String domain = result.domain;
		String intent = result.intent;
		JSONObject intentObj = result.intentObj;
		if (domain.equals("navigate_instruction")){
			if(intent.equals("navigate")){
				onClkTrueNavigate();
				return true;
			}else if(intent.equals("navigate_simulation")){
				onClkSimulationNavigate();
				return true;
			}
		}else if (domain.equals("instruction")){
			
			if(intent.equals("select")){
				int serialnum = 0;
				try {
					// getInt throws JSONException when "option" is missing or not numeric. The
					// exception is printed, and the method falls through to return false.
					serialnum = intentObj.getInt("option");
					// The spoken numbers 1, 2 and 3 map to indexes 0, 1 and 2, following the same
					// steps as a tap on that row, plus a spoken confirmation question. Any other
					// number returns false.
					if (serialnum == 1) {
						NaviModel.getInstance().cancelTimeCountDown();
						onRouteSelected(mRouteIds,0);
						onRouteSelected(0);
						BDVoiceModel.getInstance().playTextForAsr("您要开始导航是吗", 1);
						return true;
					}else if(serialnum == 2){
						NaviModel.getInstance().cancelTimeCountDown();
						onRouteSelected(mRouteIds, 1);
						onRouteSelected(1);
						BDVoiceModel.getInstance().playTextForAsr("您要开始导航是吗", 1);
						return true;
					}else if(serialnum == 3){
						NaviModel.getInstance().cancelTimeCountDown();
						onRouteSelected(mRouteIds, 2);
						onRouteSelected(2);
						BDVoiceModel.getInstance().playTextForAsr("您要开始导航是吗", 1);
						return true;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else if (intent.equals("yes")){
				// "yes" starts real navigation; "no" asks where to go instead.
				onClkTrueNavigate();			
				return false;
			}else if (intent.equals("no")){
				BDVoiceModel.getInstance().playTextForAsr("那您要去哪里", 1);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onAsrRawResult(String result) {
		
		return false;
	}

	@Override
	public boolean onUnprocessedResult() {
		return false;
	}
}
