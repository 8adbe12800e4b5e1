/*
 * Navigation settings page with two switches, traffic voice and keep screen on, whose values live
 * in AppModel. A click flips the value in AppModel and then sets the button from the stored value.
 * onResume reads both values again, so the buttons match AppModel whenever the page comes back. A
 * result for request code 3 carries a chosen city name, which is stored in NaviModel, and a dialog
 * can store a day/night mode.
 */
package cn.obtezo.carassist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.PoiItem;
import com.amap.navi.NaviModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyInfosActivity extends MyActivity implements View.OnClickListener {
	ViewGroup mViewRoot;

	/**
	 * Radio buttons used as on/off switches; their checked state is always set from AppModel,
	 * never taken from the click itself.
	 */
	RadioButton vTrafficVoice, vKeepScreenOn;
	
	View viewMyFavor;
	
	List<PoiItem> poiItems = null; //高德数据
	ArrayList<Map<String, Object>> searchResults = null; //界面显示数据
	SimpleAdapter searchResultsAdapter = null;
	
	TextView tvOfflineMaps;
	ListView searchResultsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		mViewRoot = (ViewGroup) layoutInflater.inflate(R.layout.page_setting_navi, null);
		setContentView(mViewRoot);
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		vTrafficVoice = (RadioButton)mViewRoot.findViewById(R.id.bt_auto_open);
		vTrafficVoice.setOnClickListener(this);
		
		vKeepScreenOn = (RadioButton)mViewRoot.findViewById(R.id.keep_screen_on);
		vKeepScreenOn.setOnClickListener(this);
		
		mViewRoot.findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(MyActivity.RESULT_OK);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("navi", "onActivity Request:" + requestCode + "result" + resultCode);
		switch (requestCode) {
		case 3:
			// Request code 3 with result 0 carries the chosen city under "CityName", which becomes
			// NaviModel's current city.
			if (resultCode == 0) {
				Bundle bundle = data.getExtras();
				String cityName = bundle.getString("CityName");
				NaviModel.getInstance().setCurCityName(cityName);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Unlike the back key, this closes the page without setting a result.
			finish();
			break;
		case R.id.bt_auto_open:
			// A RadioButton click can only check it, never uncheck it, so the button is set from
			// the flipped model value; a second click therefore clears it.
			AppModel.getInstance().setTrafficVoiceOn(!AppModel.getInstance().isTrafficVoiceOn());
			vTrafficVoice.setChecked(AppModel.getInstance().isTrafficVoiceOn());
			break;
		case R.id.keep_screen_on:
			AppModel.getInstance().setKeepScreenOn(!AppModel.getInstance().isKeepScreenOn());
			vKeepScreenOn.setChecked(AppModel.getInstance().isKeepScreenOn());
			break;
		default:
			break;
		}
	}
	
	/**
	 * The current mode is preselected, and the chosen index (0 auto, 1 day, 2 night) is stored
	 * directly as the mode in AppModel before the dialog closes; "取消" leaves the mode unchanged.
	 */
	private void showDayNightMode() {
		int current = AppModel.getInstance().getDayNightMode();
		
		new AlertDialog.Builder(this).setTitle("导航模式选择").setIcon(null)
			.setSingleChoiceItems(new String[]{"自动模式","日间模式","夜间模式"}, current, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("test", "select:"+which);
				AppModel.getInstance().setDayNightMode(which);
				refreshDayNightMode(which);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
	}
	
	private void refreshDayNightMode(int which) {
		Resources res = getResources();
		String[] modes = {res.getString(R.string.auto_mode),res.getString(R.string.day_mode),res.getString(R.string.night_mode)};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_MY_INFOS, this);
		
		//实时刷新
		updateView(R.id.bt_auto_open);
		// Both switches are read again from AppModel because the stored values may have changed
		// while this page was hidden.
		updateView(R.id.keep_screen_on);
	}
	
	/**
	 * Handles only the two switch ids; any other id does nothing.
	 */
	public void updateView(int viewId) {
		switch(viewId) {
		case R.id.bt_auto_open:
			vTrafficVoice.setChecked(AppModel.getInstance().isTrafficVoiceOn());
			break;
		case R.id.keep_screen_on:
			vKeepScreenOn.setChecked(AppModel.getInstance().isKeepScreenOn());
			break;
		default:
			break;
		}
	}
}
