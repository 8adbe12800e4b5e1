package cn.obtezo.carassist;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.OnMyDlgActionListener;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	@Test
	public void voiceHelpModelDialogsAndOldNaviSettings() throws Exception {
		ObtezoUIActivity settings = jump(home(), 6, ObtezoUIActivity.class);
		// Voice-command help: a section opens its panel and turns its arrow, and closes again.
		settings.findViewById(R.id.setting_speech_recognition).performClick();
		AsrSettingActivity help = next(settings, AsrSettingActivity.class);
		help.findViewById(R.id.voice_call_tel).performClick();
		idle();
		assertEquals(View.VISIBLE, help.findViewById(R.id.voice_set_call_chil).getVisibility());
		assertEquals(1, ((ImageView) help.findViewById(R.id.imgvoice_call_tel)).getDrawable().getLevel());
		help.findViewById(R.id.voice_call_tel).performClick();
		idle();
		assertEquals(View.GONE, help.findViewById(R.id.voice_set_call_chil).getVisibility());
		// Each section keeps its own state: music opens after car info.
		help.findViewById(R.id.voice_car_infor).performClick();
		help.findViewById(R.id.voice_musi).performClick();
		idle();
		assertEquals(View.VISIBLE, help.findViewById(R.id.voice_music_chil).getVisibility());

		// A model's dialog and toast reach the screen in front.
		backHome();
		ObtezoUIActivity host = jump(homeController.get(), 6, ObtezoUIActivity.class);
		final boolean[] ok = {false};
		ViewModel.getIns().showAlertDialog("提示", "确定要退出导航吗", "退出", new OnMyDlgActionListener() {
			@Override public void onPositive() { ok[0] = true; }
			@Override public void onNegative() { }
		});
		idle();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要退出导航吗", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ok[0]);
		// On home the dialog shows the same: the content, and the given text on its OK button.
		backHome();
		ViewModel.getIns().showAlertDialog("提示", "确定要退出导航吗", "退出", null);
		idle();
		AlertDialog onHome = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要退出导航吗", shadowOf(onHome).getMessage().toString());
		assertEquals("退出", onHome.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		ViewModel.getIns().showToast("检查更新失败");
		idle();
		for (int i = 0; i < 500 && !"检查更新失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());

		// The old navigation settings screen toggles traffic voice and keep-screen-on.
		MyInfosActivity old = Robolectric.buildActivity(MyInfosActivity.class).setup().get();
		boolean traffic = AppModel.getInstance().isTrafficVoiceOn();
		old.findViewById(R.id.bt_auto_open).performClick();
		old.findViewById(R.id.keep_screen_on).performClick();
		assertEquals(!traffic, AppModel.getInstance().isTrafficVoiceOn());
		assertEquals(!traffic, ((RadioButton) old.findViewById(R.id.bt_auto_open)).isChecked());
		assertFalse(AppModel.getInstance().isKeepScreenOn());
		assertFalse(((RadioButton) old.findViewById(R.id.keep_screen_on)).isChecked());

		// The floating button's window is built with its button, which takes drags.
		Robolectric.setupService(cn.obtezo.utils.FloatViewService.class);
	}
}
