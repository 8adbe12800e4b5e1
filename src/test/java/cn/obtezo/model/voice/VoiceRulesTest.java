/*
 * Checks three voice rules. parseAsrResult splits one meaning object into domain, intent and an
 * optional object. The current screen handles a command before any general handling, so "no" on
 * the map gives exactly one reply. Spoken warnings ask for audio focus that either pauses or ducks
 * other audio, as the settings say.
 */
package cn.obtezo.model.voice;

import static cn.obtezo.host.Screens.*;
import static cn.obtezo.model.voice.NaviVoiceTest.meaning;
import static cn.obtezo.model.voice.NaviVoiceTest.say;
import static cn.obtezo.model.voice.NaviVoiceTest.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.model.carassist.AppModel;

import com.amap.navi.ViewMapActivity;

@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {
	@Test
	public void parsingScreenFirstThenFallbackAndMusicWhileSpeaking() throws Exception {
		// parseAsrResult takes one JSON object, not the array that the recogniser's meaning string
		// holds.
		AsrResult r = BDVoiceModel.parseAsrResult(new JSONObject("{\"domain\":\"instruction\",\"intent\":\"select\",\"object\":{\"option\":2}}"));
		assertEquals("instruction", r.domain);
		assertEquals("select", r.intent);
		assertEquals(2, r.intentObj.getInt("option"));
		// With no object key the result keeps domain and intent but intentObj is null.
		assertNull(BDVoiceModel.parseAsrResult(new JSONObject("{\"domain\":\"music\",\"intent\":\"next\"}")).intentObj);

		// The map screen answers "no" itself; nothing else is said.
		MainActivity home = home();
		home.findViewById(R.id.home_gaode_navi).performClick();
		ViewMapActivity map = next(home, ViewMapActivity.class);
		// Counting spoken lines before the command lets the test check that exactly one line is
		// added.
		int before = spoken().size();
		say(map, meaning("不去了", "instruction", "no", "{}"));
		assertEquals(before + 1, spoken().size());
		// The map screen's own reply is the only new line, so no general reply follows it.
		assertEquals("那您要去哪里", spoken().get(before));

		// Music pauses while the app speaks, or gets lower, as set.
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// With pause on, a warning asks for transient focus, which pauses other audio.
		AppModel.getInstance().getSettings().voicePauseMusic = true;
		BDVoiceModel.getInstance().playWarningText("请系好安全带");
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(am).getLastAudioFocusRequest().durationHint);
		// Pause is switched off first so that only the lower setting is on when the next warning
		// is spoken.
		AppModel.getInstance().getSettings().voicePauseMusic = false;
		AppModel.getInstance().getSettings().voiceLowerMusic = true;
		BDVoiceModel.getInstance().playWarningText("请放下手刹");
		// With only lowering on, the request allows ducking instead of pausing.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(am).getLastAudioFocusRequest().durationHint);
	}
}
