/*
 * Holds every user setting as a public field with its default, and moves the values between
 * SharedPreferences and the view-property bus. restoreSettings and storeSettings use the same key
 * for each field, so a field added to one must be added to the other. initUI publishes the current
 * values under view ids.
 */
package cn.obtezo.model.carassist;

import android.content.SharedPreferences;

import cn.obtezo.carassist.R;
import cn.obtezo.viewmodel.ViewModel;

/**
 * All user settings, stored in the "hudnavi" preferences under their field names.
 */
public class Settings {
	/**
	 * Values of mAutoLaunchItem; initUI turns them into two on/off flags.
	 */
	public static final int AUTO_LAUNCH_NONE = 0;
	public static final int AUTO_LAUNCH_AMAP = 1;
	public static final int AUTO_LAUNCH_INNER = 2;

	public int dayNightMode = 0;			// 0 auto, 1 day, 2 night
	public boolean isTrafficVoiceOn = true;
	public boolean isKeepScreenOn = true;
	public boolean isNaviVoiceOn = true;
	public boolean is3DNaviOn = false;
	public boolean mDspAppNotification = false;
	public boolean mDspLimitSpeed = true;
	public int mAutoLaunchItem = AUTO_LAUNCH_NONE;
	public boolean bAutoOpenGps = true;
	/**
	 * Read by BluetoothModel: when the adapter is off and this is true, a connect attempt asks to
	 * turn Bluetooth on.
	 */
	public boolean bAutoOpenBT = true;
	public int mHighSpeed = 0, mAvoidHighSpeed = 0, mCost = 0, mCongestion = 1;
	public int mSpeakerIndex = 0;
	/**
	 * These voice switches are stored as 0/1 ints, not booleans, and initUI passes them on
	 * unchanged.
	 */
	public int mTempVoiceOn = 1, mVoltageVoiceOn = 1, mTpmsVoiceOn = 1, mHandbrakeVoiceOn = 1,
			mSeatbeltVoiceOn = 1, mDoorVoiceOn = 1;
	public int mGearPUnlock = 0, mGearDLock = 0;
	public String mCarNumber = "";
	public String mCarType = "0";
	public boolean mRestriction = false;
	public boolean isWakeupOn = true;
	public boolean voicePauseMusic = false;
	public boolean voiceLowerMusic = true;
	/** Where the vendor's servers are reached, as "http://host:port"; empty keeps the addresses the code names. */
	public String mServerBase = "";

	/** The address with its scheme, host and port replaced by mServerBase, when that is set. */
	public String serverUrl(String url) {
		if (mServerBase == null || mServerBase.isEmpty())
			return url;
		return url.replaceFirst("^[a-z]+://[^/]+", mServerBase);
	}

