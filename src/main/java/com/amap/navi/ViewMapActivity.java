/*
 * Shows a map screen that follows the device's position and lets the user pick a point, then
 * passes that point to NaviModel to plan a route. A point can be picked by tapping a base-map POI,
 * long-pressing the map, coming back from a search, or returning a result. onCreate builds the
 * map, reads the voice flag, binds the views and adds the markers; the map then calls activate,
 * which starts the location client whose fixes go to onLocationChanged. Each good fix moves an
 * accuracy circle and location marker and pans the camera unless the user touched the map in the
 * last ten seconds or the point pad is open. The picked point lives in mSelectedPoint and is shown
 * in the point pad until the pad closes; a spoken "yes" then routes to it just as the navigate
 * button does.
 */
package com.amap.navi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.voice.AsrResult;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.IAsrResultProcessor;
import cn.obtezo.utils.OffLineMapUtils;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity is its own map click, long-click and POI-click listener, location source, location
 * listener, reverse-geocode listener and voice result processor, so every callback reads and
 * writes the same fields below.
 */
public class ViewMapActivity extends MyActivity implements AMap.OnMapLongClickListener, AMap.OnMapClickListener, AMapLocationListener,
        View.OnClickListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener ,AMap.OnPOIClickListener
        ,IAsrResultProcessor{

    /**
     * Log tag for every Log call here except those in handleRecogResult, which pass the class name
     * instead.
     */
    private String tag = "navi";
    private MapView mMapView;
    private AMap mAmap;
    private AMapLocationClient mLocationClient;
    /**
     * Callback the map passes to activate; deactivate clears it, and onLocationChanged drops every
     * fix while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    //曾经定位过吗
    boolean mIsFirstFixed = false;

    /**
     * Created on the first showProgressDialog call and reused afterwards, so its message is set
     * only at that first creation.
     */
    private ProgressDialog mProgressDialog = null;

    TextView mPointAdress;
    TextView mPointTitle;
    private UiSettings mUiSettings;//定义一个UiSettings对象

    private AMapLocationClientOption mLocationOption;
    /**
     * Set to null in onPause and built again in onResume, so the field is only usable between
     * those two calls.
     */
    private SensorEventHelper mSensorHelper;
    /**
     * mCircle and mLocMarker are created together on the first good fix; onLocationChanged uses
     * mCircle == null to tell whether that has happened yet.
     */
    private Circle mCircle;
    private Marker mLocMarker;
    /**
     * Added in initMap with the start icon and no position; nothing else here moves it.
     */
    private Marker mStartMarker;//起点Marker
    /**
     * One shared pin for whichever point is currently picked, whether from a POI tap, a long
     * press, a search or an activity result; it is hidden whenever the point pad closes.
     */
    private Marker mPointMarker;//任意设置起点或者终点
    /**
     * Circle outline is mostly opaque blue (alpha 180 of 255), while the fill below is almost
     * fully transparent (alpha 10), so the map stays readable under the accuracy area.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * Title given to the location marker, also sent as the "title" extra when the menu searches
     * around the current position.
     */
    public static final String LOCATION_MARKER_FLAG = "我的位置";
    /**
     * Last good fix; it stays null until a fix with error code 0 arrives, so onClkMyPosition does
     * nothing before then.
     */
    private LatLng mCurPositon;

    /**
     * Whether the side controls and bottom menu are showing; showMapMenu keeps it in step, and
     * onMapClick reads it to toggle them.
     */
    boolean mIsMapMenuShown = true;
    /**
     * Taken from the "IsMapvoice" launch extra; when true, showPoiInfos speaks a confirmation
     * prompt after showing a searched point.
     */
    private boolean IsMapvoice;

    View vBottomMenu;
    ImageView vLines;

    //选中点页面
    boolean mIsPointSelected = false;
    //是否需要显示路况
    boolean mIsTrafficEnable = true;
    /**
     * Point that the go-there, navigate and nearby actions act on. Null means nothing is picked;
     * go-there and navigate then open the route list, and the menu search falls back to the
     * current position.
     */
    ShortPOI mSelectedPoint = null;
    private View vSearchPointFrame;
    private View vZoomIn;
    private View vZoomOut;
    private View vBTState;
    /**
     * Traffic icon, switched by image level: 0 while traffic is shown and 1 while hidden.
     */
    ImageView vTrafficEnable;


    //地图是否需要跟随移动：当手动移动地图时，将跟随设置为false；
    //10秒后将地图设置为跟随模式
    private boolean isNeedFollow = true;
    /**
     * Pending task that turns following back on. At most one exists, because clearTimer cancels
     * the old one before a new one is scheduled.
     */
    private Timer needFollowTimer;
    /**
     * Milliseconds after the last finger lift before fixes move the camera again.
     */
    private long DELAY_TIME = 10000;//10秒

    /**
     * Whether the current route request came from voice. A spoken "yes" sets it true, and the
     * go-there and navigate buttons set it false, before requestCalculateRoute reads it.
     */
    private boolean mIintenvoi=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout through the base class; the views looked up later come from mViewRoot,
        // which depends on this call.
        super.setMyContentView(R.layout.activity_view_map);

        //获取地图控件引用
        init(savedInstanceState);
        initData();
        //获取控件
        initViews();

        // Runs after init because it adds markers and the touch listener to mAmap, which init
        // obtains.
        initMap();

    }
    private void initData() {

        Intent intent = getIntent();
        // A missing extra defaults to false, which keeps the spoken prompt off.
        IsMapvoice = intent.getBooleanExtra("IsMapvoice",false);
    }

    private void init(Bundle savedInstanceState) {
        // mViewRoot is inherited and filled by setMyContentView, so this lookup needs onCreate to
        // set the layout first.
        mMapView = (MapView) mViewRoot.findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        // 初始化地图控制器对象,可以通过此对象来设置地图
        mAmap = mMapView.getMap();

        //地图缩放级别
        int  level = 16;
        // Starts at zoom 16, the same level used whenever the camera re-centres on a fix or a
        // picked point.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(level); mAmap.moveCamera(cameraUpdate);  

        mAmap.setOnMapClickListener(this);
        mAmap.setOnMapLongClickListener(this);
        mAmap.setOnPOIClickListener(this);
        // Traffic starts on; onClkTrafficEnable flips the same flag and the icon together.
        mAmap.setTrafficEnabled(mIsTrafficEnable);


        mAmap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                Log.i(tag, "onCameraChangeFinish");
            }
        });

        // Registering this activity as the location source makes the map call activate once the
        // my-location layer is enabled on the next line; activate starts the location client.
        mAmap.setLocationSource(this);// 设置定位监听
        mAmap.setMyLocationEnabled(true);// 可触发定位并显示当前的位置 
        //样式点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(4);
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。

        mAmap.setMyLocationStyle(myLocationStyle);

        mUiSettings = mAmap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setScaleControlsEnabled(true);//设置比例尺
        //设置提供定位层的默认状态.true表示开启，false表示关闭
        mUiSettings.setMyLocationButtonEnabled(false);
        //设置指南针功能
        mUiSettings.setCompassEnabled(false);
        // The built-in zoom and my-location buttons are off; the zoom_in, zoom_out and
        // map_my_position views do those jobs through onClick.
        mUiSettings.setZoomControlsEnabled(false);
    }

    private void initViews() {

        vSearchPointFrame = mViewRoot.findViewById(R.id.search_point_frame);

        vZoomIn = mViewRoot.findViewById(R.id.zoom_in);
        vZoomOut = mViewRoot.findViewById(R.id.zoom_out);
        vZoomIn.setOnClickListener(this);
        vZoomOut.setOnClickListener(this);
        // Re-centres on the last fix through onClkMyPosition.
        mViewRoot.findViewById(R.id.map_my_position).setOnClickListener(this);

        // Bluetooth status view gets no listener here; showMapMenu only shows and hides it.
        vBTState = mViewRoot.findViewById(R.id.bt_status_map);
        mViewRoot.findViewById(R.id.osd_menu).setOnClickListener(this);
        mViewRoot.findViewById(R.id.set_end_point).setOnClickListener(this);
        mViewRoot.findViewById(R.id.go_there).setOnClickListener(this);
        mViewRoot.findViewById(R.id.map_start_voice).setOnClickListener(this);

        vTrafficEnable = (ImageView) mViewRoot.findViewById(R.id.traffic_enable);
        vTrafficEnable.setOnClickListener(this);

        vLines = (ImageView) mViewRoot.findViewById(R.id.map_menu_lines);

 mNaviPad = (View) mViewRoot.findViewById(R.id.navi_pad);
        mPointAdress = (TextView) mViewRoot.findViewById(R.id.point_poi_address);
        mPointTitle = (TextView) mViewRoot.findViewById(R.id.point_poi_name);

        int nDimen = (int) getResources().getDimension(R.dimen.main_tab_size);

        vBottomMenu = mViewRoot.findViewById(R.id.map_bottom_menu);

 }
 /**
  * Point pad, assigned in initViews. Besides showing the picked point, its visibility is the test
  * onLocationChanged uses to stop panning the camera.
  */
 View mNaviPad = null;
    private void initMap() {
        //设置地图缓存
 MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);

        //显示音量与媒体音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //创建起始点及终点Marker
        mStartMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start))));

        // Pin for the picked point, added without a position; the pick handlers give it one and
        // show it.
        mPointMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_pointer))));

        setMapInteractiveListener();

        //GPS箭头，显示地图倾斜角度
        mSensorHelper = new SensorEventHelper(this);
        if (mSensorHelper != null) {
            // Registered here for the first run; onPause drops the helper and onResume creates and
            // registers a new one.
            mSensorHelper.registerSensorListener();
        }
    }
    /**
     * Any finger down stops following at once, and the finger lift starts the countdown, so
     * following resumes DELAY_TIME after the last lift rather than after the first touch; e.g. a
     * drag from 0 s to 3 s lets fixes move the camera again at 13 s.
     */
    private void setMapInteractiveListener() {
        // 加入至AMap
        mAmap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // The action is compared whole, so only the first finger down and the last finger
                // up match; a second finger's pointer events fall through to default.
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        //手动移动地图时停止跟随
                        clearTimer();
                        isNeedFollow = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        startTimerSomeTimeLater();
                        break;
                    default:
                }
            }
        });
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled and
     * startTimerSomeTimeLater makes a fresh Timer each time.
     */
    private void clearTimer() {
        if (needFollowTimer != null) {
            needFollowTimer.cancel();
            needFollowTimer = null;
        }
    }

    /**
     * Restarts the countdown: a second lift before the first expires cancels the first, so only
     * the last lift counts.
     */
    private void startTimerSomeTimeLater() {
        clearTimer();
        needFollowTimer = new Timer();

        needFollowTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread and only sets the flag; the camera moves on the
                // next fix that onLocationChanged receives.
                isNeedFollow = true;
            }
        }, DELAY_TIME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Forwards a view event with this id and the value 1 to the shared ViewModel.
            case R.id.home_bt_status_text:
                //显示蓝牙对话框
 ViewModel.getIns().onViewEvent(new ViewEvent(R.id.home_bt_status_text, 1));
 break;
            //语音
 case R.id.map_start_voice:
                this.showVoiceMmDlg();
                break;
            case R.id.set_end_point:
                // The request code goes as an intent extra and startActivity is used, so this
                // search returns nothing to onActivityResult.
                Intent naviIntent = new Intent(this, PoiSearchActivity.class);
                naviIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                naviIntent.putExtra("requestCode", 0);
                startActivity(naviIntent);
                break;
            case R.id.osd_menu:
                //返回主界面
 gotoMainActivity();
                break;
            // Passing null works because onMapClick never reads the position; it only toggles the
            // pad and menu.
            case R.id.map:
                //如果选中了目标点，点击地图应该取消目标点显示
 onMapClick(null);
                break;
            case R.id.map_menu_settings:
                this.onClkMenuSettings();
                break;
            case R.id.traffic_enable:
                this.onClkTrafficEnable();
                break;
            case R.id.map_my_position:
                this.onClkMyPosition();
                break;
            case R.id.zoom_in:
                // moveCamera jumps without animation, one zoom level per tap.
                mAmap.moveCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.zoom_out:
                mAmap.moveCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.map_menu_lines:
                this.onClkMenuLines();
                break;
            case R.id.map_menu_nearby:
                this.onClkMenuNearby();
                break;

            case R.id.go_there:
                // A button press is never a voice request, so the flag is cleared before the route
                // request reads it.
                mIintenvoi = false;
                // With a picked point, it becomes the route end and a route is requested; without
                // one, the route list screen opens instead.
                if (mSelectedPoint != null) {
                    NaviModel.getInstance().setEndPoint(mSelectedPoint);
                    NaviModel.getInstance().requestCalculateRoute(this,mIintenvoi);
                } else {
                    naviIntent = new Intent(this, RouteLinesActivity.class);
                    naviIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(naviIntent);
                }
                break;
            case R.id.search_nearby:
                onClkSearchNearby();
                break;
            case R.id.navi_to_point:
                // Same as go-there: the flag is cleared before onClkNaviToPoint passes it on.
                mIintenvoi = false;
                onClkNaviToPoint();
                break;

        }
    }

