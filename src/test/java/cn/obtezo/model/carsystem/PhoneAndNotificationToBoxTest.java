/*
 * Checks what the app sends a simulated box about calls and notifications. A ringing call gives
 * state 1 in the phone frame, and a repeated query gets its own answer. Posted notifications
 * become notification frames holding a flag, a length-prefixed title and the text, but only when
 * forwarding is on and the package is whitelisted. posted builds StatusBarNotification objects
 * that go straight to the listener's callback, so nothing passes through the notification manager.
 */
package cn.obtezo.model.carsystem;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import cn.obtezo.box.HudBox;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.NotificationListener;
import cn.obtezo.prototol.codec.ToDeviceCodec;

@RunWith(RobolectricTestRunner.class)
public class PhoneAndNotificationToBoxTest {
	/**
	 * Uses the package as both package and op package, with id 1, no tag, and this process's uid
	 * and user; the channel id is only needed by the Builder.
	 */
	static StatusBarNotification posted(String pkg, String title, String text) {
		Context app = RuntimeEnvironment.getApplication();
		Notification n = new Notification.Builder(app, "c").setContentTitle(title).setContentText(text).build();
		return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, 0, n, Process.myUserHandle(), 0);
	}

	@Test
	public void callStateNameAndNotificationsGoToTheBox() throws Exception {
		HudBox box = connectedBox();
		Context app = RuntimeEnvironment.getApplication();
		// A call rings: state 1.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		idle();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		// Checks latest for null first, since no phone frame may have arrived yet.
		until(() -> box.latest(ToDeviceCodec.ID_PHONE, 0x10) != null && box.latest(ToDeviceCodec.ID_PHONE, 0x10)[2] == 1);
		// The box asks again: the state it gets is the current one.
		box.askPhoneState();
		// Needs at least two phone-state frames: the one from ringing and the answer to this
		// query.
		until(() -> box.received().stream().filter(p -> p[0] == ToDeviceCodec.ID_PHONE && p[1] == 0x10).count() >= 2);

		// A WeChat message with forwarding on and WeChat whitelisted: flag 2, title, text.
		AppModel.getInstance().getSettings().mDspAppNotification = true;
		NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
		listener.onNotificationPosted(posted("com.tencent.mm", "张三", "晚上一起吃饭"));
		// The frame layout, by the asserts, is byte 2 the flag, byte 3 the title length in bytes,
		// then the UTF-8 title, then the text to the end. "张三" is 6 bytes, so the text starts at
		// index 10.
		byte[] n = fromApp(ToDeviceCodec.ID_NOTIFICATION, 0x10);
		assertEquals(2, n[2]);
		int titleLen = n[3];
		assertEquals("张三", new String(n, 4, titleLen, StandardCharsets.UTF_8));
		assertEquals("晚上一起吃饭", new String(Arrays.copyOfRange(n, 4 + titleLen, n.length), StandardCharsets.UTF_8));
		// An SMS, the first package of the built-in whitelist: flag 1.
		listener.onNotificationPosted(posted("com.android.mms", "10086", "话费余额 12 元"));
		until(() -> box.latest(ToDeviceCodec.ID_NOTIFICATION, 0x10)[2] == 1);
		// Not whitelisted, or forwarding off: nothing.
		int count = box.received().size();
		listener.onNotificationPosted(posted("com.example.game", "x", "y"));
		AppModel.getInstance().getSettings().mDspAppNotification = false;
		listener.onNotificationPosted(posted("com.tencent.mm", "李四", "在吗"));
		// Sleeps, then idles the looper, so a send from a background thread or a posted task would
		// land before the count is compared.
		Thread.sleep(300);
		idleFor(300);
		assertEquals(count, box.received().size());
	}
}
