package cn.obtezo.model.carsystem;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.obtezo.carassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.hudnavi.NaviInfoManager;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.prototol.codec.ToureDevCodec;
import cn.obtezo.utils.ImageSender;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

/**
 * The box itself and the car data it reports (id ToDeviceCodec.ID_CAR_DATA), numbers
 * little-endian. Warnings are spoken once when they start, where their voice-alarm toggle is on.
 */
public class DeviceModule {
	public static final int SUB_INFO = 0x11;		// upgrade method u8, car commands u8 (one bit each), features u8 (bit 0 junction pictures), OBD type ASCII
	public static final int SUB_METER = 0x13;		// speed u8, rpm u16, water u8 (+40), voltage u16 mV, fuel u8 %, gear char, mileage u32 km, throttle u8, emission ASCII
	public static final int SUB_DOORS = 0x15;		// LF, RF, LR, RR, trunk (1 open)
	public static final int SUB_VIN = 0x17;			// 17 ASCII characters
	public static final int SUB_FAULTS = 0x19;		// count u8, then the codes, 5 ASCII each
	public static final int SUB_SCANNING = 0x1B;	// u8 1 while the quick check runs
	public static final int SUB_SAFETY = 0x1D;		// handbrake up u8, seatbelt open u8 (1 warns)
	public static final int SUB_GEAR_LOCK = 0x20;	// app to box: P unlock u8, D lock u8
	static final int WATER_HOT = 105;				// °C
	static final int VOLTAGE_LOW = 11500;			// mV

	private final CarModel mCarModel;
	private String mMcuUUID = null;
	private int mMcuUpgradeMethod = 0;
	private final int[] mDoorState = new int[5];
	private final List<String> mFaultCodes = new ArrayList<>();
	private boolean mWaterWarned, mVoltageWarned, mDoorWarned, mHandbrakeWarned, mSeatbeltWarned;

	public int mSolarTermDoor = 0;
	public int mWaterTemperature = 40;
	public int mRotate = 0;
	public String mMemission = "";
	public int mVoltage = 0;

	public DeviceModule(CarModel carModel) {
		mCarModel = carModel;
	}

	public void handleAppInitOK() {
		ToDeviceCodec.send(ToDeviceCodec.ID_APP, new byte[]{ToureDevCodec.SUB_INIT_OK, 0x01});
	}

	public void sendHeartbeat() {
		byte navigating = (byte) (NaviInfoManager.getInstance().isThereNavigating() ? 1 : 0);
		ToDeviceCodec.send(ToDeviceCodec.ID_APP, new byte[]{ToureDevCodec.SUB_HEARTBEAT, navigating});
	}

	public void syncTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		ToDeviceCodec.send(ToDeviceCodec.ID_APP, new byte[]{ToureDevCodec.SUB_SYNC_TIME,
				(byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
				(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)});
	}

	/** The Baidu guidance link is not part of this build (README); AMap guidance goes through NaviInfoManager. */
	public void connectBaiduNavi() {
		Log.d("device", "no Baidu guidance link in this build");
	}

	public String getMcuUUID() {
		return mMcuUUID;
	}

	public void setMcuUUID(String uuid) {
		mMcuUUID = uuid;
	}

	/** 1: McuUpgradeModel, 2: McuUpgradeModelSimple, else none; as the box reports it. */
	public int getMCUUpgradeMethod() {
		return mMcuUpgradeMethod;
	}

	public int[] getDoorState() {
		return mDoorState;
	}

	/** The fault codes of the last check. */
	public List<String> getFaultCodes() {
		return new ArrayList<>(mFaultCodes);
	}

	/** The gear-lock toggles, kept with the app's settings. */
	public void onViewEvent(ViewEvent e) {
		Settings s = AppModel.getInstance().getSettings();
		if (e.getTag() == R.id.gear_p_unlock_onoff) {
			s.mGearPUnlock ^= 1;
			ViewModel.getIns().setViewProperty(R.id.gear_p_unlock_onoff, s.mGearPUnlock);
		} else if (e.getTag() == R.id.gear_d_lock_onoff) {
			s.mGearDLock ^= 1;
			ViewModel.getIns().setViewProperty(R.id.gear_d_lock_onoff, s.mGearDLock);
		} else {
			return;
		}
		ToDeviceCodec.send(ToDeviceCodec.ID_CAR_DATA, new byte[]{SUB_GEAR_LOCK, (byte) s.mGearPUnlock, (byte) s.mGearDLock});
	}

	static int u16(byte[] d, int i) {
		return (d[i] & 0xFF) | (d[i + 1] & 0xFF) << 8;
	}

	static String ascii(byte[] d, int from, int to) {
		return to <= from ? "" : new String(d, from, to - from, java.nio.charset.StandardCharsets.US_ASCII).trim();
	}

