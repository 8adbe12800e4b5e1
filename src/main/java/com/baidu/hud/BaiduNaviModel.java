/*
 * Keeps the app's navigation state in a singleton that is created on first use, and wraps the
 * Baidu location and navigation SDKs. init stores a context, configures the location client and
 * creates the preference helper behind the settings and saved-address accessors; until that helper
 * exists, those accessors return false or null. InitialiNavi prepares a storage folder and starts
 * the navigation engine, whose success callback sets hasInitSuccess and applies engine settings;
 * routeplanToNavi refuses to plan a route before that. Location fixes pass through
 * MyLocationListener into the current position, which also moves any start or end point flagged as
 * the current position. During guidance, eventListerner forwards start, stop, turn icon, turn
 * distance and road name events to the application's message client.
 */
package com.baidu.hud;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.BaiduShortPOI;
import cn.obtezo.entity.RouteLine;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.utils.Dataconversionutil;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.tts.tools.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("DefaultLocale") public class BaiduNaviModel {

	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	public static final String ENDPLANNODE = "endPlanNode";
	public static BaiduNaviModel instance = null;
	private static String tag = "navi";

	/**
	 * Checked by hasBasePhoneAuth before the engine is initialised on API 23 and later; one
	 * missing grant skips initialisation.
	 */
	private static final String [] authBaseArr = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION};
	/**
	 * Checked by hasCompletePhoneAuth before each route plan on API 23 and later.
	 */
	private static final String [] authComArr = {Manifest.permission.READ_PHONE_STATE};
	/**
	 * Shared by all callers; InitialiNavi adds the main activity, and isBaiduNai and
	 * EndBaiduNaviGuide search it for the guide screen by class name.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();
	private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
	public BDAbstractLocationListener myListener = new MyLocationListener();
	private Context mContext = null;
	private boolean isRoutePlaned = false;
	private List<ShortPOI> lstHistoryPOI = null;
	private List<ShortPOI> lstMyFavorPOI = null;
	private List<RouteLine> lstRouteLine = null;
	private String curCityName = null;
	private String startPointName = "我的位置";
	private String endPointName ="";

	private BDLocation mLocation;
	ProgressDialog mProgressDialog;
	private ShortPOI mStartPointPOI = null;
	private ShortPOI mEndPointPOI = null;

	private double mCurPosLatitude = 0.0;
	private double mCurPosLongitude = 0.0;

	private ShortPOI mHomePoi = null;
	private ShortPOI mOfficePoi = null;

	/**
	 * Set and cleared by the start and end branches of eventListerner and by onNaviStop; the start
	 * branch notifies the message client only when this is still false.
	 */
	boolean mIsNavigating = false;
	public LocationClient mLocationClient = null;
	private String mSDCardPath = null;
	private String authinfo = null;
	/**
	 * Becomes true only in the engine's initSuccess callback; until then routeplanToNavi shows a
	 * toast and returns.
	 */
	private boolean hasInitSuccess = false;
	/**
	 * Lets the first route request that lacks full permissions return early; later requests show a
	 * toast and go on planning.
	 */
	private boolean hasRequestComAuth = false;
	private SharedPreferenceUtil sputil=null;
	private LatLng goHomeLat;
	private LatLng goOfficeLat;
	private boolean misnavi;
	/**
	 * Passed unchanged as the fourth argument of launchNavigator.
	 */
	private boolean isindeed=true;
	/**
	 * When true, each turn icon received during guidance is also saved as a bitmap named by its
	 * MD5.
	 */
	private boolean issavepng=false;
	private boolean isdebug=false;

	private int [] mRouteIds = null;
	private int mSelectedRouteIndex = 0;
	
	/**
	 * Last camera display value; handleCamera compares against it so the view changes only on a
	 * transition.
	 */
	int mDspCamera = 0;	
	int mLimitSpeed = 0;	
	int mIsCameraDsp = 0;
	
	boolean bShowCameraInfo = false;

	/**
	 * Ensures AppModel.onGetLocation is called only once, for the first fix with a non-empty
	 * region text.
	 */
	boolean bGotLocation = false;

	private BNRoutePlanNode.CoordinateType mCoordinateType = null;
	private int conunt = 0;
	
	/**
	 * A null context only logs, leaving location and preferences unset. An exception from the
	 * SharedPreferenceUtil constructor is swallowed, so sputil stays null and the preference
	 * getters below return false or null.
	 */
	public void init(Context context)
	{
		mContext = context;
		if(mContext == null)
			Log.i(tag,"ERRRRRRRRRRRRRRRRRRRRRRR");
		else{
			initLocation();
		if(sputil==null){
				try {
					sputil=new SharedPreferenceUtil(mContext);
				} catch (Exception e) {
				}
			}
		}
	}
	