	/** Puts every switch's state on the view-property bus, for the settings pages to show. */
	public void initUI() {
		// Writes every value again on each call, so calling it after restoreSettings replaces
		// whatever was published before.
		ViewModel vm = ViewModel.getIns();
		vm.setViewProperty(R.id.navi_set_traffic_voice, isTrafficVoiceOn ? 1 : 0);
		vm.setViewProperty(R.id.navi_set_navi_voice, isNaviVoiceOn ? 1 : 0);
		vm.setViewProperty(R.id.navi_set_3d_navi, is3DNaviOn ? 1 : 0);
		vm.setViewProperty(R.id.keep_screen_on, isKeepScreenOn ? 1 : 0);
		vm.setViewProperty(R.id.gps_auto_open, bAutoOpenGps ? 1 : 0);
		vm.setViewProperty(R.id.gear_p_unlock_onoff, mGearPUnlock);
		vm.setViewProperty(R.id.gear_d_lock_onoff, mGearDLock);
		vm.setViewProperty(R.id.limit_speed_on, mDspLimitSpeed ? 1 : 0);
		vm.setViewProperty(R.id.navi_strategy_highspeed, mHighSpeed);
		vm.setViewProperty(R.id.navi_strategy_avoid_highspeed, mAvoidHighSpeed);
		vm.setViewProperty(R.id.navi_strategy_cost, mCost);
		vm.setViewProperty(R.id.navi_strategy_congestion, mCongestion);
		vm.setViewProperty(R.id.temperature_voice_on, mTempVoiceOn);
		vm.setViewProperty(R.id.voltage_voice_on, mVoltageVoiceOn);
		vm.setViewProperty(R.id.tpms_voice_on, mTpmsVoiceOn);
		vm.setViewProperty(R.id.handbrake_voice_on, mHandbrakeVoiceOn);
		vm.setViewProperty(R.id.seatbelt_voice_on, mSeatbeltVoiceOn);
		vm.setViewProperty(R.id.doors_voice_on, mDoorVoiceOn);
		vm.setViewProperty(R.id.wake_up_on, isWakeupOn ? 1 : 0);
		vm.setViewProperty(R.id.voice_pause_music, voicePauseMusic ? 1 : 0);
		vm.setViewProperty(R.id.voice_lower_music, voiceLowerMusic ? 1 : 0);
		int[] speakers = {R.id.speaker_normal_woman, R.id.speaker_normal_man, R.id.speaker_specific_woman,
				R.id.speaker_specific_man, R.id.speaker_child};
		// Exactly one speaker id gets 1 when mSpeakerIndex is 0 to 4. With index 2 only
		// speaker_specific_woman is on, and an index outside that range turns all five off.
		for (int i = 0; i < speakers.length; i++)
			vm.setViewProperty(speakers[i], i == mSpeakerIndex ? 1 : 0);
		// The auto-launch choice becomes two flags under ids from the navigation library's
		// resources. AUTO_LAUNCH_AMAP sets only the first, AUTO_LAUNCH_INNER only the second, and
		// AUTO_LAUNCH_NONE neither.
		vm.setViewProperty(com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_bottom,
				mAutoLaunchItem == AUTO_LAUNCH_AMAP ? 1 : 0);
		vm.setViewProperty(com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_left,
				mAutoLaunchItem == AUTO_LAUNCH_INNER ? 1 : 0);
		// The auto-open Bluetooth switch goes out under a further id from the same resource class.
		vm.setViewProperty(com.amap.api.navi.R.dimen.navi_info_margin_status, bAutoOpenBT ? 1 : 0);
		vm.setViewProperty(R.id.navi_set_day_night_mode_value, dayNightText());
	}

	private String dayNightText() {
		int[] names = {R.string.auto_mode, R.string.day_mode, R.string.night_mode};
		android.content.Context ctx = cn.obtezo.carassist.ObtezoApplication.getInstance();
		// The mode is clamped to the three names, so 5 shows the night text and -1 the auto text.
		// With no application instance, the text is empty.
		return ctx == null ? "" : ctx.getString(names[Math.max(0, Math.min(2, dayNightMode))]);
	}

