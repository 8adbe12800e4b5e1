/*
 * Checks the voice-alarm page (page 14) and the about page. Turning the door voice switch off
 * stores 0, and the test-play buttons speak through TextToSpeech. Eleven taps on the about title
 * open the developer screen, whose debug checkbox writes to an on-screen log.
 */
package cn.obtezo.carassist;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class VoiceAlarmAboutTest {
	@Test
	public void voiceAlarmsAndAbout() throws Exception {
		ObtezoUIActivity host = jump(home(), 14, ObtezoUIActivity.class);
		click(host, R.id.doors_voice_on);
		// Door voice starts on, so one tap stores 0 and unchecks the switch.
		assertEquals(0, AppModel.getInstance().getSettings().mDoorVoiceOn);
		assertFalse(checked(host, R.id.doors_voice_on));
		click(host, R.id.safety_voice_play);
		// Safety voice is played twice before the abnormal-condition prompt, so its text is looked
		// for in the whole spoken list.
		click(host, R.id.safety_voice_play);
		click(host, R.id.car_anormal_play);
		// The shadow of the most recently created TextToSpeech keeps every spoken text in order;
		// the last one is the abnormal-condition prompt.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("水温偏高", tts.getLastSpokenText());
		assertTrue(tts.getSpokenTextList().contains("请放下手刹"));

		// About: 11 taps on the title open the developer page; its switch shows the live log.
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ABOUT);
		idle();
		for (int i = 0; i < 11; i++)
			host.findViewById(com.amap.api.navi.R.dimen.amap_navi_font_40).performClick();
		// next asserts that the screen started by these taps is DevelopActivity.
		DevelopActivity dev = next(host, DevelopActivity.class);
		CheckBox debug = dev.findViewById(R.id.debug_mode_on);
		// Checking then unchecking logs both changes; the assertion looks for the unchecked one.
		debug.setChecked(true);
		debug.setChecked(false);
		idle();
		assertTrue(((TextView) dev.findViewById(R.id.tv_debug_logs)).getText().toString().contains("checkbox: false"));
		assertTrue(((TextView) dev.findViewById(R.id.tv_dpi_info)).getText().toString().startsWith("activity:"));
	}
}
