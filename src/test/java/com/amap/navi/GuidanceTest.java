package com.amap.navi;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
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
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {
	@Test
	public void emulatedGuidanceRunsToTheEndAndFeedsTheBox() throws Exception {
		MainActivity home = home();
		HudBox box = connectedBox();
		fix(39.908823, 116.397470);
		until(() -> ImageSender.getInstance().isCrossSupport() && NaviModel.getInstance().getCurrentPosition().latitude > 1);
		NaviModel.getInstance().setStartPointToCurPostion();
		NaviModel.getInstance().setEndPoint(place("北京南站", 39.865195, 116.378545));
		NaviModel.getInstance().requestCalculateRoute(home, false);
		RoutePlanActivity plan = next(home, RoutePlanActivity.class);
		plan.findViewById(R.id.emulator_navi).performClick();
		SimpleNaviActivity navi = next(plan, SimpleNaviActivity.class);
		assertEquals(58, ViewModel.getIns().getCurPage());
		idleFor(3000);
		assertTrue(NaviInfoManager.getInstance().isThereNavigating());

		// Back returns home while guidance goes on; the navigation button returns to it.
		backHome();
		home.findViewById(R.id.home_gaode_navi).performClick();
		next(home, SimpleNaviActivity.class);

		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		for (int i = 0; i < 600 && !tts.getSpokenTextList().contains("到达目的地"); i++)
			idleFor(1000);
		List<String> spoken = tts.getSpokenTextList();
		assertTrue(spoken.contains("到达目的地"));
		assertTrue(spoken.stream().anyMatch(s -> s.startsWith("进入")));
		until(() -> !NaviInfoManager.getInstance().isThereNavigating());

		// What the box got while guiding.
		byte[] step = fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_STEP);
		assertTrue(step[2] <= 16);
		assertNotNull(fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LINE));
		assertNotNull(fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_ROAD));
		assertEquals(3, fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LANE).length - 2);
		assertEquals(6, fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LANE_EX).length - 2);
		assertNotNull(fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_CAMERA));
		assertNotNull(fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LIMIT));
		assertNotNull(fromApp(ToDeviceCodec.ID_TRAFFIC, 0x10));
		assertNotNull(fromApp(ToDeviceCodec.ID_IMAGE, ImageSender.SUB_IMAGE));
		until(() -> box.latest(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_NAVIGATING)[2] == 0);
	}
}
