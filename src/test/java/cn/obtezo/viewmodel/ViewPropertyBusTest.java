/*
 * Checks that ViewModel keeps view properties set while no screen listens and applies them when
 * MainActivity appears. Once the screen is shown, the test checks that later changes reach its
 * views directly. The main looper is idled after each batch of calls because the updates are
 * applied through it.
 */
package cn.obtezo.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.host.HostApplication;
import cn.obtezo.widget.MyImageView;
import cn.obtezo.widget.MyTextView;

@RunWith(RobolectricTestRunner.class)
public class ViewPropertyBusTest {
	@Test
	public void propertiesSetWhileNoScreenShowsAreAppliedWhenOneDoes() throws Exception {
		HostApplication.awaitInitApp();
		ViewModel vm = ViewModel.getIns();
		// Removing the UI listener puts the model in its no-screen state before any value is set.
		vm.setUIListener(null);
		vm.setViewProperty(R.id.home_bt_status_text, "已连接");
		// A string and a colour for the same id are both kept: the view ends with that text and
		// that text colour.
		vm.setViewProperty(R.id.home_bt_status_text, Color.RED);
		// An int sent to an image view becomes its drawable's level, checked as 1 below.
		vm.setViewProperty(R.id.home_bt_status_img, 1);
		// Visibility codes map as the assertions show: 2 gives GONE, 1 VISIBLE and 0 INVISIBLE.
		vm.setViewVisible(R.id.home_go_office, 2);
		shadowOf(Looper.getMainLooper()).idle();

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MyTextView text = home.findViewById(R.id.home_bt_status_text);
		assertEquals("已连接", text.getText().toString());
		assertEquals(Color.RED, text.getCurrentTextColor());
		assertEquals(1, ((MyImageView) home.findViewById(R.id.home_bt_status_img)).getDrawable().getLevel());
		assertEquals(View.GONE, home.findViewById(R.id.home_go_office).getVisibility());

		// Shown now: a new value reaches the view at once; visibility 1 shows, 0 hides.
		vm.setViewProperty(R.id.home_bt_status_text, "未连接");
		vm.setViewVisible(R.id.home_go_office, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未连接", text.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_go_office).getVisibility());
		vm.setViewVisible(R.id.home_go_office, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.home_go_office).getVisibility());
	}
}
