/*
 * Hosts the full-screen AMap navigation map, starts either emulated or GPS navigation when
 * created, and brings the view options in line with app settings on every resume. processBundle
 * picks the mode from the launch extras and must run before init, because init reads
 * mIsEmulatorNavi to choose the startNavi mode. Cancelling navigation resets shared state in
 * NaviInfoManager, NaviModel and ViewModel before returning to MainActivity, while the back key
 * and the menu button only bring MainActivity forward. A second path screenshots the map, crops
 * the crossing picture according to screen orientation and hands it to ImageSender, driven by a
 * support callback that onPause clears.
 */
package com.amap.navi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.hudnavi.NaviInfoManager;
import cn.obtezo.utils.ImageSender;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.maps.AMap;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapModeCrossOverlay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleNaviActivity extends MyActivity implements AMapNaviViewListener, View.OnClickListener {
    private final static String tag = "SimpleNaviActivity";
    private AMapNaviViewOptions naviViewOptions;
    private AMapNaviView mAmapAMapNaviView;

    private boolean mIsEmulatorNavi = false;   //默认是GPS导航

    /**
     * True between onResume and onPause; showModeCrossAvaliable refuses to offer a crossing image
     * while this is false.
     */
    private boolean mIsForeground = false;
    private AMapModeCrossOverlay mapModeCrossOverlay;
    /**
     * Delay handed to setLockMapDelayed in init, together with setAutoLockCar(true).
     */
    private long DELAY_TIME = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setMyContentView(R.layout.activity_simplenavi);
        processBundle(this.getIntent().getExtras());
        init(savedInstanceState);
    }

    private void processBundle(Bundle bundle) {
        if (bundle != null) {
            // Defaults to true, so extras without the isemulator key mean emulated navigation;
            // with no extras at all the field keeps its false default and GPS navigation is used.
            mIsEmulatorNavi = bundle.getBoolean("isemulator", true);
            ViewModel.getIns().setEmulatorNavi(mIsEmulatorNavi);
        }
    }

    private void init(Bundle savedInstanceState) {
        mViewRoot.findViewById(R.id.osd_menu).setOnClickListener(this);
        mViewRoot.findViewById(R.id.navi_set).setOnClickListener(this);

        /**
         * 获取地图控件引用
         */
        mAmapAMapNaviView = (AMapNaviView) mViewRoot.findViewById(R.id.simplenavimap);
        // The options object is read, changed and then applied through the setViewOptions call
        // below.
        naviViewOptions = mAmapAMapNaviView.getViewOptions();
        naviViewOptions.setTrafficInfoUpdateEnabled(true);
        naviViewOptions.setModeCrossDisplayShow(true);
        naviViewOptions.setRealCrossDisplayShow(true);
        naviViewOptions.setSettingMenuEnabled(true);

        int tiltAngle = naviViewOptions.getTilt();
        Log.i("test", "orignal tilt:"+tiltAngle);
        // 3D navigation uses a tilt of 41 and 2D a tilt of 0, and setTilt is called only when the
        // current tilt differs. onResume repeats this check, so a 3D setting changed while paused
        // is applied on return.
        if (AppModel.getInstance().getSettings().is3DNaviOn) {
            if(41!=tiltAngle){
                naviViewOptions.setTilt(41);
            }
        }else{
            if(tiltAngle!=0){
                naviViewOptions.setTilt(0);
            }
        }

        naviViewOptions.setAutoLockCar(true);
        naviViewOptions.setLockMapDelayed(DELAY_TIME);
        mAmapAMapNaviView.setViewOptions(naviViewOptions);


        // Passes the activity's saved state to the map view, which also receives this activity's
        // onResume, onPause, onSaveInstanceState and onDestroy.
        mAmapAMapNaviView.onCreate(savedInstanceState);
        mAmapAMapNaviView.setAMapNaviViewListener(this);

        // The overlay is built on this view's map and stored in NaviModel, so code outside this
        // activity can reach it.
        mapModeCrossOverlay=new AMapModeCrossOverlay(this.getApplicationContext(), mAmapAMapNaviView.getMap());
        NaviModel.getInstance().setAMapModeCrossOverlay(mapModeCrossOverlay);
        Log.d(tag, "onCreate AMapNavi is emulatorNavi:" + mIsEmulatorNavi);

        if (mIsEmulatorNavi) {
            // Emulated navigation runs at speed 120; GPS mode calls startGPS before startNavi.
            AMapNavi.getInstance(this).setEmulatorNaviSpeed(120);
            // 2: emulator navigation
            AMapNavi.getInstance(this).startNavi(2);
        } else {
            AMapNavi.getInstance(this).startGPS();
            // 1: GPS navigation
            AMapNavi.getInstance(this).startNavi(1);
        }
    }

    @Override
    public void onNaviCancel() {
        // Navigation is stopped first, then the camera distance is reported as zero and navigating
        // as false, then NaviModel and the navigation page are reset. Only after that is
        // MainActivity shown and this activity finished.
        AMapNavi.getInstance(this).stopNavi();
        NaviInfoManager.getInstance().onCameraDistance(0, 0,0);
        NaviInfoManager.getInstance().onAmapNavigating(false);
        NaviModel.getInstance().onNaviStop();
        ViewModel.getIns().resetNaviPage();

        gotoMainActivity();
        finish();
    }

    @Override
    public void onNaviSetting() {
        ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
    }

    @Override
    public void onNaviMapMode(int iMapMode) {

    }

    @Override
    public void onNaviTurnClick() {
        Log.d("ui", "onNaviTurnClick");
    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onNaviViewLoaded() {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Unlike onNaviCancel, back neither stops navigation nor finishes this activity; it only
        // brings MainActivity in front of it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoMainActivity();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAmapAMapNaviView.onSaveInstanceState(outState);
    }

    /**
     * 导航页面的生命周期
     */
    @Override
    public void onResume() {
        super.onResume();
        mIsForeground = true;
        Log.d(tag, "navi activity onResume");

        // When NaviModel reports the navigation as started and ended, MainActivity is brought
        // forward and the rest of onResume is skipped, including the ViewModel registration and
        // the map view's own onResume.
        if (NaviModel.getInstance().isNaviStartAndEnd()) {
            gotoMainActivity();
            return;
        }

        ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_SIMPLE_NAVI, this);
        naviViewOptions.setScreenAlwaysBright(AppModel.getInstance().isKeepScreenOn());

        // A day-or-night value of 2 selects the night map style; any other value selects day.
        boolean isNight = AppModel.getInstance().getDayOrNight() == 2;
        naviViewOptions.setNaviNight(isNight);

        // Traffic-info updates now follow the traffic voice setting, replacing the true that init
        // set.
        naviViewOptions.setTrafficInfoUpdateEnabled(AppModel.getInstance().isTrafficVoiceOn());
        naviViewOptions.setRealCrossDisplayShow(true);
        naviViewOptions.setModeCrossDisplayShow(true);

        int tiltAngle = naviViewOptions.getTilt();
        Log.i("test", "orignal tilt:"+tiltAngle);
        if (AppModel.getInstance().getSettings().is3DNaviOn) {
            if(41!=tiltAngle){
                naviViewOptions.setTilt(41);
            }
        }else{
            if(tiltAngle!=0){
                naviViewOptions.setTilt(0);
            }
        }
        mAmapAMapNaviView.setViewOptions(naviViewOptions);

        mAmapAMapNaviView.onResume();

    }

    /**
     * 导航页面的生命周期
     */
    @Override
    public void onPause() {
        super.onPause();
        // Clearing the callback together with mIsForeground ties crossing-image requests to the
        // visible activity.
        mIsForeground = false;
        mAmapAMapNaviView.onPause();
        ImageSender.getInstance().setCrossSupportCallback(null);
        Log.d(tag, "navi activity onPause");
    }

    /**
     * 导航页面的生命周期
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(tag, "navi activity onDestroy");
        mAmapAMapNaviView.onDestroy();
    }

    @Override
    public void onLockMap(boolean islock) {
        Log.d(tag, "onLockMap:" + islock);
    }

    @Override
    public void onMapTypeChanged(int mapType) {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.navi_set:
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
                break;
            case R.id.osd_menu:
                gotoMainActivity();
                break;
            default:
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings a running MainActivity in the task to the front
     * instead of starting a new one; this activity is not finished here.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviViewShowMode(int i) {
        Log.i("cross", "onNaviViewShowMode:"+i);
    }

    /**
     * The counter is per instance, giving obtezo1.webp, obtezo2.webp and so on. If the obtezo
     * folder is missing, the exception is caught and only logged. The file is closed either way.
     */
    int nameIndex=1;
    void saveImageToCard(Bitmap bitmap){
        Log.i("cross", "saveImageToCard");
        Log.i("cross", "width:"+bitmap.getWidth()+" height:"+bitmap.getHeight());

        String fileName="obtezo"+ (nameIndex++)+".webp";
        File sdCardDir = Environment.getExternalStorageDirectory();
        File saveFile=new File(sdCardDir+"/obtezo/", fileName);
        try (FileOutputStream saveImgOut = new FileOutputStream(saveFile)) {
            // scaleBitmap recycles the passed bitmap whenever it returns a distinct copy, so the
            // caller's bitmap must not be used after this call.
            scaleBitmap(bitmap,1.0f).compress(Bitmap.CompressFormat.WEBP, 100, saveImgOut);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("cross", "showCross exception"+e.getMessage());
        }

    }

    /**
     * 放大缩小图片
     * @param srcImg  原图
     * @param scaleRate  缩放比率
     */
    private Bitmap scaleBitmap(Bitmap srcImg, float scaleRate){
        if (srcImg == null) {
            return null;
        }

        int width = srcImg.getWidth();
        int height = srcImg.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(scaleRate, scaleRate);
        Bitmap resize = Bitmap.createBitmap(srcImg, 0, 0, width, height, matrix, false);
        // createBitmap can return the source itself, for example at rate 1.0 with an unchanged
        // size. Recycling it then would destroy the result, so the source is freed only when a
        // separate copy was made.
        if (resize.equals(srcImg)) {
            return resize;
        } else {
            srcImg.recycle();
            return resize;
        }
    }

    private void displayMap2HUD(){
        // The screenshot arrives asynchronously, and only the two-argument callback passes a
        // non-null bitmap on to sendModeCross2HUD.
        mAmapAMapNaviView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                Log.i(tag, "onMapScreenShot");
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {
                Log.i(tag, "onMapScreenShot i:"+i);
                if (bitmap!=null){
                    sendModeCross2HUD(bitmap);
                }
            }
        });
    }

    void sendModeCross2HUD(Bitmap bitmap){
        Bitmap cross=null;
        try {
            Rect area=getShortScreenCrossArea();
            Log.i("cross", "cross bitmap area top:"+ area.top
                    +" W:"+area.width()+" H:"+area.height());
            // Crops from the left edge, starting at area.top, using the rect's width and height.
            // In portrait, if dp2px gives 96 for 48dp and 580 for 290dp on a 1080-pixel-wide
            // screen, the crop is 1080 by 484 pixels starting at row 96. A crop that falls outside
            // the screenshot makes createBitmap throw; the catch then leaves cross null and
            // nothing is sent.
            cross=Bitmap.createBitmap(bitmap, 0, area.top, area.width(), area.height());
        }catch (Exception e ){
            e.printStackTrace();
        }


        if (null==cross) {
            return;
        }
        Log.i("cross", "mode cross width:"+cross.getWidth()+" height:"+cross.getHeight());

        ImageSender.getInstance().sendImage(cross);
    }

    private boolean showModeCrossAvaliable(){
        if(!mIsForeground){
            return false;
        }

        // When crossing images are supported, any waiting callback is removed. When they are not,
        // crossSupportCallback is registered so that a later onSupported can take the screenshot.
        boolean avaliable = ImageSender.getInstance().isCrossSupport();
        if (avaliable) {
            ImageSender.getInstance().setCrossSupportCallback(null);

        } else {
            ImageSender.getInstance().setCrossSupportCallback(crossSupportCallback);
        }

        return avaliable;

    }

    private ImageSender.CrossSupportCallback crossSupportCallback = new ImageSender.CrossSupportCallback() {

        @Override
        public void onSupported() {
            // runOnUiThread runs the screenshot request on the UI thread, whichever thread
            // delivers the notice.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayMap2HUD();
                }
            });

        }
    };

    private Rect getShortScreenCrossArea() {
        // Portrait keeps the full screen width, from the 48dp top strip down to 290dp. Landscape
        // keeps a 286.6dp-wide left column from 48dp down to the bottom of the screen.
        if (isScreenPortait()) {
            int crossHeight = DensityUtils.dp2px(getApplicationContext(), 290f);
            int filter =  DensityUtils.dp2px(getApplicationContext(), 48f);
            return new Rect(0, filter, DensityUtils.getScreenWidth(getApplicationContext()), crossHeight);
        } else {
            int crossWidth = DensityUtils.dp2px(getApplicationContext(), 286.6f);
            int filter = DensityUtils.dp2px(getApplicationContext(), 48f);
            return new Rect(0, filter, crossWidth, DensityUtils.getScreenHeight(getApplicationContext()));
        }
    }

 //是否是竖屏
    private boolean isScreenPortait() {
        android.util.DisplayMetrics mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // Equal width and height count as landscape.
        return mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels;
    }

}
