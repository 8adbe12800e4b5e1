package cn.obtezo.carassist;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.utils.SharedPreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class ShortcutListTest {
	@Test
	public void deleteRepackAndRestoreTheList() throws Exception {
		MainActivity home = home();
		// Long press: delete mode. A main-page slot goes back to "add app".
		slot(home, 101).performLongClick();
		slot(home, 101).performClick();
		assertEquals("添加应用", slotText(home, 101));
		// Back leaves delete mode: a tap opens the page again.
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		slot(home, 102).performClick();
		next(home, ObtezoUIActivity.class);

		// The list outlives the process, its "add app" slot included (stored when the app goes to
		// the background).
		home.getApplication().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
		List<AppInfo> stored = new SharedPreferenceUtil(home).getAppInfoList();
		assertEquals(4, stored.size());
		assertEquals(3, stored.get(1).appFlag);
		assertNull(stored.get(1).appName);
		AppModel.getInstance().restoreAppData();
		assertEquals(3, AppModel.getInstance().getAppInfos().get(1).appFlag);
		assertEquals("settings", AppModel.getInstance().getAppInfos().get(2).appName);

		// With car control, slot 100 is the control button and the apps move one slot on.
		byte[] frame = ToDeviceCodec.pack(ToDeviceCodec.ID_CAR_DATA, new byte[]{0x11, 0, 1, 0});
		CarModel.getInstance().onRecvMsgFromDevice(frame, frame.length);
		while (!CarModel.getInstance().controlModule.isCarControlSupport())
			Thread.sleep(10);
		backHome();
		assertEquals("控车", slotText(home, 100));
		assertEquals("电话", slotText(home, 101));
		assertEquals("添加应用", slotText(home, 102));
		assertEquals("车况", slotText(home, 104));
		assertEquals("添加应用", slotText(home, 105));
		assertEquals("", slotText(home, 106));
		slot(home, 100).performClick();
		next(home, ObtezoUIActivity.class);
		assertEquals(4, cn.obtezo.viewmodel.ViewModel.getIns().getCurPage());
	}
}
