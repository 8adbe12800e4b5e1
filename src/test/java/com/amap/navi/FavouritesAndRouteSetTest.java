/*
 * Walks the favourites screen through adding, navigating to and deleting a place, then checks the
 * route-strategy screen. The new favourite comes back from PoiSearchActivity as an activity
 * result. In the list item's dialog, item 0 navigates and item 1 deletes. All steps share the
 * NaviModel singleton, so each step sees the favourites, end point and settings the previous one
 * left.
 */
package com.amap.navi;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyFavorActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.model.carassist.Settings;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndRouteSetTest {
	@Test
	public void favouritesAddNavigateDeleteAndRouteOptions() throws Exception {
		MainActivity home = home();
		fix(39.908823, 116.397470);
		// The wait ends once the first fix reaches the model; a latitude above 1 separates it from
		// an unset zero position.
		until(() -> NaviModel.getInstance().getCurrentPosition().latitude > 1);
		// Seeding a used place gives the search's history list a row 0 to pick.
		NaviModel.getInstance().addNewUsedPOI(place("中关村", 39.983424, 116.322987));

		// Add: the search hands back a used place.
		MyFavorActivity favor = Robolectric.buildActivity(MyFavorActivity.class).setup().get();
		favor.findViewById(R.id.add_myfavor).performClick();
		// The test builds the search activity from the intent the favourites screen asked with,
		// then passes the search's result back with receiveResult.
		Intent ask = shadowOf(favor).getNextStartedActivityForResult().intent;
		PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class, ask).setup().get();
		ListView history = search.findViewById(R.id.history_pois);
		shadowOf(history).populateItems();
		shadowOf(history).performItemClick(0);
		shadowOf(favor).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("中关村", NaviModel.getInstance().getMyFavorPOIs().get(0).title);

		// Navigate to it.
		ListView list = favor.findViewById(R.id.favor_pois);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		idle();
		// Dialog item 0 makes the favourite the end point and starts route planning, so the test
		// waits for a planned route.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		idle();
		assertEquals("中关村", NaviModel.getInstance().getEndPoint().title);
		until(() -> NaviModel.getInstance().isRoutePlaned());
		// Delete it.
		shadowOf(list).performItemClick(0);
		idle();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		idle();
		assertTrue(NaviModel.getInstance().getMyFavorPOIs().isEmpty());

		// Route settings screen: shows the strategy and sets it with the strategy page's rules.
		Settings s = NaviModel.getInstance().getSettings();
		RoutePlanSetActivity set = Robolectric.buildActivity(RoutePlanSetActivity.class).setup().get();
		assertEquals(s.mCongestion == 1, ((RadioButton) set.findViewById(com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_right)).isChecked());
		// Choosing no express way then highways first keeps only the last choice: mHighSpeed
		// becomes 1, mAvoidHighSpeed 0, and only its radio button stays checked.
		set.findViewById(R.id.no_express_way).performClick();
		set.findViewById(R.id.high_way_first).performClick();
		assertEquals(1, s.mHighSpeed);
		assertEquals(0, s.mAvoidHighSpeed);
		assertTrue(((RadioButton) set.findViewById(R.id.high_way_first)).isChecked());
		assertFalse(((RadioButton) set.findViewById(R.id.no_express_way)).isChecked());
		set.findViewById(com.amap.api.navi.R.dimen.navi_lane_radius).performClick();
		assertTrue(set.isFinishing());
	}
}
