package com.amap.navi;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanTest {
	@Test
	public void cardsSelectionDetailReturnTripAndViaPoint() throws Exception {
		MainActivity home = home();
		fix(39.908823, 116.397470);
		until(() -> NaviModel.getInstance().getCurrentPosition().latitude > 1);
		NaviModel.getInstance().setStartPointToCurPostion();
		NaviModel.getInstance().setEndPoint(place("北京首都国际机场", 40.080111, 116.584556));
		NaviModel.getInstance().requestCalculateRoute(home, false);
		RoutePlanActivity plan = next(home, RoutePlanActivity.class);
		until(() -> text(plan, R.id.route3_distance).length() > 0);
		// Three routes, each with its length, time and labels; the highway ones show their toll.
		assertTrue(text(plan, R.id.route1_distance).contains("公里"));
		assertTrue(text(plan, R.id.route1_cost).startsWith(" ￥"));
		assertEquals("距离最短", text(plan, R.id.route2_labels));
		ListView steps = plan.findViewById(R.id.search_results);
		assertTrue(steps.getAdapter().getCount() > 1);

		// Selecting route 2, then tapping it again, opens its details (page 55).
		plan.findViewById(R.id.route2).performClick();
		idle();
		assertEquals(1, NaviModel.getInstance().getSelectedRouteIndex());
		plan.findViewById(R.id.route2).performClick();
		RouteDetailActivity detail = next(plan, RouteDetailActivity.class);
		assertEquals(PageDefine.PAGE_ROUTE_DETAIL, ViewModel.getIns().getCurPage());
		assertTrue(((ListView) detail.findViewById(R.id.search_results)).getAdapter().getCount() > 1);
		detail.findViewById(R.id.emulator_navi).performClick();
		next(detail, SimpleNaviActivity.class);
		com.amap.api.navi.AMapNavi.getInstance(home).stopNavi();
		NaviModel.getInstance().onNaviStop();

		// A via point through page 61, then the return trip swaps start and end.
		RoutePlanActivity again = org.robolectric.Robolectric.buildActivity(RoutePlanActivity.class).setup().get();
		again.findViewById(R.id.map_add_point).performClick();
		again.findViewById(R.id.set_pass_point).performClick();
		RouteSetPointActivity point = next(again, RouteSetPointActivity.class);
		((AutoCompleteTextView) point.findViewById(R.id.keyword)).setText("中关村");
		ListView found = point.findViewById(R.id.search_results);
		until(() -> found.getAdapter().getCount() > 0);
		shadowOf(found).performItemClick(0);
		assertEquals("中关村", NaviModel.getInstance().getPassPoint().title);
		again.findViewById(R.id.map_return_trip).performClick();
		idle();
		assertEquals("北京首都国际机场", NaviModel.getInstance().getStartPoint().title);
		assertEquals("我的位置", NaviModel.getInstance().getEndPoint().title);
	}
}
