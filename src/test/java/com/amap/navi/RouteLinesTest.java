/*
 * Checks the route-history screen through replanning, deleting and the car settings. One trip
 * planned from home becomes a history line. Clicking the line plans the trip again, and a long
 * press with confirmation deletes it. The car form saves the plate to AppModel settings, and a
 * fresh history screen shows the saved plate on its label.
 */
package com.amap.navi;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.model.carassist.AppModel;

@RunWith(RobolectricTestRunner.class)
public class RouteLinesTest {
	@Test
	public void historyReplanDeleteAndCarSettings() throws Exception {
		MainActivity home = home();
		fix(39.908823, 116.397470);
		until(() -> NaviModel.getInstance().getCurrentPosition().latitude > 1);
		NaviModel.getInstance().setStartPointToCurPostion();
		NaviModel.getInstance().setEndPoint(place("中关村", 39.983424, 116.322987));
		NaviModel.getInstance().getEndPoint().id = "B000A9KQ2A";
		// Requesting the route from home records the trip in the route history read by the lines
		// screen.
		NaviModel.getInstance().requestCalculateRoute(home, false);
		next(home, RoutePlanActivity.class);

		home.findViewById(R.id.home_gaode_navi).performClick();
		ViewMapActivity map = next(home, ViewMapActivity.class);
		map.findViewById(R.id.map_menu_lines).performClick();
		RouteLinesActivity lines = next(map, RouteLinesActivity.class);
		ListView history = lines.findViewById(R.id.history_lines);
		shadowOf(history).populateItems();
		// A history row shows its destination's title in the address field.
		assertEquals("中关村", ((TextView) history.getChildAt(0).findViewById(R.id.result_address)).getText().toString());
		// A past trip is planned again.
		NaviModel.getInstance().setRoutePlaned(false);
		shadowOf(history).performItemClick(0);
		until(() -> NaviModel.getInstance().isRoutePlaned());
		assertEquals("中关村", NaviModel.getInstance().getEndPoint().title);

		// Car settings: the plate shows on the label.
		lines.findViewById(R.id.map_lines_carinfo_set).performClick();
		CarInfoSetActivity car = next(lines, CarInfoSetActivity.class);
		// The plate is typed in lower case and saved in upper case, so "京a12345" becomes
		// "京A12345".
		car.mPlate.setText("京a12345");
		LinearLayout form = (LinearLayout) car.mPlate.getParent();
		// The last child of the plate's form is clicked as the save control.
		form.getChildAt(form.getChildCount() - 1).performClick();
		assertEquals("京A12345", AppModel.getInstance().getSettings().mCarNumber);
		RouteLinesActivity back = org.robolectric.Robolectric.buildActivity(RouteLinesActivity.class).setup().get();
		assertEquals("京A12345", ((TextView) back.findViewById(R.id.routeline_carnumber)).getText().toString());

		// Long press deletes a trip.
		ListView again = back.findViewById(R.id.history_lines);
		shadowOf(again).populateItems();
		// The long-click listener is called directly for row 0, which opens the delete
		// confirmation.
		again.getOnItemLongClickListener().onItemLongClick(again, again.getChildAt(0), 0, 0);
		idle();
		android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(NaviModel.getInstance().getRouteLines().isEmpty());
	}
}
