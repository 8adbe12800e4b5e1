/*
 * Drives the navigation settings page (page 5) of the page host through taps. It then checks the
 * shared Settings model, the check states, the stored speaker index and the screen started for a
 * home address. Each tap goes through Screens.click, which idles the main looper so the app's
 * handlers have run before an assertion reads state.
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
public class NaviSettingsTest {
	@Test
	public void navigationSettingsSpeakerAndStrategy() throws Exception {
		// jump asks the ViewModel for page 5, then builds and returns the ObtezoUIActivity that
		// the jump started.
		ObtezoUIActivity host = jump(home(), 5, ObtezoUIActivity.class);
		Settings s = AppModel.getInstance().getSettings();
		click(host, R.id.navi_set_traffic_voice);
		click(host, R.id.navi_set_3d_navi);
		// Traffic voice starts on, so one tap turns it off; 3D navigation starts off, so one tap
		// turns it on.
		assertFalse(s.isTrafficVoiceOn);
		assertTrue(s.is3DNaviOn && checked(host, R.id.navi_set_3d_navi));
		click(host, R.id.set_tts_speaker);
		assertEquals(PageDefine.PAGE_SETTING_NAVI_SPEAKER, ViewModel.getIns().getCurPage());
		click(host, R.id.speaker_child);
		assertTrue(checked(host, R.id.speaker_child));
		assertFalse(checked(host, R.id.speaker_normal_woman));
		// The default of -1 makes a missing key fail the check instead of matching by chance.
		assertEquals(4, new SharedPreferenceUtil(host).getSp().getInt("mSpeakerIndex", -1));
		click(host, R.id.navi_setting_speaker_back);
		assertEquals(PageDefine.PAGE_SETTING_NAVI, ViewModel.getIns().getCurPage());
		click(host, R.id.set_home_address);
		android.content.Intent search = shadowOf(host).getNextStartedActivity();
		assertEquals(com.amap.navi.PoiSearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen gets its request code as an int extra; 0 is only the fallback when the
		// extra is absent.
		assertEquals(5, search.getIntExtra("requestCode", 0));
	}
}
