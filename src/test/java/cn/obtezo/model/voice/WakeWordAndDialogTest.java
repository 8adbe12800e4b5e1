package cn.obtezo.model.voice;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.widget.ManMachineDlg;

@RunWith(RobolectricTestRunner.class)
public class WakeWordAndDialogTest {
	static Bundle heard(String text) {
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
		return b;
	}

	/** The dialog's lines: state, heard text, answer. */
	static String line(ManMachineDlg dlg, int i) {
		android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) dlg.findViewById(android.R.id.content)).getChildAt(0);
		return ((android.widget.TextView) root.getChildAt(i)).getText().toString();
	}

	static ShadowSpeechRecognizer recognizer() {
		return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}

	@Test
	public void wakeWordOpensTheDialogWhichShowsWhatIsHeard() throws Exception {
		MainActivity home = home();
		// In front, with the wake-word setting on: the recogniser listens for the wake word.
		recognizer().triggerOnResults(heard("你好小欧"));
		idle();
		ManMachineDlg dlg = (ManMachineDlg) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("请说话", line(dlg, 0));
		recognizer().triggerOnEndOfSpeech();
		idle();
		assertEquals("正在识别", line(dlg, 0));
		android.content.Intent inTalk = recognizer().getLastRecognizerIntent();
		recognizer().triggerOnResults(heard("今天天气怎么样"));
		idle();
		assertEquals("今天天气怎么样", line(dlg, 1));
		// Nothing the app can do: it says so.
		assertEquals("抱歉，这个我还不会", line(dlg, 2));
		assertEquals("抱歉，这个我还不会", shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		// The talk is over: the recogniser listens for the wake word again.
		assertNotSame(inTalk, recognizer().getLastRecognizerIntent());
		recognizer().triggerOnResults(heard("你好小欧"));
		idle();
		assertEquals("请说话", line(dlg, 0));

		// In the background the recogniser is off.
		homeController.pause().stop();
		idle();
		assertTrue(recognizer().isDestroyed());
	}
}
