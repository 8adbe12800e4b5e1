/*
 * Runs emulated guidance with a connected HudBox and checks the navigation page, the spoken
 * prompts and the frames the box receives. It also checks the meter's heading and cancelling
 * guidance from its screen. The emulate helper plans a route from the current position and starts
 * emulated guidance from the plan screen. The test uses it twice: once to run a westward trip to
 * the end, and once for a trip that is cancelled.
 */
package com.amap.navi;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import cn.obtezo.box.HudBox;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.hudnavi.NaviInfoManager;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.utils.ImageSender;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {
	@Test
	public void emulatedGuidanceRunsToTheEndAndFeedsTheBox() throws Exception {
		MainActivity home = home();
		HudBox box = connectedBox();
		fix(39.912396, 116.417488);		// 北京协和医院, then west
		// Guidance starts only after ImageSender reports cross support and a fix has arrived, so
		// both are in place when the route begins.
		until(() -> ImageSender.getInstance().isCrossSupport() && NaviModel.getInstance().getCurrentPosition().latitude > 1);
		SimpleNaviActivity navi = emulate(home, place("西单大悦城", 39.910924, 116.373263));
		assertEquals(PageDefine.PAGE_SIMPLE_NAVI, ViewModel.getIns().getCurPage());
		idleFor(3000);
		assertTrue(NaviInfoManager.getInstance().isThereNavigating());

		// Back returns home while guidance goes on; the navigation button returns to it.
		backHome();
		home.findViewById(R.id.home_gaode_navi).performClick();
		next(home, SimpleNaviActivity.class);

		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Waits at most 600 one-second steps of simulated time and stops as soon as the arrival
		// prompt has been spoken.
		for (int i = 0; i < 600 && !tts.getSpokenTextList().contains("到达目的地"); i++)
			idleFor(1000);
		List<String> spoken = tts.getSpokenTextList();
		assertTrue(spoken.contains("到达目的地"));
		assertTrue(spoken.stream().anyMatch(s -> s.startsWith("进入")));
		until(() -> !NaviInfoManager.getInstance().isThereNavigating());

		// What the box got while guiding.
		byte[] step = fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_STEP);
		// Box frames hold the id in byte 0, the sub-type in byte 1 and data from byte 2; the
		// step's icon byte must not exceed 16.
		assertTrue(step[2] <= 16);
		assertNotNull(fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LINE));
		assertNotNull(fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_ROAD));
		// Subtracting the two header bytes leaves the payload: 3 bytes for the lane frame and 6
		// for the extended lane frame.
		assertEquals(3, fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LANE).length - 2);
		assertEquals(6, fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LANE_EX).length - 2);
		assertNotNull(fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_CAMERA));
		assertNotNull(fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LIMIT));
		assertNotNull(fromApp(ToDeviceCodec.ID_TRAFFIC, 0x10));
		// A junction picture, then its hide frame once the turn is behind.
		assertNotNull(fromApp(ToDeviceCodec.ID_IMAGE, ImageSender.SUB_HIDE));
		List<byte[]> got = box.received();
		int picture = -1, hidden = -1;
		// Finds the first junction picture and then the first hide frame after it; hidden >
		// picture proves the picture came before it was hidden.
		for (int i = 0; i < got.size(); i++)
			if (got.get(i)[0] == ToDeviceCodec.ID_IMAGE && got.get(i)[1] == ImageSender.SUB_IMAGE && picture < 0)
				picture = i;
			else if (got.get(i)[0] == ToDeviceCodec.ID_IMAGE && got.get(i)[1] == ImageSender.SUB_HIDE && picture >= 0 && hidden < 0)
				hidden = i;
		assertTrue(picture >= 0 && hidden > picture);
		// Byte 2 of the navigating frame is 0 once guidance has ended and 1 while it runs.
		until(() -> box.latest(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_NAVIGATING)[2] == 0);
		// The meter showed the heading of the westward route.
		backHome();
		slot(home, 101).performClick();
		// The westward route leaves the meter heading at "西".
		assertEquals("西", text(next(home, cn.obtezo.carassist.ObtezoUIActivity.class), R.id.meter_direction_value));

		// Guidance is cancelled from its screen: it stops, the box is told, the app goes home.
		backHome();
		navi = emulate(home, place("天安门", 39.908823, 116.397470));
		until(() -> box.latest(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_NAVIGATING)[2] == 1);
		((android.view.ViewGroup) navi.findViewById(R.id.simplenavimap)).getChildAt(1).performClick();
		idle();
		assertTrue(navi.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(navi).getNextStartedActivity().getComponent().getClassName());
		until(() -> box.latest(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_NAVIGATING)[2] == 0);
		assertFalse(NaviInfoManager.getInstance().isThereNavigating());
	}

	/** Emulated guidance from here, started on the route plan. */
	static SimpleNaviActivity emulate(MainActivity home, ShortPOI to) {
		NaviModel.getInstance().setStartPointToCurPostion();
		NaviModel.getInstance().setEndPoint(to);
		NaviModel.getInstance().requestCalculateRoute(home, false);
		RoutePlanActivity plan = next(home, RoutePlanActivity.class);
		plan.findViewById(R.id.emulator_navi).performClick();
		return next(plan, SimpleNaviActivity.class);
	}
}
