package cn.obtezo.model.carsystem;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

import cn.obtezo.box.HudBox;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.prototol.codec.ToureDevCodec;

@RunWith(RobolectricTestRunner.class)
public class BoxLinkTest {
	@Test
	public void connectGreetHeartbeatAndPages() throws Exception {
		MainActivity home = home();
		HudBox box = connectedBox();
		until(() -> "已连接".equals(((TextView) home.findViewById(R.id.home_bt_status_text)).getText().toString()));
		// On connect: init OK, time sync, and the heartbeat with the navigating state every 3 s.
		assertEquals(9, fromApp(ToDeviceCodec.ID_APP, ToureDevCodec.SUB_SYNC_TIME).length);
		assertArrayEquals(new byte[]{ToDeviceCodec.ID_APP, ToureDevCodec.SUB_HEARTBEAT, 0},
				fromApp(ToDeviceCodec.ID_APP, ToureDevCodec.SUB_HEARTBEAT));
		// The box's voice key opens the voice dialog on the screen in front.
		box.askVoiceDialog();
		until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof cn.obtezo.widget.ManMachineDlg);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		// Each page change tells the box which page shows: the meter page is 0.
		slot(home, 101).performClick();
		next(home, ObtezoUIActivity.class);
		until(() -> box.latest(ToDeviceCodec.ID_APP, ToureDevCodec.SUB_PAGE)[2] == 0);

		// A destroyed service's background thread ends with it.
		ServiceController<CarAssistService> service = Robolectric.buildService(CarAssistService.class).create();
		Field f = CarAssistService.class.getDeclaredField("mBackgroundThread");
		f.setAccessible(true);
		Thread thread = (Thread) f.get(service.get());
		service.destroy();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