	/** Speaks the warning when it starts (on goes true), where its toggle is 1. */
	static boolean warn(boolean was, boolean on, int toggle, String text) {
		if (on && !was && toggle == 1)
			BDVoiceModel.getInstance().playWarningText(text);
		return on;
	}

	public void onRecvMsg(byte[] d, int len) {
		ViewModel vm = ViewModel.getIns();
		Settings s = AppModel.getInstance().getSettings();
		switch (d[1] & 0xFF) {
		case SUB_INFO:
			if (len < 5)
				return;
			mMcuUpgradeMethod = d[2];
			mCarModel.controlModule.setSupportedCommands(d[3] & 0xFF);
			ImageSender.getInstance().setCrossSupport((d[4] & 1) == 1);
			vm.setViewProperty(R.id.car_obd_type_value, ascii(d, 5, len));
			break;
		case SUB_METER:
			if (len < 16)
				return;
			int speed = d[2] & 0xFF;
			mRotate = u16(d, 3);
			mWaterTemperature = d[5] & 0xFF;
			mVoltage = u16(d, 6);
			int fuel = d[8] & 0xFF;
			long mileage = (u16(d, 10) | (long) u16(d, 12) << 16);
			mSolarTermDoor = d[14] & 0xFF;
			mMemission = ascii(d, 15, len);
			vm.setViewProperty(R.id.meter_speed_meter, speed);
			vm.setViewProperty(R.id.meter_speed_value, String.valueOf(speed));
			vm.setViewProperty(R.id.meter_rotate_value, String.valueOf(mRotate));
			vm.setViewProperty(R.id.meter_temp_value, (mWaterTemperature - 40) + "°C");
			vm.setViewProperty(R.id.meter_voltage_value, String.format("%.1fV", mVoltage / 1000.0));
			vm.setViewProperty(R.id.meter_gas_value, fuel + "%");
			vm.setViewProperty(R.id.meter_gear, String.valueOf((char) d[9]));
			vm.setViewProperty(R.id.meter_mileage_value, mileage + "km");
			vm.setViewProperty(R.id.system_air_intake_value, String.format("%.1f%%", mSolarTermDoor * 100 / 255.0));
			vm.setViewProperty(R.id.system_cooling_value, (mWaterTemperature - 40) + "°C");
			vm.setViewProperty(R.id.system_idling_value, mRotate + "r/min");
			vm.setViewProperty(R.id.system_memissions_value, mMemission);
			vm.setViewProperty(R.id.system_power_supply_value, String.format("%.1fV", mVoltage / 1000.0));
			boolean hot = mWaterTemperature - 40 > WATER_HOT, low = mVoltage < VOLTAGE_LOW;
			vm.setViewProperty(R.id.car_condition_img_result, hot || low ? 0 : 1);
			mWaterWarned = warn(mWaterWarned, hot, s.mTempVoiceOn, "水温偏高");
			mVoltageWarned = warn(mVoltageWarned, low, s.mVoltageVoiceOn, "电瓶电压偏低");
			break;
		case SUB_DOORS:
			if (len < 7)
				return;
			boolean open = false;
			for (int i = 0; i < 5; i++) {
				mDoorState[i] = d[2 + i];
				open |= mDoorState[i] != 0;
			}
			vm.showDoorWarnView(mDoorState[0], mDoorState[1], mDoorState[2], mDoorState[3], mDoorState[4]);
			mDoorWarned = warn(mDoorWarned, open, s.mDoorVoiceOn, "车门没有关");
			break;
		case SUB_VIN:
			vm.setViewProperty(R.id.car_vin_code_value, ascii(d, 2, len));
			break;
		case SUB_SCANNING:
			vm.setViewProperty(R.id.scan_car_view, d[2]);
			break;
		case SUB_FAULTS:
			mFaultCodes.clear();
			for (int i = 0; i < (d[2] & 0xFF) && 3 + 5 * i + 5 <= len; i++)
				mFaultCodes.add(ascii(d, 3 + 5 * i, 3 + 5 * i + 5));
			vm.setViewProperty(R.id.scan_car_view, 0);
			vm.setViewProperty(R.id.err_detected_count, "检测到" + mFaultCodes.size() + "个故障");
			vm.setViewProperty(R.id.err_count_value, String.valueOf(mFaultCodes.size()));
			break;
		case SUB_SAFETY:
			if (len < 4)
				return;
			mHandbrakeWarned = warn(mHandbrakeWarned, d[2] == 1, s.mHandbrakeVoiceOn, "请放下手刹");
			mSeatbeltWarned = warn(mSeatbeltWarned, d[3] == 1, s.mSeatbeltVoiceOn, "请系好安全带");
			break;
		}
	}
}
