/*
 * Acts as the shared model for the car-assistant app. It keeps the home-screen app list and the
 * Settings object, loads both in init and writes them back in deInit through SharedPreferenceUtil.
 * Page changes arrive at onEnterPage and onLeavePage, and clicks arrive at onClkView by view id.
 * Click handlers toggle Settings fields and push the new state to the UI with setViewProperty, or
 * they jump pages, start activities, or tell the device which page is shown through ToureDevCodec.
 * Module, VIN, place and HUD hardware values are cached, and each change posts every known value
 * to a server on a background thread. init must run first, because most methods use mContext.
 */
package cn.obtezo.model.carassist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import cn.obtezo.carassist.AsrSettingActivity;
import cn.obtezo.carassist.DevelopActivity;
import cn.obtezo.carassist.MyDownloadActivity;
import cn.obtezo.carassist.NotificationSetActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModelSimple;
import cn.obtezo.model.voice.AsrSender;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.phone.ContactsActivity;
import cn.obtezo.prototol.codec.ToureDevCodec;
import cn.obtezo.utils.AppInfoUtil;
import cn.obtezo.utils.HttpUtils;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.NaviModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Callers reach one shared instance through getInstance. The constructor is public, though, so a
 * separately constructed object would carry its own Settings and caches.
 */
@SuppressLint("DefaultLocale")
public class AppModel {

    private static AppModel instance = null;


    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static AppModel getInstance() {
        if(instance == null)
            instance = new AppModel();
        return instance;
    }

    public AppModel() {

    }

    private static String tag = "navi";


    /**
     * Stores the context first, because restoreAppData and restoreAppNotificationWhiteList build
     * their SharedPreferenceUtil from mContext. With a null context the method logs and returns
     * early, so sputil, powerManager and the app list stay unset.
     */
    public void init(Context context) {
        mContext = context;
        if (mContext == null) {
            Log.e(tag, "err AppModel init context == null");
            return;
        }
        sputil = new SharedPreferenceUtil(mContext);
        powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        restoreAppData();

        mSettings.initUI();

        // Seeds the direction label: bearing 0 gives sector 0 and sets mOldWhich to 0. A later
        // bearing in the same sector then causes no redraw.
        displayBearing(0);
        restoreAppNotificationWhiteList();
    }

    /**
     * Persists the app list and then the settings. Settings changed without an immediate
     * storeSettingData call, such as most toggles in onClkView, are saved only here.
     */
    public void deInit() {
        storeAppData();
        storeSettingData();
    }

    private Context mContext = null;
    private SharedPreferenceUtil sputil;
    /**
     * Only one Settings object is created per AppModel, and the shown code never reassigns it.
     * Every getter, setter and click toggle therefore edits the same object.
     */
    private Settings mSettings = new Settings();				// all app settings
    private PowerManager powerManager = null;
    private List<AppInfo> mAppInfos = null;
    private String strNotificationWhiteList = "";

    /**
     * Holds the app chosen through selectNewApp until addAppInfo appends it; appending does not
     * clear it.
     */
    AppInfo mOperatingAppInfo = null;
    /**
     * Last values shown on the meter. mOldWhich starts at -1, which matches no sector, so the
     * first valid bearing always updates the label.
     */
    int mOldSpeed = 0, mOldWhich = -1;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs AppModel. That
     * thread must therefore have a Looper, and the clock runnable runs on it.
     */
    private Handler mHandlerUpdate = new Handler();

    Runnable mUpdateTime = new Runnable() {
        @Override
        public void run() {
            updateTimeView();
            // The runnable re-posts itself, refreshing the clock every 10 seconds until
            // removeCallbacks in onLeavePage(PAGE_CAR_METER) drops the pending post.
            mHandlerUpdate.postDelayed(mUpdateTime, 10000);
        }
    };

    /**
     * Returns the shared mSettings. The fallback object is not stored, so writes made to it would
     * be lost.
     */
    public Settings getSettings() {
        if (mSettings != null)
            return mSettings;
        return new Settings();
    }

    public void selectNewApp(int btnid, AppInfo info) {
        mOperatingAppInfo = info;
    }

    public AppInfo getNewApp() {
        return mOperatingAppInfo;
    }

