/*
 * Runs the car assistant's home screen as a three-page ViewPager. The first page holds the
 * navigation, music and voice widgets plus up to four app shortcuts, and the other two pages hold
 * up to twelve more. Shortcut views are collected into a SparseArray keyed by their numeric tag,
 * and refreshApps fills them from AppModel's app list, reserving the first slot for a car-control
 * entry when the car supports it. A long press puts every shortcut into delete mode, which the
 * next click or Back cancels. While resumed, the activity receives ViewModel updates through
 * IUpdateUI, watches GPS through a content observer between onStart and onStop, and opens a voice
 * dialog on wakeup.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.NotificationListener;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.model.voice.BaiduWakeup;
import cn.obtezo.phone.ContactsActivity;
import cn.obtezo.utils.AppInfoUtil;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.OnMyDlgActionListener;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewDefine;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.DoorOpenWarningView;
import cn.obtezo.widget.DownloadShortcut;
import cn.obtezo.widget.HintAlertDlg;
import cn.obtezo.widget.ManMachineDlg;
import cn.obtezo.widget.MyAlertDialog;
import cn.obtezo.widget.MyShortcut;

import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;
import com.amap.navi.ViewMapActivity;
import com.baidu.speech.EventManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainActivity extends Activity implements OnClickListener, OnLongClickListener, IUpdateUI , BaiduWakeup.IWakeupSuccessListener {
	/**
	 * Static, so the notification-listener prompt in onResume appears at most once per process
	 * rather than once per activity instance.
	 */
	private static boolean firstTimeRequestNLPermission = true;
	/**
	 * Static flag consumed by handleFirstBootup, so the configured map auto-launch happens only on
	 * the first resume in the process.
	 */
	private static boolean isFirstBootup = true;
	/**
	 * Held around the PackageManager icon lookups in refreshApps.
	 */
	static final Object sLocker = new Object();
	private static final int MAX_APP_COUNT = 16;
	/**
	 * Each shortcut's tag is its slot index plus this offset, so slot 0 carries tag "100" and slot
	 * 15 carries "115". The same number is the SparseArray key and the ShortcutId extra sent to
	 * the chooser.
	 */
	private static final int SHORTCUT_TAG = 100;
	private ViewPager mViewPager = null;
	private PagerAdapter mPagerAdapter = null;
	private ArrayList<View> mViews = null;
	private ViewGroup mViewRoot;

	/**
	 * Keys ascend by tag, so valueAt(i) walks slots in screen order. Only shortcuts actually found
	 * in the layouts are added, so the size can be below 16.
	 */
	private SparseArray<MyShortcut> mShortcuts = new SparseArray<>();
	/**
	 * Time of the last Back press that showed the exit toast. checkExit exits on a second press
	 * within 2000 ms of it.
	 */
	private long exitTime; // 点击两次退出
	private RadioGroup mPageIndicator;
	private EventManager mWpEventManager;
	/**
	 * Cached with noteStateNotSavedMethod after the first reflective lookup, so later saves invoke
	 * the method directly without searching again.
	 */
	private Object fragmentMgr;
	private Method noteStateNotSavedMethod;

	/**
	 * Car-control support as seen by the last refreshApps. onResume compares it with the current
	 * value to decide on a rebuild, and the click handlers use it to shift list positions by one.
	 */
	boolean mOldIsCarControlSupport = false;
	View vgWidgetParent;
	LocationManager mLocationManager;
	/**
	 * Registered in onStart and unregistered in onStop. On any change to the allowed location
	 * providers it re-reads the GPS provider and updates the status widgets. Because the handler
	 * is null, onChange runs on whatever thread delivers the notification.
	 */
	private final ContentObserver mGpsMonitor = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			boolean enabled = mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			refreshGpsStatus(enabled);
		}
	};

	/**
	 * Keeps the radio indicator in step with the pager. Positions above 2 leave the checked button
	 * unchanged.
	 */
	private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			Log.d("ui", "onPageSelected :" + position);
			switch (position) {
			case 0:
				mPageIndicator.check(R.id.page_indicator1);
				break;
			case 1:
				mPageIndicator.check(R.id.page_indicator2);
				break;
			case 2:
				mPageIndicator.check(R.id.page_indicator3);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	/**
	 * While true, a click on any handled view only cancels delete mode instead of acting. A long
	 * press on a registered shortcut sets it.
	 */
	boolean mIsDeleteMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ui", "main activity on Create");
		NaviModel.getInstance().init(getApplicationContext());

		try {
			mViewRoot = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_main, null);
			if (mViewRoot == null) {
				finish();
			}

			setContentView(mViewRoot);
			initView();
			initViewPager();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			finish();
		}

		ObtezoApplication.getInstance().addActivity(this);
		initGPS();
	}

	/**
	 * True when this package is among those the system lists as enabled notification listeners.
	 */
	private boolean isNotificationServiceEnable() {
		Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
		return packageNames.contains(getPackageName());
	}

	/**
	 * Tries the public settings action first. If no activity resolves it, falls back to the
	 * explicit settings component with a fragment extra, and a failure of the fallback is only
	 * logged.
	 */
	private void gotoNotificationAccessSetting(Context context) {
		try {
			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} catch (ActivityNotFoundException e) {
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName cn = new ComponentName("com.android.settings",
						"com.android.settings.Settings$NotificationAccessSettingsActivity");
				intent.setComponent(cn);
				intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
				context.startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	private void initView() {
		mPageIndicator = (RadioGroup)this.mViewRoot.findViewById( R.id.page_indicator_container  );
		// Matches the pager's initial page 0 set in initViewPager.
		mPageIndicator.check(R.id.page_indicator1);
	}

	/**
	 * The GPS monitor's location manager is taken on every entry; the rest only runs on the first
	 * entry reported by CarModel. The prompt to open location settings
	 * appears only when GPS is off and the auto-open setting is enabled.
	 */
	private void initGPS() {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!CarModel.getInstance().isFirstEnter())
			return;

		if (mLocationManager == null)
			return;

		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			refreshGpsStatus(false);

			// The settings button uses request code 0. onActivityResult acts only on code 1, so
			// the new GPS state is picked up by mGpsMonitor instead.
			if (AppModel.getInstance().getSettings().bAutoOpenGps) {
				MyAlertDialog dlg = new MyAlertDialog(this);
				dlg.setTitle("提示");
				dlg.setMessage("GPS未开启，导航功能将无法使用。是否马上设置?");
				dlg.setPositiveButton("设置", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 0);
					}
				});

				dlg.setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

				dlg.show();
			}
		} else {
			refreshGpsStatus(true);
		}
	}

	/**
	 * Goes through ViewModel by view id rather than touching views directly. The text view
	 * receives two properties in turn, its string and then its color: green (0xff70f310) when
	 * enabled, gray otherwise.
	 */
	private void refreshGpsStatus(boolean enabled) {
		if (enabled) {
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_img, 1);
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, getResources().getString(R.string.enable));
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, 0xff70f310);
		} else {
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_img, 0);
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, getResources().getString(R.string.disable));
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, Color.GRAY );
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Keep-screen-on is chosen per resume from settings, so toggling the setting takes effect
		// on the next return to this screen.
		if ( AppModel.getInstance().getSettings().isKeepScreenOn ){
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON );
		}

		// This screen is announced as the home page and registered as the UI listener before the
		// whole view tree restores its stored properties, so updates from then on reach updateUI.
		ViewModel.getIns().onActivityResume(this,PageDefine.PAGE_HOME,null );
		ViewModel.getIns().setUIListener(this);
		setUIViewProperty(mViewRoot);

		// The floating menu is hidden while home is in front. startAppsByAppInfo shows it again
		// when launching another app.
		ObtezoApplication.getInstance().showFloatMenu(false);

		// Rebuilds only when support changed since the last refresh. For example, if car control
		// becomes supported, slot 0 turns into the control entry and every app moves one slot
		// later.
		if (mOldIsCarControlSupport != CarModel.getInstance().controlModule.isCarControlSupport())
			refreshApps();

		NaviModel.getInstance().startLocation();
		// The wakeup listener is registered only while resumed and is cleared in onPause.
		BaiduAsrHelper.setWakeupSuccessListener(this);

		handleFirstBootup();

		// The notification-listener check runs only when the notification display setting is on.
		// The static flag is cleared before the check, so a later resume skips it whatever the
		// user chose.
		if (!AppModel.getInstance().getSettings().mDspAppNotification) {
			return;
		}

		if (!firstTimeRequestNLPermission) {
			return;
		}

		firstTimeRequestNLPermission = false;
		if (!isNotificationServiceEnable()) {
			showSetNotificationPemission();
		} else {
			NotificationListener.toggleNotificationListenerService(this);
		}
	}

	/**
	 * The settings button opens notification access settings. The reject button records the
	 * refusal through SharedPreferenceUtil.
	 */
	private void showSetNotificationPemission() {
		MyAlertDialog dlg = new MyAlertDialog(this);
		dlg.setTitle(getString(R.string.hint));
		dlg.setMessage(getString(R.string.hint_to_enable_notification_listener));
		dlg.setPositiveButton(getString(R.string.setting), new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoNotificationAccessSetting(MainActivity.this);
			}
		});

		dlg.setNegativeButton(getString(R.string.reject), new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferenceUtil util = new SharedPreferenceUtil(MainActivity.this);
				util.setNotificationRejected(true);
			}
		});

		dlg.show();
	}

	/**
	 * getLaunchIntentForPackage returns null when the package is not installed. The resulting
	 * startActivity failure is caught and logged, so a missing map app only skips the auto-launch.
	 */
	private void handleFirstBootup() {
		if (isFirstBootup) {
			isFirstBootup = false;

			// 按设置项在首次启动时自动启动地图
			int item = AppModel.getInstance().getSettings().mAutoLaunchItem;
			if (item == Settings.AUTO_LAUNCH_AMAP) {
				try {
					Intent amap = getPackageManager()
							.getLaunchIntentForPackage("com.autonavi.amapauto");
					startActivity(amap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (item == Settings.AUTO_LAUNCH_INNER ){
				Intent map = new Intent(this, ViewMapActivity.class);
				map.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(map);
			}
		}
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so a wakeup arriving while paused does not open the dialog.
		// The dialog is then dismissed and dropped, so showVoiceMmDlg builds a fresh one, with a
		// new handler, on next use.
		BaiduAsrHelper.setWakeupSuccessListener(null);
		super.onPause();

		if (this.mmDlg != null) {
			if (this.mmDlg.isShowing()) {
				this.mmDlg.dismiss();
			}
			mmDlg = null;
		}

		// Stops ViewModel from calling updateUI while this screen is not in the foreground.
		ViewModel.getIns().setUIListener(null);
	}

	/**
	 * Recurses depth-first. ViewGroups are descended into but not restored themselves, so only
	 * leaf views get their stored properties reapplied.
	 */
	public void setUIViewProperty(ViewGroup root) {
		for( int i=0; i < root.getChildCount(); i++ ){
			View v = root.getChildAt(i);
			if( v instanceof ViewGroup ){
				setUIViewProperty((ViewGroup)v);
				continue;
			}

			ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty( v);
		}
	}

	public View createView(int layoutId) {
		Log.d("ing", "onCreateView");
		return LayoutInflater.from(this).inflate( layoutId , null);
	}

	/**
	 * If any page fails to inflate, no adapter is set. Shortcuts must be collected by initPageApps
	 * before the loop below, because that loop attaches click listeners by walking mShortcuts.
	 */
	private void initViewPager() {
		View page_main = createView(R.layout.page_main);
		View page_page_one = createView(R.layout.page_apps_one);
		View page_page_two = createView(R.layout.page_apps_two);
		if (page_main == null || page_page_one == null || page_page_two == null) {
			return;
		}

		mViews = new ArrayList<View>();
		mViews.add(page_main);
		mViews.add(page_page_one);
		mViews.add(page_page_two);

		initPageMain(page_main);
		initPageApps(page_main, page_page_one, page_page_two);

		// 统一设置点击回调
		Log.i( "view" , "short size：" + this.mShortcuts.size() );
		for( int i=0; i < this.mShortcuts.size(); i++ ){
			this.mShortcuts.valueAt(i).setOnClickListener(this.mShortcutClkListener);
			this.mShortcuts.valueAt(i).setOnLongClickListener(mShortcutLongClkListener);
		}

		mViewPager = (ViewPager) mViewRoot.findViewById(R.id.viewPager);
		mPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);

		mViewPager.setCurrentItem(0);
	}

	/**
	 * Slot indexes 0–3 are looked up on the home page, 4–9 on the first apps page and 10–15 on the
	 * second, each by the tag index plus SHORTCUT_TAG. A missing view is skipped, so later slots
	 * then sit at a lower SparseArray index than their slot number.
	 */
	private void initPageApps(View page_main, View page_page_one,
			View page_page_two) {
		for (int i = 0; i < 4; i++) {	// 主页显示4个
			MyShortcut shortcut = (MyShortcut) page_main.findViewWithTag(String.valueOf(i
					+ SHORTCUT_TAG));
			if( shortcut!=null )
				mShortcuts.put(i + SHORTCUT_TAG, shortcut );
		}

		for (int i = 4; i < 10; i++) {	// 第一页6个
			MyShortcut shortcut = (MyShortcut) page_page_one.findViewWithTag(String.valueOf(i
					+ SHORTCUT_TAG));
			if( shortcut!=null )
				mShortcuts.put(i + SHORTCUT_TAG, shortcut );
		}

		for (int i = 10; i < 16; i++) {
			MyShortcut shortcut = (MyShortcut) page_page_two.findViewWithTag(String.valueOf(i
					+ SHORTCUT_TAG));
			if( shortcut!=null )
				mShortcuts.put(i + SHORTCUT_TAG, shortcut );
		}

		refreshApps();
	}

	/**
	 * With car control, SparseArray index 0 gets a built-in entry (flag 1, name "control") and app
	 * i goes to index i+1; without it, app i goes to index i. Next comes one "add app" entry (flag
	 * 3) if there is room, then every remaining slot is cleared. Example with 16 slots, control
	 * and 5 apps: control at 0, apps at 1–5, add at 6, indexes 7–15 empty.
	 */
	private void refreshApps() {
		if( this.mShortcuts==null )
			return;

		boolean isCarControlSupport = CarModel.getInstance().controlModule.isCarControlSupport();
		int carControl = isCarControlSupport ? 1 : 0;
		mOldIsCarControlSupport = isCarControlSupport;

		List<AppInfo> apps = AppModel.getInstance().getAppInfos();
		if (isCarControlSupport) {
			// 设置控车按钮的图标和文字
			AppInfo ctrlAppInfo = new AppInfo();
			ctrlAppInfo.appFlag = 1;
			ctrlAppInfo.appName = "control"; // 指明是启动控车
			ctrlAppInfo.packageName = "cn.obtezo";

			MyShortcut shortcut = this.mShortcuts.valueAt(0);
			shortcut.setAppInfo(ctrlAppInfo);
			shortcut.refresh();
		}

		if( apps!=null ){
			PackageManager pm = null;
			try {
				for (int i = 0; i < apps.size() && i < this.mShortcuts.size(); i++) {
					AppInfo info = apps.get(i);
					// Apps with flag 2 or 4 and no icon have their details filled from the
					// PackageManager. A flag-4 entry whose lookup succeeds is switched to flag 2,
					// so the click listener then treats it as an ordinary launchable app.
					if ((info.appFlag == 2 || info.appFlag == 4)
							&& info.appIcon == null) {
						synchronized (sLocker) {
							if (pm == null)
								pm = getPackageManager();

							if (pm != null)
								if (AppInfoUtil.setAppInfo(pm, info))
									if (info.appFlag == 4)
										info.appFlag = 2;
						}
					}

					// carControl is 1 or 0 and shifts apps past the control entry.
					MyShortcut shortcut = this.mShortcuts.valueAt( i+carControl );
					if( shortcut!=null ){
						shortcut.setAppInfo(info);
						shortcut.refresh();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 增加"增加app"按钮
		if( (apps.size()+carControl+1)<=this.mShortcuts.size() ){
			MyShortcut shortcut = this.mShortcuts.valueAt(apps.size()+carControl);
			if( shortcut!=null ){
				AppInfo info = new AppInfo();
				info.appFlag = 3;
				shortcut.setAppInfo(info);
				shortcut.refresh();
			}
		}

		// "增加app"按钮之后剩余的shortcut清空
		for (int i = apps.size()+carControl+1; i < this.mShortcuts.size(); i++) {
			MyShortcut shortcut = this.mShortcuts.valueAt(i);
			if( shortcut!=null ){
				shortcut.setAppInfo(null);
				shortcut.refresh();
			}
		}

		// App data is persisted after every rebuild, including rebuilds triggered by deletions.
		AppModel.getInstance().storeAppData();
	}

	private void initPageMain(View page_main) {
		// The navigation widget area is optional in the layout, while the three music controls are
		// looked up unconditionally.
		vgWidgetParent = page_main.findViewById(R.id.home_widget_parent);
		if( vgWidgetParent!=null )
			initAmapWidget(vgWidgetParent);
		page_main.findViewById(R.id.home_music_album).setOnClickListener(this);
		page_main.findViewById(R.id.home_music_playpause).setOnClickListener(this);
		page_main.findViewById(R.id.home_music_next).setOnClickListener(this);
	}

	void initAmapWidget(View home_widget_parent) {
		home_widget_parent.findViewById(R.id.home_gaode_navi).setOnClickListener(this);
		home_widget_parent.findViewById(R.id.home_go_home).setOnClickListener(this);
		home_widget_parent.findViewById(R.id.home_go_office).setOnClickListener(this);
		home_widget_parent.findViewById(R.id.home_go_home).setOnLongClickListener(this);
		home_widget_parent.findViewById(R.id.home_go_office).setOnLongClickListener(this);
		home_widget_parent.findViewById(R.id.home_start_voice).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if( mIsDeleteMode ){
			cancelDeleteMode();
			return;
		}

		switch (v.getId()) {
		case R.id.home_gaode_navi:
			if (NaviModel.getInstance().isAmapNavigating()) {
				// While navigating, this returns to the last navigation page, either HUD or navi,
				// instead of opening the map screen again.
				if (ViewModel.getIns().getLastNaviPage() == PageDefine.PAGE_SIMPLE_HUD)
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_HUD);
				else
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
			} else {
				// REORDER_TO_FRONT brings an existing map activity forward instead of stacking a
				// second one.
				Intent intent = new Intent(this, ViewMapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	// 确保不重复跳转
				startActivity(intent);
			}
			break;
		case R.id.home_music_album:
			// The media player is started by an implicit action through the application context,
			// which needs NEW_TASK.
			Intent mediaIntent = new Intent("cn.obtezo.mediaplayer.LAUNCH");
			mediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ObtezoApplication.getInstance().startActivity(mediaIntent);
			break;
		case R.id.home_music_playpause:
			onClkPlayPause();
			break;
		case R.id.home_music_next:
			onClkNext();
			break;
		case R.id.home_go_home:
			onClkGoHome();
			break;
		case R.id.home_go_office:
			onClkGotoOffice();
			break;
		case R.id.home_start_voice:
			onClkStartVoiceRecognizer();
			break;
		}
	}

	private void onClkStartVoiceRecognizer() {
		showVoiceMmDlg();
	}

	/**
	 * Each slot's delete flag is set and the slot redrawn. The activity-wide flag lets other
	 * clicks and Back cancel the mode.
	 */
	private void enterDeleteShortcutMode() {
		this.mIsDeleteMode = true;

		for( int i=0; i < this.mShortcuts.size(); i++ ){
			MyShortcut shortcut = this.mShortcuts.valueAt(i);
			shortcut.setDeleteMode(true);
			shortcut.refresh();
		}
	}

	private void cancelDeleteMode() {
		this.mIsDeleteMode = false;

		for( int i=0; i < this.mShortcuts.size(); i++ ){
			MyShortcut shortcut = this.mShortcuts.valueAt(i);
			shortcut.setDeleteMode(false);
			shortcut.refresh();
		}
	}

	/**
	 * Every entry is first recorded as lately used, including built-ins. Flag 1 entries are
	 * built-ins dispatched by appName to a page or activity; "music" and unknown names do nothing.
	 * Any other flag launches appInfo.appIntent, and a launch failure shows a toast instead of
	 * propagating.
	 */
	private void startAppsByAppInfo(final AppInfo appInfo) {
		if( appInfo==null )
			return;

		AppModel.getInstance().setLatelyUsedAppInfo(appInfo);
		if( appInfo.appFlag == 1 ){
			if( appInfo.appName.equals("music") ){
				;
			}
			else if( appInfo.appName.equals("meter") ){
				ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_METER);
			}
			else if( appInfo.appName.equals("phone") ){
				ViewModel.getIns().startActivity(ContactsActivity.class);
			}
			else if( appInfo.appName.equals("settings") ){
				ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_GENERAL);
			}
			else if( appInfo.appName.equals("condition") ){
				ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_CONDITION);
			}
			else if( appInfo.appName.equals("control") ){
				ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_CONTROL);
			}

			return;
		}

		try{
			Intent intent = appInfo.appIntent;
			Log.d( "apps" , "appIntent" );
			// Shown before launching so the floating menu is available over the other app.
			// onResume hides it again on return.
			ObtezoApplication.getInstance().showFloatMenu(true);
			startActivity(intent);
		}
		catch( Exception e ){
			Toast.makeText( this, "启动应用失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppInfo info = null;
		if( data==null )
			return;

		if( resultCode==Activity.RESULT_CANCELED && requestCode==1 ){
			int shortcutId = data.getIntExtra( "ShortcutId" , -1 );
			MyShortcut shortcut = this.mShortcuts.get(shortcutId, null);
			if( shortcut==null )
				return;

			if( shortcutId - SHORTCUT_TAG < 4){
				int position = this.mShortcuts.indexOfKey(shortcutId);
				info = AppModel.getInstance().getNewApp();
				shortcut.setAppInfo(info);	// 显示添加的app
				shortcut.refresh();

				// 图标按钮位置
				if( mOldIsCarControlSupport)
					position--;

				AppModel.getInstance().updateAppInfo(position, info);
			}
			else {
				AppModel.getInstance().addAppInfo();
				refreshApps();
			}

			AppModel.getInstance().storeAppData();
			return;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.home_go_home:
			NaviModel.getInstance().playNaviText("设置家的地址");
			Intent intent = new Intent(this, PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("requestCode", 5);
			startActivity(intent);
			break;
		case R.id.home_go_office:
			NaviModel.getInstance().playNaviText("设置公司地址");
			Intent intent1 = new Intent(this, PoiSearchActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent1.putExtra("requestCode", 6);
			startActivity(intent1);
			break;
		}

		return true;
	}

	/**
	 * The tag is parsed as the shortcut key. Only a registered shortcut switches the whole grid
	 * into delete mode.
	 */
	void onLongClkShortcut(View v) {
		if( v.getTag() ==null )
			return;

		int shortId = Integer.valueOf( v.getTag().toString() );
		MyShortcut shortcut = this.mShortcuts.get( shortId, null );
		if( shortcut!=null )
			enterDeleteShortcutMode();
	}

	/**
	 * Dispatches on the slot's appFlag. 0 only cancels delete mode. 3 opens the chooser for result
	 * code 1 carrying the slot key. 1 and 2 either delete or launch. 4 is handled by a
	 * DownloadShortcut.
	 */
	OnClickListener mShortcutClkListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("view" , "onClkShortcut" + v.getTag().toString() );
			if (v.getTag() == null) {
				return;
			}

			int shortcutId = Integer.valueOf( v.getTag().toString() );
			MyShortcut shortcut = mShortcuts.get( shortcutId, null);
			if( shortcut==null )
				return;
			
			AppInfo info = shortcut.getAppInfo();
			if( info==null ){
				if( mIsDeleteMode )
					cancelDeleteMode();	// 空的shortcut也需要判断是否删除模式
				return;
			}

			int flag = shortcut.getAppInfo().appFlag;
			Log.i("view" , "flag:" + flag);
			switch( flag ){
			case 0:
				if (mIsDeleteMode)
					cancelDeleteMode();
				break;
			case 3:	// "增加app"按钮
				if( mIsDeleteMode ){
					cancelDeleteMode();
					break;
				}
				Log.i("view" , "flag:" + flag + "start select activity" );
				Intent baseIntent = new Intent(MainActivity.this, ChooseShortcutActivity.class);
				baseIntent.putExtra("ShortcutId", shortcutId );
				startActivityForResult(baseIntent, 1 );
				break;
			case 1:
			case 2:
				Log.d( "view" , "onClkShortcut flag FLAG_THARD_APP " + v.getId() );
				if( shortcut.isDeleteMode() ){
					if( shortcut.getAppInfo()!=null ){
						// Converts the SparseArray index to an app-list position. Example: tag 106
						// with control is index 6, giving position 5, which refreshApps placed at
						// index 6. Home slots are reset to an add entry in place so the other home
						// slots keep their apps. Later slots are removed from the list and the
						// grid is rebuilt, so following apps move back one slot.
						int position = mShortcuts.indexOfKey(shortcutId);
						// 有控车功能，btn的图标和app icon在一起，数组位置往下移动
						if( mOldIsCarControlSupport ){
							if( position>0 )
								position--;
						}

						int id = shortcutId - SHORTCUT_TAG;
						// 4个appicon直接设置空，否则移除数组元素
						if( id < 4 ) {
							info = new AppInfo();
							info.appFlag = 3;
							shortcut.setAppInfo(info);	// 显示"增加app"按钮
							shortcut.refresh();

							AppModel.getInstance().updateAppInfo( position , info);
						}
						else {
							List<AppInfo> apps = AppModel.getInstance().getAppInfos();
							if( info==null )	// 这种情况应该不会有
								return;

							// The removal is skipped when the computed position lies outside the
							// current list, but the grid is still rebuilt.
							if( position>=0 && position < apps.size() )
								apps.remove(position);

							refreshApps();
						}
					}
					else{
						cancelDeleteMode();	// 空的shortcut也需要判断是否删除模式
					}
				}
				else {
					startAppsByAppInfo(shortcut.getAppInfo());
				}
				break;
			case 4:	// 下载的应用
				// On any page, deleting a download shortcut turns that slot into an add entry in
				// place instead of removing it from the list.
				if( v instanceof DownloadShortcut ){
					if( shortcut.isDeleteMode() ) {
						int position = mShortcuts.indexOfKey(shortcutId);
						// 有控车功能，btn的图标和app icon在一起，数组位置往下移动
						if( mOldIsCarControlSupport ){
							if( position>0 )
								position--;
						}
						info = new AppInfo();
						info.appFlag = 3;
						shortcut.setAppInfo(info);	// 显示"增加app"按钮
						shortcut.refresh();

						AppModel.getInstance().updateAppInfo( position , info);
					}
					else {
						((DownloadShortcut)v).onClkDownloadShortcut();
					}
				}
				break;
			}
		}
	};
	OnLongClickListener mShortcutLongClkListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			Log.i("view" , "onLongClick shortcut" );
			onLongClkShortcut(v);
			return true;
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if( keyCode==KeyEvent.KEYCODE_BACK ){
			if( mIsDeleteMode ){
				cancelDeleteMode();
				return true;
			}

			checkExit();
			return true;
		}

		return true;
	}

	void checkExit() {
		// exitTime starts at 0, so the first press always shows the toast. Only a second press
		// within 2000 ms of that toast exits the whole application.
		if( System.currentTimeMillis() - exitTime > 2000 ){
			Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		}
		else {
			ObtezoApplication.getInstance().exit();
		}
	}

	/**
	 * Created lazily by showPasswordPannel with the custom dialog style and reused afterwards.
	 */
	PasswordPannel pp = null;
	@Override
	public void updateUI(Bundle bundle) {
		// id -1 means nothing to update, and VIEW_APPS_LIST asks for the app slots to be rebuilt. Any other
		// id whose view exists gets its saved property restored.
		int id = bundle.getInt( "id" );
		if( id == -1)
			return;

		switch( id ){
		case R.layout.layout_password_dialog:
			showPasswordPannel();
			break;
		case ViewDefine.VIEW_APPS_LIST:	// 应用列表更新
			refreshApps();
			break;
		}

		// Even after the switch cases, a view with this id inside mViewRoot still has its stored
		// property restored, whether it is a leaf or a group.
		View root = mViewRoot.findViewById(id);
		if (root != null) {
			ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(root);
		}
	}

	void showPasswordPannel() {
		if(pp == null)
			pp = new PasswordPannel(this, R.style.CustomDialog);

		pp.show();
	}

	/**
	 * Pages are the fixed views in mViews. Each page's view is returned as its own key, so
	 * isViewFromObject compares by identity, and no adapter state is saved or restored.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			if( mViews!=null )
				((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			if( mViews!=null )
				return mViews.size();

			return 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if( mViews==null )
				return null;

			((ViewPager) container).addView(mViews.get(position));
			// A page joining the pager shows the properties stored while it was not attached.
			setUIViewProperty((ViewGroup) mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private void goFirstPage(){
		// Changes the page only when the pager is not already on page 0.
		if( mViewPager.getCurrentItem() != 0 )
			mViewPager.setCurrentItem(0);
	}

	@Override
	public void finishActivity() {
	}

	@Override
	public void resetContentView(int layoutId) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("ui", "main activity onDestroy");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Watches only the exact LOCATION_PROVIDERS_ALLOWED uri, not descendants, while the
		// activity is started.
		getContentResolver().registerContentObserver(
				android.provider.Settings.Secure
						.getUriFor(android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
				false, mGpsMonitor);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getContentResolver().unregisterContentObserver(mGpsMonitor);
	}

	/**
	 * Instrumentation.sendKeyDownUpSync may not be called on the main thread, so each press runs
	 * on its own short-lived thread. Any failure to inject is caught and logged there.
	 */
	private void emulateMediaButton(final int mediaKeyCode) {
		new Thread("mediaButton") {
			@Override
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(mediaKeyCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	void onClkPlayPause() {
		emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
	}

	void onClkNext() {
		emulateMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	void onClkCarControl() {
		CarModel.getInstance().controlModule.onClkCarControl();
	}

	@Override
	public void showAlertDialog(String title, String content, String btnText,
			OnMyDlgActionListener callback) {
		// The dialog gets the given button text plus a cancel label, and the content and callback
		// go to show.
		HintAlertDlg dlg = new HintAlertDlg(this);
		dlg.setButtonText(btnText, getString(R.string.cancel));
		dlg.show(content, callback);
	}

	/**
	 * With a home address set, navigation starts directly. Otherwise POI search opens with
	 * requestCode 5, the same request the long press sends.
	 */
	void onClkGoHome() {
		if( NaviModel.getInstance().isHomeSet())
			NaviModel.getInstance().goHome( this, false );
		else {
			Intent intent = new Intent(this, PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("requestCode", 5);
			startActivity(intent);
		}
	}

	void onClkGotoOffice() {
		if(  NaviModel.getInstance().isOfficeSet() )
			NaviModel.getInstance().gotoOffice( this , false );
		else {
			Intent intent = new Intent(this, PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("requestCode", 6);
			startActivity(intent);
		}
	}

	@Override
	public void showDoorWarn(int[] lockStatus) {
		Log.i( "dlg" , "show door dlg" );
		if( lockStatus==null )
			return;

		if( lockStatus.length!=5 )
			return;

		DoorOpenWarningView view = DoorOpenWarningView.getInstance(this, this.getFragmentManager() );
		if( view!=null )
			view.showOsdView( lockStatus , this.getFragmentManager() );
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		invokeFragmentManagerNoteStateNotSaved();
	}

	// 通过反射调用FragmentManager的noteStateNotSaved
	private void invokeFragmentManagerNoteStateNotSaved() {
		/**
		 * For post-Honeycomb devices
		 */
		if (Build.VERSION.SDK_INT < 11) {
			return;
		}

		try {
			if( noteStateNotSavedMethod!=null && fragmentMgr!=null ){
				noteStateNotSavedMethod.invoke(fragmentMgr);
				return;
			}

			// Climbs from the runtime class to the first superclass named Activity or
			// FragmentActivity, where the mFragments field is looked up.
			Class cls = getClass();
			do{
				cls = cls.getSuperclass();
			}while( !activityClassName[0].equals(cls.getSimpleName()) &&
					!activityClassName[1].equals(cls.getSimpleName()) );

			Field fragmentMgrField = prepareField(cls, "mFragments");
			if (fragmentMgrField != null) {
				fragmentMgr = fragmentMgrField.get(this);
				noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr,"noteStateNotSaved");
				if (noteStateNotSavedMethod != null) {
					noteStateNotSavedMethod.invoke(fragmentMgr);
				}
			}
		} catch (Exception e) {
		}
	}

	private String[] activityClassName = { "Activity", "FragmentActivity" };

	/**
	 * A null class is reported as NoSuchFieldException. The field is made accessible so it can be
	 * read from outside its declaring class.
	 */
	private Field prepareField(Class<?> topLevelClass, String fieldName) throws NoSuchFieldException {
		if (topLevelClass == null)
			throw new NoSuchFieldException();

		Field f = topLevelClass.getDeclaredField(fieldName);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Searches from the object's runtime class upward, stopping before Object. The first class
	 * declaring a matching method wins, and null is returned when none does.
	 */
	private Method getDeclaredMethod(Object object, String methodName,
			Class<?>... parameterTypes) {
		Method method = null;

		for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz
				.getSuperclass()) {
			try {
				method = clazz.getDeclaredMethod(methodName, parameterTypes);
				return method;
			} catch (Exception e) {
				// ignore
			}
		}

		return null;
	}

	// 以下为添加百度语音的代码
	ManMachineDlg mmDlg = null;
	/**
	 * Created together with mmDlg and handed to the voice model whenever the dialog is shown.
	 */
	MyHandler mMmDlgUIHandler = null;

	@Override
	public void onWakeupSuccess() {
		this.showVoiceMmDlg();
	}

	/**
	 * The dialog and handler are built lazily. If the dialog is already showing, only the voice
	 * model is notified. Otherwise the dialog is shown and the handler registered, so recognition
	 * state messages reach this dialog.
	 */
	private void showVoiceMmDlg() {
		if( mmDlg==null ){
			mmDlg = new ManMachineDlg(this, R.style.FullscreenDialog );
			mMmDlgUIHandler = new MyHandler(this);
		}

		if( mmDlg!=null ){
			if( mmDlg.isShowing() ){
				BDVoiceModel.getInstance().onVoiceDlgShow();
				return;
			}

			this.mmDlg.showManMachineDlg();
			BDVoiceModel.getInstance().setUpdateUIHandler(mMmDlgUIHandler);
		}
	}

	@Override
	public void showVoiceDlg() {
		this.showVoiceMmDlg();
	}

	/**
	 * Holds the activity weakly so a queued message does not keep a finished screen alive.
	 * msg.what carries the state and msg.obj the text, which must be a String or the cast fails. A
	 * message arriving after the activity is gone, or after onPause dropped the dialog, is
	 * ignored.
	 */
	static class MyHandler extends  Handler {
		WeakReference<MainActivity> mActivity;
		MyHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			int state = msg.what;
			String text = (String)msg.obj;

			MainActivity activity = mActivity.get();
			if (activity != null && activity.mmDlg != null) {
				activity.mmDlg.updateState(state, text);
			}
        }
	}
}
