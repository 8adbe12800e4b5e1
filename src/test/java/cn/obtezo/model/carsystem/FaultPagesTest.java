/*
 * Checks the fault flow against a simulated box that holds two fault codes and an OBD type. A
 * quick check from the condition page reports the count, and the detect-system page shows the type
 * and count. The query page lists the codes, and tapping one opens its description. Pages change
 * through ViewModel.jumpPageInUIThread, and next takes the activity started from the given one, so
 * each step needs the activity before it.
 */
package cn.obtezo.model.carsystem;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.box.HudBox;
import cn.obtezo.carassist.ErrDectectSystemActivity;
import cn.obtezo.carassist.ErrQueryActivity;
import cn.obtezo.carassist.FastDetectActivity;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.prototol.codec.ToureDevCodec;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class FaultPagesTest {
	@Test
	public void quickCheckFaultCountAndCodeDescription() throws Exception {
		MainActivity home = home();
		HudBox box = connectedBox();
		// Set before sendInfo, whose data the count and type below are checked against.
		box.faults = new String[]{"P0171", "P0420"};
		box.obdType = "ISO 15765-4 CAN";
		box.sendInfo();
		slot(home, 103).performClick();			// condition
		ObtezoUIActivity condition = next(home, ObtezoUIActivity.class);
		condition.findViewById(R.id.car_condition_fullcheck).performClick();
		FastDetectActivity check = next(condition, FastDetectActivity.class);
		// Opening the quick check reports page 3 in the third byte of the page frame.
		assertEquals(3, fromApp(ToDeviceCodec.ID_APP, ToureDevCodec.SUB_PAGE)[2]);
		check.findViewById(R.id.fast_detect_start).performClick();
		assertArrayEquals(new byte[]{ToDeviceCodec.ID_APP, ToureDevCodec.SUB_FAST_DETECT, 1},
				fromApp(ToDeviceCodec.ID_APP, ToureDevCodec.SUB_FAST_DETECT));
		// The count of 2 matches the two codes set above.
		until(() -> "检测到2个故障".equals(text(check, R.id.err_detected_count)));

		// Page 35: the OBD type and the count.
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_ERR_DETECT);
		ErrDectectSystemActivity system = next(check, ErrDectectSystemActivity.class);
		assertEquals("ISO 15765-4 CAN", text(system, R.id.car_obd_type_value));
		assertEquals("2", text(system, R.id.err_count_value));

		// Page 130 lists the codes; a code opens its description on page 32.
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ERR_QUERY);
		ErrQueryActivity query = next(system, ErrQueryActivity.class);
		ListView list = query.findViewById(R.id.obd_list);
		// The ListView builds no item views until populated, so the count and children are read
		// after this call.
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		// Child 1 is the second code, P0420, as the title check confirms.
		list.getChildAt(1).performClick();
		ObtezoUIActivity description = next(query, ObtezoUIActivity.class);
		// The description opens as a page of ObtezoUIActivity, so the page id is checked as well.
		assertEquals(PageDefine.PAGE_OBD_DISCRIPTION, ViewModel.getIns().getCurPage());
		assertEquals("P0420", text(description, R.id.obd_discription_title));
		assertEquals("Catalyst System Efficiency Below Threshold (Bank 1)", text(description, R.id.obd_discription_text_english_name));
	}
}
