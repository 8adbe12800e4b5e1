/*
 * Robolectric test that home slots open their targets: slot 101 the meter page, slot 100 the
 * contacts screen, and slot 104, empty at first, the shortcut chooser. It picks the installed
 * Music app from the chooser grid, feeds the chooser's result back to home, and checks that slot
 * 104 shows Music with the add slot moved to 105. Starting it launches the package and shows the
 * floating return menu; once its intent is cleared, a failure toast appears instead.
 */
package cn.obtezo.carassist;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.phone.ContactsActivity;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class HomeShortcutsTest {
	@Test
	public void slotsOpenTheirPagesAndApps() throws Exception {
		installApp("com.example.music", "Music");
		MainActivity home = home();
		slot(home, 101).performClick();			// meter
		ObtezoUIActivity meter = next(home, ObtezoUIActivity.class);
		assertEquals(PageDefine.PAGE_CAR_METER, ViewModel.getIns().getCurPage());
		assertTrue(meter.findViewById(R.id.meter_speed_meter) != null);

		slot(home, 100).performClick();			// phone
		next(home, ContactsActivity.class);

		// Add the installed app in slot 104, then start it: the floating return menu shows.
		slot(home, 104).performClick();
		ChooseShortcutActivity choose = next(home, ChooseShortcutActivity.class);
		android.widget.GridView grid = choose.findViewById(R.id.search_results);
		// Searches the grid by name; if Music is not listed, the index stays -1 and the item click
		// below fails.
		int music = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if ("Music".equals(((AppInfo) grid.getAdapter().getItem(i)).appName))
				music = i;
		shadowOf(grid).performItemClick(music);
		// Robolectric does not deliver activity results by itself, so the chooser's result is
		// handed to home here.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
				shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("Music", slotText(home, 104));
		// The add slot moves on to the next place.
		assertEquals("添加应用", slotText(home, 105));
		slot(home, 104).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals("com.example.music", started.getComponent().getPackageName());
		// Advances the main looper clock by one second before checking the floating menu.
		idleFor(1000);
		assertTrue(((ObtezoApplication) home.getApplication()).mFloatMenu.isShowing());

		// An app that cannot start says so.
		AppModel.getInstance().getAppInfos().get(4).appIntent = null;
		// With the intent cleared, the press starts nothing and home shows the failure toast.
		slot(home, 104).performClick();
		assertEquals("启动应用失败", ShadowToast.getTextOfLatestToast());
	}
}