public boolean getSaveMapState(){
	if(sputil==null){
		return false;
	}
	return sputil.getSaveMapState();
}
public void setSaveMapState(boolean Mapstate){
	if(sputil!=null){
		sputil.setSaveMapState(Mapstate);
}
}

public void setKeepscreen(boolean isKeepscreen){
	if(sputil!=null){
		sputil.setKeepScreenOn(isKeepscreen);
}
}
public boolean getKeepscreen(){
	if(sputil==null){
		return false;
	}
	return sputil.getKeepScreenOn();
}

public boolean getNaviVoice(){
	if(sputil==null){
		return false;
	}
	return sputil.getNaviVoice();
}

public void setNaviVoice(boolean isTrafficVoiceOn){
	if(sputil!=null){
		sputil.setNaviVoice(isTrafficVoiceOn);
}
}
public void setTrafficvoice(boolean isTrafficvoice){
	if(sputil!=null){
		sputil.setTrafficvoice(isTrafficvoice);
}
}

public boolean getTrafficvoice(){
	if(sputil==null){
		return false;
	}
	return sputil.getTrafficvoice();
}
public void  setBaiduHomeAddress(BaiduShortPOI baiduShortPOI){
	if (sputil!=null) {
		sputil.setBaiduHomeAddress(baiduShortPOI);
	}
}
public BaiduShortPOI getBaiduHomeAddress(){
	if(sputil==null){
		return null;
	}
	return sputil.getBaiduHomeAddress();
}
public void setBaiduOfficeAdress(BaiduShortPOI baiduShortPOI){
	if (sputil != null) {
		sputil.setBaiduOfficeAdress(baiduShortPOI);
	}
}
public BaiduShortPOI getBaiduOfficeAdress(){
	if(sputil==null){
		return null;
	}
	return sputil.getBaiduOfficeAdress();
}
/**
 * Unlike the neighbouring accessors, these two call sputil without a null check, so init must have
 * created the helper first.
 */
public void setBaiduListData(BaiduShortPOI baiduShortPOI, int iid) {
	sputil.setBaiduListData(baiduShortPOI, iid);
}
public BaiduShortPOI getBaiduListData(int iid) {
	return sputil.getBaiduListData(iid);
}
public void setHistoryBaidupoi(List<BaiduShortPOI> shortbaiduPOIs){
	if (sputil!=null) {
		sputil.setHistoryBaidupoi(shortbaiduPOIs);
	}	
}
public List<BaiduShortPOI> getHistoryBaidupoi(){	
	if(sputil==null){
		return null;
	}
	return sputil.getHistoryBaidupoi();
}
public void clearBaiduPoi() {
	if (sputil!=null) {
		sputil.clearBaiduPoi();
	}
}
/**
 * Compares each tracked activity's local class name with the guide activity's fixed name; true as
 * soon as one matches.
 */
public boolean isBaiduNai() {
	for (Activity activity : activityList) {
	if (activity.getLocalClassName().equals("com.baidu.hud.BNDemoGuideActivity")) {
		return true;
	}

}
return false;
}
/**
 * For each matching guide activity, zeroes the camera distance, reports navigation off, brings
 * MainActivity back with CLEAR_TOP using ViewModel's current context, and finishes the guide
 * activity.
 */
public void EndBaiduNaviGuide(){
	for (Activity activity : activityList) {
		if (activity.getLocalClassName().equals("com.baidu.hud.BNDemoGuideActivity")) {
			Context context = ViewModel.getIns().getCurContext();
			Intent naviIntent = new Intent(context, MainActivity.class);
			ObtezoApplication.getInstance().getMsgClient().onCameraDistance(0, 0, 0);
			ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(false);
			naviIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(naviIntent);
			activity.finish();
		}
	}
}

