/*
 * Routes byte payloads shaped [ID, sub, data...] to the module that owns their ID, on whatever
 * looper the handler is built with. handleMessage takes the array out of the message's Bundle,
 * from "KEY_MSG_DEVICE" for MSG_DEVICE and from "KEY_MSG_APP" for MSG_APP. dispatch then switches
 * on the first byte. The car-system modules are reached through CarModel's fields and the other
 * receivers through their singletons, each getting the array and its full length.
 */
package cn.obtezo.model.carsystem;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModelSimple;
import cn.obtezo.phone.PhoneModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;

import com.amap.navi.NaviModel;

/**
 * Runs every payload from the box ([ID, sub, data...]) on the model thread and hands it to its
 * owner by ID. what 1 without data is the app start; with "KEY_MSG_APP" it is a payload the app
 * itself queues.
 */
public class ModelMsgHandler extends Handler {
	public static final int MSG_APP = 1;
	public static final int MSG_DEVICE = 5;
	private final CarModel mCarModel;

	public ModelMsgHandler(CarModel carModel, Looper looper) {
		super(looper);
		mCarModel = carModel;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_APP: {
			// A MSG_APP with no array under this key is only logged; with one, it takes the same
			// dispatch path as device payloads.
			byte[] data = msg.getData().getByteArray("KEY_MSG_APP");
			if (data == null)
				Log.i("model", "app startup");
			else
				dispatch(data);
			break;
		}
		case MSG_DEVICE:
			dispatch(msg.getData().getByteArray("KEY_MSG_DEVICE"));
			break;
		}
	}

	void dispatch(byte[] data) {
		// Two bytes (ID and sub) are the least any receiver reads, so shorter or missing payloads
		// are dropped silently; a MSG_DEVICE without its key therefore does nothing.
		if (data == null || data.length < 2)
			return;
		// len is always the whole array length here; each receiver checks its own minimum against
		// it.
		int len = data.length;
		// Masked with 0xFF so that IDs of 0x80 and up compare as positive ints against their case
		// constants.
		switch (data[0] & 0xFF) {
		case ToDeviceCodec.ID_APP:
			AppModel.getInstance().onRecvMsg(data, len);
			break;
		case ToDeviceCodec.ID_CAR_DATA:
			mCarModel.devModule.onRecvMsg(data, len);
			break;
		case ToDeviceCodec.ID_TPMS:
			mCarModel.tpmsModule.onRecvMsg(data, len);
			break;
		case ToDeviceCodec.ID_CONTROL:
			mCarModel.controlModule.onRecvMsg(data, len);
			break;
		case ToDeviceCodec.ID_PHONE:
			PhoneModel.getIns(null).onRecvMsg(data, len);
			break;
		case ToDeviceCodec.ID_MCU_UPGRADE:
			McuUpgradeModel.getInstance().onRecvUpgradeMsg(data, len);
			break;
		case ToDeviceCodec.ID_MCU_SIMPLE_UPGRADE:
			McuUpgradeModelSimple.getInstance().onRecvUpgradeMsg(data, len);
			break;
		case ToDeviceCodec.ID_TRAFFIC:
			// Only the ID matters here; nothing past it is passed on.
			NaviModel.getInstance().onRequestTrafficData();
			break;
		default:
			Log.i("model", "unknown message id " + (data[0] & 0xFF));
			break;
		}
	}
}
