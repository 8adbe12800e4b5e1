/*
 * Checks that the box's identity reaches the About page and the server. With a box connected,
 * About shows the box's version and the device module gets its UUID. After a location fix, the
 * last report sent has the UUID, module code, firmware version and a location that names the city.
 */
package cn.obtezo.utils;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
public class ModuleReportTest {
	@Test
	public void theBoxModuleIsShownAndReported() throws Exception {
		MainActivity home = home();
		connectedBox();
		// The About page asks the box for its module, version and UUID.
		ObtezoUIActivity about = jump(home, 8, ObtezoUIActivity.class);
		// About shows the firmware version the test box reports.
		until(() -> ((TextView) about.findViewById(R.id.mcu_version)).getText().toString().contains("20161201"));
		// The UUID is kept in the device module, where the report reads it.
		until(() -> "0a1b2c3d4e5f6071".equals(cn.obtezo.model.carsystem.CarModel.getInstance().devModule.getMcuUUID()));
		// A place is known: the module report goes to the server.
		fix(39.908823, 116.397470);
		until(() -> !HostApplication.server.reports().isEmpty());
		List<Map<String, String>> reports = HostApplication.server.reports();
		// Only the newest report is checked, since others may have been sent before it.
		Map<String, String> report = reports.get(reports.size() - 1);
		assertEquals("0a1b2c3d4e5f6071", report.get("module_uuid"));
		assertEquals("HUD2016A", report.get("module_code"));
		assertEquals("20161201", report.get("mcu_version"));
		// The location detail is derived from the fix and must contain its city name.
		assertTrue(report.get("location_detail").contains("北京市"));
	}
}