	/**
	 * Each read falls back to the field's current value, so a key never stored keeps the default
	 * above. A key stored with another type makes SharedPreferences throw ClassCastException.
	 */
	public void restoreSettings(SharedPreferences sp) {
		dayNightMode = sp.getInt("dayNightMode", dayNightMode);
		isTrafficVoiceOn = sp.getBoolean("isTrafficVoiceOn", isTrafficVoiceOn);
		isKeepScreenOn = sp.getBoolean("isKeepScreenOn", isKeepScreenOn);
		isNaviVoiceOn = sp.getBoolean("isNaviVoiceOn", isNaviVoiceOn);
		is3DNaviOn = sp.getBoolean("is3DNaviOn", is3DNaviOn);
		mDspAppNotification = sp.getBoolean("mDspAppNotification", mDspAppNotification);
		mDspLimitSpeed = sp.getBoolean("mDspLimitSpeed", mDspLimitSpeed);
		mAutoLaunchItem = sp.getInt("mAutoLaunchItem", mAutoLaunchItem);
		bAutoOpenGps = sp.getBoolean("bAutoOpenGps", bAutoOpenGps);
		bAutoOpenBT = sp.getBoolean("bAutoOpenBT", bAutoOpenBT);
		mHighSpeed = sp.getInt("mHighSpeed", mHighSpeed);
		mAvoidHighSpeed = sp.getInt("mAvoidHighSpeed", mAvoidHighSpeed);
		mCost = sp.getInt("mCost", mCost);
		mCongestion = sp.getInt("mCongestion", mCongestion);
		mSpeakerIndex = sp.getInt("mSpeakerIndex", mSpeakerIndex);
		mTempVoiceOn = sp.getInt("mTempVoiceOn", mTempVoiceOn);
		mVoltageVoiceOn = sp.getInt("mVoltageVoiceOn", mVoltageVoiceOn);
		mTpmsVoiceOn = sp.getInt("mTpmsVoiceOn", mTpmsVoiceOn);
		mHandbrakeVoiceOn = sp.getInt("mHandbrakeVoiceOn", mHandbrakeVoiceOn);
		mSeatbeltVoiceOn = sp.getInt("mSeatbeltVoiceOn", mSeatbeltVoiceOn);
		mDoorVoiceOn = sp.getInt("mDoorVoiceOn", mDoorVoiceOn);
		mGearPUnlock = sp.getInt("mGearPUnlock", mGearPUnlock);
		mGearDLock = sp.getInt("mGearDLock", mGearDLock);
		mCarNumber = sp.getString("mCarNumber", mCarNumber);
		mCarType = sp.getString("mCarType", mCarType);
		mRestriction = sp.getBoolean("mRestriction", mRestriction);
		isWakeupOn = sp.getBoolean("isWakeupOn", isWakeupOn);
		voicePauseMusic = sp.getBoolean("voicePauseMusic", voicePauseMusic);
		voiceLowerMusic = sp.getBoolean("voiceLowerMusic", voiceLowerMusic);
		mServerBase = sp.getString("mServerBase", mServerBase);
	}

	/**
	 * Writes the same keys restoreSettings reads, then calls apply. apply returns at once and
	 * writes to disk in the background; the caller only supplies the editor.
	 */
	public void storeSettings(SharedPreferences.Editor e) {
		e.putInt("dayNightMode", dayNightMode);
		e.putBoolean("isTrafficVoiceOn", isTrafficVoiceOn);
		e.putBoolean("isKeepScreenOn", isKeepScreenOn);
		e.putBoolean("isNaviVoiceOn", isNaviVoiceOn);
		e.putBoolean("is3DNaviOn", is3DNaviOn);
		e.putBoolean("mDspAppNotification", mDspAppNotification);
		e.putBoolean("mDspLimitSpeed", mDspLimitSpeed);
		e.putInt("mAutoLaunchItem", mAutoLaunchItem);
		e.putBoolean("bAutoOpenGps", bAutoOpenGps);
		e.putBoolean("bAutoOpenBT", bAutoOpenBT);
		e.putInt("mHighSpeed", mHighSpeed);
		e.putInt("mAvoidHighSpeed", mAvoidHighSpeed);
		e.putInt("mCost", mCost);
		e.putInt("mCongestion", mCongestion);
		e.putInt("mSpeakerIndex", mSpeakerIndex);
		e.putInt("mTempVoiceOn", mTempVoiceOn);
		e.putInt("mVoltageVoiceOn", mVoltageVoiceOn);
		e.putInt("mTpmsVoiceOn", mTpmsVoiceOn);
		e.putInt("mHandbrakeVoiceOn", mHandbrakeVoiceOn);
		e.putInt("mSeatbeltVoiceOn", mSeatbeltVoiceOn);
		e.putInt("mDoorVoiceOn", mDoorVoiceOn);
		e.putInt("mGearPUnlock", mGearPUnlock);
		e.putInt("mGearDLock", mGearDLock);
		e.putString("mCarNumber", mCarNumber);
		e.putString("mCarType", mCarType);
		e.putBoolean("mRestriction", mRestriction);
		e.putBoolean("isWakeupOn", isWakeupOn);
		e.putBoolean("voicePauseMusic", voicePauseMusic);
		e.putBoolean("voiceLowerMusic", voiceLowerMusic);
		e.putString("mServerBase", mServerBase);
		e.apply();
	}
}