public void JumpBaiDuGuide(Context context) {
	
	Intent backintent=new Intent(context,BNDemoGuideActivity.class);
	// SINGLE_TOP reuses a guide activity already at the top of the task instead of stacking a new
	// one.
	backintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	context.startActivity(backintent);
}

public LatLng getgoHomeLat() {
	return goHomeLat;
}
public void setgoHomeLat(LatLng goHomeLat) {
	this.goHomeLat = goHomeLat;
}
/**
 * Reads the saved preference, not goHomeLat, so a home point counts only once it has been stored.
 */
public boolean isHomeLat(){
	return getInstance().getBaiduHomeAddress()!=null;
}

public boolean isOfiiceLat(){
	return getInstance().getBaiduOfficeAdress()!=null;
}

/**
 * Replaces any earlier dialog reference; StopDialog only dismisses the most recent one.
 */
public void ShowDialog(Context context) {
	mProgressDialog = ProgressDialog.show(context, "","计算路径中...");
	mProgressDialog.setCancelable(true);	
}

public boolean isShowDialog() {
	return (mProgressDialog!=null&&mProgressDialog.isShowing());	
}

public void StopDialog() {
     if(isShowDialog()){     
	mProgressDialog.dismiss();
     }
}

	public BDLocation getmLocation() {
	return mLocation;
}
public void setmLocation(BDLocation mLocation) {
	this.mLocation = mLocation;
}


	/**
	 * Lazily creates the shared instance on first call; every caller shares its fields.
	 */
	public static BaiduNaviModel getInstance()
	{
		if(instance == null)
			instance = new BaiduNaviModel();
		return instance;
	}	
	public ShortPOI getHomeAddress()
	{
		return mHomePoi;
	}	
	public ShortPOI getOfficeAddress()
	{
		return mOfficePoi;
	}
	public LatLng getGoOfficeLat() {
		return goOfficeLat;
	}

	public void setGoOfficeLat(LatLng goOfficeLat) {
		this.goOfficeLat = goOfficeLat;
	}

	public Settings getSettings()
	{
		return AppModel.getInstance().getSettings();
	}
	/**
	 * The first call creates a start point titled as the current position; later calls move only
	 * start or end points flagged isCurrentPosition, so a user-chosen point keeps its coordinates.
	 */
	public void setCurrentPosition(double latitude,double longitude)
	{
		Log.i(tag,"set cur pos:"+latitude+" ,"+longitude);
		mCurPosLatitude = latitude;
		mCurPosLongitude = longitude;
		if(mStartPointPOI == null)
		{
			mStartPointPOI = new ShortPOI();
			mStartPointPOI.title = "我的位置";
			mStartPointPOI.latitude  = latitude;
			mStartPointPOI.longitude = longitude;
			mStartPointPOI.isCurrentPosition = true;
		}
		else
		{
			if(mStartPointPOI.isCurrentPosition)
			{
				mStartPointPOI.latitude = latitude;
				mStartPointPOI.longitude = longitude;
			}
		}
		if(mEndPointPOI!=null)
		{
			if(mEndPointPOI.isCurrentPosition)
			{
				mEndPointPOI.latitude = latitude;
				mEndPointPOI.longitude = longitude;				
			}
		}
	}
	/**
	 * Returns 0,0 until setCurrentPosition has run.
	 */
	public LatLng getCurrentPosition()
	{
		return new LatLng(mCurPosLatitude,mCurPosLongitude);
	}
	/**
	 * A null argument clears the start point without touching the view.
	 */
	public void setStartPoint(ShortPOI startPoint)
	{
		mStartPointPOI = startPoint;
		if(startPoint != null)
		{
			ViewModel.getIns().setViewProperty(R.id.start_point, startPoint.title);
		}
	}
	public void setStartPointToCurPostion()
	{
		if(mStartPointPOI == null)
			mStartPointPOI = new ShortPOI();
		mStartPointPOI.title = "我的位置";
		mStartPointPOI.address ="";
		mStartPointPOI.latitude = mCurPosLatitude;
		mStartPointPOI.longitude = mCurPosLongitude;
		mStartPointPOI.isCurrentPosition = true;
		ViewModel.getIns().setViewProperty(R.id.start_point, mStartPointPOI.title);
	}	
	/**
	 * Refreshes a current-position start point from the latest fix before returning it, so callers
	 * never get stale coordinates for it.
	 */
	public ShortPOI getStartPoint()
	{
		if(mStartPointPOI == null)
			return null;
		if (mStartPointPOI.isCurrentPosition) {
			mStartPointPOI.latitude = mCurPosLatitude;
			mStartPointPOI.longitude = mCurPosLongitude;
		}
		return mStartPointPOI;
		
	}
	public void setEndPoint(ShortPOI endPoint)
	{
		// A null end point is ignored and the previous one is kept.
		if(endPoint == null)
			return;
		mEndPointPOI = endPoint;
		Log.i("navi","setEndPoints:"+mEndPointPOI.latitude+","+mEndPointPOI.longitude);
		if(endPoint != null)
		{
			ViewModel.getIns().setViewProperty(R.id.set_end_point, endPoint.title);
		}
	}
	public ShortPOI getEndPoint()
	{		
		return 	mEndPointPOI;
	}
	/**
	 * The history list exists only in memory and is created on first add. An entry whose id equals
	 * one already stored is skipped, e.g. adding id "a" twice leaves one entry; stored ids must be
	 * non-null for the equals call.
	 */
	public void addNewUsedPOI(ShortPOI poi)
	{
		ShortPOI item = null;
		if(poi!=null)
		{
			Log.i("navi","add new poi:"+poi.id);
			if(lstHistoryPOI == null)
			{
				lstHistoryPOI = new ArrayList<ShortPOI>();
			}
			for(Iterator<ShortPOI> iter = lstHistoryPOI.iterator();iter.hasNext();)
			{
				item = iter.next();
				if(item.id.equals(poi.id))
				{
					Log.i("navi","poi id exited!");
					return;
				}				
			}
			lstHistoryPOI.add(poi);
		}	
	}
	
    public void addMyFavorPOI(ShortPOI poi)
	{
		ShortPOI item = null;
		if(poi!=null)
		{
			Log.i("navi","add new myfavor poi:"+poi.id);
			if(lstMyFavorPOI == null)
			{
				lstMyFavorPOI = new ArrayList<ShortPOI>();
			}
			for(Iterator<ShortPOI> iter = lstMyFavorPOI.iterator();iter.hasNext();)
			{
				item = iter.next();
				if(item.id.equals(poi.id))
				{
					Log.i("navi","poi id exited!");
					return;
				}				
			}
			lstMyFavorPOI.add(poi);
		}	
	}
	
	public List<ShortPOI> getUsedShortPOIs()
	{
		return lstHistoryPOI;
	}
	public List<RouteLine> getRouteLines()
	{
		return lstRouteLine;
	}
	/**
	 * Requires the history list to exist, meaning addNewUsedPOI has run at least once; removal
	 * matches by equals.
	 */
	public void deleteUsedPOI(ShortPOI item)
	{
		if(lstHistoryPOI.contains(item))
			lstHistoryPOI.remove(item);
	}
	public void deleteAllUsedPOI()
	{
		if(lstHistoryPOI!=null)
			lstHistoryPOI.clear();
	}
	public void deleteRouteLine(RouteLine line)
	{
		if(lstRouteLine.contains(line))
			lstRouteLine.remove(line);
	}
	public void deleteAllLinesRecord()
	{
		if(lstRouteLine!=null)
			lstRouteLine.clear();
	}
	
	public List<ShortPOI> getMyFavorPOIs()
	{
		return lstMyFavorPOI;
	}
	/**
	 * Requires addMyFavorPOI to have created the list first.
	 */
	public void deleteMyFavorItem(ShortPOI item)
	{
		if(lstMyFavorPOI.contains(item))
			lstMyFavorPOI.remove(item);
	}
    public int getDayNightMode()
	{
		return  getSettings().dayNightMode;
	}
	
	/**
	 * Mode 0 picks by local hour: 6 through 17 give 1 and other hours give 2, e.g. 17:59 gives 1
	 * and 18:00 gives 2. Any other mode is returned unchanged.
	 */
	public int getDayOrNight()
	{
		int nRet = 1;
		if(getSettings().dayNightMode ==0)
		{
			long nowtime = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(nowtime);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if(hour>=6 && hour <18)			
				nRet = 1;
			else				
				nRet = 2;
		}
		else
		{		
			nRet = getSettings().dayNightMode;	
		}			
		return nRet;		
	}
	
	public void setDayNightMode(int dayNightMode)
	{
		getSettings().dayNightMode = dayNightMode;
	}
	
	public boolean isKeepScreenOn()
	{
		return getSettings().isKeepScreenOn;
	}
	
	public void setKeepScreenOn(boolean isKeepScreenOn)
	{
		getSettings().isKeepScreenOn = isKeepScreenOn;
	}
	
	public String getCurCityName()
	{
		return curCityName;
	}
	public void setCurCityName(String curCityName)
	{
		this.curCityName = curCityName;
	}

	public int[] getRouteIds()
	{
		return mRouteIds;
	}

	public void setRouteIds(int[] routeIds)
	{
		this.mRouteIds = routeIds;
	}

	public int getSelectedRouteIndex() {
		return mSelectedRouteIndex;
	}

	public void setSelectedRouteIndex(int mSelectedRouteIndex) {
		this.mSelectedRouteIndex = mSelectedRouteIndex;
	}

	public String getEndPointName() {
		return endPointName;
	}
	public void setEndPointName(String endPointName) {
		this.endPointName = endPointName;
	}
	
	/**
	 * A value of 1 shows the camera view and any other value hides it; repeated values are
	 * ignored.
	 */
	void handleCamera(int dsp)
	{
		Log.i(tag,"dsp camera:"+dsp);
		if(mDspCamera != dsp)
		{
			mDspCamera = dsp;
			if(dsp == 1)
			{
				ViewModel.getIns().setViewVisible(R.id.meter_camera, 1);
			}
			else
				ViewModel.getIns().setViewVisible(R.id.meter_camera, 0);
		}		
	}
	/**
	 * 0 hides the limit view; any other value sets its text and shows it, e.g. going from 0 to 60
	 * shows "60", and a second 60 does nothing.
	 */
	void handleLimitSpeed(int limitSpeed)
	{
		Log.d(tag, "limit speed:" + limitSpeed);
		if(mLimitSpeed != limitSpeed)
		{
			mLimitSpeed = limitSpeed;
	    	if ( mLimitSpeed == 0 )
				ViewModel.getIns().setViewVisible(R.id.meter_limit_speed, 0);
			else {
				String strLimitSpeed = String.valueOf(limitSpeed);
				ViewModel.getIns().setViewProperty(R.id.meter_limit_speed,strLimitSpeed);
				ViewModel.getIns().setViewVisible(R.id.meter_limit_speed, 1);
			}
				
		}		
	}
	
	/**
	 * Writes to the same file each time, overwriting the previous image; I/O errors are only
	 * logged.
	 */
	void saveImageToCard(Bitmap bitmap)
	{
		Log.i("cross","saveImageToCard");
		 String filename = "obtezo.png";
		 Environment.getExternalStorageDirectory();
		 File file = new File("/sdcard",filename);
		 try 
		 {
			FileOutputStream fileout = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileout);
			fileout.close();
		 }
		 catch (IOException e)
		 {
			 e.printStackTrace();
			 Log.i("cross","showCross exception");
		 }
	}

	public void playNaviText(String playText) {
		BDVoiceModel.getInstance().playNaviText(playText);
	}
	
	/**
	 * Posts MSG_CHECK_NETWORK to the message client's handler after 10000 ms (10 s). Does nothing if
	 * that handler does not exist yet.
	 */
	private void delayToStartLocation()
	{		
		Handler msgHandler = ObtezoApplication.getInstance().getMsgClient().getMsgHandler();
		if (msgHandler != null)
			msgHandler.sendEmptyMessageDelayed(CarAssistService.MSG_CHECK_NETWORK, 10000);
	}
	
	/**
	 * With a network present this only logs; without one it schedules a check message on the
	 * message client's handler.
	 */
	public void checkNetworkStartLocation() {
		if (isNetworkAvailable()) {
			Log.i(tag, "isNetworkAvailable start location");
		} else {
			delayToStartLocation();
			Log.i(tag, "delayToStartLocation");
		}
	}
	
	/**
	 * Scans every network and returns true at the first CONNECTED one; returns false when init has
	 * not stored a context or no networks are reported.
	 */
	public boolean isNetworkAvailable() {
		boolean flag = false;
		if(mContext != null)
		{
			ConnectivityManager mgr = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] info = mgr.getAllNetworkInfo();
			if (info == null || info.length == 0) {
				return flag;
			}
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					flag = true;// 否则，可用
					return flag;
				}
			}
		}
		return flag;
	}
		
	/**
	 * Looks only at the active network of the given context and reports whether it is available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

public void setNaisim(boolean is) {
	isindeed=is;		
}
public boolean getNaisim() {
	return isindeed;			
}
public void setSavePng(boolean is) {
	issavepng=is;			
}
public boolean getSavePng() {
	return issavepng;				
}
public void setBaidudebug(boolean is) {
	isdebug=is;			
}
public boolean getBaidudebug() {
	return isdebug;				
}

public boolean isAmapNavigating()
{
	return mIsNavigating;
}
public void onNaviStop()
{
	mIsNavigating = false;
}

/**
 * Asks for bd09ll coordinates, the same type routeplanToNavi accepts, with a fix every 2000 ms
 * plus address, description and POI results.
 */
