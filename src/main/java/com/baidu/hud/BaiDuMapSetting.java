/*
 * Runs the navigation settings screen. onCreate inflates the layout, builds a screen-bright wake
 * lock and registers this activity as listener of the rows. onResume then copies stored flags from
 * the BaiduNaviModel singleton into local booleans and the checkboxes. Toggle clicks in onClick
 * flip one local flag and push the change to BNaviSettingManager, BaiduNaviModel or both, so each
 * flag, its box and the stored value must move together. A debug panel is shown after ten clicks
 * on the baidu_debug view and hidden again by a long press on its label.
 */
package com.baidu.hud;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.myview.MyButton;
import cn.obtezo.myview.MyRadioButton;
import cn.obtezo.myview.MyTextView;
import cn.obtezo.myview.ToastUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.navisdk.adapter.BNaviSettingManager;

/*
 * 设置页面
 */
public class BaiDuMapSetting extends MyActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {

	private Button mNavi_setting;
	private View mNiget_Day;
	private MyTextView mDay_Night_Value;
	private MyRadioButton Rb_navi_3d;
	private View mHome_address;// 家庭住址
	private View mOffice_address;// 公司地址
	/**
	 * Starts true and is neither loaded from nor saved to BaiduNaviModel; only the 3D box's click
	 * flips it.
	 */
	private boolean isNavi3d = true;
	private View mTts_speaker;
	private MyRadioButton mKeep_screen;// 保持屏幕常亮
	private MyRadioButton mNavi_voice;// 导航语音播报
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;
	/**
	 * Holds the inverse of the stored keep-screen flag: true means the next click turns
	 * keep-screen on and acquires the wake lock.
	 */
	private boolean isKeepscreen = true;
	/**
	 * Mirrors the stored navigation voice flag, as isTraffic_voice does for traffic; both are
	 * loaded in onResume and flipped per click.
	 */
	private boolean isNavi_voice = true;
	private boolean isTraffic_voice;
	private MyRadioButton mTraffic_voice;

	private MyRadioButton mBaidusimgruid;
	private MyRadioButton mSavebaidupng;
	private boolean baidusim = true;
	/**
	 * Starts true and is not reloaded in onResume, so the first click after creation always calls
	 * setNaisim(false), whatever the box shows.
	 */
	private boolean simgruid = true;
	/**
	 * Starts true and is not reloaded either, so the first click always calls setSavePng(true).
	 */
	private boolean ispng = true;
	private LinearLayout mLl_baidudebug;
	private TextView mBt_navisim;
	/**
	 * Counts clicks on the baidu_debug view; it goes back to zero only when a click turns debug
	 * mode on.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_setting_navi);
		powerManager = (PowerManager) getApplication().getSystemService(
				Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"Obtezo Lock");
		// Not reference-counted, so one release in the keep-screen branch frees the lock however
		// many times it was acquired.
		wakeLock.setReferenceCounted(false);
		IntView();
	}

	/**
	 * The 3D box gets both a checked-change listener, whose handler is empty, and a click
	 * listener, which does the work.
	 */
	private void IntView() {
		mNavi_setting = (MyButton) findViewById(R.id.navi_setting_back);
		mDay_Night_Value = (MyTextView) findViewById(R.id.Bai_set_day_night_value);
		Rb_navi_3d = (MyRadioButton) findViewById(R.id.rb_navi_3d);
		mNiget_Day = findViewById(R.id.bai_set_niget_day);
		mHome_address = findViewById(R.id.set_home_address);
		mOffice_address = findViewById(R.id.set_office_address);
		mTts_speaker = findViewById(R.id.set_tts_speaker);
		mKeep_screen = (MyRadioButton) findViewById(R.id.keep_screen_on);
		mNavi_voice = (MyRadioButton) findViewById(R.id.set_navi_voice);
		mTraffic_voice = (MyRadioButton) findViewById(R.id.set_traffic_voice);
		mBaidusimgruid = (MyRadioButton) findViewById(R.id.rb_baidusimgruid);
		mSavebaidupng = (MyRadioButton) findViewById(R.id.rb_savebaidupng);
		mLl_baidudebug = (LinearLayout) findViewById(R.id.ll_baidudebug);
		mBt_navisim = (TextView) findViewById(R.id.bt_navisim);

		mBt_navisim.setOnLongClickListener(this);
		mBaidusimgruid.setOnClickListener(this);
		mSavebaidupng.setOnClickListener(this);
		mTraffic_voice.setOnClickListener(this);
		mNavi_voice.setOnClickListener(this);
		mKeep_screen.setOnClickListener(this);
		mTts_speaker.setOnClickListener(this);
		mHome_address.setOnClickListener(this);
		Rb_navi_3d.setOnCheckedChangeListener(this);
		mOffice_address.setOnClickListener(this);
		mNavi_setting.setOnClickListener(this);
		mNiget_Day.setOnClickListener(this);
		Rb_navi_3d.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		Log.i("CompoundButton", "CompoundButton===onResume");
		// Hands this activity to the ViewModel singleton each time the screen returns, ahead of
		// the speaker row's jumpPageInUIThread call.
		ViewModel.getIns().setContext(this);
		// When the stored debug flag is set, shows the panel and loads both debug boxes, with the
		// simulation box checked when getNaisim() is false. Nothing here hides the panel when the
		// flag is clear.
		if (BaiduNaviModel.getInstance().getBaidudebug()) {

			mBt_navisim.setText("长按取消调试");
			mLl_baidudebug.setVisibility(View.VISIBLE);
			mSavebaidupng.setChecked(BaiduNaviModel.getInstance().getSavePng());
			mBaidusimgruid.setChecked(!BaiduNaviModel.getInstance().getNaisim());
		}
		// The fields take the stored values here, but keep-screen takes its inverse, as a click
		// leaves it; the navigation and traffic voice boxes are drawn inverted, so a checked box
		// means the stored flag is false.
		isKeepscreen = !BaiduNaviModel.getInstance().getKeepscreen(); //保持屏幕常亮设置
		isNavi_voice = BaiduNaviModel.getInstance().getNaviVoice();  // 开启语音播报
		isTraffic_voice = BaiduNaviModel.getInstance().getTrafficvoice();// 实时路况播报、

		Log.i("isNavi_voice", "isNavi_voice===" + isNavi_voice);
		mKeep_screen.setChecked(!isKeepscreen);
		mNavi_voice.setChecked(!isNavi_voice);
		mTraffic_voice.setChecked(isTraffic_voice ? false : true);
		super.onResume();
	}

