/*
 * Sets up the app only in its main process: crash handling, restored settings and the voice model
 * start on the main thread, then the rest of the models are started on a separate looper thread.
 * It keeps a list of registered activities so exit() can finish them, shut down each model and end
 * the process. It counts started activities to detect moving between foreground and background,
 * which switches speech recognition on or off and asks Bluetooth to keep its link. It also owns a
 * floating menu that is created lazily and is told about orientation changes.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.communication.broadcast.ObtezoBroadcastHandler;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carassist.NotificationListener;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.phone.PhoneModel;
import cn.obtezo.utils.CrashHandler;
import cn.obtezo.utils.OsUtils;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.NaviModel;

import java.util.LinkedList;
import java.util.List;

public class ObtezoApplication extends Application {
    /**
     * Filled through addActivity and deleteActivity; exit() and onTerminate finish every entry and
     * then empty it.
     */
    private List<Activity> activities = new LinkedList<>();
    MessageClient mMessageClient = null;
    /**
     * Assigned only in onCreate of the main process, so getInstance returns null in any other
     * process of the app.
     */
    private static ObtezoApplication instance;
    public static final String APP_PKG_NAME = "cn.obtezo.carassist";

    ObtezoBroadcastHandler mObtezoBroadcastReceiver;
    /**
     * Number of activities started minus the number stopped; a value of zero means no activity of
     * the app is visible.
     */
    int mActivityCount = 0;
    boolean mAppBackground = false;
    /**
     * Set once initMediaPlayer has posted its work; exit() unregisters the broadcast receiver only
     * when this is true.
     */
    boolean mIsMediaPlayerRunning = false;
    FloatMenu mFloatMenu = null;

    public static ObtezoApplication getInstance(){
        return instance;
    }

    //add Activity
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void deleteActivity(Activity activity) {
        activities.remove(activity);
    }

    public MessageClient getMsgClient() {
        return mMessageClient;
    }

    /**
     * Shuts down the models first, then finishes activities, disables the notification listener
     * and stops the service, because System.exit ends the process and nothing after it runs.
     */
    public void exit() {
        if (mIsMediaPlayerRunning) {
            mObtezoBroadcastReceiver.uninitReceiver();
        }
        NaviModel.getInstance().deInit();
        CarModel.getInstance().deInit();
        AppModel.getInstance().deInit();
        PhoneModel.getIns(this).uninit();
        BDVoiceModel.getInstance().deInit();
        BluetoothModel.getInstance().clearBTMode();
        for (Activity activity : activities) {
            activity.finish();
        }

        activities.clear();

        NotificationListener.disableNotificationListenerService(this);
        stopService(new Intent(getApplicationContext(), CarAssistService.class));

        System.exit(1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String mainProcessName = "cn.obtezo.carassist";
        int myPid = android.os.Process.myPid();
        // If the name cannot be resolved, nothing below runs and instance stays null.
        String processName = OsUtils.getProcessName(this, myPid);
        if (processName != null) {
            Log.d("app", "onCreate process name:" + processName);
            if (processName.equals(mainProcessName)) {
                registerActivityLifecycle();
                CrashHandler.getInstance().init(this.getApplicationContext());

                AppModel.getInstance().restoreSettingData(this);
                BDVoiceModel.getInstance().init(this);
                // Assigned before the worker thread starts, so anything that initApp starts can
                // already reach the instance.
                instance = this;
                // Looper.prepare gives this thread a message queue, so a Handler created during
                // initApp without an explicit looper posts to it; Looper.loop then blocks and
                // keeps the thread alive.
                new Thread(){
                    @Override
                    public void run() {
                        Looper.prepare();
                        initApp();
                        Looper.loop();
                    }
                }.start();
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        mObtezoBroadcastReceiver.uninitReceiver();
        for(Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Runs on the worker thread started in onCreate; mMessageClient becomes non-null here, and
     * handleBackgroundChanged checks for that before touching Bluetooth.
     */
    public void initApp() {
        ViewModel.getIns();
        AppModel.getInstance().init(this);
        NaviModel.getInstance().init(getApplicationContext());
        mMessageClient = new MessageClient(this);
        mMessageClient.init(this);

        mObtezoBroadcastReceiver = new ObtezoBroadcastHandler(this);
        mObtezoBroadcastReceiver.initReceiver();
        CarModel.getInstance().init(this);
        PhoneModel.getIns(this);

        Log.d("app", "App onCreate initApp done");
    }

    /**
     * Runs its body at most once; if there is no current context the flag stays false, so a later
     * call tries again. The current context is cast to Activity so that the speech setup runs on
     * its UI thread.
     */
    public void initMediaPlayer() {
        if (mIsMediaPlayerRunning) {
            return;
        }

        Context context = ViewModel.getIns().getCurContext();
        if (context != null) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaiduAsrHelper.initAsrAboutMediaPlayer();
                }
            });
            mIsMediaPlayerRunning = true;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("test", "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("test", "onTrimMemory:" + level);
        // The threshold covers the background, moderate and complete levels; lower levels such as
        // UI hidden do not store data.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            AppModel.getInstance().storeAppData();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.d("ui", "orientation:" + config.orientation);
        if (mFloatMenu != null)
            mFloatMenu.onOrientationChanged(config.orientation);

    }

    // 显示悬浮按钮
    public void showFloatMenu(boolean show) {
        if (show) {
            // The Handler binds to the calling thread's looper, so the call must come from a
            // thread that has one. Showing waits 1000 ms; a hide during that wait does not cancel
            // the pending show.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFloatMenu == null)
                        mFloatMenu = new FloatMenu(ObtezoApplication.this);
                    mFloatMenu.show();
                }
            }, 1000);
        } else {
            if (mFloatMenu != null)
                mFloatMenu.hide();
        }
    }

    private void registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // When switching between two activities of the app, the new one starts (count 2)
                // before the old one stops (count 1), so no background or foreground change is
                // reported; only a change from 0 to 1 counts as coming to the foreground.
                mActivityCount++;
                Log.i("app", "onActivityStarted count:" + mActivityCount);
                if (mActivityCount == 1) {
                    Log.i("app", "app forground ");
                    mAppBackground = false;
                    handleBackgroundChanged();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mActivityCount--;
                Log.i("app", "onActivityStopped count:" + mActivityCount);
                if (mActivityCount == 0) {
                    Log.i("app", "app background");
                    mAppBackground = true;
                    handleBackgroundChanged();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Background stops speech recognition and foreground starts it again; keeping Bluetooth
     * connected is tried only in the foreground and only after initApp has created the message
     * client.
     */
    private void handleBackgroundChanged() {
        if (mAppBackground) {
            BaiduAsrHelper.deInitBaiduAsr();
        } else {
            BaiduAsrHelper.initBaiduAsr();
        }

        if (!mAppBackground && mMessageClient != null) {
            BluetoothModel.getInstance().tryToKeepConnected();
        }
    }

    public boolean isAppBackground() {
        return mAppBackground;
    }
}