/**
     * 点击回到当前
     */
    void onClkMyPosition() {
        // The camera centres on the last successful fix at zoom 16; before any fix it stays.
        if (mCurPositon == null)
            return;
        // animateCamera moves smoothly to the fix rather than jumping, unlike the zoom buttons.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(mCurPositon, 16f);
        mAmap.animateCamera(cu);
    }

    /**
     * 搜索附近
     */
    void onClkSearchNearby() {
        // With no picked point this does nothing; the menu version, onClkMenuNearby, falls back to
        // the current position instead.
        if (mSelectedPoint != null) {
            double latitude = mSelectedPoint.latitude;
            double longtitude = mSelectedPoint.longitude;
            Intent naviIntent = new Intent(this, PoiSearchActivity.class);
            naviIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            naviIntent.putExtra("requestCode", 7);//搜索附近
            // Unlike onClkMenuNearby, the title sent here is the picked point's own title.
            naviIntent.putExtra("title", mSelectedPoint.title);
            naviIntent.putExtra("latitude", latitude);
            // Longitude travels under the key "longtitude", the same key onClkMenuNearby uses, so
            // the receiver must read that exact key.
            naviIntent.putExtra("longtitude", longtitude);
            startActivity(naviIntent);
        }
    }

    /**
     * 导航到此地
     */
    void onClkNaviToPoint() {
        // Reads mIintenvoi as the caller left it, so callers set it first: the buttons set false,
        // and a spoken "yes" sets true.
        if (mSelectedPoint == null) {
            Intent naviIntent = new Intent(this, RouteLinesActivity.class);
            naviIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(naviIntent);
        } else {
            NaviModel.getInstance().setEndPoint(mSelectedPoint);
            NaviModel.getInstance().requestCalculateRoute(this,mIintenvoi);
        }
    }

    /**
     * Opens the route list directly, whether or not a point is picked.
     */
    void onClkMenuLines() {
        Intent naviIntent = new Intent(this, RouteLinesActivity.class);
        naviIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(naviIntent);
    }

    void onClkMenuNearby() {
        double latitude, longtitude;
        if (this.mSelectedPoint != null) {
            latitude = mSelectedPoint.latitude;
            longtitude = mSelectedPoint.longitude;
        } else {
            // Falls back to the position onLocationChanged last stored in NaviModel.
            latitude = NaviModel.getInstance().getCurrentPosition().latitude;
            longtitude = NaviModel.getInstance().getCurrentPosition().longitude;
        }

        Intent naviIntent = new Intent(this, PoiSearchActivity.class);
        naviIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        naviIntent.putExtra("requestCode", 7);//搜索附近
        naviIntent.putExtra("title", LOCATION_MARKER_FLAG);
        naviIntent.putExtra("latitude", latitude);
        naviIntent.putExtra("longtitude", longtitude);
        startActivity(naviIntent);

    }

    void onClkMenuSettings() {
        ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
    }

    void onClkTrafficEnable() {
        // Flips the stored flag, applies it to the map, then syncs the icon level, so the three
        // never disagree.
        mIsTrafficEnable = !mIsTrafficEnable;
        mAmap.setTrafficEnabled(mIsTrafficEnable);
        vTrafficEnable.setImageLevel(mIsTrafficEnable ? 0 : 1);
    }

    private void gotoMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // These flags bring back MainActivity instead of stacking a new copy; this activity does
        // not call finish itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Only request code 1 is handled; any other code is just logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(tag, "onActivity Request:" + requestCode + "result" + resultCode);
        switch (requestCode) {
            case 1:
                // A cancelled result carries the chosen PoiItem: the pin moves there, the point
                // joins the used list and becomes the end point, and RoutePlanActivity opens. An
                // OK result clears the end point and hides the pin instead.
                if (resultCode == Activity.RESULT_CANCELED) {
                    // The cancelled result is expected to carry a "PoiItem" parcelable in its
                    // extras.
                    PoiItem poiItem = intent.getExtras().getParcelable("PoiItem");
                    Log.d(tag, "get end point" + poiItem.getCityName());
                    mPointTitle.setText(poiItem.getTitle());
                    mPointAdress.setText(poiItem.getSnippet());

                    LatLng position = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                    mPointMarker.setPosition(position);
                    mPointMarker.setVisible(true);

                    ShortPOI shortPOI = new ShortPOI();
                    shortPOI.id = poiItem.getPoiId();
                    shortPOI.title = poiItem.getTitle();
                    shortPOI.address = poiItem.getSnippet();
                    shortPOI.latitude = poiItem.getLatLonPoint().getLatitude();
                    shortPOI.longitude = poiItem.getLatLonPoint().getLongitude();
                    NaviModel.getInstance().addNewUsedPOI(shortPOI);
                    NaviModel.getInstance().setEndPoint(shortPOI);

                    Intent naviIntent = new Intent(this, RoutePlanActivity.class);
                    startActivity(naviIntent);

                } else if (resultCode == Activity.RESULT_OK) {
                    //清除地图终点标记,取消终点设置
                    NaviModel.getInstance().setEndPoint(null);
                    mPointMarker.setVisible(false);
                }
                break;
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        Log.d(tag, "activate!");
        mListener = listener;
        // Builds the client once per activate/deactivate cycle in high-accuracy mode; deactivate
        // destroys it, so the next activate builds a new one.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
        }
        // When launched with requestCode 8 (coming back from a map search), the client is created
        // but not started, so no fix pulls the camera away from the searched point that onResume
        // shows.
        if(this.getIntent().getIntExtra("requestCode", -1) !=8){
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            // onDestroy releases the client, so the field is nulled and the next activate starts
            // from scratch.
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
 mMapView.onResume();
        // onPause let the helper go; it comes back with the location marker it turns.
        if (mSensorHelper == null) {
            // The new helper is given mLocMarker at once; before the first fix that is still null,
            // and onLocationChanged hands it the marker later.
            mSensorHelper = new SensorEventHelper(this);
            mSensorHelper.setCurrentMarker(mLocMarker);
        }
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }

        // Registers this screen with ViewModel as the navigation start page on every resume.
        ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_NAVI_START, this);

        // Voice results go to this activity while it is in front; each resume claims the processor
        // again.
        BDVoiceModel.getInstance().setResultProcessor(this);
        //地图搜索回来
        if(this.getIntent().getIntExtra("requestCode", -1) ==8){

            // The launch intent does not change, so every resume with requestCode 8 reads the same
            // PoiItem again, picks it again and re-centres on it.
            PoiItem item =(PoiItem) this.getIntent().getParcelableExtra("PoiItem");
            if(item != null)
                this.showPoiInfos(item);
        }
    }

    /**
     * Picks a searched point: the pin, camera, pad texts and mSelectedPoint all come from one
     * PoiItem. The pad opens before the menu so that showMapMenu sees mIsPointSelected as true and
     * hides the bottom menu and lines.
     */
    void showPoiInfos(PoiItem poiItem){
        if(poiItem != null){
            mPointMarker.setVisible(true);
            LatLng position = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            mPointMarker.setPosition(position);
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, 16f);
            mAmap.animateCamera(cu);
            String address = poiItem.getSnippet();

            ShortPOI shortPOI = new ShortPOI();
            shortPOI.id = poiItem.getPoiId();
            shortPOI.title = poiItem.getTitle();
            shortPOI.address = address;
            shortPOI.latitude = position.latitude;
            shortPOI.longitude = position.longitude;

            mSelectedPoint = shortPOI;

            mPointTitle.setText(shortPOI.title);
            mPointAdress.setText(address);

            showSelectedPointPad(true);
            showMapMenu(true);

            if(IsMapvoice){
                // The spoken reply comes back through handleRecogResult, where "yes" routes to the
                // point just picked.
                BDVoiceModel.getInstance().playTextForAsr("您是要到那里去吗",1);
            }
        }
    }
    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        // The helper is detached from the marker before being dropped; onResume makes a new one.
        if(mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        dismissProgressDialog();
 mMapView.onPause();
        // Location only stops here and the client is kept; deactivate is what destroys it.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        // Clearing this makes the next good fix re-centre at zoom 16 again, as the first fix after
        // create does.
        mIsFirstFixed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the location client before the map view is destroyed.
        deactivate();
 mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    //------------progress bar--------------
    private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(true);
        }
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    //--------progress bar end---------------

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed: with a point picked it only closes the pad, otherwise it
        // returns to MainActivity; every other key goes to the base class.
        boolean bRet = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (mIsPointSelected) {
                    showSelectedPointPad(false);
                } else {
                    gotoMainActivity();
                }
                break;
            }
            default:
                bRet = super.onKeyUp(keyCode, event);
                break;
        }

        return bRet;
    }


    //-----location listener-----------------
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Fixes that arrive after deactivate are dropped, because mListener is null then.
        if (mListener == null || location == null)
            return;
        Log.i(tag , "main page onLocationChanged  errcode:"+location.getErrorCode());
        // Error code 0 marks a good fix; any other code is only logged, and mCurPositon keeps the
        // last good value.
        if (location != null && location.getErrorCode() == 0) {
            mCurPositon = new LatLng(location.getLatitude(), location.getLongitude());
            Log.i(tag, "gps listener onLocationChanged=城市：" + location.getCity() + "省：" + location.getCountry() + "城市代码：" + location.getCityCode() + "经纬==" + mCurPositon.toString());
            // The first successful fix creates the accuracy circle and the location marker. It
            // then hands the marker to the sensor helper for heading. Later fixes, also those after
            // a pause, only move the existing circle and marker.
            if (mCircle == null) {
                //如果是成功收到的第一个坐标，显示我的位置标记
                addCircle(mCurPositon, location.getAccuracy());
                addMarker(mCurPositon);
                // The helper now has a marker to turn by heading; this is the point where
                // mLocMarker first exists.
                mSensorHelper.setCurrentMarker(mLocMarker);
            } else {
                mCircle.setCenter(mCurPositon);
                mCircle.setRadius(location.getAccuracy());
                mLocMarker.setPosition(mCurPositon);
            }
            // The first good fix after create or a pause re-centres at zoom 16. Later fixes only
            // pan and keep the user's zoom, and only while following and while the point pad is
            // hidden.
            if (!mIsFirstFixed) {
                //将我的位置切换为中心
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(mCurPositon, 16f);
                mAmap.animateCamera(cu);
                mIsFirstFixed = true;
            } else {
                //如果在导航视图上，不切换
                if (isNeedFollow) {
                    if (mNaviPad.getVisibility() != View.VISIBLE) {
                        mAmap.animateCamera(CameraUpdateFactory.changeLatLng(mCurPositon));
                    }
                }
            }

            // NaviModel keeps the latest fix, which the nearby menu and other screens read.
            NaviModel.getInstance().setCurrentPosition(location.getLatitude(), location.getLongitude());
            // The city name is stored only while NaviModel's name is empty, so after the first fix
            // a later change of city does not overwrite it.
            if (NaviModel.getInstance().getCurCityName().equals("")) {
                NaviModel.getInstance().setCurCityName(location.getCity());
            }
        }
    }

    /**
     * The radius is the fix accuracy in metres, so the circle shows the uncertainty; e.g. an
     * accuracy of 30 gives a 30 m circle around the fix.
     */
    private void addCircle(LatLng latlng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latlng);
        options.radius(radius);
        mCircle = mAmap.addCircle(options);
    }

    /**
     * Creates the marker once; any later call returns straight away, and moving it is left to
     * onLocationChanged.
     */
    private void addMarker(LatLng latlng) {
        if (mLocMarker != null) {
            return;
        }
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.navi_map_gps_locked);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);

        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        // An anchor of (0.5, 0.5) puts the icon's centre, not its bottom edge, on the position.
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = mAmap.addMarker(options);
        mLocMarker.setTitle(LOCATION_MARKER_FLAG);
    }