	@SuppressLint("Wakelock")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.baidu_debug:
			count++;
			// Reaching 10 only switches debug on while it is off; with debug already on, count
			// just keeps growing.
			if (count >= 10 && !BaiduNaviModel.getInstance().getBaidudebug()) {

				BaiduNaviModel.getInstance().setBaidudebug(true);
				mLl_baidudebug.setVisibility(View.VISIBLE);
				mBt_navisim.setText("长按取消调试");
				count = 0;
			}

			break;
		case R.id.navi_setting_back:
			finish();
			break;
		case R.id.bai_set_niget_day:
			showDayNightMode();
			break;
		case R.id.rb_navi_3d:
			// The box is set to the old flag before the flip, so successive clicks check, uncheck
			// and check it again, starting from true.
			if (isNavi3d) {
				Rb_navi_3d.setChecked(isNavi3d);
				isNavi3d = false;
			} else {
				Rb_navi_3d.setChecked(isNavi3d);
				isNavi3d = true;
			}
			break;
		case R.id.set_tts_speaker:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI_SPEAKER);
			break;
		case R.id.set_traffic_voice:
			// Trace: a stored false gives a false flag, so this branch sets road condition 0,
			// clears the box, stores true and sets the flag true. The next click sets 1 and stores
			// false.
			if (!isTraffic_voice) {
				// 设置实时路况播报为 开
				BNaviSettingManager.setRealRoadCondition(0);
				mTraffic_voice.setChecked(isTraffic_voice);
				BaiduNaviModel.getInstance().setTrafficvoice(
						isTraffic_voice ? false : true);
				isTraffic_voice = true;
			} else {
				// 设置实时路况播报为 关
				BNaviSettingManager.setRealRoadCondition(1);
				mTraffic_voice.setChecked(isTraffic_voice);
				BaiduNaviModel.getInstance().setTrafficvoice(
						isTraffic_voice ? false : true);
				isTraffic_voice = false;
			}

			break;
		case R.id.set_navi_voice:
			// Same pattern: a false flag selects voice mode 2 and stores true, and a true flag
			// selects mode 1 and stores false. The box takes the old flag, so checked means voice
			// off.
			if (!isNavi_voice) {
				BNaviSettingManager.setVoiceMode(2);
				mNavi_voice.setChecked(isNavi_voice);
				BaiduNaviModel.getInstance().setNaviVoice(
						isNavi_voice ? false : true);
				isNavi_voice = true;
			} else {
				BNaviSettingManager.setVoiceMode(1);
				mNavi_voice.setChecked(isNavi_voice);
				BaiduNaviModel.getInstance().setNaviVoice(
						isNavi_voice ? false : true);
				isNavi_voice = false;
			}

			break;
		case R.id.keep_screen_on:
			// Trace from a stored false: onResume set the flag true, so this branch acquires the
			// lock, checks the box and sets the flag false, and the write below stores true. The
			// next click releases the lock and stores false.
			if (isKeepscreen) {
				wakeLock.acquire();
				mKeep_screen.setChecked(isKeepscreen);
				isKeepscreen = false;
			} else {
				mKeep_screen.setChecked(isKeepscreen);
				wakeLock.release();
				isKeepscreen = true;
			}
			BaiduNaviModel.getInstance().setKeepscreen(
					isKeepscreen ? false : true);
			break;
		case R.id.set_home_address:
			// The search opens only with a network connection and a city in the model's location;
			// otherwise a toast asks for the network.
			if (BaiduNaviModel.getInstance().isNetworkConnected(this)
					&& BaiduNaviModel.getInstance().getmLocation().getCity() != null) {
				BaiduNaviModel.getInstance().playNaviText("设置家的地址");
				Intent intentTencent = new Intent(this, SearchDestination.class);
				intentTencent.addFlags(4194304);
				// Differs from the office branch only in the spoken text and this extra: 4 here, 5
				// there.
				intentTencent.putExtra("quicksearch", 4);
				startActivity(intentTencent);
			} else {
				ToastUtil toast = new ToastUtil(BaiDuMapSetting.this,
						R.layout.toast_layout, "定位失败请打开网络");
				toast.show();
			}
			break;
		case R.id.set_office_address:
			if (BaiduNaviModel.getInstance().isNetworkConnected(this)
					&& BaiduNaviModel.getInstance().getmLocation().getCity() != null) {
				BaiduNaviModel.getInstance().playNaviText("设置公司地址");
				Intent intent2 = new Intent(this, SearchDestination.class);
				intent2.addFlags(4194304);
				intent2.putExtra("quicksearch", 5);
				startActivity(intent2);
			} else {
				ToastUtil toast = new ToastUtil(BaiDuMapSetting.this,
						R.layout.toast_layout, "定位失败请打开网络");
				toast.show();
			}

			break;
		case R.id.rb_baidusimgruid:
			// True stores Naisim false and checks the box, and false stores Naisim true and clears
			// it; the flag then flips.
			if (simgruid) {
				BaiduNaviModel.getInstance().setNaisim(false);
				mBaidusimgruid.setChecked(simgruid);
				Log.i("baidusingruid", "baidusingruid");
				simgruid = false;
			} else {
				BaiduNaviModel.getInstance().setNaisim(true);
				mBaidusimgruid.setChecked(simgruid);
				simgruid = true;
			}
			break;
		case R.id.rb_savebaidupng:
			// True stores SavePng true and checks the box, and false stores false and clears it;
			// the flag then flips.
			if (ispng) {
				BaiduNaviModel.getInstance().setSavePng(true);
				mSavebaidupng.setChecked(ispng);
				ispng = false;
			} else {
				BaiduNaviModel.getInstance().setSavePng(false);
				mSavebaidupng.setChecked(ispng);
				ispng = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Always preselects index 0, whatever mode is in effect. A choice applies at once, and Cancel,
	 * with no listener, closes the dialog with no change.
	 */
	private void showDayNightMode() {
		new AlertDialog.Builder(this)
				.setTitle("导航模式选择")
				.setIcon(null)
				.setSingleChoiceItems(
						new String[] { "自动模式", "日间模式", "夜间模式" }, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Index 0 sets SDK mode 1, index 1 mode 2 and index 2 mode 3; every
								// choice relabels the value text and closes the dialog.
								switch (which) {
								case 0:
									// 设置自动
									BNaviSettingManager.setDayNightMode(1);
									BaiUpadaeUi.getInstance().setBaisetText(
											mDay_Night_Value, "自动模式");
									break;
								case 1:
									// 日间模式
									BNaviSettingManager.setDayNightMode(2);
									BaiUpadaeUi.getInstance().setBaisetText(
											mDay_Night_Value, "日间模式");
									break;
								case 2:
									// 夜间模式
									BNaviSettingManager.setDayNightMode(3);
									BaiUpadaeUi.getInstance().setBaisetText(
											mDay_Night_Value, "夜间模式");
									break;
								}
								dialog.dismiss();

							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Left empty; the 3D box is handled in onClick.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Restores Naisim true and SavePng false and turns debug off, but leaves simgruid and ispng as
	 * they were. Returning false reports the press as not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.bt_navisim:
			mBt_navisim.setText("");
			BaiduNaviModel.getInstance().setNaisim(true);
			BaiduNaviModel.getInstance().setSavePng(false);
			BaiduNaviModel.getInstance().setBaidudebug(false);
			mLl_baidudebug.setVisibility(View.GONE);
			break;

		}

		return false;
	}
}
