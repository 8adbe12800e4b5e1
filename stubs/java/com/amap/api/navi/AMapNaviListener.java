/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi;

import com.amap.api.navi.model.*;

public interface AMapNaviListener {
	void onInitNaviFailure();
	void onInitNaviSuccess();
	void onStartNavi(int type);
	void onTrafficStatusUpdate();
	void onLocationChange(AMapNaviLocation location);
	void onGetNavigationText(int type, String text);
	void onGetNavigationText(String text);
	void onEndEmulatorNavi();
	void onArriveDestination();
	void onCalculateRouteFailure(int errorInfo);
	void onReCalculateRouteForYaw();
	void onReCalculateRouteForTrafficJam();
	void onArrivedWayPoint(int wayID);
	void onGpsOpenStatus(boolean enabled);
	void onNaviInfoUpdate(NaviInfo naviInfo);
	void updateCameraInfo(AMapNaviCameraInfo[] infos);
	void updateIntervalCameraInfo(AMapNaviCameraInfo start, AMapNaviCameraInfo end, int status);
	void onServiceAreaUpdate(AMapServiceAreaInfo[] infos);
	void showCross(AMapNaviCross cross);
	void hideCross();
	void showModeCross(AMapModelCross cross);
	void hideModeCross();
	void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackground, byte[] laneRecommended);
	void showLaneInfo(AMapLaneInfo laneInfo);
	void hideLaneInfo();
	void onCalculateRouteSuccess(int[] routeIds);
	void notifyParallelRoad(int parallelRoadType);
	void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos);
	void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info);
	void updateAimlessModeStatistics(AimLessModeStat stat);
	void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info);
	void onPlayRing(int type);
	void onCalculateRouteSuccess(AMapCalcRouteResult result);
	void onCalculateRouteFailure(AMapCalcRouteResult result);
	void onNaviRouteNotify(AMapNaviRouteNotifyData data);
	void onGpsSignalWeak(boolean weak);
}
