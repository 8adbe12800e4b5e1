/*
 * Keeps the car assistant's navigation state in one lazily created instance: start, end and pass
 * points, the latest location fix, home and office places, history places and route records,
 * persisted through SharedPreferenceUtil. init stores the context that persistence, location and
 * AMapNavi calls use, registers the navigation listener, restores saved data and starts a one-shot
 * location request. calculateRoute turns the stored points and Settings strategy flags into a
 * drive-route request. The listener's success callback then records route ids and opens or
 * refreshes RoutePlanActivity. During guidance the listener forwards speed, bearing, lanes,
 * cameras, crossings, service areas and traffic to ViewModel, NaviInfoManager, ImageSender and
 * ToDeviceCodec.
 */
package com.amap.navi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.entity.RouteLine;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.hudnavi.NaviInfoManager;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.prototol.codec.ToureDevCodec;
import cn.obtezo.utils.ImageSender;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModeCrossOverlay;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lint's default-locale warning is silenced because formatDistance calls String.format without a
 * Locale, so the decimal separator follows the device locale.
 */
@SuppressLint("DefaultLocale")
public class NaviModel implements AMapLocationListener{

	/**
	 * Set by init and stays null until init receives a non-null context; SharedPreferenceUtil, the
	 * location client, AMapNavi lookups and the guidance launches in onClkView all read it.
	 */
	private Context mContext = null;
	private static String tag = "navi";
	
	/**
	 * Set true by onCalculateRouteSuccess and false by onCalculateRouteFailure; onClkView uses it
	 * to choose between planning a route and starting guidance.
	 */
	private boolean isRoutePlaned = false;
	private List<ShortPOI> lstHistoryPOI= null;		//导航使用过的历史地址list
	private List<ShortPOI> lstMyFavorPOI = null;		//导航保存的收藏地址list
	private List<RouteLine> lstRouteLine = null;		//出行路线记录
	/**
	 * Empty until a stored name is restored or a location fix reports a city; onLocationChanged
	 * replaces and persists it only when the reported city differs.
	 */
	private String curCityName = "";
	
	private String startPointName = "我的位置";
	private String endPointName = "";
	
	/**
	 * When isCurrentPosition is set on the start, setCurrentPosition and getStartPoint keep its
	 * coordinates equal to the latest fix.
	 */
	private ShortPOI mStartPointPOI = null;		//起点
	private ShortPOI mEndPointPOI = null;		//终点
	private ShortPOI mPassPointPOI = null;		//途径点
	/**
	 * Both stay 0 until the first location callback, so getCurrentPosition and
	 * setStartPointToCurPostion yield 0,0 before then.
	 */
	private double mCurPosLatitude = 0;
	private double mCurPosLongitude = 0;
	
	private ShortPOI mHomePoi = null;				//家
	private ShortPOI mOfficePoi = null;			//公司
	
	/**
	 * Written only through setAmapNavigating so NaviInfoManager hears every change;
	 * onCalculateRouteSuccess ignores results while it is true.
	 */
	boolean mIsNavigating = false;		//高德地图是否处于导航过程中
	
	
	public static NaviModel instance;

	
	/**
	 * Creates the instance on the first call; every later call returns the same object, so all
	 * screens share one set of points, lists and flags.
	 */
	public static NaviModel getInstance(){
		if(null==instance){
			instance = new NaviModel();
		}
		return instance;
	}
	
	
	public ShortPOI getHomeAddress(){
		return mHomePoi;
	}
	
	public ShortPOI getOfficeAddress(){
		return mOfficePoi;
	}
	
	
	public Settings getSettings(){
		return AppModel.getInstance().getSettings();
	}
	
	
	/**
	 * Called by both the location client and the navigation listener. The first fix creates a 'my
	 * location' start point; later fixes move only points flagged isCurrentPosition, so a start or
	 * end chosen from search stays where it is.
	 */
	public void setCurrentPosition(double latitude, double longitude){
		Log.i(tag, "set cur pos:" + latitude +" ," + longitude);
		mCurPosLatitude = latitude;
		mCurPosLongitude = longitude;
		
		if(null==mStartPointPOI){
			mStartPointPOI = new ShortPOI();
			mStartPointPOI.title = "我的位置";
			mStartPointPOI.latitude = latitude;
			mStartPointPOI.longitude = longitude;
			mStartPointPOI.isCurrentPosition= true;
		}else if(mStartPointPOI.isCurrentPosition){
			mStartPointPOI.latitude = latitude;
			mStartPointPOI.longitude = longitude;
		}
		
		// An end point carries the flag after exchangeStartAndEnd moved a 'my location' start into
		// the end, and from then on it follows the fix too.
		if(null!=mEndPointPOI&& mEndPointPOI.isCurrentPosition){
			mEndPointPOI.latitude = latitude;
			mEndPointPOI.longitude = longitude;
		}
	}
	
	public LatLng getCurrentPosition(){
		return new LatLng(mCurPosLatitude, mCurPosLongitude);
	}
	
	/**
	 * Accepts null, which clears the start and leaves the label as it was; calculateRoute then
	 * stops with the 'not located yet' toast.
	 */
	public void setStartPoint(ShortPOI poi){
		mStartPointPOI = poi;
		if(null!=poi){
			ViewModel.getIns().setViewProperty(R.id.start_point, mStartPointPOI.title);
		}
	}
	
	public void setStartPointToCurPostion(){
		// A start that is already "my location" is changed in place; any other start, such as the
		// home or office place after a return trip, is replaced rather than overwritten.
		if(null==mStartPointPOI || !mStartPointPOI.isCurrentPosition){
			mStartPointPOI = new ShortPOI();
		}
		mStartPointPOI.title = "我的位置";
		mStartPointPOI.address = "";
		mStartPointPOI.latitude = mCurPosLatitude;
		mStartPointPOI.longitude = mCurPosLongitude;
		mStartPointPOI.isCurrentPosition= true;
		ViewModel.getIns().setViewProperty(R.id.start_point, mStartPointPOI.title);
	}
	
	/**
	 * 起始点与终点交换,同时进行重新规划
	 */
	public synchronized void exchangeStartAndEnd(Context context){
		// Both points must exist, otherwise nothing changes. The old end is held in tempPoi while
		// the old start becomes the new end; each setter refreshes its label, and the new route is
		// requested at once with the caller's context for the progress dialog.
		if(null==mEndPointPOI|| null==mStartPointPOI){
			return;
		}
		
		ShortPOI tempPoi = mEndPointPOI;
		setEndPoint(mStartPointPOI);
		setStartPoint(tempPoi);
		//交换之后重新进行规划
		calculateRoute(context);
	}
	
	public ShortPOI getStartPoint(){
		// Refreshes a 'my location' start from the latest fix before returning it, so callers get
		// current coordinates even if no callback ran since the point was set.
		if(null==mStartPointPOI){
			return null;
		}else if(mStartPointPOI.isCurrentPosition){
			mStartPointPOI.latitude = mCurPosLatitude;
			mStartPointPOI.longitude = mCurPosLongitude;
		}
		return mStartPointPOI;
	}
	
	public void setEndPoint(ShortPOI poi){
		// Null clears the destination without touching the label; goHome and gotoOffice pass null
		// when no place is saved, which requestCalculateRoute then reports as an empty
		// destination.
		mEndPointPOI = poi;
		if(null==poi) return;
		
		Log.i("navi", "setEndPoints:" + mEndPointPOI.latitude + "," + mEndPointPOI.longitude);
		ViewModel.getIns().setViewProperty(R.id.set_end_point, poi.title);
	}
	
