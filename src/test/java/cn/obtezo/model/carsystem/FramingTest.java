package cn.obtezo.model.carsystem;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.obtezo.box.HudBox;
import cn.obtezo.carassist.R;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.MyTextView;

@RunWith(RobolectricTestRunner.class)
public class FramingTest {
	static String vin() {
		MyTextView v = new MyTextView(RuntimeEnvironment.getApplication());
		v.setId(R.id.car_vin_code_value);
		ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(v);
		return v.getText().toString();
	}

	static void feed(byte[]... parts) {
		for (byte[] p : parts)
			CarModel.getInstance().onRecvMsgFromDevice(p, p.length);
	}

	@Test
	public void framesSplitBadChecksumAndDispatch() throws Exception {
		HudBox box = connectedBox();
		// A frame split over three reads, with noise before it, is put together.
		byte[] frame = ToDeviceCodec.pack(ToDeviceCodec.ID_CAR_DATA, ("\u0017" + "LSVAB4187E2012345").getBytes("US-ASCII"));
		feed(new byte[]{0x00, 0x12, 0x55}, Arrays.copyOfRange(frame, 0, 5), Arrays.copyOfRange(frame, 5, 12),
				Arrays.copyOfRange(frame, 12, frame.length));
		until(() -> "LSVAB4187E2012345".equals(vin()));
		// A frame with a wrong checksum is dropped; the next good one still gets through.
		byte[] bad = ToDeviceCodec.pack(ToDeviceCodec.ID_CAR_DATA, ("\u0017" + "BADBADBADBADBADBA").getBytes("US-ASCII"));
		bad[bad.length - 1]++;
		byte[] good = ToDeviceCodec.pack(ToDeviceCodec.ID_CAR_DATA, ("\u0017" + "WVWZZZ1JZ3W386752").getBytes("US-ASCII"));
		feed(bad, good);
		until(() -> "WVWZZZ1JZ3W386752".equals(vin()));
		// Dispatch by id: the phone's query (0x35) reaches PhoneModel, which answers the state.
		box.askPhoneState();
		assertArrayEquals(new byte[]{ToDeviceCodec.ID_PHONE, 0x10, 0}, fromApp(ToDeviceCodec.ID_PHONE, 0x10));
		assertEquals(0x4B, ToDeviceCodec.pack(ToDeviceCodec.ID_PHONE, new byte[]{0x10, 0x03})[6] & 0xFF);
	}
}