//-----location listener end-----------------

    private LatLng longClickLatlng = null;
    @Override
    public void onMapLongClick(LatLng latlng) {
        Log.i(tag, "onMaplongClick" + latlng.toString());
        // A new search object is made per press. Its answer arrives later in onRegeocodeSearched,
        // which pairs the result with longClickLatlng as it stands when the answer arrives.
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

//第一个参数表示坐标点，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latlng.latitude, latlng.longitude), 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
        // The pad shows a placeholder title and an empty address until the reverse-geocode answer
        // arrives.
        mPointTitle.setText("正在获取地址详情...");
        mPointAdress.setText("");
        mPointMarker.setVisible(true);
        mPointMarker.setPosition(latlng);
        // The drop animation runs after the pin is placed at the pressed spot, because it reads
        // that spot back from the marker as its end point.
        movePointAnimate(mPointMarker);
        mPointMarker.setVisible(true);
        longClickLatlng = latlng;
        // The pad opens before the menu so that showMapMenu keeps the bottom menu and lines
        // hidden.
        showSelectedPointPad(true);
        showMapMenu(true);
    }

    private int i= 0;

    /**
     * Drops the marker from the top edge of the screen, straight above its spot, down to the spot
     * over 200 ms. It steps about every 16 ms through a Handler on the calling thread's looper.
     */
    public void movePointAnimate(final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mAmap.getProjection();
        final LatLng markerLatlng = marker.getPosition();
        Point markerPoint = proj.toScreenLocation(markerLatlng);
        // offset(0, -y) moves the screen point to y = 0 and keeps x; e.g. a pin drawn at (300,
        // 800) starts its fall at (300, 0).
        markerPoint.offset(0, -markerPoint.y);
        final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t runs from 0 to 1 over 200 ms, and the linear interpolator leaves it unchanged;
                // at 100 ms t is 0.5 and the marker sits halfway between the top and its spot.
                float t = interpolator.getInterpolation((float) elapsed / 200);
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Rescheduling stops once t reaches 1, which ends the animation.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }


    /**
     * Only reverse geocoding is requested here, so a forward result is just logged.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rcode) {
        Log.d(tag, "onGeocodeSearched rcode " + rcode);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        Log.i(tag, "onRegeocodeSearched rcode " + rCode);
        // 1000 is the service's success code; the result is used only once a long press has set
        // longClickLatlng.
        if (rCode == 1000 && result != null && longClickLatlng != null) {
            Log.i(tag, "result address: " + result.getRegeocodeAddress().getFormatAddress());
            String address = result.getRegeocodeAddress().getFormatAddress();
            mPointAdress.setText(address);

            ShortPOI shortPOI = new ShortPOI();
            List<PoiItem> lstPoiItem = result.getRegeocodeAddress().getPois();
            // The first listed POI supplies the id and title; when there are none, the title is
            // built from the address.
            if (lstPoiItem != null && lstPoiItem.size() > 0) {
                shortPOI.id = lstPoiItem.get(0).getPoiId();
                shortPOI.title = lstPoiItem.get(0).getTitle();
                mPointTitle.setText(shortPOI.title);
            } else {
                // Addresses over 15 characters keep their last 15 behind "..."; e.g. a
                // 20-character address loses its first 5.
                if (address.length() <= 15) {
                    shortPOI.title = address;
                } else {
                    //结果太长，标题显示末尾较长内容
 shortPOI.title = "..." + address.substring(address.length() - 15, address.length());
                }
                // In this branch the pad title stays empty; the shortened text is kept only in
                // shortPOI.title.
                mPointTitle.setText("");
            }
            shortPOI.address = address;
            shortPOI.latitude = longClickLatlng.latitude;
            shortPOI.longitude = longClickLatlng.longitude;

            // Replaces any earlier pick, so go-there and navigate now use the long-pressed point.
            this.mSelectedPoint = shortPOI;
        } else {
            mPointTitle.setText("地图选点");
            mPointTitle.setText("");
        }

    }

    @Override
    public void onMapClick(LatLng latlng) {
        Log.i(tag, "onMapClick");
        // Clicks take turns: with a point picked, the first click only closes its pad; with none,
        // each click toggles the menu off or on.
        if (mIsPointSelected) {
            this.showSelectedPointPad(false);
        } else if (mIsMapMenuShown) {
            //第一次点击地图关闭菜单，后续点击显示菜单
 this.showMapMenu(false);
        } else {
            this.showMapMenu(true);
        }
    }

    private void showMapMenu(boolean bShow) {
        mIsMapMenuShown = bShow;
        if (bShow) {
            vSearchPointFrame.setVisibility(View.VISIBLE);
            vBTState.setVisibility(View.VISIBLE);
            vTrafficEnable.setVisibility(View.VISIBLE);
            vZoomIn.setVisibility(View.VISIBLE);
            vZoomOut.setVisibility(View.VISIBLE);
            // The bottom menu and lines share space with the point pad, so they stay hidden while
            // a point is picked.
            if (this.mIsPointSelected) {
                vBottomMenu.setVisibility(View.GONE);
                vLines.setVisibility(View.GONE);
            } else {
                vBottomMenu.setVisibility(View.VISIBLE);
                vLines.setVisibility(View.VISIBLE);
            }
        } else {
            vSearchPointFrame.setVisibility(View.GONE);
            // Side controls become INVISIBLE and keep their space, while the search frame and
            // bottom menu become GONE.
            vBTState.setVisibility(View.INVISIBLE);
            vTrafficEnable.setVisibility(View.INVISIBLE);
            vZoomIn.setVisibility(View.INVISIBLE);
            vZoomOut.setVisibility(View.INVISIBLE);
            vLines.setVisibility(View.INVISIBLE);
            vBottomMenu.setVisibility(View.GONE);
        }
    }

    /**
     * 显示点中poi点的pad
     */
    private void showSelectedPointPad(boolean bShow) {
        // A repeat call with the same value returns early, so closing a pad that is already closed
        // does not clear mSelectedPoint.
        if (this.mIsPointSelected == bShow) return;
        this.mIsPointSelected = bShow;
        if (bShow) {
            vLines.setVisibility(View.INVISIBLE);
            mNaviPad.setVisibility(View.VISIBLE);
        } else {
            // Closing the pad also drops the pick and hides the pin, so later go-there presses
            // open the route list.
            mSelectedPoint = null;
            mPointMarker.setVisible(false);
            mNaviPad.setVisibility(View.GONE);
            // The bottom menu comes back only if the menu is on; otherwise it stays hidden until
            // showMapMenu(true).
            if (mIsMapMenuShown) {
                vBottomMenu.setVisibility(View.VISIBLE);
                vLines.setVisibility(View.VISIBLE);
            }
        }
    }

    //点击底图
    @Override
    public void onPOIClick(Poi poi) {
        Log.i(tag, "onPOIClick");
        mPointMarker.setVisible(true);
        LatLng position = poi.getCoordinate();
        mPointMarker.setPosition(position);
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, 16f);
        mAmap.animateCamera(cu);
        // A base-map POI carries only a name here, so the name also fills the address.
        String address = poi.getName();

        ShortPOI shortPOI = new ShortPOI();
        shortPOI.id = poi.getPoiId();
        shortPOI.title = poi.getName();
        shortPOI.address = address;
        shortPOI.latitude = position.latitude;
        shortPOI.longitude = position.longitude;

        mSelectedPoint = shortPOI;

        mPointTitle.setText(poi.getName());
        mPointAdress.setText(address);

        // Same order as the other pick paths: the pad first, then the menu, so the bottom menu
        // stays hidden.
        showSelectedPointPad(true);
        showMapMenu(true);
    }

    /*
    监听语音识别事件
     */
    @Override
    protected boolean handleAsrResult(AsrResult asrResult) {
        boolean ret = false;
        try {
            // A JSON error while reading the result counts as not handled.
            ret = handleRecogResult(asrResult);
        } catch (JSONException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onUnexecuted() {
    	// Delegates to onUnprocessedResult; its false result is discarded.
    	onUnprocessedResult();
    }

    /**
     * Always reports the result as unhandled.
     */
    public boolean onUnprocessedResult() {
        return false;
    }

    
    /**
     * Raw text is never used by this screen.
     */
    public boolean onAsrRawResult(String text) {
        return false;
    }

    /*
    处理语音识别结果
    参数:
    AsrResult asrResult: 语音识别结果解析
    返回值:
    如果已经处理,那么返回true, 否则返回false
     */
    private boolean handleRecogResult(AsrResult asrResult) throws JSONException {
        boolean result;
        // domain and intent are compared by calling equals on them, so both must be non-null.
        String domain = asrResult.domain;
        String intent = asrResult.intent;
        JSONObject intentObj = asrResult.intentObj;

        Log.i("ViewMapActivity","ViewMapActivity==="+domain);
        //对根据结果和当前页面分发事件
        if (domain.equals("instruction")){
            // Only "instruction"/"yes" returns true: it marks the request as voice and routes to
            // the picked point, or opens the route list if none is picked.
            if (intent.equals("yes")){
                mIintenvoi = true;
                onClkNaviToPoint();
                return result = true;
            }else if (intent.equals("no")){
                // Asks a follow-up question but still reports the result as unhandled.
                BDVoiceModel.getInstance().playTextForAsr("那您要去哪里",1);
                return result = false;
            }

        } else if (domain.equals("map")){
            // Nearby requests are only logged and left unhandled.
            if (intent.equals("nearby")){
                Log.i("ViewMapActivity","ViewMapActivity=======执行1");
                return result = false;
            }
        }
        // Any other domain or intent is unhandled.
        return result = false;
    }

}
