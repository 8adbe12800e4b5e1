package cn.obtezo.model.carsystem;

import android.content.Context;

import cn.obtezo.carassist.R;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

/**
 * Car control and HUD settings (id ToDeviceCodec.ID_CONTROL). A command goes out only after the
 * 6-digit password given on the password dialog matches the stored one.
 */
public class ControlModule {
	public static final int SUB_COMMAND = 0x10;		// command u8
	public static final int SUB_HUD = 0x12;			// HUD setting u8
	static final int[] COMMANDS = {R.id.car_unlock, R.id.car_lock, R.id.car_power_on, R.id.car_power_off,
			R.id.car_trunk_open, R.id.car_window_open, R.id.car_window_close, R.id.car_skylight_open};
	static final int[] HUD = {R.id.hud_set_ok, R.id.hud_set_back, R.id.hud_set_inc, R.id.hud_set_dec,
			R.id.hud_set_screen_up, R.id.hud_set_screen_down};
	static final String[] COMMAND_NAMES = {"解锁", "落锁", "启动", "熄火", "开后备箱", "开窗", "关窗", "开天窗"};
	static final String DEFAULT_PASSWORD = "000000";

	private boolean mCarControlSupport = false;
	private SharedPreferenceUtil mSp;
	private int mPendingCommand = -1;

	public ControlModule(CarModel carModel) {
	}

	public void init(Context context) {
		mSp = new SharedPreferenceUtil(context);
		for (int i = 0; i < COMMANDS.length; i++) {
			ViewModel.getIns().setViewProperty(COMMANDS[i], 1);
			ViewModel.getIns().setViewProperty(COMMANDS[i], COMMAND_NAMES[i]);
		}
	}

	public boolean isCarControlSupport() {
		return mCarControlSupport;
	}

	void setCarControlSupport(boolean support) {
		if (support == mCarControlSupport)
			return;
		mCarControlSupport = support;
		ViewModel.getIns().refreshView(65536);
	}

	public void onClkCarControl() {
		ViewModel.getIns().jumpPage(4);
	}

	private String password() {
		String p = mSp == null ? null : mSp.getPasswd();
		return p == null || p.isEmpty() ? DEFAULT_PASSWORD : p;
	}

	public void onViewEvent(ViewEvent e) {
		int id = e.getTag();
		if (id == R.id.setting_hud) {
			ViewModel.getIns().jumpPage(7);
			return;
		}
		if (id == R.id.setting_hud_screen) {
			ViewModel.getIns().jumpPage(12);
			return;
		}
		if (id == R.id.reset_control_psw) {
			mSp.setPasswd(DEFAULT_PASSWORD);
			ViewModel.getIns().setViewProperty(R.id.car_control_hint, "密码已重置");
			return;
		}
		if (id == R.layout.layout_password_dialog) {
			if (mPendingCommand >= 0 && password().equals(e.getString())) {
				ToDeviceCodec.send(ToDeviceCodec.ID_CONTROL, new byte[]{SUB_COMMAND, (byte) mPendingCommand});
				ViewModel.getIns().setViewProperty(R.id.car_control_hint, "指令已发送");
			} else {
				ViewModel.getIns().setViewProperty(R.id.car_control_hint, "密码错误");
			}
			mPendingCommand = -1;
			return;
		}
		for (int i = 0; i < COMMANDS.length; i++) {
			if (COMMANDS[i] == id) {
				mPendingCommand = i;
				ViewModel.getIns().refreshView(R.layout.layout_password_dialog);
				return;
			}
		}
		for (int i = 0; i < HUD.length; i++) {
			if (HUD[i] == id) {
				ToDeviceCodec.send(ToDeviceCodec.ID_CONTROL, new byte[]{SUB_HUD, (byte) i});
				return;
			}
		}
	}

	public void onRecvMsg(byte[] d, int len) {
		if ((d[1] & 0xFF) == 0x11 && len >= 3)
			ViewModel.getIns().setViewProperty(R.id.car_control_hint, d[2] == 0 ? "执行成功" : "执行失败");
	}
}
