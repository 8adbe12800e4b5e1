/*
 * Groups plain data holders, each nested static class describing one kind of message by its fields
 * alone. None of them has logic: setters store the argument and getters return the field as is.
 * Most fields are public, so callers can fill them directly, and for the classes that offer only
 * getters that is the only way to set them. Nested classes with no members carry no data, so only
 * their type tells them apart. Nothing here validates, copies or synchronizes values.
 */
package com.baidu.navisdk.hudsdk;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BNRemoteMessage {
    /**
     * Holds an enlarged-road view: two bitmaps, two distances, a road name, and the car's current
     * and previous pose on the basic image. The bitmaps are kept by reference, so a caller that
     * recycles or changes one after setting it changes what every reader of this object sees.
     */
    public static class BNEnlargeRoad {

        public int type;

        /**
         * An int, not a boolean, and no constants for its values appear in this class; it is
         * stored and returned unchanged.
         */
        public int isEnlargeState;

        public Bitmap basicImage;

        public Bitmap arrowImage;

        public int totalDist;

        /**
         * Nothing enforces remainDist being at most totalDist or either being non-negative; both
         * are stored as given.
         */
        public int remainDist;

        public String roadName;

        public int carPosX; // 基础图上坐标

        public int carPosY; // 基础图上坐标

        public int carRotate; // 基础图上旋转角

        /**
         * The previous pose is stored independently of the current one. No setter here moves
         * carPosX, carPosY or carRotate into these fields, so whoever updates the current pose
         * must also set the previous one.
         */
        public int lastCarPosX; // 基础图上坐标

        public int lastCarPosY; // 基础图上坐标

        public int lastCarRotate; // 基础图上旋转角

        public void setEnlargeRoadType(int type) {
            this.type = type;
        }

        public void setEnlargeRoadState(int isEnlargeState) {
            this.isEnlargeState = isEnlargeState;
        }

        public void setBasicImage(Bitmap basicImage) {
            this.basicImage = basicImage;
        }

        public void setArrowImage(Bitmap arrowImage) {
            this.arrowImage = arrowImage;
        }

        public void setTotalDist(int dist) {
            this.totalDist = dist;
        }

        public void setRemainDist(int dist) {
            this.remainDist = dist;
        }

        public void setRoadName(String roadName) {
            this.roadName = roadName;
        }

        public void setCarPosX(int x) {
            this.carPosX = x;
        }

        public void setCarPosY(int y) {
            this.carPosY = y;
        }

        /**
         * Writes carRotate, the field that getCarPosRotate reads back, even though the method and
         * field names differ.
         */
        public void setCarPosRotate(int rotate) {
            this.carRotate = rotate;
        }

        public void setLastCarPosX(int x) {
            this.lastCarPosX = x;
        }

        public void setLastCarPosY(int y) {
            this.lastCarPosY = y;
        }

        public void setLastCarPosRotate(int rotate) {
            this.lastCarRotate = rotate;
        }

        public int getEnlargeRoadType() {
            return this.type;
        }

        public int getEnlargeRoadState() {
            return this.isEnlargeState;
        }

        public Bitmap getBasicImage() {
            return this.basicImage;
        }

        public Bitmap getArrowImage() {

            return this.arrowImage;
        }

        public int getTotalDist() {
            return this.totalDist;
        }

        public int getRemainDist() {
            return this.remainDist;
        }

        public String getRoadName() {
            return this.roadName;
        }

        public int getCarPosX() {
            return this.carPosX;
        }

        public int getCarPosY() {
            return this.carPosY;
        }

        public int getCarPosRotate() {
            return this.carRotate;
        }

        public int getLastCarPosX() {
            return this.lastCarPosX;
        }

        public int getLastCarPosY() {
            return this.lastCarPosY;
        }

        public int getLastCarPosRotate() {
            return this.lastCarRotate;
        }
    }

    /**
     * 辅助信息
     */
    public static class BNRGAssistant {
        /**
         * Offers getters but no setters, so these public fields must be assigned directly; an
         * instance never written to reports 0 for all four values.
         */
        public int mAssistType;
        public int mSpeed;
        public int mRemainDist;
        public int mUpdateType;

        public int getAssistUpdateType() {
            return mUpdateType;
        }

        public int getAssistantType() {
            return mAssistType;
        }

        public int getAssistantLimitedSpeed() {
            return mSpeed;
        }

        public int getAssistantDistance() {
            return mRemainDist;
        }
    }

    /**
     * 服务器验证通过回调
     */
    public static class BNRGAuthSuccess {
        /**
         * Unlike most holders here, the fields are private and reachable only through the setters;
         * until set, serverType reads 0 and both strings read null.
         */
        private int serverType;
        private String serverVersion;
        private String authResMsg;

        public void setServerType(int serverType) {
            this.serverType = serverType;
        }

        public void setServerVersion(String serverVersion) {
            this.serverVersion = serverVersion;
        }

        public void setAuthResMsg(String authResMsg) {
            this.authResMsg = authResMsg;
        }

        public int getServerType() {
            return serverType;
        }

        public String getServerVersion() {
            return serverVersion;
        }

        public String getAuthResMsg() {
            return authResMsg;
        }
    }

    /**
     * 车辆空闲状态
     */
    public static class BNRGCarFreeStatus {
        /**
         * Only a getter exists, so the public field must be assigned directly; it reads false
         * until then.
         */
        public boolean mIsCarFree;

        public boolean getCarFreeStatus() {
            return mIsCarFree;
        }
    }

    /**
     * CarInfo 车辆位置信息
     */
    public static class BNRGCarInfo {

        /**
         * Coordinates are stored as raw doubles with no range check or conversion, so a longitude
         * outside -180 to 180 is kept exactly as given.
         */
        public double mLongitude; // 经度

        public double mLatitude; // 纬度

        /**
         * Speed is an int while the angle is a double, so a fractional speed must be rounded or
         * truncated by the caller before setCurSpeed.
         */
        public int mCurSpeed; // 车速

        public double mCarAngle; // 车辆Angle

        public double getLongitude() {
            return mLongitude;
        }

        public void setLongitude(double longitude) {
            this.mLongitude = longitude;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public void setLatitude(double latitude) {
            this.mLatitude = latitude;
        }

        public int getCurSpeed() {
            return mCurSpeed;
        }

        public void setCurSpeed(int curSpeed) {
            this.mCurSpeed = curSpeed;
        }

        public double getCarAngle() {
            return mCarAngle;
        }

        public void setCarAngle(double carAngle) {
            this.mCarAngle = carAngle;
        }
    }

    /**
     * 车是否在在隧道内
     */
    public static class BNRGCarTunelInfo {
        /**
         * Kept as an int rather than a boolean and read 0 until assigned; no setter exists.
         */
        public int mIsInTunel;

        public int getIsInTunel() {
            return mIsInTunel;
        }
    }

    /**
     * 巡航结束回调
     */
    public static class BNRGCruiseEnd {
    }

    /**
     * 巡航开始回调
     */
    public static class BNRGCruiseStart {
    }

    public static class BNRGCurShapeIndexUpdate {
        /**
         * Getter-only holder: getIndex returns mShapeIndex, and both fields read 0 until assigned
         * directly.
         */
        public int mShapeIndex;
        public int mFromStartDist;

        public int getIndex() {
            return mShapeIndex;
        }

        public int getFromStartDist() {
            return mFromStartDist;
        }
    }
    /**
     * 获取车当前所走路名
     */
    public static class BNRGCurrentRoad {
        /**
         * Private, so setCurrentRoadName is the only writer; getCurrentRoadName returns null
         * before it is called.
         */
        private String curRoadName;

        public void setCurrentRoadName(String curRoadName) {
            this.curRoadName = curRoadName;
        }

        public String getCurrentRoadName() {
            return curRoadName;
        }
    }

    /**
     * 终点信息
     */
    public static class BNRGDestInfo {
        public double mDestLongitude; // 终点经度

        public double mDestLatitude; // 终点纬度

        public int mDestTotalDist; // 距离终点总distance

        public int mDestIcon; // 用图标id来表示

        public double getDestLongitude() {
            return mDestLongitude;
        }

        /**
         * The public fields and these setters write the same values, so a direct assignment and a
         * setter call are interchangeable.
         */
        public void setDestLongitude(double destLongitude) {
            this.mDestLongitude = destLongitude;
        }

        public double getDestLatitude() {
            return mDestLatitude;
        }

        public void setDestLatitude(double destLatitude) {
            this.mDestLatitude = destLatitude;
        }

        public int getDestTotalDist() {
            return mDestTotalDist;
        }

        public void setDestTotalDist(int destTotalDist) {
            this.mDestTotalDist = destTotalDist;
        }

        public int getDestIcon() {
            return mDestIcon;
        }

        public void setDestIcon(int destIcon) {
            this.mDestIcon = destIcon;
        }
    }

    /**
     * Carries no data; only the class type distinguishes it from BNRGGPSNormal.
     */
    public static class BNRGGPSLost {
    }

    public static class BNRGGPSNormal {
    }

    public static class BNRGManeuver {

        /**
         * Lane data is spread over a count and two arrays set separately, so nothing keeps
         * mLaneCount equal to either array's length, and an index below mLaneCount can still be
         * out of range.
         */
        public String name;

        public int distance;

        public String nextRoadName;

        public int mManeuverId;

        public String mRGTips;

        public double mLongitude;

        public double mLatitude;

        public int mRingFlag;

        public boolean mIsStraight;

        public int mLaneCount;

        public int[] mLaneAddTypeArray;

        public int[] mLaneSignArray;

        public int mTotalLaneAddType;

        public boolean getIsStragiht() {
            return mIsStraight;
        }

        public String getRGTips() {
            return mRGTips;
        }

        public int getManeuverId() {
            return mManeuverId;
        }

        public double getManeuverLon() {
            return mLongitude;
        }

        public double getManeuverLat() {
            return mLatitude;
        }

        public int getManeuverRingInfo() {
            return mRingFlag;
        }

        public int getManeuverTotalLaneSum() {
            return mLaneCount;
        }

        public int getManeuverLaneTotalType() {
            return mTotalLaneAddType;
        }

        /**
         * Both array getters return the stored reference, so changing an element through the
         * result changes this maneuver.
         */
        public int[] getManeuverLaneTypeArray() {
            return mLaneAddTypeArray;
        }

        public int[] getManeuverLaneSignArray() {
            return mLaneSignArray;
        }

        /**
         * setManeuverName and setName both write name, and getManeuverName and getName both read
         * it; the distance pairs do the same, so either naming reaches the same field.
         */
        public void setManeuverName(String name) {
            this.name = name;
        }

        public void setManeuverDistance(int distance) {
            this.distance = distance;
        }

        public void setNextRoadName(String nextRoadName) {
            this.nextRoadName = nextRoadName;
        }

        public String getManeuverName() {
            return this.name;
        }

        public int getManeuverDistance() {
            return this.distance;
        }

        public String getNextRoadName() {
            return this.nextRoadName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }
    }

    public static class BNRGNaviEnd {
    }

    public static class BNRGNaviStart {
    }

    public static class BNRGNearByCameraInfo {
        /**
         * Returned by reference and null until assigned directly, since no setter exists.
         */
        public ArrayList<CameraInfo> mCameraInfoList;

        public ArrayList<CameraInfo> getNearByCameraInfoList() {
            return mCameraInfoList;
        }

        public static class CameraInfo {
            public int mCameraType; // 类型
            public int mFromStartDist; // 距离路线起点距离
            public double mLongitude;
            public double mLatitude;
        }
    }

    /**
     * 获取车将要走的路名
     */
    public static class BNRGNextRoad {
        /**
         * Stored separately from BNRGManeuver.nextRoadName; setting one does not update the other.
         */
        private String nextRoadName;

        public void setNextRoadName(String nextRoadName) {
            this.nextRoadName = nextRoadName;
        }

        public String getNextRoadName() {
            return nextRoadName;
        }
    }

    /**
     * No data; the type alone marks the message, as with BNRGRPYawing below.
     */
    public static class BNRGRPYawComplete {
    }

    public static class BNRGRPYawing {
    }

    /**
     * 导航剩余信息
     */
    public static class BNRGRemainInfo {
        // 到达目的地的剩余距离
        private int remainDistance;
        // 到达目的地的剩余时间
        private int remainTime;

        /**
         * No unit conversion happens; distance and time are stored and returned exactly as passed.
         */
        public void setRemainDistance(int remainDistance) {
            this.remainDistance = remainDistance;
        }

        public void setRemainTime(int remainTime) {
            this.remainTime = remainTime;
        }

        public int getRemainDistance() {
            return remainDistance;
        }

        public int getRemainTime() {
            return remainTime;
        }
    }

    public static class BNRGRouteInfo {
        /**
         * The three lists are public, null until assigned and returned by reference, so a reader
         * sees later changes a writer makes to the same list.
         */
        public ArrayList<RestrictInfo> mRestritInfoList;
        public ArrayList<TimeLineInfo> mTimeLineInfoList;
        /**
         * Has no getter; it is read only through the public field.
         */
        public int mRouteId;
        public ArrayList<ShapePoint> mARRouteInfoList; // AR要素点信息

        public ArrayList<ShapePoint> getARShapePointList() {
            return mARRouteInfoList;
        }

        public ArrayList<TimeLineInfo> getTimeLineList() {
            return mTimeLineInfoList;
        }

        public ArrayList<RestrictInfo> getRestrictInfoList() {
            return mRestritInfoList;
        }

        public static class RestrictInfo {
            public double mLongitude; // 经度

            public double mLatitude; // 纬度

            public int mRestritType; // 违章类型

            public int mFromStartDist; // 距离起点距离

        }

        public static class ShapePoint {
            public double mLongitude; // 经度

            public double mLatitude; // 纬度

            public int mLastRouteType; // 道路属性

            public int mFromStartDist; // 距离起点距离

        }

        public static class TimeLineInfo {
            public int mRouteType; // 时间线，实时时间条类型

            /**
             * Nothing orders segments or checks that the start distance is at most the end
             * distance.
             */
            public int mFromTimeStartDist; // 本段信息开始, 距起点距离

            public int mFromTimeEndDist; // 本段信息结束
        }
    }

    /**
     * BNRGServiceArea 服务区信息
     */
    public static class BNRGServiceArea {
        /**
         * Private fields with name-prefixed accessors; the distance reads 0 and the name null
         * until set.
         */
        private String name;
        private int distance;

        public void setServiceAreaName(String name) {
            this.name = name;
        }

        public void setServiceAreaDistance(int distance) {
            this.distance = distance;
        }

        public String getServiceAreaName() {
            return this.name;
        }

        public int getServiceAreaDistance() {
            return this.distance;
        }
    }
}
