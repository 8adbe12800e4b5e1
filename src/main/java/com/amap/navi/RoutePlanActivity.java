/*
 * Shows the routes already planned by the shared NaviModel and the navigator singleton, lets the
 * user pick one of up to three, and launches navigation or simulated navigation. Once the map has
 * loaded, or updateUI receives id 200, refreshRouteView fills the three summary rows, draws one
 * overlay per route and highlights the selection. Clicks and voice results go through
 * onRouteSelected, which records the selected index in NaviModel, tells the navigator which route
 * id to use, and refreshes row colours, overlay transparency and the step list. Strategy toggles,
 * start, end and pass points, GPS checks and a delayed self-finish complete the flow.
 */
package com.amap.navi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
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
import cn.obtezo.model.voice.AsrSender;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.utils.Data;
import cn.obtezo.utils.JsonUtil;
import cn.obtezo.utils.OffLineMapUtils;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.MyAlertDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Route-plan screen built on MyActivity's root view mViewRoot; it handles its own clicks and is
 * told when the map has loaded.
 */
public class RoutePlanActivity extends MyActivity implements View.OnClickListener,AMap.OnMapLoadedListener{
	/**
	 * Optional step-by-step list; it is null when the layout has no search_results view, and
	 * initRouteDetail then sets up no adapter.
	 */
	ListView routeDetailView;
	private AMap mAmap;
	/**
	 * Route overlays keyed by route id, created lazily in refreshRouteView; showSelectedRouteInMap
	 * and clearOldRouteLayer look overlays up by id.
	 */
	HashMap<Integer, RouteOverLay> mRouteOverLays = null;
	/**
	 * Route ids currently drawn on the map; null until the first refreshRouteView, so route clicks
	 * before then stop at the null check in onRouteSelected(int[],int).
	 */
	int[] mRouteIds =null;
	
	private final static String tag= "navi";
	private MapView mMapView;
	private ImageView mRouteBackView;
	private TextView tvTrueNavi;
	private TextView tvEmulatorNavi;

	/**
	 * Set from showRouteDetail's return value, which is 0 on every path, so the first drawn route
	 * gets full opacity.
	 */
	int  mRecommendRouteIndex = 0;
	private ProgressDialog mProgressDialog = null;
	private View vRoute1,vRoute2,vRoute3;
	private TextView tvLabelsRoute1,tvLabelsRoute2,tvLabelsRoute3;
	private TextView tvTimeRoute1,tvTimeRoute2,tvTimeRoute3;
	private TextView tvDistanceRoute1,tvDistanceRoute2,tvDistanceRoute3;
	private TextView tvCost1,tvCost2,tvCost3;
	private ImageView vLightIcon1,vLightIcon2,vLightIcon3;
	private TextView tvLightNum1,tvLightNum2,tvLightNum3;
	
	private RadioButton vCongestion,vAvoidHighSpeed,vCost,vHighSpeed;

	/**
	 * Strategy panel and the full-screen parent that hosts it; tapping the parent hides the panel
	 * and requests a new route calculation.
	 */
	View vStragtegy = null;
	View vStrategyParent = null;
	RouteDetailAdapter routeDetailAdapter = null;
	List<RouteDetailItem> lstRouteDetail = null;
	/**
	 * One voice summary per route id, filled by showRouteDetail and passed to AsrSender whenever a
	 * route is selected.
	 */
	String[] mRouteInfos = null;
	/**
	 * Read from the "isvoice" intent extra; when true, refreshRouteView speaks a prompt after the
	 * routes are shown.
	 */
	private boolean mIsvoice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag,"RoutePlan onCreate");
		
		super.setMyContentView(R.layout.activity_route_plan);
		initData();
		initView(savedInstanceState);
		initMap(savedInstanceState);
	}

	/**
	 * Reads the launch flags before the views are built, so refreshRouteView can see mIsvoice.
	 */
	private void initData() {
		
		Intent intent = getIntent();
		mIsvoice = intent.getBooleanExtra("isvoice", false);
		Log.i("MISVOICE", "MISVOICE====" + mIsvoice);
	}

	/**
	 * Pass-point row; when it is null, the three pass-point buttons get no listeners and
	 * startSetPointActivity sends no "passPoint" extra.
	 */
	View vAddPassPoint = null;
	
	private void initView(Bundle savedInstanceState) {
		
		mViewRoot.findViewById(R.id.map_re_calculate).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_start_voice).setOnClickListener(this);
		
		vAddPassPoint = mViewRoot.findViewById(com.amap.api.navi.R.dimen.amap_navi_guide_group_name_text_size);
		if(vAddPassPoint != null){
			mViewRoot.findViewById(R.id.map_add_point).setOnClickListener(this);
			mViewRoot.findViewById(R.id.del_pass_point).setOnClickListener(this);
			mViewRoot.findViewById(R.id.set_pass_point).setOnClickListener(this);
		}

		mViewRoot.findViewById(R.id.start_point).setOnClickListener(this);
		mViewRoot.findViewById(R.id.set_end_point).setOnClickListener(this);
		
		// The row is shown when NaviModel says so; otherwise it keeps its layout visibility until
		// map_add_point is tapped.
		boolean isPassPointDisplay = NaviModel.getInstance().isPassPointDisplay();
		if(isPassPointDisplay && vAddPassPoint != null){
			vAddPassPoint.setVisibility(View.VISIBLE);
		}
		
		// The parent view is optional, but vStragtegy and its four radio buttons are dereferenced
		// without null checks.
		vStrategyParent = mViewRoot.findViewById(R.id.strategy_views_parent);
		if(vStrategyParent != null)
			vStrategyParent.setOnClickListener(this);
		
		vStragtegy = mViewRoot.findViewById(R.id.map_strategy_views);
		vCongestion =  (RadioButton)vStragtegy.findViewById(R.id.strategy_congestion);
		vAvoidHighSpeed =  (RadioButton)vStragtegy.findViewById(R.id.strategy_avoid_highspeed);
		vCost =  (RadioButton)vStragtegy.findViewById(R.id.strategy_cost);
		vHighSpeed =  (RadioButton)vStragtegy.findViewById(R.id.strategy_highspeed);
		
		// Each strategy button is checked when its Settings flag equals 1; onClkStrategy toggles
		// the flags between 0 and 1.
		vCongestion.setChecked(AppModel.getInstance().getSettings().mCongestion==1);
		vAvoidHighSpeed.setChecked(AppModel.getInstance().getSettings().mAvoidHighSpeed==1);
		vCost.setChecked(AppModel.getInstance().getSettings().mCost==1);
		vHighSpeed.setChecked(AppModel.getInstance().getSettings().mHighSpeed==1);
		
		vCongestion.setOnClickListener(this);
		vAvoidHighSpeed.setOnClickListener(this);
		vCost.setOnClickListener(this);
		vHighSpeed.setOnClickListener(this);
		
		mViewRoot.findViewById(R.id.map_return_trip).setOnClickListener(this);
	
		mRouteBackView = (ImageView)mViewRoot.findViewById(R.id.route_plan_back);
		tvTrueNavi = (TextView)mViewRoot.findViewById(R.id.true_navi);
		tvEmulatorNavi = (TextView)mViewRoot.findViewById(R.id.emulator_navi);

		mViewRoot.findViewById(R.id.map_strategy).setOnClickListener(this);
		
		vRoute1 = mViewRoot.findViewById(R.id.route1);
		vRoute2 = mViewRoot.findViewById(R.id.route2);
		vRoute3 = mViewRoot.findViewById(R.id.route3);
		vRoute1.setOnClickListener(this);
		vRoute2.setOnClickListener(this);
		vRoute3.setOnClickListener(this);
		
		tvLabelsRoute1 = (TextView)mViewRoot.findViewById(R.id.route1_labels);
		tvLabelsRoute2 = (TextView)mViewRoot.findViewById(R.id.route2_labels);
		tvLabelsRoute3 = (TextView)mViewRoot.findViewById(R.id.route3_labels);
		
		tvDistanceRoute1 = (TextView)mViewRoot.findViewById(R.id.route1_distance);
		tvDistanceRoute2 = (TextView)mViewRoot.findViewById(R.id.route2_distance);
		tvDistanceRoute3 = (TextView)mViewRoot.findViewById(R.id.route3_distance);
