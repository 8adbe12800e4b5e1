/*
 * Covers the place search: setting home by long press, going home, category search, and clearing
 * the history of used places. Two helpers type a keyword and read result rows. The steps share
 * NaviModel and the stored preferences, so the home picked first is the end point of the "go home"
 * route and the first row of the history later.
 */
package com.amap.navi;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.utils.SharedPreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {
	/**
	 * Typing the keyword starts a search; the wait covers the asynchronous results, and
	 * populateItems builds the row views that row() reads.
	 */
	static ListView results(PoiSearchActivity search, String keyword) throws InterruptedException {
		((AutoCompleteTextView) search.findViewById(R.id.keyword)).setText(keyword);
		ListView list = search.findViewById(R.id.search_results);
		until(() -> list.getAdapter().getCount() > 0);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Reads the name of row i; the row views must already exist, which populateItems ensures.
	 */
	static String row(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.result_name)).getText().toString();
	}

	@Test
	public void searchSetHomeGoHomeAndHistory() throws Exception {
		MainActivity home = home();
		fix(39.908823, 116.397470);
		// The searches below wait until the fix has been resolved to the current city's name.
		until(() -> "北京市".equals(NaviModel.getInstance().getCurCityName()));

		// Long press on "go home": search, and the pick becomes home.
		home.findViewById(R.id.home_go_home).performLongClick();
		PoiSearchActivity search = next(home, PoiSearchActivity.class);
		ListView list = results(search, "北京南");
		assertEquals("北京南站", row(list, 0));
		// Picking a result sets home, stores it in the shared preferences and finishes the search
		// screen.
		shadowOf(list).performItemClick(0);
		assertTrue(search.isFinishing());
		assertEquals("北京南站", NaviModel.getInstance().getHomeAddress().title);
		ShortPOI stored = new SharedPreferenceUtil(home).getHomeAddress();
		assertEquals("北京南站", stored.title);

		// "Go home" now routes there from the current position.
		backHome();
		home.findViewById(R.id.home_go_home).performClick();
		RoutePlanActivity plan = next(home, RoutePlanActivity.class);
		assertEquals("北京南站", NaviModel.getInstance().getEndPoint().title);

		// A category button searches the city; the empty box shows the used places.
		com.amap.navi.PoiSearchActivity again = org.robolectric.Robolectric.buildActivity(PoiSearchActivity.class,
				new android.content.Intent().putExtra("requestCode", 4)).setup().get();
		again.findViewById(R.id.search_gas_station).performClick();
		ListView gas = again.findViewById(R.id.search_results);
		until(() -> gas.getAdapter().getCount() > 0);
		shadowOf(gas).populateItems();
		assertEquals("王府井加油站", row(gas, 0));
		((AutoCompleteTextView) again.findViewById(R.id.keyword)).setText("");
		ListView history = again.findViewById(R.id.history_pois);
		shadowOf(history).populateItems();
		assertEquals("北京南站", ((TextView) history.getChildAt(0).findViewById(R.id.result_name)).getText().toString());
		again.findViewById(R.id.delete_history_record).performClick();
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, NaviModel.getInstance().getUsedShortPOIs().size());
	}
}