	public void setPassPoint(ShortPOI poi){
		mPassPointPOI = poi;
		if(null!=poi){
			ViewModel.getIns().setViewProperty(R.id.set_pass_point, poi.title);
		}
	}
	
	public ShortPOI getEndPoint(){
		return mEndPointPOI;
	}
	
	public ShortPOI getPassPoint(){
		return mPassPointPOI;
	}

	
	public void restoreNaviUserData(){
			// Fields are replaced one after another, so an exception partway leaves the earlier
			// ones already reloaded and the later ones unchanged; the exception is only printed.
			try {
				SharedPreferenceUtil spu = new SharedPreferenceUtil(mContext);
				lstHistoryPOI = spu.getHistoryPOIs();
				mHomePoi = spu.getHomeAddress();
				mOfficePoi = spu.getOfficeAddress();
				curCityName = spu.getCityName();
				lstRouteLine = spu.getLinesRecords();
			}catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	private void storeUsedPOI(){
		// Writes the whole history list, so each add or delete rewrites it completely.
		try {
			SharedPreferenceUtil spu = new SharedPreferenceUtil(mContext);
			spu.setHistoryPOIs(lstHistoryPOI);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void storeRouteLine(){
		try{
			SharedPreferenceUtil spu = new SharedPreferenceUtil(mContext);
			spu.setLinesRecords(lstRouteLine);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void storeNaviUserData(){
		// Saves home, office, history, city and route records together and is what deInit runs;
		// the favourites list is not part of it.
		Log.i(tag, "storePOIData");
		try {
			SharedPreferenceUtil spu = new SharedPreferenceUtil(mContext);
			spu.setHomeAddress(mHomePoi);
			spu.setOfficeAddress(mOfficePoi);
			spu.setHistoryPOIs(lstHistoryPOI);
			spu.setCityName(curCityName);
			spu.setLinesRecords(lstRouteLine);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addNewUsedPOI(ShortPOI poi){
		// Duplicates are detected by id alone, so every stored place and the new one need non-null
		// ids. Only a new place is appended and persisted; a known id leaves order and storage
		// untouched.
		if(null==poi) return;
		Log.i("navi", "add new poi:" + poi.id);
		if(null==lstHistoryPOI){
			lstHistoryPOI = new ArrayList<ShortPOI>();
		}
		
		boolean bDuplicated = false;
		
		for(ShortPOI tmpPoi: lstHistoryPOI){
			if(tmpPoi.id.equals(poi.id)){
				bDuplicated = true;
				Log.i("navi", "poi id exited!");
				break;
			}
		}
		
		if(!bDuplicated){
			lstHistoryPOI.add(poi);
			storeUsedPOI();
		}
	}
	
	public void addNewLineRecord(RouteLine line){
		// calculateRoute calls this for every planned trip before the route request is sent.
		if(null==line){
			return;
		}
		if(null==lstRouteLine){
			lstRouteLine = new ArrayList<RouteLine>();
		}
		
		boolean bDuplicated = false;
		
		// Two records match when they lead to the same end id and either both start at 'my
		// location' or share a start id. Example: an earlier 'my location' to A makes a new 'my
		// location' to A a duplicate, while a start at B to A is compared by start id and added.
		for(RouteLine tmpLine: lstRouteLine){
			if(tmpLine.startPoint.isCurrentPosition&& line.startPoint.isCurrentPosition){
				if(tmpLine.endPoint.id.equals(line.endPoint.id)){
					bDuplicated = true;	
					break;
				}
			}else if(tmpLine.startPoint.id.equals(line.startPoint.id)){
				if(tmpLine.endPoint.id.equals(line.endPoint.id)){
					bDuplicated = true;	
					break;
				}
			}
		}
		
		if(!bDuplicated){
			Log.i("navi", "addNewLineRecord:" + line.startPoint.latitude +"," + line.startPoint.longitude
								+ "->" + line.endPoint.latitude + "," + line.endPoint.longitude);
			lstRouteLine.add(line);
			storeRouteLine();
		}
	}
	
	
	public void addMyFavorPOI(ShortPOI poi){
		// Unlike history places, favourites live only in memory: no store method in this class
		// writes them.
		if(null==poi) return;
		Log.i("navi", "add new myfavor poi:" + poi.id);
		if(null==lstMyFavorPOI){
			lstMyFavorPOI = new ArrayList<ShortPOI>();
		}
		
		boolean bDuplicated = false;
		
		for(ShortPOI tmpPoi: lstMyFavorPOI){
			if(tmpPoi.id.equals(poi.id)){
				bDuplicated = true;
				Log.i("navi", "poi id exited!");
				break;
			}
		}
		
		if(!bDuplicated){
			lstMyFavorPOI.add(poi);
		}
	}
	
	public List<ShortPOI> getUsedShortPOIs(){
		return lstHistoryPOI;
	}
	
	public List<RouteLine> getRouteLines(){
		return lstRouteLine;
	}
	
	
	public void deleteUsedPOI(ShortPOI poi){
		// The list must already exist from restore or an earlier add, since contains is called on
		// it directly. Removal matches by equals, and the list is saved even when nothing was
		// removed.
		if(lstHistoryPOI.contains(poi)){
			lstHistoryPOI.remove(poi);
		}
		storeUsedPOI();
	}
	
	public void deleteAllUsedPOI(){
		if(null!=lstHistoryPOI){
			lstHistoryPOI.clear();
		}
		
		storeUsedPOI();
	}
	
	public void deleteRouteLine(RouteLine line){
		// Same rules as deleteUsedPOI: lstRouteLine must be non-null and the list is saved in
		// every case.
		if(lstRouteLine.contains(line)){
			lstRouteLine.remove(line);
		}
		storeRouteLine();
	}
	
	public void deleteAllLinesRecord(){
		if(null!=lstRouteLine){
			lstRouteLine.clear();
		}
		
		storeRouteLine();
	}
	
	public List<ShortPOI> getMyFavorPOIs(){
		return lstMyFavorPOI;
	}
	
	public void deleteMyFavorItem(ShortPOI poi){
		// Needs a non-null favourites list; the removal is not persisted.
		if(lstMyFavorPOI.contains(poi)){
			lstMyFavorPOI.remove(poi);
		}
	}
	
	
	public int getDayNightMode(){
		return getSettings().dayNightMode;
	}
	
	// 0: automatic by hour of day, 1: day, 2: night
	public int getDayOrNight(){
		if(getSettings().dayNightMode==0){
			long now = System.currentTimeMillis();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(now);
			// Example: at 17:59 the hour is 17 and the result is 1; at 18:00 or at 05:59 it is 2.
			// A stored mode other than 0 is returned unchanged below.
			int nhour = cal.get(Calendar.HOUR_OF_DAY);
			if(nhour>=6 && nhour<18){
				return 1;
			}else{
				return 2;
			}
		}
		
		return getSettings().dayNightMode;
	}
	
	public void setDayNightMode(int mode){
		getSettings().dayNightMode = mode;
	}
	
	public boolean isTrafficVoiceOn(){
		return getSettings().isTrafficVoiceOn;
	}
	
	public void setTrafficVoiceOn(boolean bOn){
		getSettings().isTrafficVoiceOn = bOn;
	}
	
	public boolean isKeepScreenOn(){
		return getSettings().isKeepScreenOn;
	}
	
	public void setKeepScreenOn(boolean bOn){
		getSettings().isKeepScreenOn = bOn;
	}
	
	public String getCurCityName() {
		return curCityName;
	}
	
	public void setCurCityName(String curCityName) {
		this.curCityName = curCityName;
	}
	
	
	/**
	 * Ids from the last successful calculation, filled by onCalculateRouteSuccess;
	 * mSelectedRouteIndex picks among them and starts at 0.
	 */
	private int[] mRouteIds = null;
	private int mSelectedRouteIndex = 0;
	
	public int[] getRouteIds(){
		return mRouteIds;
	}
	
	public void setRouteIds(int[] ids){
		mRouteIds = ids;
	}
	
	public int getSelectedRouteIndex(){
		return mSelectedRouteIndex;
	}
	
	public void setSelectedRouteIndex(int which){
		mSelectedRouteIndex = which;
	}
	
	public String getEndPointName() {
		return endPointName;
	}
	public void setEndPointName(String endPointName) {
		this.endPointName = endPointName;
	}
	
	private void handleServiceAreaUpdate(AMapServiceAreaInfo[] info){
		// Null or empty input hides the current and next blocks for both service area and toll
		// gate. Otherwise the first entry fills the service-area or toll-gate block according to
		// its type, the other block gets visibility code 2, and a second entry fills the matching
		// next block.
		if(null==info|| info.length==0){
			ViewModel.getIns().setViewVisible(com.amap.api.navi.R.dimen.amap_navi_text_size_sliding_tab_big, 0);
			ViewModel.getIns().setViewVisible(R.id.next_service_area, 0);
			
			ViewModel.getIns().setViewVisible(com.amap.api.navi.R.dimen.amap_navi_f_s_17, 0);
			ViewModel.getIns().setViewVisible(R.id.next_toll_gate, 0);
			return;
		}
		
		if(info.length>0){
			// type 0: service area, otherwise toll gate
			if(info[0].getType()==0){
				ViewModel.getIns().setViewVisible(com.amap.api.navi.R.dimen.amap_navi_text_size_sliding_tab_big, 1);
				ViewModel.getIns().setViewVisible(com.amap.api.navi.R.dimen.amap_navi_f_s_17, 2);
				String name = info[0].getName();
				// Drops the trailing suffix, so 'ABC服务区' becomes 'ABC'; indexOf takes the first
				// occurrence, so a name holding the suffix twice is cut at the first one.
				if(name.endsWith("服务区")){
					name = name.substring(0, name.indexOf("服务区"));
				}
				ViewModel.getIns().setViewProperty(com.amap.api.navi.R.dimen.amap_navi_text_size_forbidden_detail, name);
				ViewModel.getIns().setViewProperty(com.amap.api.navi.R.dimen.amap_navi_text_size_forbidden_title, formatDistance(info[0].getRemainDist()));
				ViewModel.getIns().setViewProperty(com.amap.api.navi.R.dimen.amap_navi_f_s_12, formatUnit(info[0].getRemainDist()));
			}else{
				ViewModel.getIns().setViewVisible(com.amap.api.navi.R.dimen.amap_navi_f_s_17, 1);
				ViewModel.getIns().setViewVisible(com.amap.api.navi.R.dimen.amap_navi_text_size_sliding_tab_big, 2);
				String name = info[0].getName();
				if(name.endsWith("收费站")){
					name = name.substring(0, name.indexOf("收费站"));
				}
				ViewModel.getIns().setViewProperty(com.amap.api.navi.R.dimen.status_bar_battery_height, name);
				ViewModel.getIns().setViewProperty(com.amap.api.navi.R.dimen.status_bar_battery_cutout_width, formatDistance(info[0].getRemainDist()));
				ViewModel.getIns().setViewProperty(com.amap.api.navi.R.dimen.status_bar_battery_progress_cutout_margin_bottom, formatUnit(info[0].getRemainDist()));
			}
		}
		
		// The next blocks are shown only for exactly two entries; one entry, or three or more,
		// hides both.
		if(info.length==2){
			if(info[1].getType()==0){
				ViewModel.getIns().setViewVisible(R.id.next_service_area, 1);
				ViewModel.getIns().setViewVisible(R.id.next_toll_gate, 2);
				
				ViewModel.getIns().setViewProperty(R.id.next_service_distance, formatDistance(info[1].getRemainDist()));
				ViewModel.getIns().setViewProperty(R.id.next_service_unit, formatUnit(info[1].getRemainDist()));
			}else{
				ViewModel.getIns().setViewVisible(R.id.next_toll_gate, 1);
				ViewModel.getIns().setViewVisible(R.id.next_service_area, 2);
				
				ViewModel.getIns().setViewProperty(R.id.next_toll_gate_distance, formatDistance(info[1].getRemainDist()));
				ViewModel.getIns().setViewProperty(R.id.next_toll_gate_unit, formatUnit(info[1].getRemainDist()));
			}
		}else{
			ViewModel.getIns().setViewVisible(R.id.next_service_area, 0);
			ViewModel.getIns().setViewVisible(R.id.next_toll_gate, 0);
		}
	}
	
	private String formatDistance(int dist){
		// Below 1000 the metres print as an integer, otherwise as kilometres with one decimal: 850
		// gives '850' and 1500 gives '1.5'. formatUnit uses the same threshold so number and unit
		// agree.
		if(dist<1000){
			return ""+ dist;
		}
		
		return String.format("%.1f", dist/1000.0);
	}
	
	/**
	 * Latest list from updateCameraInfo; on each navigation info update needResetLimitedSpeed
	 * reads it and needHideCamera then clears it.
	 */
	AMapNaviCameraInfo[] mCameraInfos = null;
	
	public boolean needHideCamera(){
		// Returns true when no camera list is held. Otherwise it drops the list and returns false,
		// so one camera report keeps the camera display for a single update and the next update
		// hides it unless a new list arrived.
		if(null==mCameraInfos|| mCameraInfos.length==0){
			return true;
		}
		
		
		mCameraInfos = null;
		return false;
	}
	
	public boolean needResetLimitedSpeed(){
		// Returns true when no camera list is held and false whenever one is, whatever the camera
		// types; onNaviInfoUpdate calls it before needHideCamera clears the list.
		if(null==mCameraInfos|| mCameraInfos.length==0){
			return true;
		}
		
		
		for(int i=0; i<mCameraInfos.length; i++){
			if(mCameraInfos[i].getCameraType()==0){
				return false;
			}
		}
		
		return false;
	}
	
	
	private String formatUnit(int dist){
		if(dist<1000){
			return "米";
		}
		
		return "公里";
	}

	public void playNaviText(String msg){
		// Every spoken prompt in this class goes through here; onGetNavigationText checks
		// isNaviVoiceOn first, while failure and arrival prompts play regardless.
		BDVoiceModel.getInstance().playNaviText(msg);
	}
	
	
	/**
	 * Receives AMapNavi events once initAMapNavi registers it. mDspCamera and mLimitSpeed remember
	 * the last shown values so handleCamera and handleLimitSpeed touch the view only on change.
	 */
	private AMapNaviListener mAmapNaviListener = new AMapNaviListener() {
		
		int	mDspCamera = 0;
		int mLimitSpeed = 0;
		@Override
		public void onTrafficStatusUpdate() {
			handleTrafficStatusUpdate();
		}
		
		@Override
		public void onStartNavi(int naviType) {
			Log.i(tag, "onStartNavi:" + naviType);
			setAmapNavigating(true);
		}
		
		@Override
		public void onReCalculateRouteForTrafficJam() {
			Log.i(tag, "onReCalculateRouteForTrafficJam");
		}
		
		// Bearing and speed are shown before the position is stored; setCurrentPosition also keeps
		// 'my location' points in step with guidance.
		@Override
		public void onLocationChange(AMapNaviLocation location) {
			Log.i(tag, "navi listener on locationChange");
			displayBearing(location.getBearing());
			displaySpeed(location.getSpeed());
			setCurrentPosition(location.getCoord().getLatitude(), location.getCoord().getLongitude());
		}
		
		// Clears the camera display, resets the page and marks the trip ended; isNaviStartAndEnd
		// then reports true until setStartNaviFlag.
		@Override
		public void onEndEmulatorNavi() {
			Log.i(tag, "onEndEmulatorNavi");
			NaviInfoManager.getInstance().onCameraDistance(0, 0, 0);
			ViewModel.getIns().resetNaviPage();
			setAmapNavigating(false);
			mNaviStartAndEndFlag = true;
		}
		
		@Override
		public void onCalculateRouteFailure(int errorCode) {
			
			Log.i(tag, "onCalculateRouteFailure :" + errorCode);
			
			// Dismisses the dialog from calculateRoute and nulls it so the timeout there finds
			// nothing to close. Error code 2 gets the network message; every other code gets the
			// input message.
			if(null!=mProgressDialog&& mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			if(errorCode==2){
				CarModel.getInstance().showToastInUIThread("路径计算失败，请检查网络");
				playNaviText("路径计算失败，请检查网络");
			}else{
				CarModel.getInstance().showToastInUIThread("路径计算失败，请检查输入参数");
				playNaviText("路径计算失败，请检查输入参数");
			}
			setRoutePlaned(false);
		}
		
		@Override
		public void onArriveDestination() {
			playNaviText("到达目的地");
			Log.i(tag, "onArriveDestination");
			ViewModel.getIns().resetNaviPage();
			NaviInfoManager.getInstance().onCameraDistance(0, 0, 0);
			setAmapNavigating(false);
			mNaviStartAndEndFlag = true;
		}
		
		@Override
		public void onGpsOpenStatus(boolean enabled) {
			Log.i(tag, "onGpsOpenStatus:" + enabled);
		}
		
		@Override
		public void onNaviInfoUpdate(NaviInfo naviInfo) {
			// Sends remaining and total path length, then turn icon and step distance, then line
			// info again. Camera and limit-speed displays are cleared through
			// needResetLimitedSpeed and needHideCamera in that order, because the second one drops
			// the camera list.
			Log.i(tag, "Navi Model:" +naviInfo.getPathRetainDistance() + "step:" + naviInfo.getCurStepRetainDistance());
			Log.i("traffic", "retainDistance:" + naviInfo.getPathRetainDistance());
			int length = AMapNavi.getInstance(mContext).getNaviPath().getAllLength();
			Log.i("traffic", "all length:" + length);
			NaviInfoManager.getInstance().onLineInfo(naviInfo.getPathRetainDistance(), length);
			
			int arrowType = naviInfo.getIconType();
			Log.i("testing", "iconType!!::::    " +arrowType);
			// Icon types above 16 are sent as 9; 16 and below pass through unchanged.
			if(arrowType>16){
				arrowType = 9;
			}
			NaviInfoManager.getInstance().onStepInfo(arrowType, naviInfo.getCurStepRetainDistance());
			NaviInfoManager.getInstance().onLineInfo(naviInfo.getPathRetainDistance(), length);
		
			if(needResetLimitedSpeed()){
				NaviInfoManager.getInstance().onLimitSpeed(0, 0);
			}
			
			if(needHideCamera()){
				NaviInfoManager.getInstance().onCameraDistance(0, 0, 0);
			}
			
			String roadName = naviInfo.getNextRoadName();
			NaviInfoManager.getInstance().onNextRoadName(roadName);
		}
		
		
		// Updates the camera indicator only when dsp changes; 1 shows it and any other value hides
		// it.
		void handleCamera(int dsp){
			Log.i(tag, "dsp camera:"+ dsp);
			
			if(mDspCamera== dsp) return;
			
			mDspCamera = dsp;
			
			if(mDspCamera==1){
				ViewModel.getIns().setViewVisible(R.id.meter_camera, 1);
			}else{
				ViewModel.getIns().setViewVisible(R.id.meter_camera, 0);
			}
		}
		
		// Repeated values are ignored; 0 hides the limit-speed view and any other value is written
		// as text and shown.
		void handleLimitSpeed(int speed){
			Log.d(tag, "limit speed:" + speed);
			
			if(mLimitSpeed== speed) return;
			mLimitSpeed = speed;
			
			if(mLimitSpeed== 0){
				ViewModel.getIns().setViewVisible(R.id.meter_limit_speed, 0);
			}else{
				String str = String.valueOf(speed);
				ViewModel.getIns().setViewProperty(R.id.meter_limit_speed, str);
				ViewModel.getIns().setViewVisible(R.id.meter_limit_speed, 1);
			}
			
		}
		

		// The plain list holds 1 for a recommended lane and 0 otherwise. The extended list
		// interleaves background and recommended bytes per lane, so three lanes give [bg0, rec0,
		// bg1, rec1, bg2, rec2], and it is sent only when both byte arrays cover every lane.
		@Override
		public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackground, byte[] laneRecommended) {
			int[] lanes = new int[laneInfos.length];
			String str = "";
			for(int i=0; i<lanes.length; i++){
				lanes[i] = laneInfos[i].isRecommended()?1:0;
				str+="  -  " + lanes[i];
			}
			Log.i(tag, "lane info " + lanes.length +":"+ str);
			NaviInfoManager.getInstance().onLaneInfo(lanes);
			
			if(laneBackground.length<lanes.length|| laneRecommended.length<lanes.length){
				return;
			}
			
			int[] laneInfo = new int[laneInfos.length*2];
			
			for(int i=0; i<lanes.length; i++){
				// Bytes are sign-extended when widened to int, so byte values above 127 arrive as
				// negative ints.
				laneInfo[i*2] = laneBackground[i];
				laneInfo[i*2+1] = laneRecommended[i];
			}
			
			str="";
			for(int i=0; i<laneInfo.length/2; i++){
				str+="  -  " + laneInfo[i*2] + ","+laneInfo[i*2+1];
			}
			Log.i(tag, "lane info Ex" + lanes.length +":"+ str);
			//最终发送的laneInfo
			NaviInfoManager.getInstance().onLaneInfoEx(laneInfo);
		}
		
		@Override
		public void onGpsSignalWeak(boolean isWeak) {
			Log.i(tag, "onGpsSignalWeak:"+ isWeak);
		}

		
		@Override
		public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreas) {
			handleServiceAreaUpdate(serviceAreas);
		}
		



		@Override
		public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {
			
			// An empty report is ignored and leaves the previous list in place. Each camera's
			// distance and type are sent; type 0 cameras also send their speed as a limit, and the
			// list is kept for the next onNaviInfoUpdate.
			if(null==cameraInfos|| cameraInfos.length==0) return;
			
			Log.i("map", "camera count:" + cameraInfos.length);
			
			mCameraInfos = cameraInfos;
			
			for(int i=0; i<cameraInfos.length; i++){
				AMapNaviCameraInfo camera = cameraInfos[i];
				if(camera.getCameraType()==0){
					NaviInfoManager.getInstance().onLimitSpeed(camera.getCameraDistance(), camera.getCameraSpeed());
				}
				
				NaviInfoManager.getInstance().onCameraDistance(camera.getCameraDistance(), 1, camera.getCameraType());
				
			}
		}
		

		@Override
		public void onCalculateRouteSuccess(int[] routeIds) {
			
			String className = ViewModel.getIns().getCurActivityName();
		
			// Results are dropped while guidance runs, leaving the progress dialog to its timeout.
			// Otherwise ids are stored, the route is marked planned, and RoutePlanActivity is
			// started with the voice flag from requestCalculateRoute, or refreshed if it is
			// already the current activity.
			if(isAmapNavigating()) return;
			
			if(null!=mProgressDialog&& mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			Log.i(tag, "onCalculateMultipleRoutesSuccess:" + routeIds.length);
			for(int i=0; i<routeIds.length; i++){
				Log.i(tag, "id" + i +" :"+ routeIds[i]);
			}
			
			setRouteIds(routeIds);
			setRoutePlaned(true);
			
			Context context = ViewModel.getIns().getCurContext();
			
			Intent intent = new Intent(context, RoutePlanActivity.class);
			
			if(!className.equals(RoutePlanActivity.class.getSimpleName())){
				Log.i("isvoice", "isvoice===Mode:"+ mIsVoice);
				intent.putExtra("isvoice", mIsVoice);
				context.startActivity(intent);
			}else{
				ViewModel.getIns().refreshView(200);
			}
			
			startTimeCountDownForNavi();
		}
		
		@Override
		public void onGetNavigationText(String text) {
			Log.i("navi", "navigation text:" + text);
			// Navigation prompts are spoken only while the navigation-voice setting is on.
			if(AppModel.getInstance().getSettings().isNaviVoiceOn){
				playNaviText(text);
			}
		}
		
		@Override
		public void hideModeCross() {
			Log.i("cross", "hide mode cross");
			ImageSender.getInstance().hideCross();
		}
		
		@Override
		public void showModeCross(AMapModelCross modelCross) {
			// A model crossing needs the overlay from setAMapModeCrossOverlay; without it the
			// event is ignored. The bitmap is built asynchronously and sent only when the result
			// code is 0.
			if(null==modelCross|| null==modelCross.getPicBuf1()) return;
			
			Log.i("cross", "show mode cross");
			
			if(null!=mapModeCrossOverlay){
				mapModeCrossOverlay.createModelCrossBitMap(modelCross.getPicBuf1(), 
						new AMapModeCrossOverlay.OnCreateBitmapFinish() {
					
					@Override
					public void onGenerateComplete(Bitmap bitmap, int result) {
						Log.i("cross", "onGenerateComplete");
						if(result==0&& null!=bitmap){
							ImageSender.getInstance().sendImage(bitmap);
						}
					}
				});
			}
		}
				
		@Override
		public void updateIntervalCameraInfo(AMapNaviCameraInfo startCamera,
				AMapNaviCameraInfo endCamera, int status) {
			
		}
		
		@Override
		public void showLaneInfo(AMapLaneInfo laneInfo) {
			
		}
		

		
		@Override
		public void showCross(AMapNaviCross cross) {
			// A ready-made crossing bitmap is sent directly; hideCross and hideModeCross both
			// clear it through ImageSender.
			if(null==cross|| null==cross.getBitmap()) return;
			Log.i("cross", "show Cross");
			
			ImageSender.getInstance().sendImage(cross.getBitmap());
		}
		
		@Override
		public void hideCross() {
			Log.i("cross", "hide Cross");
			ImageSender.getInstance().hideCross();
		}
		
		@Override
		public void hideLaneInfo() {
			Log.i(tag, "hide LaneInfo");
			// Sending null on both lane channels clears the lane display.
			NaviInfoManager.getInstance().onLaneInfo(null);
			NaviInfoManager.getInstance().onLaneInfoEx(null);
		}
		
		@Override
		public void notifyParallelRoad(int parallelRoadType) {
			
		}
		
		@Override
		public void onArrivedWayPoint(int wayPointIndex) {
			
		}
		
		@Override
		public void onCalculateRouteFailure(AMapCalcRouteResult result) {
			
		}
		
		@Override
		public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
			
		}
		
		@Override
		public void onGetNavigationText(int type, String text) {
			
		}
		
		@Override
		public void onInitNaviFailure() {
			
		}
		
		@Override
		public void onInitNaviSuccess() {
			
		}
		
		@Override
		public void onNaviRouteNotify(AMapNaviRouteNotifyData notifyData) {
			
		}
		
		@Override
		public void onPlayRing(int ringType) {
			
		}

		@Override
		public void onReCalculateRouteForYaw() {
			
		}

		@Override
		public void OnUpdateTrafficFacility(
				AMapNaviTrafficFacilityInfo facilityInfo) {
			
		}
		
		@Override
		public void OnUpdateTrafficFacility(
				AMapNaviTrafficFacilityInfo[] facilityInfos) {
			
		}
		
		@Override
		public void updateAimlessModeCongestionInfo(
				AimLessModeCongestionInfo congestionInfo) {
			
		}
		
		@Override
		public void updateAimlessModeStatistics(AimLessModeStat stat) {
			
		}
	};
	
	
	/**
	 * Created by calculateRoute and dismissed by whichever comes first of success, failure or
	 * timeout; each nulls the field so the others skip it.
	 */
	ProgressDialog mProgressDialog;
	
	
	/**
	 * Must be set before model crossings can be shown; showModeCross ignores them while this is
	 * null.
	 */
	public void setAMapModeCrossOverlay(AMapModeCrossOverlay overlay){
		mapModeCrossOverlay = overlay;
	}

	boolean mInited = false;
	AMapModeCrossOverlay mapModeCrossOverlay = null;
	
	public void init(Context context){
		// Does nothing once initialised with a context. A null context logs and returns without
		// setting mInited, so a later call with a context can still initialise. The navigation
		// listener is registered before data is restored and location starts.
		if(mInited&& mContext!=null) return;
		
		mContext = context;
		if(mContext== null){
			Log.i(tag, "ERRRRRRRRRRRRRRRRRRRRRRR");
			return;
		}
		
		initAMapNavi(context);
		
		restoreNaviUserData();
		initLocation();
		mInited = true;
	}
	
	
	private void initAMapNavi(Context context){
		// AMapNavi is looked up and the listener added only once, so repeated init calls cannot
		// register it twice.
		if(mAMapNavi==null){
			mAMapNavi = AMapNavi.getInstance(context);
			//设置信息监听器
			mAMapNavi.addAMapNaviListener(mAmapNaviListener);
		}
	}
	
	
	AMapNavi mAMapNavi = null;
	
	int mIsCameraDsp = 0;
	
	boolean bShowCameraInfo =false;
	
	/**
	 * mOldSpeed starts at 0, so a first speed of 0 is not pushed; mOldWhich starts at -1, so the
	 * first bearing is always shown.
	 */
	int mOldSpeed = 0;
	int mOldWhich = -1;
	
	ToureDevCodec toureCodec = new ToureDevCodec();
	
	boolean bGotLocation = false;
	
	protected void displaySpeed(float speed){
		Log.i("test", "get gps Speed:" + speed);
		// Phone speed drives the meter only while no Bluetooth device is connected. Values outside
		// 0 to 240 are dropped and the rest truncated: 59.8 shows 59.
		if(BluetoothModel.getInstance().isConnected()) return;
		//纠正seep<0 和speed 过高,保证图标在正常范围内
		if(!(speed>=0 && speed<=240)) return;
		//速度改变
		int speedInt = (int)speed;
		if(mOldSpeed==speedInt) return;
		
		mOldSpeed = speedInt;
		
		ViewModel.getIns().setViewProperty(R.id.meter_speed_meter, speedInt);
		ViewModel.getIns().setViewProperty(R.id.meter_speed_value, String.valueOf(speedInt));
	}
	
	protected void displayBearing(float bearing){
		Log.i("test", "onGetBearing:" + bearing);
		if(bearing<0|| bearing>360)return;
		
		// Each of eight sectors spans 45 degrees centred on a compass point. Example: 90 gives (4
		// + 0.999) / 2 = 2.4995, index 2, east; 23 gives index 1; 350 gives index 8, which the
		// next check turns into 0, north.
		int which = (int) ((bearing/22.5f + 0.999f)/2);
		
		if(which<0|| which>7){
			which = 0;
		}
		
		if(mOldWhich==which) return;
		
		mOldWhich = which;
		
		String[] bears = new String[]{"北","东北","东","东南","南","西南","西","西北"};
		
		ViewModel.getIns().setViewProperty(R.id.meter_direction_value, bears[which]);
	}
	
	
	
	
	public boolean isRoutePlaned(){
		return isRoutePlaned;
	}
	
	public void setRoutePlaned(boolean b){
		isRoutePlaned = b;
	}
	
	
	public void calculateRoute(Context context){
		int strategy=0;
        try {
    	    // If reading the flags or strategyConvert throws, strategy stays 0 and planning
    	    // continues. Car details are sent only when a car number is set, and before the start
    	    // and end checks below.
    	    boolean bCongestion = getSettings().mCongestion == 1;
    	    boolean bAvoidHightSpeed = getSettings().mAvoidHighSpeed == 1;
    	    boolean bCost = getSettings().mCost == 1;
    	    boolean bHightSpeed = getSettings().mHighSpeed == 1;
    	    Log.i(tag, "calculate Route:" + bCongestion + "," + bAvoidHightSpeed+","+ bCost + "," + bHightSpeed);
    	    
    	    if(!getSettings().mCarNumber.isEmpty()){
        		 AMapCarInfo carInfo = new AMapCarInfo();
        		 carInfo.setCarNumber(getSettings().mCarNumber);
         		 carInfo.setCarType(getSettings().mCarType);
         		 carInfo.setRestriction(getSettings().mRestriction);
         		 AMapNavi.getInstance(mContext).setCarInfo(carInfo);
        	 }
        	 
    	    strategy = AMapNavi.getInstance(mContext).strategyConvert(bCongestion, bAvoidHightSpeed, bCost, bHightSpeed,true);
        	
        } catch (Exception e) {
            Log.i(tag, "get strategy exception" + e.getMessage());
            e.printStackTrace();
        }
        
        ShortPOI startPoint = getStartPoint();
		ShortPOI endPoint = getEndPoint();
		
		if(null==startPoint){
			CarModel.getInstance().showToastInUIThread("尚未定位成功，请稍等");
			return;
		}
		
		if(null==endPoint){
			CarModel.getInstance().showToastInUIThread("目的地为空");
    		return;
    	}
		
		NaviLatLng startLatlng = new NaviLatLng(startPoint.latitude, startPoint.longitude);
		NaviLatLng endLatLon = new NaviLatLng(endPoint.latitude, endPoint.longitude);
		
		List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
		List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
		List<NaviLatLng> wayPointList = null;
		startList.add(startLatlng);
		endList.add(endLatLon);
		
		
		ShortPOI passPoint = getPassPoint();
		if(null!=passPoint){
			wayPointList = new ArrayList<NaviLatLng>();
			wayPointList.add(new NaviLatLng(passPoint.latitude, passPoint.longitude));
		}
		
		// The trip is recorded before the request, so it stays in the records even if AMapNavi
		// rejects it or calculation later fails.
		RouteLine routeLine = new RouteLine();
		routeLine.startPoint = startPoint;
		routeLine.endPoint = endPoint;
		addNewLineRecord(routeLine);
		
    	Log.i(tag, "calculate prepared");
    	// Multiple-route mode is switched on before every request; the resulting ids reach
    	// onCalculateRouteSuccess.
    	AMapNavi.getInstance(mContext).setMultipleRouteNaviMode(true);
    	// The dialog and timeout are set up only when AMapNavi accepts the request; a false return
    	// shows nothing. The dialog uses the caller's context, which has to be one that can host a
    	// dialog.
    	if(AMapNavi.getInstance(mContext).calculateDriveRoute(startList, endList, wayPointList,
    			strategy)){
    		
    		Log.i(tag, "calculate ing");
    		mProgressDialog = ProgressDialog.show(context, "", "正在计算路径...");
    		
    		// dismiss the progress dialog if no result arrives within 10 seconds
    		Handler handler = new Handler();
    		// new Handler() binds to the calling thread's looper, so calculateRoute has to run on
    		// a looper thread such as the UI thread. The result callbacks may already have
    		// dismissed the dialog, hence the checks.
    		handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(null!=mProgressDialog&& mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
			}, 10000);

    	}
        
	}
	
	private boolean mIsVoice = false;
	
	public void requestCalculateRoute(Context context, boolean bIsVoice){
		// Stores the voice flag that onCalculateRouteSuccess puts into the RoutePlanActivity
		// intent. Running guidance is stopped and the navigating flag cleared first, because a
		// success result arriving while navigating is dropped.
		mIsVoice = bIsVoice;
		ShortPOI startPoint = getStartPoint();
		ShortPOI endPoint = getEndPoint();
		
		if(null==startPoint){
			CarModel.getInstance().showToastInUIThread("尚未定位成功，请稍等");
			return;
		}
		
		if(null==endPoint){
			CarModel.getInstance().showToastInUIThread("目的地为空");
    		return;
    	}
		
		Log.i(tag, "requestCalculateRoute start:" + startPoint.latitude +"," + startPoint.longitude);
		Log.i(tag, "requestCalculateRoute end:" + endPoint.latitude + "," + endPoint.longitude);
		
		
		AMapNavi.getInstance(mContext).stopNavi();
		setAmapNavigating(false);
		getInstance().calculateRoute(context);
	}
	
	
	public void deInit(){
		storeNaviUserData();
	}
	
	public void onEnterPage(int pageId){
		Log.i(tag, "onPageResume:"+ pageId);
		
		// Entering the navigation start page always resets the start to 'my location'.
		if(pageId==PageDefine.PAGE_NAVI_START){
			setStartPointToCurPostion();
		}
	}
	
	public void onClkView(Context context, int viewId){
		
		switch (viewId) {
		case R.id.true_navi:
		{
			// Without a planned route either button only plans one, and a second press after the
			// result starts guidance. The two buttons differ only in the 'isemulator' extra, and
			// the launch uses the context given to init.
			if(!isRoutePlaned()){
				calculateRoute(context);
			}else{
				Bundle bundle = new Bundle();
		        bundle.putBoolean("isemulator", false);
				Intent gpsintent = new Intent(mContext, SimpleNaviActivity.class);
		        gpsintent.putExtras(bundle);
				mContext.startActivity(gpsintent);
			}
		}
			break;
			
		case R.id.emulator_navi:
		{
			if(!isRoutePlaned()){
				calculateRoute(context);
			}else{
				Bundle bundle = new Bundle();
		        bundle.putBoolean("isemulator", true);
				Intent emulatorIntent = new Intent(mContext, SimpleNaviActivity.class);
				emulatorIntent.putExtras(bundle);
				mContext.startActivity(emulatorIntent);
			}
		}
			break;
		case R.id.map_return_trip:
			{	//起点和终点交换
					exchangeStartAndEnd(context);
			}
				break;
			
		
		// The four strategy buttons share onClkStrategy, which keeps conflicting options apart.
		case R.id.navi_strategy_avoid_highspeed:
		case R.id.navi_strategy_congestion:
		case R.id.navi_strategy_cost:
		case R.id.navi_strategy_highspeed:
			onClkStrategy(viewId);
			break;
		case R.id.navi_set_day_night_mode:
		{
			ViewModel.getIns().refreshView(R.id.navi_set_day_night_mode);
		}
			break;
		case R.id.navi_set_traffic_voice:
			// Toggles the setting, then writes 1 or 0 to the button so it shows the new state.
			setTrafficVoiceOn(!isTrafficVoiceOn());
			ViewModel.getIns().setViewProperty(viewId, (isTrafficVoiceOn()?1:0));
			break;
		case R.id.navi_set_navi_voice:
		{
			AppModel.getInstance().getSettings().isNaviVoiceOn = !AppModel.getInstance().getSettings().isNaviVoiceOn;
			int nState = AppModel.getInstance().getSettings().isNaviVoiceOn? 1:0;
			ViewModel.getIns().setViewProperty(viewId, nState);
		}
			break;
		case R.id.navi_strategy_back:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_NAVI_SELECT);
			break;
		default:
			break;
		}
		
	}
	
	public boolean isHomeSet(){
		return mHomePoi!=null;
	}
	
	public void goHome(Context context, boolean bIsVoice){
		// With no home saved the end is cleared and requestCalculateRoute stops with the
		// empty-destination toast; isHomeSet lets callers check first. gotoOffice works the same
		// way with the office place.
		setStartPointToCurPostion();
		setEndPoint(mHomePoi);
		requestCalculateRoute(context, bIsVoice);
	}
	
	public boolean isOfficeSet(){
		return mOfficePoi!=null;
	}
	
	public void gotoOffice(Context context, boolean bIsVoice){
		setStartPointToCurPostion();
		setEndPoint(mOfficePoi);
		requestCalculateRoute(context, bIsVoice);
	}
	
	
	private void startTimeCountDownForNavi(){
		
		
	}
	
	
	public void setHomeAddress(ShortPOI poi){
		// Persisted at once, so the place is kept even if deInit never runs.
		mHomePoi = poi;
		try {
			new SharedPreferenceUtil(mContext).setHomeAddress(mHomePoi);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void setOfficeAdress(ShortPOI poi){
		mOfficePoi = poi;
		try {
			new SharedPreferenceUtil(mContext).setOfficeAddress(mOfficePoi);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	//声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient;
  //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption;
    
    
  //初始化定位
    private void initLocation(){
        //初始化client
        mLocationClient = new AMapLocationClient(mContext);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mLocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }
    
    public void startLocation(){
    	// Restarts the client made by initLocation; before init it does nothing.
    	if(null!=mLocationClient){
          //启动定位
            mLocationClient.startLocation();
    	}
    }
    
    public void stopLocation(){
    	if(null!=mLocationClient){
            //停止定位
    		mLocationClient.stopLocation();
    	}
    }
    
    @Override
	public void onLocationChanged(AMapLocation amapLocation) {
    	
    	// 如果定位成功
        if (null!= amapLocation && amapLocation.getErrorCode() == 0) {
            Log.i(tag, "gps listener onLocationChanged"+ amapLocation.getCity());
            setCurrentPosition(amapLocation.getLatitude(), amapLocation.getLongitude());
            
            if(null!=amapLocation.getCity()&& !amapLocation.getCity().isEmpty()){
            	if(getCurCityName().equals("")|| !getCurCityName().equals(amapLocation.getCity())){
            		setCurCityName(amapLocation.getCity());
            		
            		new SharedPreferenceUtil(mContext).setCityName(amapLocation.getCity());
            	}
            }
            
	        if(!bGotLocation){
	        	String strLocation = amapLocation.getProvince() + amapLocation.getCity() + amapLocation.getDistrict();
	        	if(null!=strLocation&& !strLocation.isEmpty()){
	        		AppModel.getInstance().onGetLocation(strLocation);
	        		bGotLocation = true;
	        	}
	        }
	        
	        mLocationClient.stopLocation();
        } else {
        	Log.i(tag, "gps listener onLocation failed");
            //定位失败
        	mLocationClient.stopLocation();
        	// Failure posts MSG_CHECK_NETWORK to the app message handler after 10 seconds;
        	// checkNetworkStartLocation restarts location when a network is connected and
        	// otherwise schedules the same delay again.
        	delayToStartLocation();
        }
	}
    
    private void delayToStartLocation(){
    	// If the application has no message handler, no retry is scheduled.
    	Handler handler = ObtezoApplication.getInstance().getMsgClient().getMsgHandler();
    	if(null!=handler){
    		handler.sendEmptyMessageDelayed( CarAssistService.MSG_CHECK_NETWORK, 10000);
    	}
    }
    
    public void checkNetworkStartLocation(){
    	if(isNetworkAvailable()){
    		Log.i(tag, "isNetworkAvailable start location");
    		startLocation();
    	}else{
    		delayToStartLocation();
    		Log.i(tag, "delayToStartLocation");
    	}
    }
    
    
    public boolean isNetworkAvailable() {
		// True when any network reports CONNECTED; a missing context or no network info gives
		// false.
		if(null ==mContext){
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
    
    
	void onClkStrategy(int viewId){
		// Each button toggles its flag between 0 and 1. Turning on mHighSpeed clears
		// mAvoidHighSpeed and mCost, and turning on either of those clears mHighSpeed. Example:
		// with mHighSpeed at 1, pressing cost sets mCost to 1 and mHighSpeed to 0, and both
		// buttons are refreshed.
		switch (viewId) {
		case R.id.navi_strategy_congestion:
			getSettings().mCongestion = getSettings().mCongestion==1?0:1;
			ViewModel.getIns().setViewProperty(viewId, getSettings().mCongestion);
			break;
		case R.id.navi_strategy_avoid_highspeed:
			getSettings().mAvoidHighSpeed = getSettings().mAvoidHighSpeed==1?0:1;
			if(getSettings().mAvoidHighSpeed==1 && getSettings().mHighSpeed==1){
				getSettings().mHighSpeed = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed, getSettings().mHighSpeed);
			}
			ViewModel.getIns().setViewProperty(viewId, getSettings().mAvoidHighSpeed);
			break;
		case R.id.navi_strategy_cost:
			getSettings().mCost = getSettings().mCost==1?0:1;
			if(getSettings().mCost==1&& getSettings().mHighSpeed==1){
				getSettings().mHighSpeed = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed, getSettings().mHighSpeed);
			}
			ViewModel.getIns().setViewProperty(viewId, getSettings().mCost);
			break;
		case R.id.navi_strategy_highspeed:
			getSettings().mHighSpeed = getSettings().mHighSpeed==1?0:1;
			if(getSettings().mHighSpeed==1&& getSettings().mAvoidHighSpeed==1){
				getSettings().mAvoidHighSpeed = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_avoid_highspeed, getSettings().mAvoidHighSpeed);
			}
			if(getSettings().mHighSpeed==1&& getSettings().mCost==1){
				getSettings().mCost = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_cost, getSettings().mCost);
			}
			ViewModel.getIns().setViewProperty(viewId, getSettings().mHighSpeed);
			break;
		default:
			break;
		}
	}
	
	public void onClkSetHomeAddress(){
		// Opens place search, brought to front, with requestCode 5; onClkSetOfficeAddress differs
		// only in its prompt and requestCode 6.
		Context context = ViewModel.getIns().getCurContext();
		
		playNaviText("设置家的地址");
		
		Intent intmarker = new Intent(context,
				PoiSearchActivity.class);
		
		intmarker.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		
		intmarker.putExtra("requestCode", 5);
		context.startActivity(intmarker);
	}
	
	public void onClkSetOfficeAddress(){
		Context context = ViewModel.getIns().getCurContext();
		
		playNaviText("设置公司地址");
		
		Intent intmarker = new Intent(context, PoiSearchActivity.class);
		
		intmarker.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		
		intmarker.putExtra("requestCode", 6);
		context.startActivity(intmarker);
	}
	
	public void onClkReturnTrip(Context context){
		// Same swap and re-plan as the return-trip button in onClkView.
		exchangeStartAndEnd(context);
	}
	
	public boolean isAmapNavigating(){
		return mIsNavigating;
	}
	
	public void onNaviStop(){
		setAmapNavigating(false);
	}
	
	
	public void endAmpNaviGuide(){
		// Stops guidance only while it runs. If the guidance screen is on top it is finished and
		// MainActivity brought forward; FLAG_ACTIVITY_NEW_TASK is needed because the launch goes
		// through the application context, not an activity.
		if(NaviModel.getInstance().isAmapNavigating()){
			AMapNavi.getInstance(mContext).stopNavi();
			NaviModel.getInstance().onNaviStop();
		}
		
		String activityName = ViewModel.getIns().getCurActivityName();
		if(null!=activityName&& !activityName.isEmpty()){
			if(activityName.equals(SimpleNaviActivity.class.getSimpleName())){
				ViewModel.getIns().finishActivity();
				
				Intent handlerIntent = new Intent(ObtezoApplication.getInstance().getApplicationContext(),
						MainActivity.class);
				
				handlerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				handlerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				handlerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
				ObtezoApplication.getInstance().getApplicationContext().startActivity(handlerIntent);
			}
		}
		
	}
	
	private boolean mNaviStartAndEndFlag = false;

	/**
	 * clears the flag that marks a finished navigation
	 */
	public void setStartNaviFlag() {
		mNaviStartAndEndFlag = false;
	}
	
	/**
	 * true once navigation has arrived or the emulated navigation has ended
	 */
	public boolean isNaviStartAndEnd(){
		return mNaviStartAndEndFlag;
	}
	
	private void setAmapNavigating(boolean bIsNavi){
		// The only writer of mIsNavigating, so NaviInfoManager receives every new value.
		mIsNavigating = bIsNavi;
		NaviInfoManager.getInstance().onAmapNavigating(mIsNavigating);
	}
	
	private void handleCrossBitmap(Bitmap bmp){
		if(null==bmp) return;
		
		saveImageToCard(bmp);
		
	}
	
	private int nameIndex = 1;
	
	private void saveImageToCard(Bitmap bmp){
		
		Log.i("cross", "saveImageToCard");
		// Writes a half-size WebP at quality 80 into an obtezo folder on external storage; if the
		// file cannot be opened the FileNotFoundException is only logged.
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		Log.i("cross", "width:"+ w+" height:" + h);
		
		FileOutputStream out = null;
		
		// The counter makes each saved file unique within the process: obtezo1.webp, obtezo2.webp
		// and so on.
		String file = "obtezo" + nameIndex++ + ".webp";
		String path = Environment.getExternalStorageDirectory()+ "/obtezo/";
		File imageFile = new File(path, file);
		
		try {
			out = new FileOutputStream(imageFile);
			
			//缩放到原来宽高的50%
			Bitmap scaleBmp = scaleBitmap(bmp, 0.5f);
			
			scaleBmp.compress(Bitmap.CompressFormat.WEBP, 80, out);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i("cross", "showCross exception"+ e.getMessage());
		}
	}
	
	private Bitmap scaleBitmap(Bitmap bitmap, float scale) {

		// Example: a 400x300 bitmap at 0.5 becomes 200x150. createBitmap can return the source
		// itself, so the source is recycled only when a new bitmap was made, after which the
		// passed bitmap cannot be drawn.
		if (bitmap == null) {
			return null;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		Matrix matrix = new Matrix();

		matrix.preScale(scale, scale);
		
		Bitmap t = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);

		if (t.equals(bitmap)) {
			return t;
		}
		bitmap.recycle();
		return t;
	}
	
	private byte[] bmp2PngBytes(Bitmap bmp){
		return null;
	}
	
	private boolean bDisplayPassPoint = false;
	
	/**
	 * marks that the pass point should be displayed once
	 */
	public void setDisplayPassPoint(){
		bDisplayPassPoint = true;
	}
	
	/**
	 * returns true once after setDisplayPassPoint, then resets the flag
	 */
	public boolean isPassPointDisplay(){
		if(bDisplayPassPoint){
			bDisplayPassPoint = false;
			return true;
		}
		
		return false;
	}
	
	
	private byte[] trafficData = null;
	
	// each status is packed into 4 bytes: status, then length as 3 little-endian bytes
	private void handleTrafficStatusUpdate(){
		// The traffic list is read from the current navigation path each time rather than from the
		// callback arguments.
		List<AMapTrafficStatus> trafficStatusList = AMapNavi.getInstance(mContext)
    			.getNaviPath().getTrafficStatuses();
		
		if(null==trafficStatusList|| trafficStatusList.size()==0) return;
		
		Log.i("traffic", "trafficStatusList len:" + trafficStatusList.size());
		
		byte[] status = new byte[trafficStatusList.size()*4];
		
		String text = "status content:";
		
		int i =0;
		for(AMapTrafficStatus traffic: trafficStatusList){
			text+= "\n len:" + traffic.getLength() + " index:" + traffic.getLinkIndex()
					+ " status:"+ traffic.getStatus();
		
			int s = traffic.getStatus();
			status[i*4] = (byte)s;
			
			int length = traffic.getLength();
			// Only the low 24 bits of a length are kept. Example: 70000 is 0x011170 and is stored
			// as 0x70, 0x11, 0x01 after the status byte.
			status[i*4+1] = (byte) (length&0xFF);
			status[i*4+2] = (byte) ((length&0xFF00)>>8);
			status[i*4+3] = (byte) ((length&0xFF0000)>>16);
			
			i++;
		}
		
		Log.i("traffic", text);
		
		// The packed array is kept so onRequestTrafficData can send it again on request.
		trafficData = status;
		ToDeviceCodec.sendTrafficStatus(status);
	}
	
	
	public void onRequestTrafficData(){
		// Before the first traffic update nothing is sent.
		if(null!=trafficData){
			ToDeviceCodec.sendTrafficStatus(trafficData);
		}
	}
}