private void initLocation(){
	if(mContext!=null) {
		mLocationClient = new LocationClient(mContext);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		int span=2000;
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//设置是否需要地址信息
		option.setIsNeedLocationDescribe(true);//设置是否需要地址描述
		option.setNeedDeviceDirect(false);//设置是否需要设备方向结果
		option.setLocationNotify(false);//设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIgnoreKillProcess(true);//设置是否在stop的时候不杀死定位进程
		option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
		option.SetIgnoreCacheException(false);
		option.setIsNeedAltitude(false);//设置定位时是否需要海拔信息
		mLocationClient.setLocOption(option);
	}
}

/**
 * Does nothing unless init created the client; the listener is registered after the client is
 * started.
 */
public void startLocation() {
	if (mLocationClient != null) {
		mLocationClient.start();
		mLocationClient.registerLocationListener(myListener);
	}
}
public void stopLocation() {
	if (mLocationClient != null) {
		mLocationClient.stop();
	}
}
/**
 * The main activity is added to activityList even when the folder cannot be prepared and the
 * engine is never initialised.
 */
public void InitialiNavi(MainActivity mainActivity) {
	activityList.add(mainActivity);
	if (initDirs()) {
		initNavi(mainActivity);
	}
}
/**
 * Returns false when external storage is not mounted, which makes InitialiNavi skip engine setup.
 */
