/*
 * Checks voice commands on the map screens: place search, route planning and guidance. Its helpers
 * are shared with other voice tests. meaning builds a recognition result with a one-element
 * meaning JSON array, say taps the map voice button and feeds it in, and spoken lists every text
 * spoken so far. The test picks a search result by number, switches route and starts simulated
 * guidance. It then checks the goodbye after repeated misses, the "no" command, and how cancelling
 * the voice dialog closes a voice-opened plan.
 */
package cn.obtezo.model.voice;

import static cn.obtezo.host.Screens.*;
import static cn.obtezo.model.voice.WakeWordAndDialogTest.heard;
import static cn.obtezo.model.voice.WakeWordAndDialogTest.recognizer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import cn.obtezo.box.HudBox;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.prototol.codec.ToDeviceCodec;

import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;
import com.amap.navi.RoutePlanActivity;
import com.amap.navi.SimpleNaviActivity;

@RunWith(RobolectricTestRunner.class)
public class NaviVoiceTest {
	/**
	 * object is pasted into the JSON as raw text, so callers must pass valid JSON such as "{}"
	 * when there is no object.
	 */
	static Bundle meaning(String text, String domain, String intent, String object) {
		Bundle b = heard(text);
		b.putString(BaiduAsrHelper.RESULTS_MEANING, "[{\"domain\":\"" + domain + "\",\"intent\":\"" + intent
				+ "\",\"object\":" + object + "}]");
		return b;
	}

	/**
	 * Works on any screen that has the map_start_voice button; here the place search and route
	 * plan screens.
	 */
	static void say(Activity screen, Bundle result) {
		screen.findViewById(R.id.map_start_voice).performClick();
		idle();
		recognizer().triggerOnResults(result);
		idle();
	}

	/**
	 * Returns the whole spoken list, so callers can read the newest line or count lines added
	 * since a point.
	 */
	static List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	@Test
	public void routePlanAndPlaceSearchTakeSpokenCommands() throws Exception {
		MainActivity home = home();
		HudBox box = connectedBox();
		fix(39.908823, 116.397470);
		// The search and route plan need a current position, so the test waits until the fix is in
		// the navigation model.
		until(() -> NaviModel.getInstance().getCurrentPosition().latitude > 1);

		// Place search by voice: "select 9" picks the ninth result, its row off screen, and routes there.
		PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class, new Intent()
				.putExtra("requestCode", 1).putExtra("keyWord", "北京").putExtra("isvoice", true)).setup().get();
		android.widget.ListView results = search.findViewById(R.id.search_results);
		// The keyword search must finish with nine results before a spoken number can select one.
		until(() -> results.getAdapter().getCount() == 9);
		// Index 8 lies past the last visible row, so the selection must work by adapter position,
		// not by a shown row.
		assertTrue(results.getLastVisiblePosition() < 8);
		String ninth = ((com.amap.api.services.core.PoiItem) results.getAdapter().getItem(8)).getTitle();
		// Options are 1-based: option 9 is adapter index 8.
		say(search, meaning("第九个", "instruction", "select", "{\"option\":9}"));
		RoutePlanActivity plan = next(search, RoutePlanActivity.class);
		assertEquals(ninth, NaviModel.getInstance().getEndPoint().title);
		until(() -> spoken().contains("规划成功，请选择路线或开始导航"));
		// A route-list message with these ASR ids has gone from the app toward the connected box.
		assertNotNull(fromApp(ToDeviceCodec.ID_ASR, AsrSender.SUB_ROUTES));

		// Route plan: "select 3" switches and asks; "navigate_simulation" starts emulated guidance.
		say(plan, meaning("第三条", "instruction", "select", "{\"option\":3}"));
		// Option 3 selects route index 2, again 1-based to 0-based.
		assertEquals(2, NaviModel.getInstance().getSelectedRouteIndex());
		assertEquals("已切换，要开始导航吗", spoken().get(spoken().size() - 1));
		say(plan, meaning("模拟导航", "navigate_instruction", "navigate_simulation", "{}"));
		SimpleNaviActivity navi = next(plan, SimpleNaviActivity.class);
		// The simulation intent opens guidance with the isemulator extra set.
		assertTrue(navi.getIntent().getBooleanExtra("isemulator", false));

		// Three misses on the place search end with goodbye.
		PoiSearchActivity again = Robolectric.buildActivity(PoiSearchActivity.class, new Intent().putExtra("requestCode", 1)).setup().get();
		// Each pass opens listening and ends it with ERROR_NO_MATCH; after the fourth pass the
		// last spoken line must be the goodbye.
		for (int i = 0; i < 4; i++) {
			again.findViewById(R.id.map_start_voice).performClick();
			idle();
			recognizer().triggerOnError(android.speech.SpeechRecognizer.ERROR_NO_MATCH);
			idle();
		}
		assertEquals("再见", spoken().get(spoken().size() - 1));
		// "No" closes it.
		say(again, meaning("不要", "instruction", "no", "{}"));
		// Saying no makes the search screen finish.
		assertTrue(again.isFinishing());

		// Cancelling the voice dialog ends the talk: the plan opened by voice closes.
		RoutePlanActivity byVoice = Robolectric.buildActivity(RoutePlanActivity.class, new Intent().putExtra("isvoice", true)).setup().get();
		byVoice.findViewById(R.id.map_start_voice).performClick();
		idle();
		// Cancelling the latest dialog, the voice dialog opened by the tap, ends the talk.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
		idle();
		assertTrue(byVoice.isFinishing());
	}
}
