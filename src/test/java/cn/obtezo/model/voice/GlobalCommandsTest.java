/*
 * Drives spoken commands from the home screen and checks where each one leads. The say helper taps
 * the home voice button, feeds a recognition result into the latest recogniser and returns the
 * next activity started. Commands tested are calling a contact before and after contacts load,
 * searching for a place, going home, opening settings and an unsupported request. Replies that
 * start no activity are read from the last text-to-speech output instead.
 */
package cn.obtezo.model.voice;

import static cn.obtezo.host.Screens.*;
import static cn.obtezo.model.voice.WakeWordAndDialogTest.heard;
import static cn.obtezo.model.voice.WakeWordAndDialogTest.recognizer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.host.PhoneProvider;
import cn.obtezo.phone.PhoneModel;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;
import com.amap.navi.RoutePlanActivity;

@RunWith(RobolectricTestRunner.class)
public class GlobalCommandsTest {
	/**
	 * Set by the test before say is called; say needs it to find the voice button.
	 */
	MainActivity home;

	/**
	 * Returns the next started activity, which can be null for commands that only speak or change
	 * page.
	 */
	Intent say(Bundle result) {
		home.findViewById(R.id.home_start_voice).performClick();
		idle();
		recognizer().triggerOnResults(result);
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String lastSpoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	@Test
	public void commandsFromAnyScreen() throws Exception {
		// The fake phone provider must be installed before contacts are added to it.
		PhoneProvider.install();
		PhoneProvider.addContact("张学友", "13900139000");
		home = home();
		fix(39.908823, 116.397470);
		// Waits until the location fix has reached the navigation model, so commands that route
		// from the current place have a start point.
		until(() -> NaviModel.getInstance().getCurrentPosition().latitude > 1);

		// Contacts not loaded yet: said so.
		say(heard("打电话给张学友"));
		// The phone model has not loaded contacts yet, so the call command is answered with the
		// not-loaded reply and no call starts.
		assertEquals("没有加载电话本", lastSpoken());
		PhoneModel.getIns(null).loadContacts();
		until(() -> PhoneModel.getIns(null).isContactsLoaded());
		Bundle call = heard("给张学友打个电话");
		// The meaning JSON array gives a telephone domain, a call intent and the contact's name;
		// the app resolves the name to its stored number for the tel: URI.
		call.putString(BaiduAsrHelper.RESULTS_MEANING, "[{\"domain\":\"telephone\",\"intent\":\"call\",\"object\":{\"name\":\"张学友\"}}]");
		assertEquals("tel:13900139000", say(call).getDataString());

		// A named place goes to the place search with its key word.
		Intent search = say(heard("导航到天安门"));
		assertEquals(PoiSearchActivity.class.getName(), search.getComponent().getClassName());
		// Only the place after the navigation verb is passed as the search key word.
		assertEquals("天安门", search.getStringExtra("keyWord"));

		// Home, once it is set, is routed to at once.
		NaviModel.getInstance().setHomeAddress(place("北京南站", 39.865195, 116.378545));
		// With a home address stored, the command sets the end point to home and opens route
		// planning directly, marked as started by voice.
		Intent plan = say(heard("回家"));
		assertEquals("北京南站", NaviModel.getInstance().getEndPoint().title);
		assertEquals(RoutePlanActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals(true, plan.getBooleanExtra("isvoice", false));

		// An app by its name: the settings page.
		say(heard("打开设置"));
		// An extra idle lets the page change queued by the command run before the page is read.
		idle();
		assertEquals(PageDefine.PAGE_SETTING_GENERAL, ViewModel.getIns().getCurPage());

		say(heard("唱首歌"));
		// A request no handler knows gets the spoken apology.
		assertEquals("抱歉，这个我还不会", lastSpoken());
	}
}
