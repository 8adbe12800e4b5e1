/*
 * Checks that ObtezoUIActivity hosts the app's pages by swapping its layout in place. The steps
 * are an in-host jump to the about page, a back press to the general settings page, the day/night
 * chooser on the navigation settings page, and the password dialog raised by refreshView on the
 * car control page. Each step reads the ViewModel's current page and idles the main looper so that
 * posted UI work has run.
 */
package cn.obtezo.carassist;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class PageHostTest {
	@Test
	public void hostShowsSwapsAndLeavesPages() throws Exception {
		MainActivity home = home();
		// Page 6 is the general settings page, the one the back press later returns to.
		ObtezoUIActivity host = jump(home, 6, ObtezoUIActivity.class);
		assertNotNull(host.findViewById(R.id.setting_about_us));

		// While the host shows, a jump swaps the layout in place and keeps stored values.
		host.findViewById(R.id.setting_about_us).performClick();
		idle();
		assertEquals(PageDefine.PAGE_ABOUT, ViewModel.getIns().getCurPage());
		// The about layout is recognised by a view with this id; the version text comes from
		// another view.
		assertNotNull(host.findViewById(com.amap.api.navi.R.dimen.amap_navi_font_40));
		assertEquals("版本: 1.0", ((TextView) host.findViewById(com.amap.api.navi.R.dimen.amap_navi_text_size_sliding_tab_normal))
				.getText().toString());
		// Back goes where onBackKeyUp says: page 8 back to 6.
		host.onBackPressed();
		idle();
		assertEquals(PageDefine.PAGE_SETTING_GENERAL, ViewModel.getIns().getCurPage());
		assertNotNull(host.findViewById(R.id.keep_screen_on));

		// Page 5: the day/night chooser of DialogView stores the choice and shows it.
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
		idle();
		host.findViewById(R.id.navi_set_day_night_mode).performClick();
		idle();
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 2 is the third entry: the model stores that index as dayNightMode, and the value
		// label shows the night mode string.
		shadowOf(chooser).clickOnItem(2);
		idle();
		assertEquals(2, AppModel.getInstance().getSettings().dayNightMode);
		assertEquals(host.getString(R.string.night_mode),
				((TextView) host.findViewById(R.id.navi_set_day_night_mode_value)).getText().toString());

		// Page 4: a model asking for the password reaches DialogView's PasswordPannel.
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_CONTROL);
		idle();
		// A refreshView call with the password dialog layout is how a model asks for the password;
		// the host answers with a PasswordPannel dialog.
		ViewModel.getIns().refreshView(R.layout.layout_password_dialog);
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordPannel);
	}
}
