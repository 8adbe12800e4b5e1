/*
 * Drives the app against a simulated HUD box and checks that box messages appear on the pages.
 * Meter data is checked on the meter page, tyre data on the tyre tab, VIN and voltage on the
 * condition and VIN pages, and a door flag in the warning fragment. The test also checks the
 * spoken warnings and the frame the app sends when pairing a tyre. The steps share one activity
 * stack: home must exist before the box connects, and the condition page opens from home after
 * leaving the meter page.
 */
package cn.obtezo.model.carsystem;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import cn.obtezo.box.HudBox;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.widget.DoorOpenWarningView;
import cn.obtezo.widget.MeterView;

@RunWith(RobolectricTestRunner.class)
public class CarPagesTest {
	@Test
	public void boxDataShowsOnThePagesAndWarns() throws Exception {
		MainActivity home = home();
		HudBox box = connectedBox();
		slot(home, 101).performClick();
		ObtezoUIActivity host = next(home, ObtezoUIActivity.class);
		// The asserts below pair arguments with displays: 88 shows as 88, 11200 as 11.2V, 110 as
		// 110°C, 'D' as the gear, and 123456 with km.
		box.sendMeter(88, 2100, 110, 11200, 40, 'D', 123456, 64, "0.2%");
		// Waiting on the speed first; the later reads assume the rest of the same frame has landed
		// by then.
		until(() -> "88".equals(text(host, R.id.meter_speed_value)));
		assertEquals(88, ((MeterView) host.findViewById(R.id.meter_speed_meter)).getPointerDegree());
		assertEquals("2100", text(host, R.id.meter_rotate_value));
		assertEquals("110°C", text(host, R.id.meter_temp_value));
		assertEquals("11.2V", text(host, R.id.meter_voltage_value));
		assertEquals("D", text(host, R.id.meter_gear));
		assertEquals("123456km", text(host, R.id.meter_mileage_value));
		// Only the HH:MM shape is checked, since the clock shows the current time.
		until(() -> text(host, R.id.meter_time).matches("\\d\\d:\\d\\d"));
		// Water too hot and battery low: both warnings spoken (their toggles are on).
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Watches only the last TextToSpeech instance, which must have spoken both warnings.
		until(() -> tts.getSpokenTextList().contains("电瓶电压偏低"));
		assertTrue(tts.getSpokenTextList().contains("水温偏高"));

		// Tyres on page 36; pairing goes to the box.
		host.findViewById(R.id.car_meter_tpms_tab).performClick();
		// The tab's views exist only after switching, so the test waits for the pair button.
		until(() -> host.findViewById(R.id.tpms_rr_pair) != null);
		// Tyre 3 is the right rear, as the rr ids and the pair frame show; 180 reads as 1.8bar,
		// rated too low.
		box.sendTyre(3, 180, 30, 2);
		until(() -> "1.8bar".equals(text(host, R.id.tpms_rr_tire_pressure)));
		assertEquals("压力过低", text(host, R.id.tpms_rr_status));
		host.findViewById(R.id.tpms_rr_pair).performClick();
		// The pair frame carries the tyre index in its third byte.
		assertEquals(3, fromApp(ToDeviceCodec.ID_TPMS, TpmsModule.SUB_PAIR)[2]);

		// Condition page 1 and its VIN page 34.
		box.sendVin("LSVAB4187E2012345");
		host.findViewById(R.id.set_navi_back).performClick();
		idle();
		backHome();
		slot(home, 103).performClick();
		ObtezoUIActivity condition = next(home, ObtezoUIActivity.class);
		// The voltage from the earlier meter frame still shows on this other page.
		assertEquals("11.2V", text(condition, R.id.system_power_supply_value));
		condition.findViewById(R.id.system_vin_code).performClick();
		until(() -> condition.findViewById(R.id.car_vin_code_value) != null);
		assertEquals("LSVAB4187E2012345", text(condition, R.id.car_vin_code_value));

		// A door opens: the warning shows which one.
		box.sendDoors(0, 1, 0, 0, 0);
		until(() -> condition.getFragmentManager().getFragments().size() > 0);
		// The warning is assumed to be the first fragment on the page.
		DoorOpenWarningView warn = (DoorOpenWarningView) condition.getFragmentManager().getFragments().get(0);
		assertEquals(View.VISIBLE, warn.getView().findViewById(R.id.door_right_front).getVisibility());
		assertEquals(View.INVISIBLE, warn.getView().findViewById(R.id.door_left_front).getVisibility());
	}
}
