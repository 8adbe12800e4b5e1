/*
 * Runs the in-car map screen: it shows the device position on a Baidu map with live traffic and
 * lets the user pick a destination, show it, and start route planning to it. A destination can
 * arrive in four ways: an incoming intent, a search screen result, a voice command, or a long
 * press on the map. Intent and search results become SHOWLOCATION messages on locHander; a long
 * press goes through the asynchronous reverse geocoder instead. Each path sets mResultlocmain and
 * opens the "go there" panel, whose visibility decides what taps, Back and voice "nearby" do next.
 * Routing reads the current fix from the BaiduNaviModel singleton, and voice results reach this
 * screen because onResume registers it with BDVoiceModel.
 */
package com.baidu.hud;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.model.voice.AsrResult;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.IAsrResultProcessor;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面，打开后有定位，有路况，有按钮
 * 
 */
public class BaiDuMapMainActivity extends MyActivity implements
		View.OnClickListener, IAsrResultProcessor, BaiduMap.OnMapLongClickListener,
		OnGetGeoCoderResultListener {
	BitmapDescriptor bitmap = null;
	private BaiduMap mBaiduMap = null;

	// 定位相关
	private static final int accuracyCircleFillColor = 0x3363b8ff;
	/**
	 * Both circle colours are ARGB with the same RGB: fill alpha 0x33 is 51/255 (about 20%) and
	 * stroke alpha 0x4d is 77/255 (about 30%), so the border draws a little stronger than the
	 * fill.
	 */
	private static final int accuracyCircleStrokeColor = 0x4d63b8ff;
	/**
	 * Rebuilt each time the location layer is pointed somewhere: from the device fix for
	 * REFRESHMAP, or from the chosen destination for SHOWLOCATION.
	 */
	private MyLocationData locData;
	private BDLocation mLocation;
	/**
	 * Reassigned on every refresh, destination and long press; onDestroy recycles only the last
	 * descriptor held here.
	 */
	private BitmapDescriptor mCurrentMarker = null;

	String authinfo = null;

	private RelativeLayout mRl_main;
	private RelativeLayout mStart_voice;

	private LinearLayout ll_search;
	private LinearLayout mLl_new_location;// 定位
	private LinearLayout mLl_Nearby;// 搜周边按钮
	private LinearLayout mLl_Bottom_navi;// 底部布局
	private LinearLayout mLl_route;// 路线按钮
	private LinearLayout mLl_Go_There;// 点击地图后布局
	private TextView mTv_Loc_mane;// 标号名字
	private TextView mTv_Loc_address;// 标号地址
	private ImageView mIm_Go_There;// 去这里按钮
	private LinearLayout mLl_Go_Navi; // 导航

	private LinearLayout mLl_traffic;
	private ImageView mIm_traffic;

	/**
	 * REFRESHMAP and SHOWLOCATION are the two what codes locHander.handleMessage switches on.
	 */
	private static final int REFRESHMAP = 1;// 定位消息

	/**
	 * True means the traffic layer is off: onCreate turns traffic on while this is still false, so
	 * the first tap turns it off.
	 */
	private boolean Showtraffic = false;

	/**
	 * True while the zoom controls, search bar, bottom bar, traffic and car-link buttons are
	 * shown; onTouchEvent flips it.
	 */
	private boolean ShowControl = true;

	/**
	 * The routing destination, set by SHOWLOCATION or a long press; while it is null, the
	 * go-there, bottom navigation and voice "yes" paths do nothing beyond showing the dialog.
	 */
	private LatLng mResultlocmain;// 界面点击后的点
	private LinearLayout mLl_Periphery;// 周边搜索
	/**
	 * Sent as the "quicksearch" extra: 1 for the search box, 2 for nearby around the device, 3
	 * around the selected point. An incoming intent with 7 carries a destination.
	 */
	private int QUICKSEACHTYPE;// 搜索类型

	private LinearLayout Baidu_Setting;// 到设置界面

	private MapView mMapView;
	private LinearLayout mLl_buletooth;// 连接到车机

	// 导航相关
	public static final String ROUTE_PLAN_NODE = "routePlanNode";

	/**
	 * Reverse geocoder used after a long press; its results arrive in onGetReverseGeoCodeResult,
	 * and onDestroy destroys it.
	 */
	private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用

	private LatLng mPoint;

	private boolean mIsvoice = false;
	private static final int SHOWLOCATION = 5;
	private double mStartLa;
	private double mStartLo;
	private double mEndLa;
	private double mEndLo;

	public static List<Activity> activityList = new LinkedList<Activity>();
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before the findViewById calls, mBaiduMap must
		// exist before any layer or listener is configured, and the geocoder listener must be in
		// place before a long press can happen. locHander is a field initializer, so it already
		// exists when LocationShow and SearchIntentData post to it.
		super.onCreate(savedInstanceState);
		ObtezoApplication.getInstance().addActivity(this);
		BaiduNaviModel.activityList.add(this);
		setMyContentView(R.layout.baiduactivity);

		mMapView = (MapView) findViewById(R.id.bmapView);
		// 地图初始化
		if (mBaiduMap == null) {
			mBaiduMap = mMapView.getMap();
		}

		// Controls start visible to match ShowControl being true.
		mMapView.showZoomControls(true);
		// 地图第三个子控件底部留出230的间距
		mMapView.getChildAt(2).setPadding(0, 0, 0, 230);
		// 地图是普通模式
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 开启交通图
		mBaiduMap.setTrafficEnabled(true);

		// 实例化控件
		InViewMian();
		// 开启定位图层

		mBaiduMap.setMyLocationEnabled(true);
		// 导航日志开关
		BNOuterLogUtil.setLogSwitcher(true);

		// 地图长按事件
		mBaiduMap.setOnMapLongClickListener(this);

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// 定位

		LocationShow();
		// 从其他界面过来此处接受结果
		SearchIntentData();

		Log.i("ui", "map main oncreate");
	}

	/**
	 * 初始化主界面定位界面
	 */
	private void LocationShow() {
		// Starts locating and queues a refresh at once. If getmLocation() still gives no fix when
		// the message runs, the handler's try block catches the failure and the view stays
		// unchanged until the user taps the relocate button.
		if (locHander != null) {
			BaiduNaviModel.getInstance().startLocation();
			locHander.sendEmptyMessage(REFRESHMAP);
		}
	}

	/**
	 * 从其他界面搜索后回到此界面
	 */
	private void SearchIntentData() {
		// Only a "quicksearch" value of 7 is acted on; any other intent leaves the map on the
		// device location set up by LocationShow.
		mIntent = getIntent();
		if (mIntent.getIntExtra("quicksearch", 0) == 7) {

			mIsvoice = mIntent.getBooleanExtra("isvoice", false);
			LatLng resultloc = mIntent.getParcelableExtra("resultloc");
			String listname = mIntent.getStringExtra("listname");
			String detailaddress = mIntent.getStringExtra("detailaddress");
			// 移动到需要的地方
			if (locHander != null) {
				if (resultloc != null) {
					BaiduNaviModel.getInstance().startLocation();
					// The bundle keys locmain, locname and locaddress must match the keys read in
					// the SHOWLOCATION branch of locHander.
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putParcelable("locmain", resultloc);
					bundle.putString("locname", listname);
					bundle.putString("locaddress", detailaddress);
					message.setData(bundle);
					message.what = SHOWLOCATION;

					locHander.sendMessage(message);

				}
			}
		}
	}

	/**
	 * 触摸屏幕时切换按钮显示
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Activity.onTouchEvent only receives touches no child view consumed. If the place panel
		// is open, a release closes it and brings the bottom bar back without touching
		// ShowControl; otherwise each release hides or shows all the map controls together.
		int touchEvent = event.getAction();
		switch (touchEvent) {
		// 抬起时切换按钮的显示与隐藏
		case MotionEvent.ACTION_UP:

			int llGo_There = mLl_Go_There.getVisibility();
			if (llGo_There == View.VISIBLE) {
				mLl_Go_There.setVisibility(View.GONE);
				mLl_Bottom_navi.setVisibility(View.VISIBLE);
			} else {
				if (ShowControl) {
					mMapView.showZoomControls(false);
					mLl_buletooth.setVisibility(View.GONE);
					ll_search.setVisibility(View.GONE);
					mLl_Bottom_navi.setVisibility(View.GONE);
					mLl_traffic.setVisibility(View.GONE);
					ShowControl = false;
				} else {
					mMapView.showZoomControls(true);
					mLl_buletooth.setVisibility(View.VISIBLE);
					ll_search.setVisibility(View.VISIBLE);
					mLl_Bottom_navi.setVisibility(View.VISIBLE);
					mLl_traffic.setVisibility(View.VISIBLE);
					ShowControl = true;
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With the place panel open, Back only closes it and consumes the event. Otherwise
		// MainActivity is brought to the front, and the key still passes to super.onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			int llGo_There = mLl_Go_There.getVisibility();
			if (llGo_There == View.VISIBLE) {
				mLl_Go_There.setVisibility(View.GONE);
				mLl_Bottom_navi.setVisibility(View.VISIBLE);
				return true;
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 界面回传信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used by every startActivityForResult call in this class; only
		// result code 2 is handled as a chosen place, and it follows the same SHOWLOCATION path as
		// SearchIntentData.
		if (requestCode == 1 && resultCode == 2) {
			LatLng resultloc = data.getParcelableExtra("resultloc");
			String listname = data.getStringExtra("listname");
			String detailaddress = data.getStringExtra("detailaddress");
			mIsvoice = data.getBooleanExtra("isvoice", false);
			// 移动到需要的地方
			if (locHander != null) {
				if (resultloc != null) {
					BaiduNaviModel.getInstance().startLocation();

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putParcelable("locmain", resultloc);
					bundle.putString("locname", listname);
					bundle.putString("locaddress", detailaddress);
					message.setData(bundle);
					message.what = SHOWLOCATION;

					locHander.sendMessage(message);

				}
			}
		}
	}

	/**
	 * 实例化界面
	 */
	private void InViewMian() {

		// Must run after setMyContentView so the ids resolve. mRl_main and mLl_buletooth get no
		// click listener here; the car-link layout is only shown and hidden by onTouchEvent.
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		mRl_main = (RelativeLayout) findViewById(R.id.activity_main);
		mLl_Nearby = (LinearLayout) findViewById(R.id.ll_nearby);
		mLl_route = (LinearLayout) findViewById(R.id.ll_route);
		Baidu_Setting = (LinearLayout) findViewById(R.id.baidu_setting);

		mLl_Go_There = (LinearLayout) findViewById(R.id.ll_go_there);
		mLl_Bottom_navi = (LinearLayout) findViewById(R.id.ll_bottom_navi);
		mTv_Loc_mane = (TextView) findViewById(R.id.tv_loc_mane);
		mTv_Loc_address = (TextView) findViewById(R.id.tv_loc_address);
		mIm_Go_There = (ImageView) findViewById(R.id.im_go_there);
		mLl_Go_Navi = (LinearLayout) findViewById(R.id.ll_go_navi);
		mLl_Periphery = (LinearLayout) findViewById(R.id.ll_periphery);
		mLl_traffic = (LinearLayout) findViewById(R.id.ll_traffic);
		mIm_traffic = (ImageView) findViewById(R.id.im_traffic);
		mLl_buletooth = (LinearLayout) findViewById(R.id.ll_buletooth);
		mStart_voice = (RelativeLayout) findViewById(R.id.rl_start_voice);
		mLl_new_location = (LinearLayout) findViewById(R.id.ll_new_location);

		mLl_Nearby.setOnClickListener(this);
		mLl_route.setOnClickListener(this);
		Baidu_Setting.setOnClickListener(this);

		mIm_Go_There.setOnClickListener(this);
		mLl_Go_Navi.setOnClickListener(this);
		mLl_Periphery.setOnClickListener(this);
		mLl_traffic.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		mStart_voice.setOnClickListener(this);
		mLl_new_location.setOnClickListener(this);

	}

	@TargetApi(16)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击搜索框
		case R.id.ll_search:
			QUICKSEACHTYPE = 1;
			Intent search = new Intent(BaiDuMapMainActivity.this,
					SearchDestination.class);

			search.putExtra("quicksearch", QUICKSEACHTYPE);
			startActivityForResult(search, 1);
			break;
		case R.id.rl_start_voice:
			showVoiceMmDlg();
			break;
		case R.id.ll_traffic:
			// Swaps the icon and the layer together so the icon shows the action the next tap will
			// take.
			if (!Showtraffic) {
				mIm_traffic
						.setImageResource(R.drawable.ic_map_traffic_off_u);
				mBaiduMap.setTrafficEnabled(false);
				Showtraffic = true;
			} else {
				mIm_traffic
						.setImageResource(R.drawable.ic_map_traffic_on_u);
				mBaiduMap.setTrafficEnabled(true);
				Showtraffic = false;
			}

			break;
		// 周边推荐
		case R.id.ll_nearby:

			QUICKSEACHTYPE = 2;

			// Without a current fix, the nearby and route buttons silently do nothing.
			if (BaiduNaviModel.getInstance().getmLocation() != null) {

				Intent nearby = new Intent(BaiDuMapMainActivity.this,
						SearchDestination.class);
				nearby.putExtra("quicksearch", QUICKSEACHTYPE);
				startActivityForResult(nearby, 1);
			}

			break;
		// 路线按钮
		case R.id.ll_route:

			if (BaiduNaviModel.getInstance().getmLocation() != null) {
				Intent routeintent = new Intent(BaiDuMapMainActivity.this,
						RouteGoThere.class);
				startActivity(routeintent);
			}

			break;

		// 设置界面
		case R.id.baidu_setting:
			Intent mintent = new Intent(BaiDuMapMainActivity.this,
					BaiDuMapSetting.class);
			startActivity(mintent);
			break;
		// 去这里按钮
		case R.id.im_go_there:
			// Routing needs three things: navigation initialised, a destination, and a current
			// fix. Coordinates are passed longitude before latitude, as BD09LL, from the device
			// fix to mResultlocmain.
			BaiduNaviModel.getInstance().ShowDialog(this);
			if (BaiduNaviManager.isNaviInited()) {
				if (mResultlocmain != null) {
					if (BaiduNaviModel.getInstance().getmLocation() != null) {
						double stalat = BaiduNaviModel.getInstance()
								.getmLocation().getLatitude();
						double stalon = BaiduNaviModel.getInstance()
								.getmLocation().getLongitude();

						double endlat = mResultlocmain.latitude;
						double endlon = mResultlocmain.longitude;
						// 算路开始
						BaiduNaviModel
								.getInstance()
								.routeplanToNavi(
										BNRoutePlanNode.CoordinateType.BD09LL,
										stalon, stalat, endlon, endlat, this,
										true);
					}
				}
			}
			break;
		// 周边搜索按钮
		case R.id.ll_periphery:
			// "quicksearch" and "perilocLa" are added only when a point is selected; otherwise the
			// search screen gets only the place name text.
			QUICKSEACHTYPE = 3;
			Intent peri = new Intent(BaiDuMapMainActivity.this,
					SearchDestination.class);
			if (mTv_Loc_mane.getText() != null) {
				peri.putExtra("locmane", mTv_Loc_mane.getText());
			}

			if (mResultlocmain != null) {
				peri.putExtra("quicksearch", QUICKSEACHTYPE);
				peri.putExtra("perilocLa", mResultlocmain);
			}

			startActivityForResult(peri, 1);

			break;
		// 底部导航
		case R.id.ll_go_navi:

			// Same route-planning sequence as the go-there button.
			BaiduNaviModel.getInstance().ShowDialog(this);
			if (BaiduNaviManager.isNaviInited()) {
				if (mResultlocmain != null) {
					if (BaiduNaviModel.getInstance().getmLocation() != null) {
						double stalat = BaiduNaviModel.getInstance()
								.getmLocation().getLatitude();
						double stalon = BaiduNaviModel.getInstance()
								.getmLocation().getLongitude();

						double endlat = mResultlocmain.latitude;
						double endlon = mResultlocmain.longitude;
						// 算路开始
						BaiduNaviModel
								.getInstance()
								.routeplanToNavi(
										BNRoutePlanNode.CoordinateType.BD09LL,
										stalon, stalat, endlon, endlat, this,
										true);
					}
				}
			}

			break;
		// 回到自己的位置
		case R.id.ll_new_location:
			Updatelocation();
			break;

		default:
			break;
		}

	}

	/**
	 * 回到当前位置
	 */
	private void Updatelocation() {
		// Restarts location and queues REFRESHMAP, which clears overlays and re-centres the map on
		// the device at zoom 17.
		BaiduNaviModel.getInstance().startLocation();
		if (locHander != null) {
			locHander.sendEmptyMessage(REFRESHMAP);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// removeCallbacksAndMessages(null) drops any pending REFRESHMAP or SHOWLOCATION, so none
		// of them runs against the map destroyed just after. The shared
		// BaiduNaviModel.activityList is emptied completely, not just of this activity.
		mSearch.destroy();
		// 回收标记图标
		if (mCurrentMarker != null) {
			mCurrentMarker.recycle();
		}
		// 取消所有消息队列的消息
		locHander.removeCallbacksAndMessages(null);

		mMapView.onDestroy();

		BaiduNaviModel.activityList.clear();

		Log.i("ui", "map main onDestroy");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered on every resume so voice results and ViewModel context go to this screen
		// whenever it returns to the front.
		ViewModel.getIns().setContext(BaiDuMapMainActivity.this);
		BDVoiceModel.getInstance().setResultProcessor(
				BaiDuMapMainActivity.this);
		mMapView.onResume();
		Log.i("ui", "map main onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();

	}

	@Override
	public boolean onAsrResult(AsrResult asrResult) {
		// A JSONException, for example a nearby result without "keywords", is printed and reported
		// as false.
		boolean ret = false;
		try {
			ret = handleRecogResult(asrResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	private boolean handleRecogResult(AsrResult asrResult)
			throws JSONException {

		// Returns true only for instruction/"no" (asks for a new destination) and map/"nearby"
		// (opens the search screen). Instruction/"yes" starts the same routing as the go-there
		// button but still returns false, as does every other domain or intent.
		String domain = asrResult.domain;
		String intent = asrResult.intent;
		JSONObject intentObj = asrResult.intentObj;
		if (domain.equals("instruction")) {
			if (intent.equals("yes")) {
				// 去这里
				BaiduNaviModel.getInstance().ShowDialog(this);
				if (BaiduNaviManager.isNaviInited()) {
					if (mResultlocmain != null) {
						if (BaiduNaviModel.getInstance().getmLocation() != null) {
							double stalat = BaiduNaviModel.getInstance()
									.getmLocation().getLatitude();
							double stalon = BaiduNaviModel.getInstance()
									.getmLocation().getLongitude();

							double endlat = mResultlocmain.latitude;
							double endlon = mResultlocmain.longitude;
							// 算路开始
							BaiduNaviModel
									.getInstance()
									.routeplanToNavi(
											BNRoutePlanNode.CoordinateType.BD09LL,
											stalon, stalat, endlon, endlat,
											this, true);
						}
					}
				}
			} else if (intent.equals("no")) {
				// 取消后询问目的地
				BDVoiceModel.getInstance().playTextForAsr("那您要去哪里", 1);
				return true;
			}
		} else if (domain.equals("map")) {
			if (intent.equals("nearby")) {
				String keywords = intentObj.getString("keywords");
				String keyword = keywords;

				Intent peri = new Intent(BaiDuMapMainActivity.this,
						SearchDestination.class);
				// An open place panel means a point is selected, so "nearby" searches around it
				// (type 3). Otherwise it searches around the device (type 2). If the panel is open
				// but mResultlocmain is null, the intent carries no extras at all.
				if (mLl_Go_There.getVisibility() == View.VISIBLE) {
					// 附近有
					QUICKSEACHTYPE = 3;
					if (mResultlocmain != null) {
						peri.putExtra("quicksearch", QUICKSEACHTYPE);
						peri.putExtra("perilocLa", mResultlocmain);
						peri.putExtra("isvoice", true);
						peri.putExtra("keyWord", keyword);
					}
				} else {
					// 附近有
					QUICKSEACHTYPE = 2;
					peri.putExtra("isvoice", true);
					peri.putExtra("quicksearch", QUICKSEACHTYPE);
					peri.putExtra("keyWord", keyword);
				}

				startActivityForResult(peri, 1);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onUnprocessedResult() {

		return false;
	}

	@Override
	public boolean onAsrRawResult(String rawText) {

		return false;
	}

	/**
	 * 定位回调
	 */
	private Handler locHander = new Handler() {
		// Created on the activity's thread with no explicit Looper, so messages run on the UI
		// thread in the order they were posted.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case REFRESHMAP:
				try {
					mLocation = BaiduNaviModel.getInstance().getmLocation();
					String mCity = mLocation.getCity();
					if (mLocation != null) {
						if (mCity != null) {

							// Clearing removes any long-press marker before the location layer is
							// pointed back at the device.
							mBaiduMap.clear();
							mPoint = new LatLng(mLocation.getLatitude(),
									mLocation.getLongitude());
							mStartLa = mLocation.getLatitude();
							mStartLo = mLocation.getLongitude();

							locData = new MyLocationData.Builder()
									.accuracy(mLocation.getRadius())
									// 此处设置开发者获取到的方向信息，顺时针0-360
									.direction(100)
									.latitude(mLocation.getLatitude())
									.longitude(mLocation.getLongitude())
									.build();
							mBaiduMap.setMyLocationData(locData);

							mCurrentMarker = BitmapDescriptorFactory
									.fromResource(R.drawable.icon_gcoding);
							MyLocationConfiguration cfg = new MyLocationConfiguration(
									MyLocationConfiguration.LocationMode.NORMAL,
									true, null,
									accuracyCircleFillColor,
									accuracyCircleStrokeColor);
							mBaiduMap.setMyLocationConfiguration(cfg);

							MapStatus.Builder builder = new MapStatus.Builder();
							// Zoom 17 for the device view; a chosen destination uses 18, one level
							// closer.
							builder.target(mPoint).zoom(17.0f);
							mBaiduMap
									.animateMapStatus(MapStatusUpdateFactory
											.newMapStatus(builder.build()));
						}
					}
				} catch (Exception e) {
					// 尚无定位结果时忽略
				}
				break;
			case SHOWLOCATION:

				// The spoken prompt plays only when the destination came from a voice search,
				// following the "isvoice" extra.
				if (mIsvoice) {
					BDVoiceModel.getInstance().playTextForAsr("您要到那里去吗 ", 1);
				}

				mLl_Bottom_navi.setVisibility(View.GONE);
				mLl_Go_There.setVisibility(View.VISIBLE);

				// Becomes the routing destination. "" + null yields the text "null" when the name
				// or address is missing.
				mResultlocmain = msg.getData().getParcelable("locmain");
				String locname = msg.getData().getString("locname");
				String locaddress = msg.getData().getString("locaddress");
				mTv_Loc_mane.setText("" + locname);
				mTv_Loc_address.setText("" + locaddress);
				mBaiduMap.clear();

				// The destination is drawn with the my-location layer, so the location dot moves
				// onto it; the fixed accuracy of 200 sets the circle size because a searched place
				// has no fix radius.
				locData = new MyLocationData.Builder()
						.accuracy(200)
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100)
						.latitude(mResultlocmain.latitude)
						.longitude(mResultlocmain.longitude).build();
				mBaiduMap.setMyLocationData(locData);

				mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_gcoding);
				MyLocationConfiguration cfg = new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, true,
						null, accuracyCircleFillColor,
						accuracyCircleStrokeColor);
				mBaiduMap.setMyLocationConfiguration(cfg);

				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(mResultlocmain).zoom(18f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 地图长按事件
	 * 
	 * @param latlng
	 */
	@Override
	public void onMapLongClick(LatLng latlng) {
		// 清除所有图层

		mBaiduMap.clear();
		// The destination is set before geocoding finishes, so routing works even if reverse
		// geocoding fails; the place panel opens only on a successful result.
		mResultlocmain = latlng;
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.ahh);
		// zIndex 5 keeps the pin above lower overlays.
		OverlayOptions option = new MarkerOptions().position(latlng)
				.icon(mCurrentMarker).zIndex(5);
		mBaiduMap.addOverlay(option);
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));

	}

	/**
	 * 地理编码，地址转经纬度，这个没用
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result != null
				&& result.error != SearchResult.ERRORNO.NO_ERROR) {
		}
	}

	/**
	 * 反地理编码，经纬度转地址这个信息用于界面显示
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null or failed result nothing changes: the pin and mResultlocmain stay set, but the
		// panel stays hidden.
		if (result != null) {
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {

				mLl_Bottom_navi.setVisibility(View.GONE);
				mLl_Go_There.setVisibility(View.VISIBLE);
				// 获取当前位置的位置名
				mTv_Loc_mane.setText("" + result.getSematicDescription());
				// 地址详情
				mTv_Loc_address.setText("" + result.getAddress());
			}
		}
	}

}