;		
		tvTimeRoute1 = (TextView)mViewRoot.findViewById(R.id.route1_time);
		tvTimeRoute2 = (TextView)mViewRoot.findViewById(R.id.route2_time);
		tvTimeRoute3 = (TextView)mViewRoot.findViewById(R.id.route3_time);

		vLightIcon1 = (ImageView)mViewRoot.findViewById(R.id.route1_light_icon);
		vLightIcon2 = (ImageView)mViewRoot.findViewById(R.id.route2_light_icon);
		vLightIcon3 = (ImageView)mViewRoot.findViewById(R.id.route3_light_icon);
		
		tvLightNum1 = (TextView)mViewRoot.findViewById(R.id.route1_light_num);
		tvLightNum2 = (TextView)mViewRoot.findViewById(R.id.route2_light_num);
		tvLightNum3 = (TextView)mViewRoot.findViewById(R.id.route3_light_num);
		
		tvCost1 = (TextView)mViewRoot.findViewById(R.id.route1_cost);
		tvCost2 = (TextView)mViewRoot.findViewById(R.id.route2_cost);
		tvCost3 = (TextView)mViewRoot.findViewById(R.id.route3_cost);
		

		tvTrueNavi.setOnClickListener(this);
		if(tvEmulatorNavi!=null)
			tvEmulatorNavi.setOnClickListener(this);
		mRouteBackView.setOnClickListener(this);
		
		// initRouteDetail must run before onRouteSelected, because the step list and its adapter
		// are filled there.
		initRouteDetail();
		
		//set init route.
		onRouteSelected(NaviModel.getInstance().getSelectedRouteIndex());
	}

	/**
	 * Binds an adapter to lstRouteDetail; onRouteSelected later clears and refills that same list
	 * and calls notifyDataSetChanged, so the list object is shared and must not be replaced.
	 */
	void initRouteDetail(){

		routeDetailView = (ListView)mViewRoot.findViewById(R.id.search_results);
		if(routeDetailView == null)
			return;

        	lstRouteDetail = new ArrayList<RouteDetailItem>();
		routeDetailAdapter = new RouteDetailAdapter(lstRouteDetail, this);
		routeDetailView.setAdapter(routeDetailAdapter);
		
		// Item clicks are only logged.
		routeDetailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d("navi","onItemClick:"+position);
			}
		});
	}
	
	/**
	 * Refreshes the row highlight and the step list for routeIndex and tells the navigator which
	 * route to use. It returns early without changes when there are no route ids or the index is
	 * past the end. It also returns after clearing the list when paths, path or the guide list is
	 * null.
	 */
	private void onRouteSelected(int routeIndex){
		int[] routeIds =  NaviModel.getInstance().getRouteIds();
		//avoid exception.
		if(routeIds == null || routeIndex > (routeIds.length-1)){
			return;
		}
		// Highlighting happens before any path lookup, so the row colours change even when a later
		// early return leaves the step list empty.
		changeRouteDetailColor(routeIndex);
		NaviModel.getInstance().setSelectedRouteIndex(routeIndex);
		if(lstRouteDetail!=null)
			lstRouteDetail.clear();
		if(lstRouteDetail==null)
			lstRouteDetail = new ArrayList<RouteDetailItem>();
		AMapNaviPath path = null;
		// With several routes, the path is looked up by its id in the navigator's path map. With
		// one route, the navigator's single path is used, and selectRouteId gets 0 instead of an
		// id from routeIds.
		if(routeIds != null && routeIds.length>1){
			HashMap<Integer, AMapNaviPath> paths = AMapNavi.getInstance(this).getNaviPaths();
			if(paths == null){
				return;
			}
			int routeid = routeIds[routeIndex];
			path = paths.get(routeid);
			
			//AMAPNAVI set only one route
			AMapNavi.getInstance(this).selectRouteId(routeid);
		}
		else if(routeIds!=null&&routeIds.length==1){
			// A single planned route is read directly from the navigator instead of through the
			// path map.
			path = AMapNavi.getInstance(this).getNaviPath();
			
			//AMAPNAVI set only one route
			AMapNavi.getInstance(this).selectRouteId(0);
			
		}
		
		if(path == null)
			return;
		
		// The guide list is read after selectRouteId, so it is taken once the chosen route has
		// been passed to the navigator.
		List<AMapNaviGuide> naviGuides = AMapNavi.getInstance(this).getNaviGuideList();

		if(naviGuides == null){
			return;
		}
		// Each guide step becomes one list item built by makeRouteDetailItem, in the navigator's
		// order.
		for(int i=0;i<naviGuides.size();i++){
			AMapNaviGuide guide = naviGuides.get(i);
			
			String name = guide.getName();
			int len = guide.getLength();
			int iconType = guide.getIconType();
			Log.i("route", "step:"+i+name+"iconType:"+iconType);
			lstRouteDetail.add(makeRouteDetailItem(name,len,iconType));
		}
		if(routeDetailAdapter!=null)
			routeDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds one step row: a name, a distance text and an icon type for the adapter.
	 */
	private RouteDetailItem makeRouteDetailItem(String name, int len,
			int iconType) {
		RouteDetailItem item = new RouteDetailItem();

		String s = null;
		// A non-zero length under 1000 is shown in metres, otherwise in kilometres as a float. For
		// example, 850 gives "850米" and 2500 gives 2.5, so "2.5公里".
		if(len!=0){
			float fLen = len/1000f;
			if(fLen<1f)
				s = String.valueOf(len)+"米";
			else
				s =String.valueOf(fLen)+"公里";
		}
		else{
			// A zero-length step gets text only for icon type 100 (the departure text) or 101 (the
			// arrival text); any other type gets an empty string.
			if(iconType==100)
				s = "从这里出发";
			else if(iconType==101)
				s = "到达终点";
			else
				s = "";
		}
		
		item.setRouteName(name);
		item.setRouteInfo(s);
		item.setIconType(iconType);
		
		return item;
	}

	/**
	 * Opens the strategy panel by scaling it from 0 to full size over 200 ms, with the pivot at
	 * the view's top-left corner.
	 */
	void animateShowStragtegyView(){
		ScaleAnimation ani = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
		ani.setDuration(200);
		ani.setInterpolator(new DecelerateInterpolator());
		// fillAfter holds the final frame until onAnimationEnd clears the animation, so the view
		// does not jump back between the two.
		ani.setFillAfter(true);
		ani.setAnimationListener(new Animation.AnimationListener() {
	
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				vStragtegy.clearAnimation();
			}
		});
		// The parent must be visible before the animation starts, or the panel would animate
		// inside a hidden container.
		vStrategyParent.setVisibility(View.VISIBLE);
		vStragtegy.startAnimation(ani);
	}
	
	/**
	 * Closes the strategy panel by scaling it from full size to 0 over 300 ms, pivoting at the
	 * top-left corner.
	 */
	void animateHideStragtegyView(){
		Log.i("navi","view height:"+vStragtegy.getHeight()+" me height:"+vStragtegy.getMeasuredHeight());
		ScaleAnimation ani = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
		ani.setDuration(300);
		ani.setInterpolator(new DecelerateInterpolator());
		ani.setFillAfter(true);
		ani.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The parent is hidden before clearAnimation; clearing first would let the panel
				// redraw at full size for a frame.
				vStrategyParent.setVisibility(View.GONE);
				vStragtegy.clearAnimation();
			}
		});
		vStragtegy.startAnimation(ani);
	}
	
	/**
	 * Sets up the route map and registers onMapLoaded, which triggers the first refreshRouteView.
	 */
	private void initMap(Bundle savedInstanceState) {
		
		// The offline cache directory is assigned before MapView.onCreate so the map can find its
		// offline data when it starts.
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
		mMapView = (MapView)mViewRoot.findViewById(R.id.routemap);
		mMapView.onCreate(savedInstanceState);
		mAmap = mMapView.getMap();
		mAmap.setTrafficEnabled(false);
		mAmap.getUiSettings().setZoomControlsEnabled(false);
		mAmap.setLoadOfflineData(true);
		// The MapView's lifecycle is forwarded later from onResume, onPause and onDestroy.
		mAmap.setOnMapLoadedListener(this);

	}
	
	/**
	 * Dispatches every click registered in initView by view id.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		// Tapping the row that is already selected either flips the RoutePlanView to its other
		// side or, when that view is missing, jumps to the route-detail page; other rows select
		// that route.
		case R.id.route1:

			if(NaviModel.getInstance().getSelectedRouteIndex()==0){
				RoutePlanView planview = (RoutePlanView) mViewRoot.findViewById(R.id.route_plan_view);
				if(planview !=null)
					planview.scroll2Opposite();
				else
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
				break;
			}
			
				// The first call updates overlays, the navigator and the voice summary; the second
				// refreshes the step list. Both write the same selected index.
				onRouteSelected(mRouteIds,0);
			onRouteSelected(0);
			
			break;
		case R.id.route2:

			if(NaviModel.getInstance().getSelectedRouteIndex()==1){
				RoutePlanView planview = (RoutePlanView) mViewRoot.findViewById(R.id.route_plan_view);
				if(planview !=null)
					planview.scroll2Opposite();
				else
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
				break;
			}
			onRouteSelected(mRouteIds,1);
			onRouteSelected(1);
			break;
		case R.id.route3:

			if(NaviModel.getInstance().getSelectedRouteIndex()==2){
				RoutePlanView planview = (RoutePlanView) mViewRoot.findViewById(R.id.route_plan_view);
				if(planview !=null)
					planview.scroll2Opposite();
				else
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
				break;
			}
			onRouteSelected(mRouteIds,2);
			onRouteSelected(2);
			break;
		// Only opens the panel; the route is recalculated when the panel is closed through
		// strategy_views_parent.
		case R.id.map_strategy:
			animateShowStragtegyView();
			break;
		case R.id.route_plan_back:
			back2MapHome();
			break;
		// All four strategy buttons share onClkStrategy, which reads the clicked id.
		case R.id.strategy_congestion:
		case R.id.strategy_avoid_highspeed:
		case R.id.strategy_cost:
		case R.id.strategy_highspeed:
			onClkStrategy(view.getId());
			break;

		// The return trip is handled entirely by NaviModel.
		case R.id.map_return_trip:
			
			NaviModel.getInstance().onClkReturnTrip(this);
			break;
		// Request codes: 1 for the end point, 2 for the start point and 9 for the pass point;
		// onActivityResult reads back 1 and 2.
		case R.id.set_end_point:
			startSetPointActivity(1);
			break;
		case R.id.start_point:
			startSetPointActivity(2);
			break;
		case R.id.set_pass_point:
			startSetPointActivity(9);
			break;
		case R.id.map_add_point:
			if(vAddPassPoint!=null){
				vAddPassPoint.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.del_pass_point:
			if(vAddPassPoint!=null){
				vAddPassPoint.setVisibility(View.GONE);
			}
			NaviModel.getInstance().setPassPoint(null);
			break;
		// Without a planned route, the tap starts a calculation and navigation does not begin;
		// otherwise the GPS check decides how to start. The same applies to true_navi below.
		case R.id.emulator_navi:
			if(!NaviModel.getInstance().isRoutePlaned()){
				NaviModel.getInstance().calculateRoute(this);
				return ;
			}
			checkGPSEnableThenStart(true);
			break;
		case R.id.true_navi:
			if(!NaviModel.getInstance().isRoutePlaned()){
				NaviModel.getInstance().calculateRoute(this);
				return ;
			}
			checkGPSEnableThenStart(false);
			break;
		// Tapping outside the panel hides it, then asks NaviModel to recalculate with the toggled
		// strategy flags.
		case R.id.strategy_views_parent:
			animateHideStragtegyView();
			NaviModel.getInstance().requestCalculateRoute(this,false);
			break;
		case R.id.map_re_calculate:
			NaviModel.getInstance().calculateRoute(this);
			break;
		case R.id.map_start_voice:
			showVoiceMmDlg();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the point picker with the request code and, when the pass-point row exists, passPoint
	 * = 0 if the row is hidden and 1 otherwise.
	 */
	private void startSetPointActivity(int requestCode){
		Intent intent =  new Intent(this, RouteSetPointActivity.class);
		intent.putExtra("requestCode", requestCode);
		if(vAddPassPoint!=null){
			intent.putExtra("passPoint", vAddPassPoint.getVisibility()==View.GONE?0:1);
		}
		// NEW_TASK lets the launch work no matter which task or context starts it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Created on first use by checkGPSEnableThenStart and reused afterwards.
	 */
	LocationManager mLocationManager;
	/**
	 * 是否开启GPS
	 * */
	private void checkGPSEnableThenStart(final boolean isEmulator) {
		
		if(mLocationManager == null){
			mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		}
		// Only the GPS provider is checked; other location providers do not count.
		boolean enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);  
		// With GPS off, the home-page GPS indicator is set to disabled and a dialog appears. "设置"
		// opens the system location settings with request code 0, which onActivityResult ignores.
		// "取消" starts navigation anyway. Neither button closes this activity.
		if(!enabled){
			refreshGpsStatus(false);
			MyAlertDialog dialog = new MyAlertDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("未开启GPS无法导航，请立即设置");
			dialog.setPositiveButton("设置", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			dialog.setNegativeButton("取消", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startNavigation(isEmulator);
				}
			});
			dialog.show();
		}

		else{
			// With GPS on, navigation starts first and the home indicator is then set to enabled.
			startNavigation(isEmulator);
			refreshGpsStatus(true);
		}
	}
	
	/**
	 * Marks navigation as started in NaviModel, then opens SimpleNaviActivity with the
	 * "isemulator" flag telling it whether to simulate.
	 */
	private void startNavigation(boolean isEmulator){
		
		NaviModel.getInstance().setStartNaviFlag();
		Bundle bundle = new Bundle();

		bundle.putBoolean("isemulator", isEmulator);

		Intent intent = new Intent(this,SimpleNaviActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	
	/**
	 * Updates the home page's GPS indicator through ViewModel: the image state is 1 for on and 0
	 * for off, then the text, then a second call on the same text id passes an ARGB colour.
	 */
	private void refreshGpsStatus(boolean isOpen){

		if(isOpen){
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_img, //
					1);
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, //
					getResources().getString(R.string.enable));
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, 0xff70f310);
		}
		else{

			ViewModel.getIns().setViewProperty(R.id.home_gps_status_img, //
					0);
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, //
					getResources().getString(R.string.disable));
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, 0xff888888);

		}
	}
	/**
	 * Toggles one routing preference in the shared Settings and keeps the radio buttons in step.
	 * Highway preference cannot be set together with avoiding highways or with the cost option, so
	 * turning on either side clears the other. Congestion is independent.
	 */
	void onClkStrategy(int id){

		Log.i("navi","onClkStrategy");
		
		// Settings is changed in place; nothing is recalculated here.
		Settings settings = AppModel.getInstance().getSettings();
		
		//TODO use notify submit data to model.
		switch(id){
		case R.id.strategy_congestion:
			settings.mCongestion = settings.mCongestion==1?0:1;
			vCongestion.setChecked(settings.mCongestion==1);
			break;
		// Example: if highway is 1 and avoid-highway is switched on, highway is reset to 0 and its
		// button is unchecked.
		case R.id.strategy_avoid_highspeed:
			settings.mAvoidHighSpeed = settings.mAvoidHighSpeed==1?0:1;
			if(settings.mAvoidHighSpeed==1 && settings.mHighSpeed==1){
				settings.mHighSpeed = 0;
				vHighSpeed.setChecked(false);
			}
			vAvoidHighSpeed.setChecked(settings.mAvoidHighSpeed==1);
			break;
		case R.id.strategy_cost:
			settings.mCost = settings.mCost==1?0:1;
			if(settings.mCost==1 && settings.mHighSpeed==1){
				settings.mHighSpeed = 0;
				vHighSpeed.setChecked(settings.mHighSpeed==1);
			}
			vCost.setChecked(settings.mCost==1);
			break;
		// Turning highway on clears both avoid-highway and cost; turning it off leaves them as
		// they are.
		case R.id.strategy_highspeed:
			settings.mHighSpeed = settings.mHighSpeed==1?0:1;
			if(settings.mHighSpeed==1 && settings.mAvoidHighSpeed==1){
				settings.mAvoidHighSpeed = 0;
				vAvoidHighSpeed.setChecked(settings.mAvoidHighSpeed==1);
			}
			if(settings.mHighSpeed==1 && settings.mCost==1){
				settings.mCost = 0;
				vCost.setChecked(settings.mCost==1);
			}
			vHighSpeed.setChecked(settings.mHighSpeed==1);
			break;
		}
	}
	
	/**
	 * Result code 0 carries the chosen PoiItem under "PoiItem" for the end point (1) or the start
	 * point (2). Result -1 for the start point means the current position is used.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ShortPOI ps;
		switch (requestCode) {
		// Copies id, title, snippet and coordinates into a ShortPOI, sets it as the end point and
		// adds it to the recently used POIs.
		case 1:// 新的位置传回
			if(resultCode==0){
				Bundle extras = data.getExtras();
				PoiItem point =  (PoiItem)extras.getParcelable("PoiItem");
				Log.d(tag,"get end point"+point.getCityName());
				
				ps = new ShortPOI();
				ps.id = point.getPoiId();
				ps.title=point.getTitle();
				ps.address = point.getSnippet();
				ps.latitude=point.getLatLonPoint().getLatitude();
				ps.longitude=point.getLatLonPoint().getLongitude();
				NaviModel.getInstance().setEndPoint(ps);
				NaviModel.getInstance().addNewUsedPOI(ps);
			}
			
			break;
		// Same copy as for the end point, but stored as the start point.
		case 2:// start point新的位置传回
			if(resultCode==0){
				Bundle extras = data.getExtras();
				PoiItem point =  (PoiItem)extras.getParcelable("PoiItem");
				ps = new ShortPOI();
				ps.id = point.getPoiId();
				ps.title=point.getTitle();
				ps.address = point.getSnippet();
				ps.latitude=point.getLatLonPoint().getLatitude();
				ps.longitude=point.getLatLonPoint().getLongitude();
				NaviModel.getInstance().setStartPoint(ps);
				NaviModel.getInstance().addNewUsedPOI(ps);
			}
			else if(resultCode==-1){
				// The return value of getStartPoint is not used.
				NaviModel.getInstance().setStartPointToCurPostion();
				NaviModel.getInstance().getStartPoint();
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Back is handled on key-up and always goes to the map home screen instead of the default back
	 * behaviour.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			back2MapHome();

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Brings ViewMapActivity to the front in a new task and finishes this screen.
	 */
	private void back2MapHome() {
		Intent intent = new Intent(this,ViewMapActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag,"RoutePlan onResume");
		// Registers this screen with ViewModel as the route-plan page before the map resumes.
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_ROUTE_PLAN,this);
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("ui", "RouteNaviAcitivity onPause");
		mMapView.onPause();
		// Cancels any pending delayed finish scheduled by onUnexecuted, so a paused screen is not
		// closed later by that timer.
		handlerDelayFinish.removeCallbacks(runnableDelayFinish);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("ui", "RouteNaviAcitivity onDestory");
		mMapView.onDestroy();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Removes and destroys every stored overlay whose id is in mRouteIds, then empties the map. It
	 * must run before mRouteIds is replaced, because lookups use the old ids.
	 */
	private void clearOldRouteLayer(){


		if(mRouteIds != null && mRouteIds.length > 0 && mRouteOverLays != null && mRouteOverLays.size()> 0){
			
			for(int id : mRouteIds){
				RouteOverLay lay = mRouteOverLays.get(id);
				if(lay!=null){
					Log.d(tag,"clear routeOverLay"+id);
					lay.removeFromMap();
					lay.destroy();
				}
			}
			
			mRouteOverLays.clear();
		}
	}
	
	/**
	 * Draws the routes only when there is at least one route id.
	 */
	private void showRouteLayer() {
		
		if (mRouteIds != null && mRouteIds.length > 0) {
			showRouteOnMap();
		}

	}

	/**
	 * Adds one overlay per route id that has a path, with traffic colouring on.
	 */
	private void showRouteOnMap(){
		
		if (mRouteIds != null && mRouteIds.length > 0) {

			HashMap<Integer, AMapNaviPath> paths = AMapNavi
					.getInstance(this).getNaviPaths();
			if(paths == null){
				return;
			}
			// index counts only the paths that were found, so a missing path shifts later routes
			// down. That matches the row numbering in showRouteDetail.
			int index = 0;
			for(int id:mRouteIds){
				
				AMapNaviPath path = paths.get(id);
				Log.i("navi", "showRouteOnMap routeId:"+id+" recommend:"+mRecommendRouteIndex);
				if(path!=null){
					RouteOverLay  routeOverlay = new RouteOverLay(mAmap,path,getApplicationContext());
					routeOverlay.addToMap();
					routeOverlay.setTrafficLine(true);
					// The recommended route is drawn fully opaque and the others at 0.4;
					// showSelectedRouteInMap uses the same two values.
					if(index==mRecommendRouteIndex){
						
						routeOverlay.setTransparency(1.0f);
					}
					else{
						routeOverlay.setTransparency(0.4f);
					}
					// The camera fits the first drawn route.
					if(index==0)
						routeOverlay.zoomToSpan();
					Log.i("navi","put Route OnMap routeId:"+id);
					mRouteOverLays.put(id, routeOverlay);
					++index;
				}
			}
		}
	}
	
	/**
	 * Fills up to three summary rows from the navigator's paths, builds mRouteInfos for voice
	 * output and sends it to AsrSender. The returned value is the local time, which this method
	 * never changes, so it is 0 on every path.
	 */
	private int showRouteDetail(int[] mRouteIds){
		if(mRouteIds==null || mRouteIds.length<=0)
			return 0;
		
		showRouteDetailView(mRouteIds.length);
		
		// Row visibility is set from the id count before paths are checked, so rows can show even
		// if the path map is null.
		int time = 0;
		
		HashMap<Integer, AMapNaviPath> paths = AMapNavi
				.getInstance(this).getNaviPaths();
		if(paths == null){
			return 0;
		}
		
		// The array is sized to all ids; entries for missing paths or for routes past the third
		// stay null.
		mRouteInfos = new String[mRouteIds.length];
		
		int index=0;
		for(int id:mRouteIds){
			
			AMapNaviPath path = paths.get(id);
			Log.d("navi","showRouteDetail id:"+id);
			if(path!=null){

				//AVOID BUG not use int 4/4
				double routelen = (double)((int)(path.getAllLength()/1000.0*10.0));
				// The length is cut to one decimal in kilometres: 12345 m gives 12.345 × 10 =
				// 123.45, truncated to 123, then divided by 10 to give 12.3.
				routelen= routelen/10.0;
				// Example: 5000 s gives hour 1, 1400 s left, minut 23, shown as "1小时23分"; 1500 s
				// gives hour 0 and "25分钟". Leftover seconds are dropped.
				int hour =  path.getAllTime()/3600;
				int second = path.getAllTime() -hour*3600;
				int minut = second/60;
				
				// Only the first comma-separated label is shown.
				String[] label = path.getLabels().split(",");
				String labels = "";
				if(label!=null && label.length>0)
					labels = label[0];
				String strDistance = routelen+"公里 ";
				String strTime ="";
				if(hour>0){
					strTime = ""+hour+"小时"+minut+"分";
				}
				else{
					strTime = ""+minut+"分钟";
				}
				// The voice summary is "label distance time", and it is only written when both
				// texts pass Data.isValidString.
				if(mRouteInfos!=null && index<mRouteInfos.length){
					if(Data.isValidString(strDistance) && Data.isValidString(strTime))
						mRouteInfos[index] = labels+" "+strDistance.trim()+" "+strTime.trim();
				}
				String strCost = "";
				// A toll is shown only when it is greater than 0.
				if(path.getTollCost()>0)
					strCost = " ￥"+path.getTollCost();
				// The traffic-light count is shown only when the path has lights, a toll under 100
				// and a length under 100 km; otherwise the icon is hidden and the count is empty.
				int iShowLightIcon = View.GONE;
				String strLightNum="";
				if(path.getLightList()!=null && path.getLightList().size()>0
						&&path.getTollCost()<100&&routelen<100){
					strLightNum = ""+path.getLightList().size();
					iShowLightIcon = View.VISIBLE;
				}
				
				// Row slots are chosen by the count of paths found so far, not by the position in
				// the id array.
				switch(index){
				case 0:
					tvLabelsRoute1.setText(labels);
					tvDistanceRoute1.setText(strDistance);
					tvTimeRoute1.setText(strTime);
					vLightIcon1.setVisibility(iShowLightIcon);
					tvLightNum1.setText(strLightNum);
					tvCost1.setText(strCost);
					
					break;
				case 1:
					tvLabelsRoute2.setText(labels);
					tvDistanceRoute2.setText(strDistance);
					tvTimeRoute2.setText(strTime);
					vLightIcon2.setVisibility(iShowLightIcon);
					tvLightNum2.setText(strLightNum);
					tvCost2.setText(strCost);
					break;
				case 2:
					tvLabelsRoute3.setText(labels);
					tvDistanceRoute3.setText(strDistance);
					tvTimeRoute3.setText(strTime);
					vLightIcon3.setVisibility(iShowLightIcon);
					tvLightNum3.setText(strLightNum);
					tvCost3.setText(strCost);
					break;
				default:
					break;
				}
				// After the third filled row the loop stops, so at most three routes are shown.
				index++;
				if(index>=3)	//最多只显示3条路线
					break;
			}
		}
		
		//Voice route plan info.
		if(mRouteInfos!=null && mRouteInfos.length>0){
			
			// Sends the summaries with the local time value, which is 0 here.
			AsrSender.sendRoutePlanInfo(mRouteInfos,time);
		}
		return time;
	}
	
	/**
	 * Shows 1, 2 or 3 rows; any other count leaves the rows' visibility unchanged.
	 */
	private void showRouteDetailView(int cnt){
		
		switch(cnt){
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
		default:;
		}
	}
	
	/**
	 * Records the selection, highlights the row, passes routeIds[routeIndex] to the navigator,
	 * sets overlay opacity and re-sends the voice summaries with the chosen index. Unlike
	 * onRouteSelected(int), it always uses the route id, even when there is only one route.
	 */
	private void onRouteSelected(int[] routeIds,int routeIndex){
		//avoid exception.
		if(routeIds == null || routeIndex > (routeIds.length-1)){
			return;
		}
		// The index is stored before any lookup, so it changes even if the path map is null and
		// the method returns early.
		NaviModel.getInstance().setSelectedRouteIndex(routeIndex);
		Log.d("navi","onRouteSelected"+routeIndex);
		changeRouteDetailColor(routeIndex);
		int routeId = routeIds[routeIndex];
		
		if(routeIds.length==1){
			AMapNaviPath path = AMapNavi.getInstance(this).getNaviPath();
		}
		else{
			HashMap<Integer, AMapNaviPath> paths = AMapNavi.getInstance(this).getNaviPaths();
			if(paths == null){
				return;
			}
			AMapNaviPath path = paths.get(routeId);
		}
		// The navigator is told the actual route id; onRouteSelected(int) uses 0 when there is one
		// route.
		AMapNavi.getInstance(this).selectRouteId(routeId);
		
		// The map update only reaches overlays already in mRouteOverLays.
		showSelectedRouteInMap(routeIds,routeIndex);
		if(mRouteInfos!=null && mRouteInfos.length>0){
			AsrSender.sendRoutePlanInfo(mRouteInfos, routeIndex);
		}
	}
	
	/**
	 * Makes the selected route's overlay opaque and the rest 0.4, matching the ids in routeIds;
	 * ids without an overlay are skipped.
	 */
	private void showSelectedRouteInMap(int[] routeIds,int routeIndex) {
		//show select routoverlay
		if(routeIds == null || routeIndex > (routeIds.length-1)){
			return;
		}

		// routeIndex is checked only against the upper bound.
		int selectedId = routeIds[routeIndex];
		
		Log.i("navi","show slected route, index:"+routeIndex);
		
		for(int it : routeIds){
			
			Log.i("navi","show slected routeId:"+it);
			
			RouteOverLay lay = mRouteOverLays.get(it);
			if(lay!=null){
				if(it==selectedId){
					lay.setTransparency(1.0f);
				}
				else{
					lay.setTransparency(0.4f);
				}
			}
		}
	}
	
	/**
	 * Highlights one of the three rows and resets the other two: selected colours and the
	 * ic_light_c icon for the chosen row, and a transparent background, grey label, black text and
	 * ic_light_n for the others. Indexes outside 0 to 2 change nothing.
	 */
	private void changeRouteDetailColor(int selectedIndex) {
		
		switch(selectedIndex){
		case 0:
			vRoute1.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
			tvLabelsRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvTimeRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvDistanceRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));
			vLightIcon1.setImageResource(R.drawable.ic_light_c);
			tvLightNum1.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvCost1.setTextColor(getResources().getColor(R.color.route_selected_text));
			
			vRoute2.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvLabelsRoute2.setTextColor(Color.GRAY);
			tvTimeRoute2.setTextColor(Color.BLACK);
			tvDistanceRoute2.setTextColor(Color.BLACK);
			vLightIcon2.setImageResource(R.drawable.ic_light_n);
			tvLightNum2.setTextColor(Color.BLACK);
			tvCost2.setTextColor(Color.BLACK);
			
			vRoute3.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvLabelsRoute3.setTextColor(Color.GRAY);
			tvTimeRoute3.setTextColor(Color.BLACK);
			tvDistanceRoute3.setTextColor(Color.BLACK);
			vLightIcon3.setImageResource(R.drawable.ic_light_n);
			tvLightNum3.setTextColor(Color.BLACK);
			tvCost3.setTextColor(Color.BLACK);
			break;
		case 1:
			vRoute2.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
			tvLabelsRoute2.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvTimeRoute2.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvDistanceRoute2.setTextColor(getResources().getColor(R.color.route_selected_text));
			vLightIcon2.setImageResource(R.drawable.ic_light_c);
			tvLightNum2.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvCost2.setTextColor(getResources().getColor(R.color.route_selected_text));
	
			vRoute1.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvLabelsRoute1.setTextColor(Color.GRAY);
			tvTimeRoute1.setTextColor(Color.BLACK);
			tvDistanceRoute1.setTextColor(Color.BLACK);
			vLightIcon1.setImageResource(R.drawable.ic_light_n);
			tvLightNum1.setTextColor(Color.BLACK);
			tvCost1.setTextColor(Color.BLACK);
			
			vRoute3.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvLabelsRoute3.setTextColor(Color.GRAY);
			tvTimeRoute3.setTextColor(Color.BLACK);
			tvDistanceRoute3.setTextColor(Color.BLACK);
			vLightIcon3.setImageResource(R.drawable.ic_light_n);
			tvLightNum3.setTextColor(Color.BLACK);
			tvCost3.setTextColor(Color.BLACK);
			
			break;
		case 2:
			
			vRoute3.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
			tvLabelsRoute3.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvTimeRoute3.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvDistanceRoute3.setTextColor(getResources().getColor(R.color.route_selected_text));
			vLightIcon3.setImageResource(R.drawable.ic_light_c);
			tvLightNum3.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvCost3.setTextColor(getResources().getColor(R.color.route_selected_text));
			
			vRoute2.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvLabelsRoute2.setTextColor(Color.GRAY);
			tvTimeRoute2.setTextColor(Color.BLACK);
			tvDistanceRoute2.setTextColor(Color.BLACK);
			vLightIcon2.setImageResource(R.drawable.ic_light_n);
			tvLightNum2.setTextColor(Color.BLACK);
			tvCost2.setTextColor(Color.BLACK);
			
			vRoute1.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvLabelsRoute1.setTextColor(Color.GRAY);
			tvTimeRoute1.setTextColor(Color.BLACK);
			tvDistanceRoute1.setTextColor(Color.BLACK);
			vLightIcon1.setImageResource(R.drawable.ic_light_n);
			tvLightNum1.setTextColor(Color.BLACK);
			tvCost1.setTextColor(Color.BLACK);
			
			break;
		}
	}
	
	/**
	 * Starts real navigation from a voice command. Unlike the click path, it skips the GPS check;
	 * if no route is planned, it only starts a calculation.
	 */
	void onClkTrueNavigate(){

		if(!NaviModel.getInstance().isRoutePlaned()){
			NaviModel.getInstance().calculateRoute(this);
			return ;
		}
		NaviModel.getInstance().setStartNaviFlag();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isemulator", false);
		Intent intent = new Intent(this, SimpleNaviActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * The same as onClkTrueNavigate, but with "isemulator" set to true.
	 */
	void onClkSimulationNavigate() {
		if(!NaviModel.getInstance().isRoutePlaned()){
			NaviModel.getInstance().calculateRoute(this);
			return ;
		}
		NaviModel.getInstance().setStartNaviFlag();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isemulator", true);
		Intent intent = new Intent(this, SimpleNaviActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	
	/**
	 * Rebuilds the list and map from NaviModel's current route ids, then speaks a prompt in voice
	 * mode.
	 */
	private void refreshRouteView(){
		int[] ids = NaviModel.getInstance().getRouteIds();
		if(ids!=null && ids.length>0){
			// The overlay map is created on first use, before the selection and drawing steps read
			// it.
			if(mRouteOverLays == null)
				mRouteOverLays = new HashMap<Integer, RouteOverLay>();
			// The rows are filled first so that mRouteInfos exists before onRouteSelected sends it
			// out.
			mRecommendRouteIndex = showRouteDetail(ids);
			
			// Selection runs while the previous overlays are still stored, so its opacity changes
			// affect those; showRouteOnMap then draws the new overlays with index 0 opaque.
			onRouteSelected(ids,mRecommendRouteIndex);
			//clear old routs in map
			clearOldRouteLayer();
			//show routes in map
			mRouteIds = ids;
			// mRouteIds is replaced only after the old overlays are cleared, since
			// clearOldRouteLayer looks them up by the old ids.
			showRouteLayer();
		}
		
		// With more than one id the user is asked to choose a route or start; with one id, or an
		// empty array, the single-route prompt is spoken.
		if(mIsvoice && ids!=null){
			if(ids.length>1){
				BaiduAsrHelper.requestVoiceAnswer("规划成功，请选择路线或开始导航");
			}else{
				BaiduAsrHelper.requestVoiceAnswer("已为您规划最优路线，如需导航请说开始导航");
			}
		}
	}
	
	/**
	 * The first route drawing waits for this callback so overlays are added to a loaded map.
	 */
	@Override
	public void onMapLoaded() {
		// refresh RouteView.
		Log.i("navi","onMapLoader");
		refreshRouteView();
		
	}

	/**
	 * An update with id 200 redraws the routes; other ids only go to the superclass.
	 */
	@Override
	public void updateUI(Bundle b) {
		super.updateUI(b);
		int id = b.getInt("id", -1);
		if (id == 200){
			refreshRouteView();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Handles recognised voice commands in the "navigate_instruction" and "instruction" domains
	 * and reports them as handled, even when the intent inside matches none of the branches; other
	 * domains return false. View work is moved to the UI thread with runOnUiThread.
	 */
	@Override
	protected boolean handleAsrResult(AsrResult result) {
		final String  domain = result.domain;
		final String  intent = result.intent;
		final JSONObject jsonObject = result.intentObj;
		// "navigate" starts real navigation and "navigate_simulation" starts simulated navigation.
		if(domain.equals("navigate_instruction")){

			runOnUiThread(new Runnable() {
				public void run() {
					if(intent.equals("navigate")){
						onClkTrueNavigate();
					}
					else if(intent.equals("navigate_simulation")){
						onClkSimulationNavigate();
					}
				}
			});
			// true is returned right after posting, before the posted Runnable runs.
			return true;
		}
		
		else if(domain.equals("instruction")){
			runOnUiThread(new Runnable() {
				public void run() {
					
					// The spoken option is 1-based: options 1 to 3 select rows 0 to 2, then a
					// confirmation is spoken; other numbers are ignored.
					if(intent.equals("select")){
						int option = JsonUtil.getJsonInt(jsonObject, "option");
						if(option >=1 && option <=3){
							selectedRouteByASR(option-1);					
							BaiduAsrHelper.requestVoiceAnswer("已切换，要开始导航吗");
						}
					}
					else if(intent.equals("yes")){
						// "yes" starts real navigation and "no" closes this screen and the voice
						// page.
						onClkTrueNavigate();
					}
					else if(intent.equals("no")){
						finish();
						BaiduAsrHelper.hideAsrPage();
					}
				}
			});
		
			return true;
		}
		return false;
	}
	

	/**
	 * Runs both selection paths, as a route row click does.
	 */
	private void selectedRouteByASR(int i) {
		onRouteSelected(mRouteIds,i);
		onRouteSelected(i);
	}
	
	/**
	 * Closes the screen; posted by onUnexecuted and cancelled by onPause and onWakeupSuccess.
	 */
	Runnable runnableDelayFinish = new Runnable() {
		
		@Override
		public void run() {
			finish();
		}
	};
	
	/**
	 * Created when the activity is constructed, so the delayed finish runs on the thread that
	 * created it.
	 */
	Handler handlerDelayFinish= new Handler();
	/**
	 * Each call replaces the pending timer, so the screen closes 10 seconds after the latest call
	 * unless the timer is cancelled first.
	 */
	@Override
	public void onUnexecuted() {
		super.onUnexecuted();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				handlerDelayFinish.removeCallbacks(runnableDelayFinish);
				//handler to finish me after 10 secondes.
				handlerDelayFinish.postDelayed(runnableDelayFinish, 10000);
			}
		});
	}
	
	/**
	 * A cancel command closes the screen on the UI thread.
	 */
	@Override
	public void onCancelCommand() {
		super.onCancelCommand();
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		});
	}
	
	/**
	 * A successful wake-up cancels the pending delayed finish.
	 */
	@Override
	public void onWakeupSuccess() {
		super.onWakeupSuccess();
		handlerDelayFinish.removeCallbacks(runnableDelayFinish);
	}
}
