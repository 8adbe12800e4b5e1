/*
 * Runs turn-by-turn navigation in an AMapNaviView, either emulated or GPS-based, chosen by the
 * launching intent. onCreate registers the activity with NaviModel, records the mode in ViewModel,
 * configures the view options and starts navigation. Each resume re-applies display options from
 * AppModel settings, marks navigation as active on the message client, and refreshes the
 * recently-used-app button shortly afterwards. Back and the OSD menu button only bring
 * MainActivity forward, leaving navigation running. Cancelling navigation stops it, clears the
 * message client, NaviModel and ViewModel state, and finishes.
 */
package com.amap.hud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MessageClient;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.OsdMenu;
import cn.obtezo.carassist.R;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.utils.AppInfoUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;

public class SimpleNaviActivity extends MyActivity implements
		AMapNaviViewListener, View.OnClickListener {

	private AMapNaviView mAmapAMapNaviView;
	private boolean mIsEmulatorNavi = false;
	private AMapNaviViewOptions naviViewOptions;
	private ImageView mLatelyUsedApp;

	private static final String tag = "NaviActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NaviModel.getInstance().activityList.add(this);
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_simplenavi);
		Bundle bundle = getIntent().getExtras();
		processBundle(bundle);
		init(savedInstanceState);
	}

	private void processBundle(Bundle extras) {
		if (extras != null) {
			// With extras present but no "isemulator" key, the mode defaults to emulated; with no
			// extras at all, the field stays false (GPS) and ViewModel is not told.
			mIsEmulatorNavi = extras.getBoolean("isemulator", true);
			ViewModel.getIns().setEmulatorNavi(mIsEmulatorNavi);
		}
	}

	private void init(Bundle savedInstanceState) {
		mLatelyUsedApp = (ImageView) mViewRoot
				.findViewById(R.id.lately_used_app);
		mLatelyUsedApp.setOnClickListener(this);

		mViewRoot.findViewById(R.id.osd_menu).setOnClickListener(this);
		mViewRoot.findViewById(R.id.navi_set).setOnClickListener(this);

		mAmapAMapNaviView = (AMapNaviView) mViewRoot
				.findViewById(R.id.simplenavimap);
		naviViewOptions = mAmapAMapNaviView.getViewOptions();

		// 设置交通信息更新
		naviViewOptions.setTrafficInfoUpdateEnabled(true);
		//导入3D导航
		int tilt =  naviViewOptions.getTilt();
		Log.i("test", "orignal tilt:" + tilt);
		// Tilt is 0 (flat) when the 3D setting is off and 41 when it is on, and is written only
		// when it differs from the current value.
		if (!AppModel.getInstance().getSettings().is3DNaviOn) {
			if (0 != tilt) {
				 naviViewOptions.setTilt(0);
			}
		} else {
			if (41 != tilt) {
				 naviViewOptions.setTilt(41);
			}

		}
		// The edited options are written back before the view's onCreate and listener
		// registration.
		mAmapAMapNaviView.setViewOptions(naviViewOptions);
		mAmapAMapNaviView.onCreate(savedInstanceState);
		mAmapAMapNaviView.setAMapNaviViewListener(this);

		Log.d(tag, "onCreate AMapNavi is emulatorNavi:" + mIsEmulatorNavi);
		// Emulated mode sets a simulated speed of 180 before starting; GPS mode starts the GPS
		// receiver before starting navigation.
		if (mIsEmulatorNavi) {// 模拟导航
			AMapNavi.getInstance(this).setEmulatorNaviSpeed(180);
			AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
		} else {// 实时导航
			AMapNavi.getInstance(this).startGPS();
			AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retValue = true;
		switch (keyCode) {
		// Back does not finish this activity, so navigation keeps running behind MainActivity.
		case KeyEvent.KEYCODE_BACK:
			gotoMainActivity();
			break;
		default:
			retValue = super.onKeyUp(keyCode, event);
			break;
		}
		return retValue;
	}

	@Override
	public void onNaviViewLoaded() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mAmapAMapNaviView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "navi activity onResume");
		ViewModel.getIns().onActivityResume(SimpleNaviActivity.this,
				PageDefine.PAGE_SIMPLE_NAVI, SimpleNaviActivity.this);
		// Settings may have changed while another page was shown, so all display options are
		// reapplied on each resume, not just in onCreate.
		naviViewOptions.setScreenAlwaysBright(AppModel.getInstance()
				.isKeepScreenOn());
		// Night rendering is used only when getDayOrNight() returns 2; any other value gives day
		// rendering.
		boolean dayOrNight = (AppModel.getInstance().getDayOrNight() == 2) ? true
				: false;
		naviViewOptions.setNaviNight(dayOrNight);
		// This replaces the unconditional true set in init with the traffic-voice setting.
		naviViewOptions.setTrafficInfoUpdateEnabled(AppModel.getInstance()
				.isTrafficVoiceOn());
		naviViewOptions.setRealCrossDisplayShow(true);
		naviViewOptions.setCrossDisplayShow(false);
		int tilt =  naviViewOptions.getTilt();
		Log.i("test", "orignal tilt:" + tilt);
		if (!AppModel.getInstance().getSettings().is3DNaviOn) {
			if (0 != tilt) {
				 naviViewOptions.setTilt(0);
			}
		} else {
			if (41 != tilt) {
				 naviViewOptions.setTilt(41);
			}

		}
		
		mAmapAMapNaviView.setViewOptions(naviViewOptions);
		mAmapAMapNaviView.onResume();
		if (ObtezoApplication.getInstance().getMsgClient() != null) {
			ObtezoApplication.getInstance().getMsgClient()
					.onAmapNavigating(true);
		}
		Handler uiHandler = new Handler();
		// The refresh waits 50 ms; if the button is still not attached to a window by then, the
		// icon is left unchanged.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateLateUsedAppIcon();
			}
		}, 50);
	}

	/**
	 * isAttachedToWindow needs a newer API level than the lint target, hence the suppression.
	 */
	@SuppressLint("NewApi")
	private void updateLateUsedAppIcon() {
		if (mLatelyUsedApp != null && mLatelyUsedApp.isAttachedToWindow()) {
			AppInfo info = AppModel.getInstance().getLatelyUsedAppInfo();
			if (info != null) {
				// Flag 1 takes a bundled icon resource looked up by app name; flag 2 has the
				// PackageManager fill info.appIcon first; any other flag, or no info, leaves the
				// current image.
				if (info.appFlag == 1) {
					mLatelyUsedApp.setImageResource(AppInfoUtil
							.getAppIconRes(info.appName));
				} else if (info.appFlag == 2) {
					PackageManager pm = this.getPackageManager();
					AppInfoUtil.setAppInfo(pm, info);
					mLatelyUsedApp.setImageDrawable(info.appIcon);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mAmapAMapNaviView.onPause();
		Log.d(tag, "navi activity onPause");
		// Any open OSD popup is dismissed and dropped when the activity leaves the foreground.
		if (mOsdMenu != null) {
			mOsdMenu.dismiss();
			mOsdMenu = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(tag, "navi activity onDestroy");
		mAmapAMapNaviView.onDestroy();
	}

	@Override
	public void onNaviSetting() {
	}

	@Override
	public void onNaviCancel() {
		// Navigation is stopped first, then camera distance is zeroed and the navigating flag
		// cleared on the message client (when one exists), then NaviModel and the ViewModel page
		// are reset, and only then does control move to MainActivity and this activity finish.
		AMapNavi.getInstance(this).stopNavi();
		MessageClient msgClient = ObtezoApplication.getInstance()
				.getMsgClient();
		if (msgClient != null) {
			ObtezoApplication.getInstance().getMsgClient()
					.onCameraDistance(0, 0, 0);
			ObtezoApplication.getInstance().getMsgClient()
					.onAmapNavigating(false);
		}

		NaviModel.getInstance().onNaviStop();

		ViewModel.getIns().resetNaviPage();
		gotoMainActivity();
		finish();
	}

	@Override
	public boolean onNaviBackClick() {
		return false;
	}

	@Override
	public void onNaviMapMode(int isLock) {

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
	public void onLockMap(boolean isLock) {
		Log.d(tag, "onLockMap:" + isLock);
	}

	
	OsdMenu mOsdMenu = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lately_used_app: {
			AppInfo info = AppModel.getInstance().getLatelyUsedAppInfo();
			// Opens whichever app AppModel currently reports as recently used, with this activity
			// as the launching context.
			AppModel.getInstance().startAppsByAppInfo(info,this);
			break;
		}
		case R.id.osd_menu:
			gotoMainActivity();
			break;
		case R.id.navi_set: {
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reuses an existing MainActivity in its task instead of stacking a new one; whether this
	 * activity finishes is left to the caller, and only onNaviCancel does.
	 */
	private void gotoMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
