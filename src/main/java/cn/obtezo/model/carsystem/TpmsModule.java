/*
 * Shows the box's per-tyre readings on the tyre page and sends pairing requests. onRecvMsg picks a
 * row of VIEWS by tyre index, fills in pressure, temperature and status, then calls
 * DeviceModule.warn with that tyre's flag in mWarned. The warning is spoken when a tyre's status
 * turns non-zero and its voice toggle is 1. onViewClk maps the four pair buttons to tyres 0–3, and
 * the enter-pair button to 0xFF.
 */
package cn.obtezo.model.carsystem;

import cn.obtezo.carassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

/**
 * Tyre pressure: the box's readings on their page and the pairing commands (id ToDeviceCodec.ID_TPMS).
 */
public class TpmsModule {
	public static final int SUB_DATA = 0x11;	// tyre u8 (0 LF, 1 RF, 2 LR, 3 RR), pressure u16 kPa, temperature u8 (+40), status u8
	public static final int SUB_PAIR = 0x10;	// app to box: tyre u8, 0xFF for all
	/**
	 * Rows follow the tyre index (0 LF, 1 RF, 2 LR, 3 RR); columns are pressure, temperature,
	 * status; onRecvMsg indexes this directly with the tyre byte.
	 */
	static final int[][] VIEWS = {
			{R.id.tpms_lf_tire_pressure, R.id.tpms_lf_temperature, R.id.tpms_lf_status},
			{R.id.tpms_rf_tire_pressure, R.id.tpms_rf_temperature, R.id.tpms_rf_status},
			{R.id.tpms_lr_tire_pressure, R.id.tpms_lr_temperature, R.id.tpms_lr_status},
			{R.id.tpms_rr_tire_pressure, R.id.tpms_rr_temperature, R.id.tpms_rr_status}};
	/**
	 * Indexed by the status byte; a code past the end shows the index-0 text, yet warn still sees
	 * it as non-zero.
	 */
	static final String[] STATUS = {"正常", "压力过高", "压力过低", "温度过高", "信号丢失"};
	static final String[] TYRES = {"左前轮", "右前轮", "左后轮", "右后轮"};
	/**
	 * Last warned state per tyre, so a warning is spoken on the change into a bad status, not on
	 * every reading.
	 */
	private final boolean[] mWarned = new boolean[4];

	public TpmsModule(CarModel carModel) {
	}

	public void onViewClk(int viewId) {
		int tyre;
		if (viewId == R.id.car_meter_tpms_tab) {
			ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_TPMS);
			return;
		} else if (viewId == R.id.tpms_lf_pair) {
			tyre = 0;
		} else if (viewId == R.id.tpms_rf_pair) {
			tyre = 1;
		} else if (viewId == R.id.tpms_lr_pair) {
			tyre = 2;
		} else if (viewId == R.id.tpms_rr_pair) {
			tyre = 3;
		} else if (viewId == R.id.tpms_enter_pair) {
			// 0xFF asks for all tyres; the (byte) cast stores it as -1, which goes out as 0xFF.
			tyre = 0xFF;
		} else {
			return;
		}
		ToDeviceCodec.send(ToDeviceCodec.ID_TPMS, new byte[]{SUB_PAIR, (byte) tyre});
	}

	public void onRecvMsg(byte[] d, int len) {
		// Drops other subs, frames shorter than ID, sub, tyre, two pressure bytes, temperature and
		// status (7 bytes), and tyre indexes above 3, so d[2] can index VIEWS, TYRES and mWarned.
		if ((d[1] & 0xFF) != SUB_DATA || len < 7 || (d[2] & 0xFF) > 3)
			return;
		int[] views = VIEWS[d[2]];
		int kpa = DeviceModule.u16(d, 3);
		int status = d[6] & 0xFF;
		ViewModel vm = ViewModel.getIns();
		// kPa divided by 100 shown as bar: 250 kPa gives "2.5bar".
		vm.setViewProperty(views[0], String.format("%.1fbar", kpa / 100.0));
		// The temperature byte is offset by 40: 65 gives "25°C".
		vm.setViewProperty(views[1], ((d[5] & 0xFF) - 40) + "°C");
		String text = status < STATUS.length ? STATUS[status] : STATUS[0];
		vm.setViewProperty(views[2], text);
		mWarned[d[2]] = DeviceModule.warn(mWarned[d[2]], status != 0,
				AppModel.getInstance().getSettings().mTpmsVoiceOn, TYRES[d[2]] + text);
	}
}