private boolean initDirs() {
	mSDCardPath = getSdcardDir();
	if (mSDCardPath == null) {
		return false;
	}
	File f = new File(mSDCardPath, APP_FOLDER_NAME);
	if (!f.exists()) {
		try {
			f.mkdir();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	return true;

}

private boolean hasBasePhoneAuth() {
	if (mContext != null) {
		PackageManager pm = mContext.getPackageManager();
		for (String auth : authBaseArr) {
			if (pm.checkPermission(auth, mContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	return false;
}
private boolean hasCompletePhoneAuth() {
	if (mContext != null) {
		PackageManager pm = mContext.getPackageManager();
		for (String auth : authComArr) {
			if (pm.checkPermission(auth, mContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	return false;
}

/**
 * On API 23 and later, missing base permissions end here silently, leaving hasInitSuccess false.
 * The auth callback only records and logs a status text, and initSuccess applies preferences
 * through initSetting.
 */
private void initNavi(MainActivity mainActivity) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		if (!hasBasePhoneAuth()) {
			return;
		}
	}
	BaiduNaviManager.getInstance().init(mainActivity, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
				@Override
				public void onAuthResult(int status, String msg) {
				    if (0 == status) {
						authinfo = "key校验成功!";
				    } else {
				    	authinfo = "key校验失败, " + msg;
				    }  
				    Log.i("authinfo", "authinfo====" + authinfo);
				}
				@Override
				public void initSuccess() {
					hasInitSuccess = true;
					initSetting();
				}

				@Override
				public void initStart() {
				}

				@Override
				public void initFailed() {
					if(mContext != null)
						Toast.makeText(mContext, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
				}


	}, null, ttsHandler, ttsPlayStateListener);

}
/**
 * Passed to the engine's init as its TTS handler; every message falls through to the empty default
 * branch.
 */
private Handler ttsHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		int type = msg.what;
		switch (type) {
		default:
			break;
		}
	}
};
private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {

	@Override
	public void playEnd() {		
	}

	@Override
	public void playStart() {
	}
	
}; 


private String getSdcardDir() {
	if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
		return Environment.getExternalStorageDirectory().toString();
	}
	return null;
}

/**
 * Runs after engine init; the voice preference selects voice mode 1 when off and 2 when on, and
 * the traffic preference selects real road condition 1 when off and 0 when on.
 */
private void initSetting() {
	if(!getInstance().getNaviVoice()){
		BNaviSettingManager.setVoiceMode(1);
	}else{
		BNaviSettingManager.setVoiceMode(2);
	}
	if(!getInstance().getTrafficvoice()){
		BNaviSettingManager.setRealRoadCondition(1);
	}else{
		BNaviSettingManager.setRealRoadCondition(0);
	}
	BNaviSettingManager.setDayNightMode(3);
	BNaviSettingManager.setShowTotalRoadConditionBar(1);
	BNaviSettingManager.setPowerSaveMode(0);
	BNaviSettingManager.setIsAutoQuitWhenArrived(true);
	Bundle bundle = new Bundle();
	bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
	BNaviSettingManager.setNaviSdkParam(bundle);
}


/**
 * Each fix updates the stored location and current position. The city is set from the first fix
 * only, while the city name is still null.
 */
public class MyLocationListener extends BDAbstractLocationListener {
	@Override
	public void onReceiveLocation(final BDLocation location) {
		if (location == null) {
			return;
		}
		
		setmLocation(location);
	
		setCurrentPosition(location.getLatitude(),location.getLongitude());
		if(getCurCityName() == null)
		{
			setCurCityName(location.getCity());
		}
		if(bGotLocation == false)
		{
			// Java concatenation turns a null part into the text null, so this string is never
			// null and is empty only when all three parts are empty.
			String poi = location.getProvince()+location.getCity()+location.getDistrict();
			if(poi != null && !poi.isEmpty())
			{
				AppModel.getInstance().onGetLocation(poi);
				bGotLocation = true;
			}

		}
		
	}
}
/**
 * Takes longitude before latitude for both points. Only BD09LL builds route nodes; any other
 * coordinate type leaves both null and nothing is launched. The two-node list goes to
 * launchNavigator with a DemoRoutePlanListener that carries the same nodes.
 */
public void routeplanToNavi(BNRoutePlanNode.CoordinateType coType,double mStartLo,double mStartLa,double mEndLo,double mEndLa,Activity mActivity,boolean isnavi){
	BNRoutePlanNode sNode = null;
	BNRoutePlanNode eNode = null;
	mCoordinateType=coType;
	if (!hasInitSuccess) {
		if ( mContext != null )
			Toast.makeText(mContext, "还未初始化!", Toast.LENGTH_SHORT).show();
		return;
	}
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		if (!hasCompletePhoneAuth()) {
			if (!hasRequestComAuth) {
				hasRequestComAuth = true;
				return;
			}else{
				if ( mContext != null )
					Toast.makeText(mContext, "没有完备的权限!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	switch (coType) {
	case BD09LL: {
		 sNode = new BNRoutePlanNode(mStartLo, mStartLa, "", null, coType);
		 eNode = new BNRoutePlanNode(mEndLo, mEndLa, "", null,coType);
		break;
	}
	default:
		break;
	}
	if (sNode != null && eNode != null) {
		List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		list.add(sNode);
		list.add(eNode);
		BaiduNaviManager.getInstance().launchNavigator(mActivity, list, 1, isindeed, new DemoRoutePlanListener(sNode, eNode),eventListerner);
	}
}
 /**
  * Turn events arrive in a fixed pairing: the icon case stores ICONTYPE, and the distance case
  * sends it with the distance, so a distance uses the most recent icon.
  */
 BaiduNaviManager.NavEventListener eventListerner=new BaiduNaviManager.NavEventListener() {

	 private int ICONTYPE=1;

	@Override
	public void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle) {
		switch (what) {
		case 3:
			// 导航开始
			 ICONTYPE=1;
			 // Only a transition from not navigating clears lane and camera data and reports
			 // navigation on, so repeated start events send nothing.
			 if(mIsNavigating==false)
			 {
				 ObtezoApplication.getInstance().getMsgClient().onLaneInfo(null);
				 ObtezoApplication.getInstance().getMsgClient().onCameraDistance(0, 0, 0);
				 ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(true);
				 mIsNavigating = true;
			 }
            break;
		case 4:
			// 导航结束
            ICONTYPE=0;
           Log.i("mIsNavigating", "mIsNavigating====结束："+mIsNavigating);
           ObtezoApplication.getInstance().getMsgClient().onCameraDistance(0, 0, 0);
           ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(false);
           mIsNavigating = false;
			break;
		 case 17:
			// 转向图标
			 byte[] roadTurnIcon = bundle.getByteArray("road_turn_icon");
			 if(issavepng)
			 {
             	 // Saves the decoded icon under its MD5 name only when issavepng is true; the MD5
             	 // is computed regardless.
             	 Bitmap mBitmap = BitmapFactory.decodeByteArray(roadTurnIcon, 0, roadTurnIcon.length);
			     new Dataconversionutil().saveBitmap(mBitmap ,MD5.getInstance().getMD5(roadTurnIcon));    
			 }
		            String mapmd5=MD5.getInstance().getMD5(roadTurnIcon);
		            Log.i("MAPMD5", "MAPMD5===="+mapmd5);
		            // The icon is identified by the MD5 of its raw bytes, which BaiduHudUtil maps
		            // to an icon id.
		            ICONTYPE=BaiduHudUtil.getTurnIconIDByMd5(mapmd5);
		       Log.i("ICONTYPE", "ICONTYPE==========:"+ICONTYPE);
			 break; 
		 case 18:
			// 转向距离
			 String Distance = bundle.getString("road_turn_distance");
			 Log.i("DISTANCE", "DISTANCE="+Distance);
			 // An empty distance string sends nothing; otherwise Dataconversionutil.MeterInt turns
			 // it into an int that is sent with the current ICONTYPE.
			 if(!Distance.isEmpty()){
				int mDistance=Dataconversionutil.getInstance().MeterInt(Distance);
				ObtezoApplication.getInstance().getMsgClient().onStepInfo(ICONTYPE, mDistance); 
			 }
			 break; 
		 case 19:
			// 下一道路名称
			String next_road_name = bundle.getString("next_road_name");
			ObtezoApplication.getInstance().getMsgClient().onNextRoadName(next_road_name);
			break;
		default:
			break;
		}	
	}
};

/**
 * Captures ViewModel's current context when created, so the guide activity starts from the context
 * that was current at planning time.
 */
public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
	
	private BNRoutePlanNode msBNRoutePlanNode = null;
	private BNRoutePlanNode meBNRoutePlanNode = null;
	Context context = ViewModel.getIns().getCurContext();
	public DemoRoutePlanListener(BNRoutePlanNode snode, BNRoutePlanNode enode) {
		msBNRoutePlanNode = snode;
		meBNRoutePlanNode = enode;	
	}

	@Override
	public void onJumpToNavigator() {
		// Passes both route nodes as serializable extras under ROUTE_PLAN_NODE and ENDPLANNODE for
		// the guide activity to read.
		Intent intent = new Intent(context, BNDemoGuideActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(ROUTE_PLAN_NODE,msBNRoutePlanNode);
		bundle.putSerializable(ENDPLANNODE,meBNRoutePlanNode);
		intent.putExtras(bundle);
		context.startActivity(intent);	
	}

	@Override
	public void onRoutePlanFailed() {
		// A failed plan shows a toast only when init stored a context.
		if(mContext != null)
			Toast.makeText(mContext,"算路失败", Toast.LENGTH_SHORT).show();
		
	}
}
}
