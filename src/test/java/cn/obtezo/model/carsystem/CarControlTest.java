package cn.obtezo.model.carsystem;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.obtezo.box.HudBox;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.carassist.PasswordPannel;
import cn.obtezo.carassist.R;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.GestureSetView;

@RunWith(RobolectricTestRunner.class)
public class CarControlTest {
	static void type(String digits) {
		PasswordPannel pad = (PasswordPannel) ShadowDialog.getLatestDialog();
		int[] keys = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
		for (char c : digits.toCharArray())
			pad.findViewById(keys[c - '0']).performClick();
	}

	static String hint(ObtezoUIActivity host) {
		return ((TextView) host.findViewById(R.id.car_control_hint)).getText().toString();
	}

	@Test
	public void passwordCommandsAnswerAndHud() throws Exception {
		MainActivity home = home();
		HudBox box = connectedBox();
		box.carCommands = 0x03;				// unlock and lock
		box.sendInfo();
		until(() -> CarModel.getInstance().controlModule.isCarControlSupport());
		backHome();
		slot(home, 100).performClick();		// the control slot
		ObtezoUIActivity host = next(home, ObtezoUIActivity.class);
		assertEquals(PageDefine.PAGE_CAR_CONTROL, ViewModel.getIns().getCurPage());

		// A command not supported stays disabled; lock asks for the password. The first one is stored.
		host.findViewById(R.id.car_trunk_open).performClick();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		host.findViewById(R.id.car_lock).performClick();
		idle();
		type("135790");
		assertEquals("135790", new SharedPreferenceUtil(host).getPasswd());
		assertArrayEquals(new byte[]{ToDeviceCodec.ID_CONTROL, ControlModule.SUB_COMMAND, 1}, fromApp(ToDeviceCodec.ID_CONTROL, ControlModule.SUB_COMMAND));
		until(() -> "落锁成功".equals(hint(host)));

		// Reset asks for the stored password: a wrong one keeps it, the right one clears it, and
		// the next one typed becomes the new one.
		host.findViewById(R.id.reset_control_psw).performClick();
		idle();
		type("111111");
		until(() -> "密码错误".equals(hint(host)));
		assertEquals("135790", new SharedPreferenceUtil(host).getPasswd());
		host.findViewById(R.id.reset_control_psw).performClick();
		idle();
		type("135790");
		assertEquals("", new SharedPreferenceUtil(host).getPasswd());
		host.findViewById(R.id.car_unlock).performClick();
		idle();
		type("246802");
		assertEquals("246802", new SharedPreferenceUtil(host).getPasswd());
		until(() -> "解锁成功".equals(hint(host)));

		// A wrong password sends nothing.
		int sent = box.received().size();
		host.findViewById(R.id.car_unlock).performClick();
		idle();
		type("000000");
		until(() -> "密码错误".equals(hint(host)));
		for (int i = sent; i < box.received().size(); i++)
			assertTrue(box.received().get(i)[0] != ToDeviceCodec.ID_CONTROL);

		// HUD brightness on page 7 goes to the box.
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_HUD_SET);
		idle();
		host.findViewById(R.id.hud_set_inc).performClick();
		assertEquals(2, fromApp(ToDeviceCodec.ID_CONTROL, ControlModule.SUB_HUD)[2]);

		// The gesture pad made in code, with only a context, takes touches too.
		assertTrue(new GestureSetView(host).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}
}
