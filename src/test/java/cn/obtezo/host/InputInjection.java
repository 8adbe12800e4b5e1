package cn.obtezo.host;

import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's input dispatcher (set in robolectric.properties): the key codes the app injects
 * (Instrumentation.sendKeySync, as the home screen's media keys do) are taken and kept in order.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class InputInjection extends ShadowInputManagerGlobal {
	public static final List<Integer> keys = new CopyOnWriteArrayList<>();

	@Implementation
	protected boolean injectInputEvent(InputEvent event, int mode) {
		if (event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN)
			keys.add(((KeyEvent) event).getKeyCode());
		return true;
	}
}
