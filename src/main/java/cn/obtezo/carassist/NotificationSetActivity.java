/*
 * Lets the user turn the app-notification setting on or off and choose which installed apps are in
 * a notification whitelist. The switch flips mDspAppNotification in AppModel and in shared
 * preferences. Turning it on without notification listener access offers a dialog that leads to
 * the system access screen. The app list is loaded on each resume and checked against a stored
 * whitelist of package names separated by ';'. The checks are written back on pause and when
 * instance state is saved.
 */
package cn.obtezo.carassist;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.core.app.NotificationManagerCompat;

import cn.obtezo.adapter.NotificationAdapter;
import cn.obtezo.entity.NotificationSet;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.utils.AppInfoUtil;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.widget.MyAlertDialog;

import com.baidu.android.common.logging.Log;

import java.util.List;
import java.util.Set;

public class NotificationSetActivity extends MyActivity implements View.OnClickListener {
	
	private NotificationAdapter notificationAdapter;
	private RadioButton vDspAppNotification;
	
	/**
	 * Null until the first resume loads it; storeWhiteList relies on that to skip saving.
	 */
	List<NotificationSet> mAppInfoList = null; // get all of the local app list
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_notification_set);
		
		Button btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		vDspAppNotification = (RadioButton)findViewById(R.id.on_off);
		// The switch starts from the setting held in AppModel.
		vDspAppNotification.setChecked(AppModel.getInstance().getSettings().mDspAppNotification);
		vDspAppNotification.setOnClickListener(this);
		
	}
	
	private void initAppListView() {
		
		ListView appList = (ListView) findViewById(R.id.listview);
		// A new adapter is built on every resume with the freshly loaded list, so it shows the
		// checks set by updateWhiteList.
		notificationAdapter = new NotificationAdapter(mAppInfoList, this);
		appList.setAdapter(notificationAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.on_off:
			// 设置开关
			boolean on_off = AppModel.getInstance().getSettings().mDspAppNotification;
			
			// The flipped value goes to both AppModel and the "mDspAppNotification" preference, so
			// it is kept across restarts.
			AppModel.getInstance().getSettings().mDspAppNotification = !on_off;
			SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
			sharedPreferenceUtil.setSharePreferenceBoolean("mDspAppNotification", !on_off);
			
			vDspAppNotification.setChecked(!on_off);
			
			// ask for notification access if it is not granted yet
			if (!on_off && !isNotificationServiceEnable()) {
				showSetNotificationPemission();
			}
			break;
		}
	}
	
	/**
	 * "setting" opens the system notification access screen; "reject" records the refusal through
	 * setNotificationRejected(true).
	 */
	private void showSetNotificationPemission() {
		MyAlertDialog alertDialog = new MyAlertDialog(this);
		alertDialog.setTitle(getString(R.string.hint));
		alertDialog.setMessage(getString(R.string.hint_to_enable_notification_listener));
		alertDialog.setPositiveButton(getString(R.string.setting), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoNotificationAccessSetting(NotificationSetActivity.this);
			}
		});
		alertDialog.setNegativeButton(getString(R.string.reject), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new SharedPreferenceUtil(NotificationSetActivity.this)
						.setNotificationRejected(true);
			}
		});
		alertDialog.show();
	}
	
	private boolean isNotificationServiceEnable(){
		Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
		String packageName = getPackageName();
		// Access counts as granted only if this app's package name is among the enabled
		// notification listener packages.
		if(!packageNames.contains(packageName)){
			return false;
		}
		return true;
	}
	
	private void gotoNotificationAccessSetting(Context context) {
		try {
			// Tries the standard settings action first. If no activity handles it, it falls back
			// to the Settings app's notification access screen by explicit component. If that also
			// fails, the stack trace is printed and nothing opens.
			Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity"));
				intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
				context.startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting runs the list load on a later pass of the main thread's message loop, after
		// onResume has returned.
		new Handler().post(new Runnable() {
            @Override
            public void run() {
            	mAppInfoList = AppInfoUtil.getAppListForNS(NotificationSetActivity.this);
            	// Order matters: checks must be set on the items before the adapter is built from
            	// them.
            	updateWhiteList();
            	initAppListView();
            }
        });
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("nl", "activity onPause");
		// Saves the current checks whenever the page leaves the front.
		storeWhiteList();
	}
	
	private void updateWhiteList() {
		String whiteList = AppModel.getInstance().getNotificationWhiteList();
		Log.i("nl", "whilelist:" + whiteList);
		// With no stored whitelist, every item keeps the checked state it was loaded with.
		if (whiteList == null || whiteList.isEmpty()) {
			return;
		}
		
		for (NotificationSet item:mAppInfoList) {
			// Wrapping both sides in ';' matches whole package names only: package "a.b" does not
			// match the whitelist "a.bc", because ";a.bc;" does not contain ";a.b;".
			if ((";" + whiteList + ";").contains(";" + item.getPkgName() + ";")) {
				item.setChecked(true);
			}
		}
	}
	
	private void storeWhiteList() {
		// Before the app list has loaded there is nothing to store; the saved whitelist stays.
		if (mAppInfoList == null) {
			return;
		}
		// Each checked package is prefixed with ';', so two checked apps give ";com.x;com.y". With
		// none checked, an empty string is stored.
		StringBuilder builder = new StringBuilder();
		for (NotificationSet item:mAppInfoList) {
			if (item.isChecked()) {
				Log.i("nl", item.getAppName() + ": checked!");
				builder.append(";");
				builder.append(item.getPkgName());
			}
		}
		
		SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
	    sharedPreferenceUtil.setSharePreferenceString("AppNotificationWhiteList", builder.toString());
	    
	    // The same string is also handed to AppModel, besides the "AppNotificationWhiteList"
	    // preference.
	    AppModel.getInstance().setAppNotificationWhiteList(builder.toString());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		Log.i("nl", ": onSaveInstanceState!");
		// Also saved here, since the page may be destroyed after its state is saved.
		storeWhiteList();
		
	}
	
}
