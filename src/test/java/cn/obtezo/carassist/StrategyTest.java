/*
 * Checks the route-strategy page (page 11). Each option's check state is mirrored in an int field
 * of Settings, and some options clear others. Prefer-highway clears avoid-highway and avoid-tolls,
 * and avoid-tolls clears prefer-highway again.
 */
package cn.obtezo.carassist;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class StrategyTest {
	@Test
	public void strategyExclusions() throws Exception {
		ObtezoUIActivity host = jump(home(), 11, ObtezoUIActivity.class);
		Settings s = AppModel.getInstance().getSettings();
		click(host, R.id.navi_strategy_avoid_highspeed);
		click(host, R.id.navi_strategy_cost);
		// The two avoid options can both be on at once before prefer-highway is chosen.
		assertTrue(checked(host, R.id.navi_strategy_avoid_highspeed) && checked(host, R.id.navi_strategy_cost));
		// Prefer highway turns off avoid-highway and avoid-tolls.
		click(host, R.id.navi_strategy_highspeed);
		assertEquals(1, s.mHighSpeed);
		// One sum checks both cleared fields, mAvoidHighSpeed and mCost, in one assertion.
		assertEquals(0, s.mAvoidHighSpeed + s.mCost);
		assertFalse(checked(host, R.id.navi_strategy_avoid_highspeed) || checked(host, R.id.navi_strategy_cost));
		// Avoid tolls turns prefer-highway off again; congestion stands alone.
		click(host, R.id.navi_strategy_cost);
		click(host, R.id.navi_strategy_congestion);
		// After avoid-tolls, mHighSpeed is back to 0 and mCost is 1; the tap on congestion leaves
		// mCongestion at 0.
		assertEquals(0, s.mHighSpeed);
		assertEquals(1, s.mCost);
		assertEquals(0, s.mCongestion);
	}
}
