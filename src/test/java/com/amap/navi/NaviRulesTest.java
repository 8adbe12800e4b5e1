package com.amap.navi;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import cn.obtezo.box.HudBox;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.hudnavi.NaviInfoManager;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class NaviRulesTest {
	static AMapNaviListener listener() throws Exception {
		Field f = NaviModel.class.getDeclaredField("mAmapNaviListener");
		f.setAccessible(true);
		return (AMapNaviListener) f.get(NaviModel.getInstance());
	}

	static void route(MainActivity home) throws Exception {
		NaviModel.getInstance().requestCalculateRoute(home, false);
		until(() -> NaviModel.getInstance().isRoutePlaned());
	}

	@Test
	public void strategyHistoryFailureAndWhatTheBoxGets() throws Exception {
		MainActivity home = home();
		HudBox box = connectedBox();
		fix(39.908823, 116.397470);
		until(() -> NaviModel.getInstance().getCurrentPosition().latitude > 1);
		Settings s = NaviModel.getInstance().getSettings();
		AMapNavi navi = AMapNavi.getInstance(home);

		// No highways: no route pays a toll. Highways first: the shortest one takes them too.
		s.mAvoidHighSpeed = 1;
		NaviModel.getInstance().setStartPointToCurPostion();
		NaviModel.getInstance().setEndPoint(place("北京首都国际机场", 40.080111, 116.584556));
		route(home);
		for (AMapNaviPath p : navi.getNaviPaths().values())
			assertEquals(0, p.getTollCost());
		NaviModel.getInstance().setRoutePlaned(false);
		s.mAvoidHighSpeed = 0;
		s.mHighSpeed = 1;
		route(home);
		for (AMapNaviPath p : navi.getNaviPaths().values())
			assertTrue(p.getTollCost() > 0);
		// The same trip twice is one history line.
		assertEquals(1, NaviModel.getInstance().getRouteLines().size());

		// Step icons above 16 go to the box as 9.
		AMapNaviListener l = listener();
		com.amap.api.navi.model.NaviInfo info = new com.amap.api.navi.model.NaviInfo() {
			@Override public int getIconType() { return 20; }
			@Override public int getCurStepRetainDistance() { return 300; }
		};
		l.onNaviInfoUpdate(info);
		until(() -> box.latest(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_STEP) != null);
		assertEquals(9, box.latest(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_STEP)[2]);

		// Lanes: one flag a lane, and background/recommended pairs when both cover every lane.
		AMapLaneInfo rec = new AMapLaneInfo() { @Override public boolean isRecommended() { return true; } };
		AMapLaneInfo not = new AMapLaneInfo();
		l.showLaneInfo(new AMapLaneInfo[]{rec, not}, new byte[]{1, 3}, new byte[]{1, (byte) 0xFF});
		assertArrayEquals(new byte[]{ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LANE, 1, 0}, fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LANE));
		assertArrayEquals(new byte[]{ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LANE_EX, 1, 1, 3, (byte) 0xFF},
				fromApp(ToDeviceCodec.ID_NAVI, NaviInfoManager.SUB_LANE_EX));

		// Traffic: 4 bytes a segment, the length in 3 little-endian bytes, resent when asked.
		l.onTrafficStatusUpdate();
		byte[] traffic = fromApp(ToDeviceCodec.ID_TRAFFIC, 0x10);
		com.amap.api.navi.model.AMapTrafficStatus first = navi.getNaviPath().getTrafficStatuses().get(0);
		assertEquals(first.getStatus(), traffic[4]);
		assertEquals(500, (traffic[5] & 0xFF) | (traffic[6] & 0xFF) << 8 | (traffic[7] & 0xFF) << 16);
		int before = box.received().size();
		box.askTraffic();
		until(() -> box.received().size() > before && box.received().get(box.received().size() - 1)[0] == ToDeviceCodec.ID_TRAFFIC);
	

		// A destination where the car already is: no route, said and shown.
		NaviModel.getInstance().setEndPoint(place("天安门", 39.908823, 116.397470));
		NaviModel.getInstance().requestCalculateRoute(home, false);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		until(() -> tts.getSpokenTextList().contains("路径计算失败，请检查输入参数"));
		until(() -> "路径计算失败，请检查输入参数".equals(ShadowToast.getTextOfLatestToast()));

		// The way back from home, then "my location" as the start again: home stays where it is.
		NaviModel.getInstance().setHomeAddress(place("北京协和医院", 39.912, 116.417));
		NaviModel.getInstance().setEndPoint(NaviModel.getInstance().getHomeAddress());
		NaviModel.getInstance().onClkReturnTrip(home);
		NaviModel.getInstance().setStartPointToCurPostion();
		assertEquals("北京协和医院", NaviModel.getInstance().getHomeAddress().title);
		assertEquals(39.912, NaviModel.getInstance().getHomeAddress().latitude, 1e-9);

		// A place without an address stays in the history.
		ShortPOI noAddress = place("天安门", 39.908823, 116.397470);
		noAddress.address = null;
		new SharedPreferenceUtil(home).setHistoryPOIs(List.of(noAddress));
		assertEquals("天安门", new SharedPreferenceUtil(home).getHistoryPOIs().get(0).title);

		// A camera update without cameras is passed over.
		l.updateCameraInfo(null);

		// The search for navigation and page 58 start from the application's context too.
		Application app = RuntimeEnvironment.getApplication();
		ViewModel.getIns().startPOISearchForNavi();
		assertEquals(PoiSearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		ViewModel.getIns().setContext(app);
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
		assertEquals(SimpleNaviActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
