/*
 * Checks the app's broadcast receiver from start to exit. home() registers it, and a media-info
 * broadcast with a title and artist fills the home music widget. The widget's buttons start the
 * player and inject media keys, and the application's exit unregisters the receiver. Exit may call
 * System.exit, so a SecurityManager turns that call into an exception and is swapped back
 * afterwards.
 */
package cn.obtezo.communication;

import static cn.obtezo.host.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.carassist.R;
import cn.obtezo.communication.broadcast.ObtezoBroadcastHandler;
import cn.obtezo.host.InputInjection;

@RunWith(RobolectricTestRunner.class)
public class BroadcastHandlerTest {
	/**
	 * Scans the receivers registered on the application's shadow and returns true while an
	 * ObtezoBroadcastHandler is among them.
	 */
	static boolean registered() {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.getBroadcastReceiver() instanceof ObtezoBroadcastHandler)
				return true;
		return false;
	}

	@Test
	public void playerNewsIsTakenAndTheReceiverGoesOnExit() throws Exception {
		MainActivity home = home();
		assertTrue(registered());
		Intent info = new Intent(ObtezoBroadcastHandler.ACTION_MEDIA_INFO);
		info.putExtra("title", "Song");
		info.putExtra("artist", "Band");
		RuntimeEnvironment.getApplication().sendBroadcast(info);
		idle();
		// The home music widget shows the track; its keys go to the player.
		assertEquals("Song", text(home, R.id.home_music_title));
		assertEquals("Band", text(home, R.id.home_music_artist));
		click(home, R.id.home_music_album);
		// The album tap's start is recorded on the application's shadow, not on the home activity.
		assertEquals("cn.obtezo.mediaplayer.LAUNCH", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		click(home, R.id.home_music_playpause);
		click(home, R.id.home_music_next);
		// InputInjection records the key-down codes the app injects. until polls both looper time
		// and real time because the keys may arrive after the clicks return.
		until(() -> InputInjection.keys.contains(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
				&& InputInjection.keys.contains(KeyEvent.KEYCODE_MEDIA_NEXT));
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allowing every permission means the replacement manager blocks nothing but exit.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing here stops System.exit while keeping the test JVM alive.
				throw new SecurityException("exit");
			}
		});
		try {
			ObtezoApplication.getInstance().exit();
		} catch (SecurityException expected) {
			assertEquals("exit", expected.getMessage());
		} finally {
			// The previous manager is restored in finally so later tests run under it even if the
			// assertion fails.
			System.setSecurityManager(before);
		}
		// Whatever exit did before System.exit was blocked must include unregistering the
		// receiver.
		assertFalse(registered());
	}
}