    /**
     * Reads the saved app list; when nothing has been saved, it builds the default list. An
     * exception is only printed, so mAppInfos can remain null, and updateAppInfo and addAppInfo
     * then do nothing.
     */
    public void restoreAppData() {
        try {
            SharedPreferenceUtil util = new SharedPreferenceUtil(mContext);
            mAppInfos = util.getAppInfoList();
            if (mAppInfos == null)
                initAppInfos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void storeAppData() {
        try {
            SharedPreferenceUtil util = new SharedPreferenceUtil(mContext);
            util.setAppInfoList(mAppInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the context passed in rather than mContext, so settings can be restored before init has
     * run.
     */
    public void restoreSettingData(Context context) {
        try {
            SharedPreferenceUtil util = new SharedPreferenceUtil(context);
            mSettings.restoreSettings(util.getSp());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void storeSettingData() {
        Log.i(tag, "storeSettingData");
        try {
            SharedPreferenceUtil util = new SharedPreferenceUtil(mContext);
            mSettings.storeSettings(util.getEditor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDayNightMode() {
        return getSettings().dayNightMode;
    }

    /**
     * Mode 0 means automatic by clock: hours 6 through 17 return 1 (day) and all other hours
     * return 2. For example, 17:59 gives 1 and 18:00 gives 2. Any nonzero mode is returned
     * unchanged.
     */
    public int getDayOrNight() {
        if(getSettings().dayNightMode == 0) {
            long currentTime = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(currentTime);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            if(hour >= 6 && hour < 18)
                return 1;
            else
                return 2;
        } else
            return getSettings().dayNightMode;
    }

    public void setDayNightMode(int dayNightMode) {
        getSettings().dayNightMode = dayNightMode;
    }

    public boolean isTrafficVoiceOn() {
        return getSettings().isTrafficVoiceOn;
    }

    public void setTrafficVoiceOn(boolean isTrafficVoiceOn) {
        getSettings().isTrafficVoiceOn = isTrafficVoiceOn;
    }

    public boolean isKeepScreenOn() {
        return getSettings().isKeepScreenOn;
    }

    public void setKeepScreenOn(boolean isKeepScreenOn) {
        getSettings().isKeepScreenOn = isKeepScreenOn;
    }

    /**
     * Updates the meter from GPS speed only while Bluetooth is not connected. Values outside 0 to
     * 240, and NaN, fail the range test and are dropped. The fraction is truncated, so 59.9 shows
     * as 59, and the views are rewritten only when that integer changes.
     */
    protected void displaySpeed(float speed) {
        Log.i("test", "get gps Speed:" + speed);
        if (BluetoothModel.getInstance().isConnected())
            return;
        if (!(speed >= 0 && speed <= 240))
            return;
        int speedi = (int) speed;
        if (mOldSpeed == speedi)
            return;
        mOldSpeed = speedi;
        ViewModel.getIns().setViewProperty(R.id.meter_speed_meter, speedi);
        ViewModel.getIns().setViewProperty(R.id.meter_speed_value,
                String.valueOf(speedi));
    }

    /**
     * Maps 0 to 360 degrees onto eight labels. The sum is cast to int before the integer division
     * by 2. For example, 10 gives (0.44+0.999)=1, then 1/2=0; 30 gives (1.33+0.999)=2, then 2/2=1.
     * Near the top, 350 gives 16/2=8, which is out of range and wraps to sector 0.
     */
    protected void displayBearing(float bearing) {
        Log.i("test", "onGetBearing:" + bearing);
        if (bearing < 0 || bearing > 360)
            return;
        int which = (int) ((bearing / 22.5f) + 0.999f) / 2;
        if (which < 0 || which > 7)
            which = 0;
        if (mOldWhich == which)
            return;
        mOldWhich = which;
        // Labels run clockwise in 45-degree steps, and their index matches the value of which.
        String[] directions = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
        ViewModel.getIns().setViewProperty(R.id.meter_direction_value,
                directions[which]);
    }

    /**
     * Starts a Bluetooth connection only when none exists; a click while connected does nothing.
     */
    public void onClkBTStateHint() {
        if (!BluetoothModel.getInstance().isConnected())
            BluetoothModel.getInstance().connectBT();
    }

    /**
     * Formats the current local time as 24-hour, zero-padded HH:mm; for example, 9:05 becomes
     * "09:05".
     */
    private void updateTimeView() {
        Log.i("test", "updateTimeView");
        long currentTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String timeStr = String.format("%02d:%02d", hour, minute);
        ViewModel.getIns().setViewProperty(R.id.meter_time, timeStr);
    }

    /**
     * Only the meter page owns a timer, so leaving any other page needs no cleanup.
     */
    public void onLeavePage(int page) {
        if (page == PageDefine.PAGE_CAR_METER) {
            mHandlerUpdate.removeCallbacks(mUpdateTime);
        }

    }

    /**
     * Sends the device the number of the page now on screen: meter 0, condition 1, error detect 2,
     * fast detect 3, and home or navigation select 4.
     */
    ToureDevCodec toureCodec = new ToureDevCodec();

    /**
     * Each entry to the meter page must be matched by onLeavePage. A second entry without a leave
     * would queue a second self-reposting clock chain.
     */
    public void onEnterPage(int page) {
        Log.i(tag, "onPageResume:" + page);
        switch (page) {
            case PageDefine.PAGE_CAR_METER:
                toureCodec.sendAppPage(0);
                // The first clock refresh comes after half a second; mUpdateTime then reschedules
                // itself.
                mHandlerUpdate.postDelayed(mUpdateTime, 500);
                break;

            case PageDefine.PAGE_CAR_CONDITION:
                toureCodec.sendAppPage(1);
                break;

            // Both home and navigation select hide the voice page and run the one-time first-entry
            // check.
            case PageDefine.PAGE_HOME:
            case PageDefine.PAGE_NAVI_SELECT:
                toureCodec.sendAppPage(4);
                AsrSender.sendHideAsrPage();
                onFirstEnterApp();
                break;

            // These two navigation pages send no page number to the device; they only hide the
            // voice page.
            case PageDefine.PAGE_SIMPLE_NAVI:	//special
            case PageDefine.PAGE_NAVI_START:	//special
                AsrSender.sendHideAsrPage();
                break;

            case PageDefine.PAGE_FAST_DETECT:
                toureCodec.sendAppPage(3);
                break;

            case PageDefine.PAGE_CAR_ERR_DETECT:
                toureCodec.sendAppPage(2);
                break;
            case PageDefine.PAGE_ABOUT:
                // The version falls back to "V1.0" when the package lookup fails.
                String ver = "V1.0";
                try {
                    ver = mContext.getPackageManager().getPackageInfo(
                            mContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                ViewModel.getIns().setViewProperty(com.amap.api.navi.R.dimen.amap_navi_text_size_sliding_tab_normal,
                        mContext.getResources().getString(R.string.app_version) + ver);

                McuUpgradeModel.getInstance().checkVersion();
                // Resets the hidden click counter, so each visit to About needs the full click
                // count again.
                clkTimesOfAboutTitle = 0;
                break;
        }
    }

    /**
     * Runs the startup version check once: after CarModel's first-enter flag is cleared, later
     * home entries skip it.
     */
    private void onFirstEnterApp() {
        Log.i(tag, "on enterPageHome:" + CarModel.getInstance().isFirstEnter());
        if (CarModel.getInstance().isFirstEnter()) {
            CarModel.getInstance().setFirstEnter(false);
            CarModel.getInstance().startVersionCheck(false);
        }
    }

    /**
     * Dispatches a click by view id. Some branches call storeSettingData right away. Others, such
     * as the navigation voice, 3D, keep-screen, GPS and strategy toggles, only change memory until
     * deInit stores them.
     */
    public void onClkView(int viewId) {
        Log.i("view", "onClkView:" + viewId);
        switch (viewId) {

            case com.amap.api.navi.R.dimen.amap_navi_font_40:
                onClkAboutTitle();
                break;

            case com.amap.api.navi.R.dimen.amap_navi_font_52:
                ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_GENERAL);
                break;

            case R.id.navi_set_day_night_mode:    //夜间模式
                ViewModel.getIns().refreshView(R.id.navi_set_day_night_mode);
                break;

            case R.id.navi_set_traffic_voice:    //路况播报
                setTrafficVoiceOn(!isTrafficVoiceOn());
                ViewModel.getIns().setViewProperty(
                        R.id.navi_set_traffic_voice, isTrafficVoiceOn() ? 1 : 0);
                break;

            case R.id.navi_set_navi_voice:
                // getInstance() returns this same object when AppModel is used as the singleton,
                // so these toggles edit mSettings directly.
                getInstance().getSettings().isNaviVoiceOn = !getInstance().getSettings().isNaviVoiceOn;
                ViewModel.getIns().setViewProperty(
                        R.id.navi_set_navi_voice, getInstance().getSettings().isNaviVoiceOn ? 1 : 0);
                break;

            case R.id.navi_set_3d_navi:
                getInstance().getSettings().is3DNaviOn = !getInstance().getSettings().is3DNaviOn;
                ViewModel.getIns().setViewProperty(
                        R.id.navi_set_3d_navi, getInstance().getSettings().is3DNaviOn ? 1 : 0);
                break;

            case R.id.navi_setting_speaker_back:    //导航语音返回
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
                break;

            case R.id.setting_my_download:    //我的下载
                ViewModel.getIns().startActivityNewFlag(MyDownloadActivity.class);
                break;
            case R.id.setting_speech_recognition:
                onClkSpeechRecognition();
                break;
            case R.id.setting_notification_display:
                onClkNotificationSet();
                break;

            case R.id.limit_speed_on:    //限速显示
                onClkLimitSpeedDsp();
                break;

            case R.id.set_tts_speaker:    //tts语音
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI_SPEAKER);
                break;

            // BDVoiceModel handles these three voice switches itself. The settings are then saved
            // at once.
            case R.id.wake_up_on:
            case R.id.voice_pause_music:
            case R.id.voice_lower_music:
                BDVoiceModel.getInstance().onClkView(viewId);
                storeSettingData();
                break;

            case R.id.navi_setting_back:    //导航设置返回
                ViewModel.getIns().finishActivity();
                break;

            case com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_bottom:
            case com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_left:
                onClkAutoLaunchMap(viewId);
                break;

            case R.id.navi_strategy_back:
                ViewModel.getIns().jumpPage(PageDefine.PAGE_NAVI_SELECT);
                // Leaving the strategy page recalculates the route, so the strategy toggles take
                // effect.
                NaviModel.getInstance().requestCalculateRoute(ViewModel.getIns().getCurContext(), false);
                break;

            case R.id.navi_strategy_highspeed:
            case R.id.navi_strategy_cost:
            case R.id.navi_strategy_avoid_highspeed:
            case R.id.navi_strategy_congestion:
                onClkStrategy(viewId);
                break;

            case R.id.set_home_address:
                NaviModel.getInstance().onClkSetHomeAddress();
                break;

            case R.id.set_office_address:
                NaviModel.getInstance().onClkSetOfficeAddress();
                break;

            case R.id.keep_screen_on:
                mSettings.isKeepScreenOn = !mSettings.isKeepScreenOn;
                ViewModel.getIns().setViewProperty(viewId, (mSettings.isKeepScreenOn ? 1 : 0));
                break;

            case R.id.obd_discription_back:
                ViewModel.getIns().jumpToPreviewPage();
                break;

            case R.id.gps_auto_open:
                mSettings.bAutoOpenGps = !mSettings.bAutoOpenGps;
                ViewModel.getIns().setViewProperty(viewId, (mSettings.bAutoOpenGps ? 1 : 0));
                break;

            case com.amap.api.navi.R.dimen.navi_info_margin_status:
                mSettings.bAutoOpenBT = !mSettings.bAutoOpenBT;
                ViewModel.getIns().setViewProperty(viewId, (mSettings.bAutoOpenBT ? 1 : 0));
                break;

            case R.id.version_check:
                CarModel.getInstance().startVersionCheck(true);
                break;

            case R.id.fast_detect_start:
                Log.i("test", "send fast detect");
                toureCodec.sendStartFastDetect();
                break;

            case R.id.car_condition_queryerr:
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ERR_QUERY);
                break;

            case R.id.setting_qaa:
                ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_QAA);
                break;

            case R.id.settings_qaa_back:
                ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_GENERAL);
                break;
            case R.id.setting_voice_alarm:    //声音警报
                onClkSettingVoiceAlarm();
                break;
            case R.id.voltage_voice_on:    //电压状态播报
                onClkVoltageVoiceOn();
                break;
            case R.id.temperature_voice_on:	 //水温状态播报
                onClkTemperatureVoiceOn();
                break;
            case R.id.tpms_voice_on:	//胎压状态播报
                onClkTpmsVoiceOn();
                break;
            case R.id.handbrake_voice_on:    //手刹状态播报
                onClkHandbrakeVoiceOn();
                break;
            case R.id.seatbelt_voice_on:    //安全带状态播报
                onClkSeatbeltVoiceOn();
                break;
            case R.id.doors_voice_on:	//车门状态播报
                onClkDoorVoiceOn();
                break;
            case R.id.safety_voice_play:	//安全警报
                onClkTryPlaySafetyAlarm();
                break;
            case R.id.car_anormal_play:		//车辆异常
                onClkTryPlayCarAnormal();
                break;

            case R.id.setting_general_tab:
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_GENERAL);
                break;

            case R.id.car_meter_meter_tab:
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_METER);
                break;
            case R.id.set_navi_back:	//left-top back
            case R.id.phone_contact_back:
            case R.id.phone_calllog_back:
                Log.i("page", "on setting back");
                ViewModel.getIns().jumpPage(PageDefine.PAGE_HOME);
                break;

            case R.id.setting_exit_system:    //退出系统
                ObtezoApplication.getInstance().exit();
                break;

            case R.id.system_air_intake:
            case R.id.system_cooling:
            case R.id.system_err_check:
            case R.id.system_idling:
            case R.id.system_memissions:
            case R.id.system_power_supply:
            case R.id.system_vin_code:
                onClkCondictionItem(viewId);
                break;

            case R.id.car_condition_fullcheck:    // 故障检测系统
                ViewModel.getIns().jumpPage(PageDefine.PAGE_FAST_DETECT);
                break;

            case R.id.car_full_check_back:
            case R.id.err_detect_system_back:
            case R.id.car_vin_code_back:
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_CONDITION);
                break;

            case R.id.check_mcu_version:
                Log.i("test", "on click mcu_version");
                // Method 1 and method 2 start different upgrade models; any other method value
                // makes the click do nothing.
                if(1 == CarModel.getInstance().devModule.getMCUUpgradeMethod()) {
                    McuUpgradeModel.getInstance().startUpgrade();
                } else if(2 == CarModel.getInstance().devModule.getMCUUpgradeMethod()) {
                    McuUpgradeModelSimple.getInstance().startUpgrade();
                }
                break;

            case R.id.setting_about_us:    //关于我们
                ViewModel.getIns().jumpPage(PageDefine.PAGE_ABOUT);
                break;
            case R.id.setting_introduction:
                // No FLAG_ACTIVITY_NEW_TASK is added here, unlike the activities started through
                // mContext. This relies on getCurContext returning a context that can start an
                // activity without a new task.
                Uri uri = Uri.parse("http://www.vendor.example/axw_view.asp?id=372");
                Intent introductionIntent = new Intent(Intent.ACTION_VIEW, uri);
                ViewModel.getIns().getCurContext().startActivity(introductionIntent);
                break;

            // speaker_classic reaches onClkSelectSpeaker, but it is not in that method's id array,
            // so the settings save after it still runs.
            case R.id.speaker_normal_woman:
            case R.id.speaker_normal_man:
            case R.id.speaker_specific_woman:
            case R.id.speaker_specific_man:
            case R.id.speaker_child:
            case R.id.speaker_classic:
                onClkSelectSpeaker(viewId);
                storeSettingData();
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity, for example
     * an application context.
     */
    private void onClkSpeechRecognition() {
        Intent intent = new Intent(mContext, AsrSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void onClkNotificationSet() {
        Intent intent = new Intent(mContext, NotificationSetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Flips the speed-limit display flag, mirrors it as 1 or 0 on the view, and saves at once.
     */
    private void onClkLimitSpeedDsp() {
        getSettings().mDspLimitSpeed = !getSettings().mDspLimitSpeed;
        ViewModel.getIns().setViewProperty(R.id.limit_speed_on,
                (getSettings().mDspLimitSpeed ? 1 : 0));
        storeSettingData();
    }

    /**
     * The two auto-launch choices exclude each other, and a second click on the active one turns
     * both off. For example, with old=INNER, the bottom id gives AMAP and the left view turns off;
     * with old=AMAP, the bottom id gives NONE. Both views are always redrawn from newItem.
     */
    private void onClkAutoLaunchMap(int clk) {
        int old = getSettings().mAutoLaunchItem;
        int newItem = Settings.AUTO_LAUNCH_NONE;
        switch (clk) {
            case com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_bottom:
                newItem = (old == Settings.AUTO_LAUNCH_AMAP ? Settings.AUTO_LAUNCH_NONE
                        : Settings.AUTO_LAUNCH_AMAP);
                getSettings().mAutoLaunchItem = newItem;
                break;

            case com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_left:
                newItem = (old == Settings.AUTO_LAUNCH_INNER ? Settings.AUTO_LAUNCH_NONE
                        : Settings.AUTO_LAUNCH_INNER);
                getSettings().mAutoLaunchItem = newItem;
                break;

            // An unmatched id leaves the setting unchanged but still draws both views as off,
            // because newItem stays NONE.
            default:
                break;
        }

        ViewModel.getIns().setViewProperty(
                com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_bottom,
                (newItem == Settings.AUTO_LAUNCH_AMAP ? 1 : 0));
        ViewModel.getIns().setViewProperty(
                com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_left,
                (newItem == Settings.AUTO_LAUNCH_INNER ? 1 : 0));
        storeSettingData();
    }

    /**
     * Counts clicks on the About title. It is reset when About is entered and after the develop
     * page opens.
     */
    private int clkTimesOfAboutTitle = 0;

    // opens the develop page once the title has been clicked more than 10 times
    private void onClkAboutTitle() {
        // The counter is compared before it is incremented, so the 11th click opens the page and
        // then restarts the count.
        if (clkTimesOfAboutTitle++ >= 10) {
            clkTimesOfAboutTitle = 0;
            Intent intent = new Intent(mContext, DevelopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * The speaker index stored in Settings and passed to selectPlayer is the position in
     * speakerids, 0 to 4, so the order of that array fixes the mapping. The clicked view is set to
     * 1 and the others to 0. An id outside the array, such as speaker_classic, sets all five to 0
     * and leaves the index unchanged.
     */
    void onClkSelectSpeaker(int viewId) {
        Log.i(tag, "onclk" + viewId);
        int[] speakerids = {
                R.id.speaker_normal_woman,
                R.id.speaker_normal_man,
                R.id.speaker_specific_woman,
                R.id.speaker_specific_man,
                R.id.speaker_child
        };
        switch (viewId) {
            case R.id.speaker_normal_woman:
            case R.id.speaker_normal_man:
            case R.id.speaker_specific_woman:
            case R.id.speaker_specific_man:
            case R.id.speaker_child:
            case R.id.speaker_classic:
                for (int i = 0; i < speakerids.length; i++) {
                    if (viewId == speakerids[i]) {
                        ViewModel.getIns().setViewProperty(speakerids[i], 1);
                        getSettings().mSpeakerIndex = i;
                        BDVoiceModel.getInstance().selectPlayer(i);
                    } else
                        ViewModel.getIns().setViewProperty(speakerids[i], 0);
                }
                break;
        }
    }

    /**
     * These voice-report flags are ints: 1 becomes 0, and any other value, including 0 or an
     * unexpected 2, becomes 1. The new value is shown but not saved until deInit.
     */
    void onClkTemperatureVoiceOn() {
        getSettings().mTempVoiceOn = (getSettings().mTempVoiceOn == 1 ? 0 : 1);
        ViewModel.getIns().setViewProperty(R.id.temperature_voice_on,
                getSettings().mTempVoiceOn);
    }

    void onClkVoltageVoiceOn() {
        getSettings().mVoltageVoiceOn = (getSettings().mVoltageVoiceOn == 1 ? 0 : 1);
        ViewModel.getIns().setViewProperty(R.id.voltage_voice_on,
                getSettings().mVoltageVoiceOn);
    }

    void onClkTpmsVoiceOn() {
        getSettings().mTpmsVoiceOn = (getSettings().mTpmsVoiceOn == 1 ? 0 : 1);
        ViewModel.getIns().setViewProperty(R.id.tpms_voice_on,
                getSettings().mTpmsVoiceOn);
    }

    void onClkHandbrakeVoiceOn() {
        getSettings().mHandbrakeVoiceOn = (getSettings().mHandbrakeVoiceOn == 1 ? 0 : 1);
        ViewModel.getIns().setViewProperty(R.id.handbrake_voice_on,
                getSettings().mHandbrakeVoiceOn);
    }

    void onClkSeatbeltVoiceOn() {
        getSettings().mSeatbeltVoiceOn = (getSettings().mSeatbeltVoiceOn == 1 ? 0 : 1);
        ViewModel.getIns().setViewProperty(R.id.seatbelt_voice_on,
                getSettings().mSeatbeltVoiceOn);
    }

    void onClkDoorVoiceOn() {
        getSettings().mDoorVoiceOn = (getSettings().mDoorVoiceOn == 1 ? 0 : 1);
        ViewModel.getIns().setViewProperty(R.id.doors_voice_on,
                getSettings().mDoorVoiceOn);
    }

    /**
     * Starts at -1 so the first click plays entry 0. Later clicks go round the four entries and
     * wrap back to 0.
     */
    int safetyAlarmPlayingIndex = -1;

    void onClkTryPlaySafetyAlarm() {
        String[] safety = {
                "请系好安全带",
                "请放下手刹",
                "左前门没有关",
                "多个门没有关"
        };
        safetyAlarmPlayingIndex++;
        if (safetyAlarmPlayingIndex >= safety.length)
            safetyAlarmPlayingIndex = 0;
        BDVoiceModel.getInstance().playWarningText(safety[safetyAlarmPlayingIndex]);
    }

    /**
     * Works like safetyAlarmPlayingIndex, cycling through three entries from 0.
     */
    int anormalAlarmPlayingIndex = -1;

    void onClkTryPlayCarAnormal() {
        String[] anormals = {
                "水温偏高",
                "电瓶电压偏低",
                "左前轮欠压"
        };
        anormalAlarmPlayingIndex++;
        if (anormalAlarmPlayingIndex >= anormals.length)
            anormalAlarmPlayingIndex = 0;
        BDVoiceModel.getInstance().playWarningText(anormals[anormalAlarmPlayingIndex]);
    }

    private void onClkSettingVoiceAlarm() {
        ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_VOICE_ALARM_SET);
    }

    /**
     * Builds the detail text for one system item, writes all five detail views, then jumps. An
     * unlisted id leaves every text empty and opens the detail page.
     */
    private void onClkCondictionItem(int viewId) {
        String title = "", sub = "", value = "", knowledge = "", range = "";
        int page = PageDefine.PAGE_CAR_CONDITION_DETAIL;
        switch (viewId) {
            case R.id.system_air_intake:
                title = "进气系统";
                sub = "节气门开度";
                knowledge = mContext.getResources().getString(R.string.text_solar_term_door_opening_background_knowledge);
                page = PageDefine.PAGE_CAR_CONDITION_DETAIL;
                // The raw byte, 0 to 255, is scaled to a percent: 64 gives 64*100/255.0=25.1%.
                // Locale.getDefault can change the decimal separator.
                value = String.format(Locale.getDefault(), "%.1f", (CarModel.getInstance().devModule.mSolarTermDoor) * 100 / 255.0) + "%";
                range = "20.7%~27.6%";
                break;
            case R.id.system_cooling:
                title = "冷却系统";
                sub = "水温";
                knowledge = mContext.getResources().getString(R.string.text_water_temperature_background_knowledge);
                page = PageDefine.PAGE_CAR_CONDITION_DETAIL;
                // The raw value carries a 40-degree offset: 130 is shown as 90°C.
                value = String.format(Locale.getDefault(), "%d°C", CarModel.getInstance().devModule.mWaterTemperature - 40);
                range = "0~112℃";
                break;
            case R.id.system_err_check:
                title = "故障检测系统";
                // This item goes to PAGE_CAR_ERR_DETECT with only a title, so the other four views end up
                // blank.
                page = PageDefine.PAGE_CAR_ERR_DETECT;
                break;
            case R.id.system_idling:
                title = "怠速控制系统";
                sub = "发动机转速";
                knowledge = mContext.getResources().getString(R.string.text_engine_speed_background_knowledge);
                page = PageDefine.PAGE_CAR_CONDITION_DETAIL;
                value = String.format(Locale.getDefault(), "%dr/min", CarModel.getInstance().devModule.mRotate);
                range = "650~984r/min";
                break;
            case R.id.system_memissions:
                title = "排放系统";
                sub = "三元催化器温度";
                knowledge = mContext.getResources().getString(R.string.text_three_yuan_catalyst_temperature_background_knowledge);
                page = PageDefine.PAGE_CAR_CONDITION_DETAIL;
                // Used as given, with no scaling or unit added.
                value = CarModel.getInstance().devModule.mMemission;
                range = "300~800℃";
                break;
            case R.id.system_power_supply:
                title = "电源系统";
                sub = "蓄电池电压";
                knowledge = mContext.getResources().getString(R.string.text_battery_background_knowledge);
                page = PageDefine.PAGE_CAR_CONDITION_DETAIL;
                // The raw value is in millivolts: 12600 is shown as 12.6V.
                value = String.format(Locale.getDefault(), "%.1fV", CarModel.getInstance().devModule.mVoltage / 1000.0);
                range = "10~15V";
                break;
            case R.id.system_vin_code:
                title = "车辆身份系统";
                sub = "";
                knowledge = mContext.getResources().getString(R.string.text_car_about_vin);
                page = PageDefine.PAGE_CAR_CONDITION_VIN;
                range = "";
                value = "";
                break;
        }
        // All five views are written on every call, even with empty strings, so text from a
        // previously opened item never lingers.
        ViewModel.getIns().setViewProperty(R.id.car_condiction_title, title);
        ViewModel.getIns().setViewProperty(R.id.car_condiction_subtitle, sub);
        ViewModel.getIns().setViewProperty(R.id.normal_range_value, range);
        ViewModel.getIns().setViewProperty(R.id.current_value, value);
        ViewModel.getIns().setViewProperty(R.id.car_condiction_knowledge, knowledge);
        ViewModel.getIns().jumpPage(page);
    }

    /**
     * Returns the live list, not a copy; changes made through it are what storeAppData saves.
     */
    public List<AppInfo> getAppInfos() {
        return mAppInfos;
    }

    private void delayToStartLocation() {
        Handler handler = ObtezoApplication.getInstance().getMsgClient().getMsgHandler();
        if (handler != null) {
            // MSG_CHECK_NETWORK is posted 10 seconds later. If the message handler is not ready, nothing
            // is scheduled and nothing retries.
            handler.sendEmptyMessageDelayed(CarAssistService.MSG_CHECK_NETWORK, 10 * 1000);
        }
    }

    /**
     * With a network, the method only logs. Without one, it asks the message handler to check
     * again later.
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
     * Returns true as soon as any network reports CONNECTED. A null array, or no connected entry,
     * gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netinfos = cm.getAllNetworkInfo();
        if (netinfos != null) {
            for (int i = 0; i < netinfos.length; i++) {
                if (netinfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the route options consistent. Turning high speed on clears avoid-high-speed and cost;
     * turning either of those on clears high speed. Congestion is independent. For example, with
     * cost=1, a click on high speed sets high speed to 1 and cost to 0. Turning an option off
     * never changes the others, and each cleared option's view is updated with it.
     */
    void onClkStrategy(int viewId) {
        switch (viewId) {
            case R.id.navi_strategy_highspeed:
                mSettings.mHighSpeed = (mSettings.mHighSpeed == 1 ? 0 : 1);
                if (mSettings.mHighSpeed == 1 && mSettings.mAvoidHighSpeed == 1) {
                    mSettings.mAvoidHighSpeed = 0;
                    ViewModel.getIns().setViewProperty(R.id.navi_strategy_avoid_highspeed,
                            mSettings.mAvoidHighSpeed);
                }
                if (mSettings.mHighSpeed == 1 && mSettings.mCost == 1) {
                    mSettings.mCost = 0;
                    ViewModel.getIns().setViewProperty(R.id.navi_strategy_cost,
                            mSettings.mCost);
                }
                ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed,
                        mSettings.mHighSpeed);
                break;
            case R.id.navi_strategy_avoid_highspeed:
                mSettings.mAvoidHighSpeed = (mSettings.mAvoidHighSpeed == 1 ? 0 : 1);
                if (mSettings.mAvoidHighSpeed == 1 && mSettings.mHighSpeed == 1) {
                    mSettings.mHighSpeed = 0;
                    ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed,
                            mSettings.mHighSpeed);
                }
                ViewModel.getIns().setViewProperty(R.id.navi_strategy_avoid_highspeed,
                        mSettings.mAvoidHighSpeed);
                break;
            case R.id.navi_strategy_cost:
                mSettings.mCost = (mSettings.mCost == 1 ? 0 : 1);
                if (mSettings.mCost == 1 && mSettings.mHighSpeed == 1) {
                    mSettings.mHighSpeed = 0;
                    ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed,
                            mSettings.mHighSpeed);
                }
                ViewModel.getIns().setViewProperty(R.id.navi_strategy_cost,
                        mSettings.mCost);
                break;
            case R.id.navi_strategy_congestion:
                mSettings.mCongestion = (mSettings.mCongestion == 1 ? 0 : 1);
                ViewModel.getIns().setViewProperty(R.id.navi_strategy_congestion,
                        mSettings.mCongestion);
                break;
        }
    }

    /**
     * Device metadata cached for upload. Each setter below uploads only when its value changes.
     */
    String mModuleCode = null;
    int iModuleVersion = 0;
    String mCarVIN = null;
    public String mUsePlaceName = null;
    String mAgencyCode = null;

    int ipcbVersion = 0;
    int iHUDAngleStorageAD = 0;
    int iHUDAngleNowAD = 0;

    /**
     * A change starts an upload. A null code always counts as a change while the stored code is
     * null, so repeated nulls upload each time.
     */
    public void setModuleCode(String code) {
        if (mModuleCode == null || (!mModuleCode.equals(code))) {
            mModuleCode = code;
            uploadToServiceAnsy();
        }
    }

    public void setModuleVersion(int version) {
        if (iModuleVersion != version) {
            iModuleVersion = version;
            uploadToServiceAnsy();
        }
    }

    public void setCarVIN(String carvin) {
        if (mCarVIN == null || (!mCarVIN.equals(carvin))) {
            mCarVIN = carvin;
            uploadToServiceAnsy();
        }
    }

    public void onGetLocation(String placename) {
        if (mUsePlaceName == null || (!mUsePlaceName.equals(placename))) {
            mUsePlaceName = placename;
            uploadToServiceAnsy();
        }
    }

    public String getAgencyCode() {
        return mAgencyCode;
    }

    public void setAgencyCode(String agencyCode) {
        if (mAgencyCode == null || (!mAgencyCode.equals(agencyCode))) {
            mAgencyCode = agencyCode;
            uploadToServiceAnsy();
        }
    }

    /**
     * Compares all three values and starts at most one upload per call, even when several differ.
     */
    public void setAxelaHUDHardwareInfo(int pcbVersion, int storageAD, int nowAD) {
        boolean needupload = false;
        if (ipcbVersion != pcbVersion) {
            ipcbVersion = pcbVersion;
            needupload = true;
        }

        if (iHUDAngleStorageAD != storageAD) {
            iHUDAngleStorageAD = storageAD;
            needupload = true;
        }

        if (iHUDAngleNowAD != nowAD) {
            iHUDAngleNowAD = nowAD;
            needupload = true;
        }

        if(needupload)
            uploadToServiceAnsy();
    }

    // 上传模块硬件信息到服务器
    public void uploadToServiceAnsy() {
        if (!NaviModel.getInstance().isNetworkAvailable())
            return;
        if(CarModel.getInstance().devModule.getMcuUUID() == null || CarModel.getInstance().devModule.getMcuUUID().isEmpty()) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> itemmap = new HashMap<String, String>();
                itemmap.put("module_uuid", CarModel.getInstance().devModule.getMcuUUID());

                itemmap.put("user_phone", Build.MODEL);
                itemmap.put("phone_os", String.format("%d", Build.VERSION.SDK_INT));

                // Optional fields are sent only when known: strings when non-null and counters
                // when positive. The two AD readings go together when either is positive, so a
                // zero partner is still sent.
                if (mAgencyCode != null)
                    itemmap.put("distributor_code", mAgencyCode);
                if (mUsePlaceName != null)
                    itemmap.put("location_detail", mUsePlaceName);
                if (mModuleCode != null)
                    itemmap.put("module_code", mModuleCode);
                if (iModuleVersion > 0)
                    itemmap.put("mcu_version", String.format("%d", iModuleVersion));
                if (ipcbVersion > 0)
                    itemmap.put("module_pcb_version", String.format("%d", ipcbVersion));
                if (iHUDAngleStorageAD > 0 || iHUDAngleNowAD > 0) {
                    itemmap.put("storage_open_ad", String.format("%d", iHUDAngleStorageAD));
                    itemmap.put("now_open_ad", String.format("%d", iHUDAngleNowAD));
                }

                // The built-in endpoint is passed through getSettings().serverUrl, which gives the
                // address used.
                String url = getSettings().serverUrl("https://erp.vendor.example/axelaHUDHardware/");
                String strResult = HttpUtils.submitPostData(url, itemmap, "utf-8");
                strResult = strResult.trim();
                // The reply is trimmed and logged; a "0" reply leads to no further action.
                if (strResult.equals("0")) {

                }
                Log.i("http", "app uuid result:" + strResult);
            }
        }, "ServiceAnsy");
        thread.start();
    }

    public void getMessage(byte[] data) {

    }

    /**
     * Replaces one entry in place. Nothing happens without a list or when index is at or past its
     * size.
     */
    public void updateAppInfo(int index, AppInfo appInfo) {
        if (mAppInfos == null || mAppInfos.size() <= index)
            return;
        mAppInfos.set(index, appInfo);
    }

    /**
     * Appends the app chosen through selectNewApp. It does not check for duplicates, so calling
     * twice adds the same object twice.
     */
    public void addAppInfo() {
        if (mAppInfos == null || mOperatingAppInfo == null)
            return;
        mAppInfos.add(mOperatingAppInfo);
    }

    /**
     * Builds the default home list from four built-in names. Names that AppInfoUtil cannot resolve
     * are skipped, so the list can hold fewer than four entries.
     */
    private void initAppInfos() {
        mAppInfos = new ArrayList<AppInfo>();
        String[] names = {"phone", "meter", "settings", "condition"};
        AppInfo appInfo;
        for (String name : names) {
            appInfo = AppInfoUtil.getAppInfoByName(name);
            if (appInfo != null) {
                mAppInfos.add(appInfo);
            }
        }
    }
    AppInfo mLatelyUsedAppInfo = null;

    public void setLatelyUsedAppInfo(AppInfo appInfo) {
        mLatelyUsedAppInfo = appInfo;
    }

    public AppInfo getLatelyUsedAppInfo() {
        return mLatelyUsedAppInfo;
    }

    /**
     * Records the app as lately used before launching it. With appFlag 1, the app name picks an
     * in-app page or activity, and "control" is handled although it is not among the defaults; an
     * unknown name does nothing. Any other flag launches appIntent with the float menu shown, and
     * any exception from the launch shows a failure toast.
     */
    public void startAppsByAppInfo(AppInfo appInfo, Context context) {
        if (appInfo == null)
            return;
        AppModel.getInstance().setLatelyUsedAppInfo(appInfo);
        if (appInfo.appFlag == 1) {
            if(appInfo.appName.equals("meter")) {
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_METER);
            } else if(appInfo.appName.equals("phone")) {
                ViewModel.getIns().startActivity(ContactsActivity.class);
            } else if(appInfo.appName.equals("settings")) {
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_GENERAL);
            } else if(appInfo.appName.equals("condition")) {
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_CONDITION);
            } else if(appInfo.appName.equals("control")) {
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_CONTROL);
            }
        } else {
            try {
                Intent intent = appInfo.appIntent;
                Log.d("apps", "appIntent");
                ObtezoApplication.getInstance().showFloatMenu(true);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "启动应用失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Expects at least three bytes, with byte 1 as the sub-command and byte 2 as its value. Only
     * SUB_ASR_DLG with 0x01 reacts; byte 0 is not checked.
     */
    public void onRecvMsg(byte[] data, int datalen) {
        if (datalen < 3)
            return;
        if (data[1] == ToureDevCodec.SUB_ASR_DLG) {
            if (data[2] == 0x01) {    // show ASR dialog request
                onShowAsrDlgRequest();
            }
        }
    }

    public void onBackToMyScreen() {

    }

    private void onShowAsrDlgRequest() {
        Log.i(tag, "onShowAsrDlgRequest");
        ViewModel.getIns().showVoiceDlg();
    }

    /**
     * Takes a semicolon-separated list of package names, the same format as the saved default. The
     * new value is not written to preferences here.
     */
    public void setAppNotificationWhiteList(String packageNames) {
        strNotificationWhiteList = packageNames;
    }

    public String getNotificationWhiteList() {
        return strNotificationWhiteList;
    }

    /**
     * Reads the saved whitelist, defaulting to three semicolon-separated package names when no
     * value has been stored.
     */
    public void restoreAppNotificationWhiteList() {
        SharedPreferenceUtil util = new SharedPreferenceUtil(mContext);
        strNotificationWhiteList = util.getSharePreferenceString("AppNotificationWhiteList",
                "com.android.mms;com.tencent.mm;com.tencent.mobileqq");
    }
}
