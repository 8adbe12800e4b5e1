package cn.obtezo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.viewmodel.ViewModel;

/** Test steps that follow the app from screen to screen as Android would. */
public class Screens {
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The activity started last (by the screen or the app), created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		pauseTop();
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
		top = c;
		idle();
		return c.get();
	}

	public static org.robolectric.android.controller.ActivityController<MainActivity> homeController;
	/** The screen in front, as Android pauses it when another comes up. */
	static org.robolectric.android.controller.ActivityController<? extends Activity> top;

	static void pauseTop() {
		if (top != null && !top.get().isFinishing())
			top.pause();
		top = null;
	}

	/** The home screen once the models are up. */
	public static MainActivity home() throws Exception {
		HostApplication.awaitInitApp();
		idle();
		homeController = Robolectric.buildActivity(MainActivity.class).setup();
		top = homeController;
		idle();
		return homeController.get();
	}

	/** Back to the home screen from another screen. */
	public static void backHome() {
		pauseTop();
		homeController.resume();
		top = homeController;
		idle();
	}

	/** Waits until the app is connected to the box and the box knows it (init OK received). */
	public static cn.obtezo.box.HudBox connectedBox() throws Exception {
		HostApplication.awaitInitApp();
		until(() -> cn.obtezo.communication.bluetooth.BluetoothModel.getInstance().isConnected()
				&& HostApplication.box.received().size() > 0);
		fromApp(cn.obtezo.prototol.codec.ToDeviceCodec.ID_APP, cn.obtezo.prototol.codec.ToureDevCodec.SUB_INIT_OK);
		return HostApplication.box;
	}

	/** The newest payload the box got from the app with this id and sub-command, once there is one. */
	public static byte[] fromApp(int id, int sub) throws InterruptedException {
		until(() -> HostApplication.box.latest(id, sub) != null);
		return HostApplication.box.latest(id, sub);
	}

	/**
	 * Lets time pass (the looper clock and real time, 10 ms a step, up to 30 s) until the condition
	 * holds: the models work on their own threads and timers, and the link is paced.
	 */
	public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idleFor(10);
		}
		org.junit.Assert.assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** A location fix from the GPS. */
	public static void fix(double lat, double lon) {
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
	}

	/** Puts a file and its version on the servers' stand-in, under its request flag. */
	public static java.io.File publish(String flag, int vcode, String vname, String file, byte[] content, int force)
			throws java.io.IOException {
		java.io.File folder = HostApplication.server.folder();
		java.io.File f = new java.io.File(folder, file);
		java.nio.file.Files.write(f.toPath(), content);
		String meta = "vcode=" + vcode + "\nvname=" + vname + "\ndate=20261216\nchanged=fixes\nforce=" + force
				+ "\ninvalid_code=0\nfile=" + file + "\n";
		java.nio.file.Files.write(new java.io.File(folder, flag + ".properties").toPath(), meta.getBytes("UTF-8"));
		return f;
	}

	/** A place as the app keeps it. */
	public static cn.obtezo.entity.ShortPOI place(String title, double lat, double lon) {
		cn.obtezo.entity.ShortPOI p = new cn.obtezo.entity.ShortPOI();
		p.title = title;
		p.latitude = lat;
		p.longitude = lon;
		return p;
	}

	public static String text(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	public static boolean checked(Activity screen, int id) {
		return ((android.widget.CompoundButton) screen.findViewById(id)).isChecked();
	}

	/** Taps a view and lets the app act on it. */
	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** The home-screen slot with this tag ("100" to "115"). */
	public static android.view.View slot(Activity home, int tag) {
		return home.getWindow().getDecorView().findViewWithTag(String.valueOf(tag));
	}

	/** The name a slot shows. */
	public static String slotText(Activity home, int tag) {
		android.view.ViewGroup box = (android.view.ViewGroup) ((android.view.ViewGroup) slot(home, tag)).getChildAt(0);
		return ((android.widget.TextView) box.getChildAt(1)).getText().toString();
	}

	/** Installs another app with a launcher activity. */
	public static void installApp(String pkg, String label) {
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/** Jumps to a page from the given screen and shows the screen that opens. */
	public static <T extends Activity> T jump(Activity from, int page, Class<T> expected) {
		ViewModel.getIns().jumpPageInUIThread(page);
		return next(from, expected);
	}
}
