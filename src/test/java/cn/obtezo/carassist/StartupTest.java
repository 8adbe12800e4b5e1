/*
 * Follows a first launch through StartupActivity, the consent screen, StartupActivity again and
 * the home screen. The home screen's GPS status and six shortcut slots are then checked. A third
 * start goes straight to home because the agreement is stored. idleFor moves the main looper's
 * clock forward by the delay, so the delayed step runs without real waiting.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import static cn.obtezo.host.Screens.next;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void launcherGoesThroughConsentToHome() throws Exception {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// The startup screen posts its next step after STARTUP_DELAY_MS; moving the looper clock
		// by that amount runs it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartupActivity.STARTUP_DELAY_MS));
		PermissionExplainActivity consent = next(startup, PermissionExplainActivity.class);
		consent.findViewById(R.id.btn_agree).performClick();
		StartupActivity again = next(consent, StartupActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartupActivity.STARTUP_DELAY_MS));
		MainActivity home = next(again, MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		TextView gps = home.findViewById(R.id.home_gps_status_text);
		assertEquals("enable", gps.getText().toString());
		// These are the expected names of the slots tagged "100" to "105"; the last slot shows
		// empty text.
		String[] slots = {"电话", "仪表", "设置", "车况", "添加应用", ""};
		for (int i = 0; i < slots.length; i++) {
			View slot = home.getWindow().getDecorView().findViewWithTag(String.valueOf(100 + i));
			// A slot's first child is a group whose second child is the name TextView, the same
			// path Screens.slotText walks.
			assertEquals(slots[i], ((TextView) ((ViewGroup) ((ViewGroup) slot).getChildAt(0)).getChildAt(1)).getText().toString());
		}
		assertEquals(PageDefine.PAGE_HOME, ViewModel.getIns().getCurPage());

		// Consent is stored: the next start goes straight to home.
		StartupActivity third = Robolectric.buildActivity(StartupActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartupActivity.STARTUP_DELAY_MS));
		// next asserts that the screen started this time is MainActivity, not the consent screen.
		next(third, MainActivity.class);
	}
}
