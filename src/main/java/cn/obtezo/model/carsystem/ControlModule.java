package cn.obtezo.model.carsystem;

import android.content.Context;

import cn.obtezo.carassist.R;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewDefine;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

/**
 * Car control and HUD settings (id ToDeviceCodec.ID_CONTROL). A car command goes out after the
 * 6-digit password on the password dialog matches the stored "passwd"; while none is stored, the
 * first one entered becomes it. Resetting asks for the stored one on the same dialog and clears it
 * only when it matches.
 */
public class ControlModule {
	public static final int SUB_COMMAND = 0x10;		// app to box: command index u8
	public static final int SUB_RESULT = 0x11;		// box to app: command index u8, result u8 (0 done)
	public static final int SUB_HUD = 0x12;			// app to box: HUD key index u8
	public static final int SUB_GESTURE = 0x14;		// app to box: gesture index u8
	static final int[] COMMANDS = {R.id.car_unlock, R.id.car_lock, R.id.car_power_on, R.id.car_power_off,
			R.id.car_trunk_open, R.id.car_window_open, R.id.car_window_close, R.id.car_skylight_open};
	static final String[] COMMAND_NAMES = {"解锁", "落锁", "启动", "熄火", "开后备箱", "开窗", "关窗", "开天窗"};
	static final int[] HUD = {R.id.hud_set_ok, R.id.hud_set_back, R.id.hud_set_inc, R.id.hud_set_dec,
			R.id.hud_set_screen_up, R.id.hud_set_screen_down};
	static final int[] GESTURES = {R.id.gesture_up, R.id.gesture_down, R.id.gesture_ok};

	private int mSupported = 0;			// one bit a command, as the box reports
	private SharedPreferenceUtil mSp;
	private int mPendingCommand = -1;
	private boolean mResetting = false;

	public ControlModule(CarModel carModel) {
	}

	public void init(Context context) {
		mSp = new SharedPreferenceUtil(context);
		showCommands();
	}

	public boolean isCarControlSupport() {
		return mSupported != 0;
	}

	/** The commands the box can carry out; the home slots change when support comes or goes. */
	void setSupportedCommands(int mask) {
		boolean had = isCarControlSupport();
		mSupported = mask;
		showCommands();
		if (had != isCarControlSupport())
			ViewModel.getIns().refreshView(ViewDefine.VIEW_APPS_LIST);
	}

	private void showCommands() {
		for (int i = 0; i < COMMANDS.length; i++) {
			ViewModel.getIns().setViewProperty(COMMANDS[i], (mSupported >> i & 1));
			ViewModel.getIns().setViewProperty(COMMANDS[i], COMMAND_NAMES[i]);
		}
	}

	public void onClkCarControl() {
		ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_CONTROL);
	}

	public void onViewEvent(ViewEvent e) {
		int id = e.getTag();
		if (id == R.id.setting_hud) {
			ViewModel.getIns().jumpPage(PageDefine.PAGE_HUD_SET);
		} else if (id == R.id.setting_hud_screen) {
			ViewModel.getIns().jumpPage(PageDefine.PAGE_HUD_SET_SCREEN);
		} else if (id == R.id.reset_control_psw) {
			mPendingCommand = -1;
			mResetting = true;
			ViewModel.getIns().refreshView(R.layout.layout_password_dialog);
		} else if (id == R.layout.layout_password_dialog) {
			onPassword(e.getString());
		} else {
			int i = indexOf(COMMANDS, id);
			if (i >= 0) {
				mPendingCommand = i;
				mResetting = false;
				ViewModel.getIns().refreshView(R.layout.layout_password_dialog);
			} else if ((i = indexOf(HUD, id)) >= 0) {
				ToDeviceCodec.send(ToDeviceCodec.ID_CONTROL, new byte[]{SUB_HUD, (byte) i});
			} else if ((i = indexOf(GESTURES, id)) >= 0) {
				ToDeviceCodec.send(ToDeviceCodec.ID_CONTROL, new byte[]{SUB_GESTURE, (byte) i});
			}
		}
	}

	private void onPassword(String password) {
		String stored = mSp.getPasswd();
		if (mResetting) {
			mResetting = false;
			if (stored.equals(password))
				mSp.setPasswd("");
			ViewModel.getIns().setViewProperty(R.id.car_control_hint,
					stored.equals(password) ? "密码已清除，下次输入的密码将成为新密码" : "密码错误");
			return;
		}
		if (stored.isEmpty() && password != null && password.length() == 6) {
			mSp.setPasswd(password);
			stored = password;
		}
		if (mPendingCommand >= 0 && stored.equals(password)) {
			// The hint comes first: the box's answer replaces it.
			ViewModel.getIns().setViewProperty(R.id.car_control_hint, COMMAND_NAMES[mPendingCommand] + "指令已发送");
			ToDeviceCodec.send(ToDeviceCodec.ID_CONTROL, new byte[]{SUB_COMMAND, (byte) mPendingCommand});
		} else {
			ViewModel.getIns().setViewProperty(R.id.car_control_hint, "密码错误");
		}
		mPendingCommand = -1;
	}

	static int indexOf(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++)
			if (ids[i] == id)
				return i;
		return -1;
	}

	public void onRecvMsg(byte[] d, int len) {
		if ((d[1] & 0xFF) != SUB_RESULT || len < 4 || (d[2] & 0xFF) >= COMMAND_NAMES.length)
			return;
		ViewModel.getIns().setViewProperty(R.id.car_control_hint, COMMAND_NAMES[d[2]] + (d[3] == 0 ? "成功" : "失败"));
	}
}
