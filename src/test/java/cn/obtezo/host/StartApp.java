/*
 * Launches the app's launcher activity under Robolectric and follows every activity it starts. It
 * then clicks the views named in the comma-separated taps property, prints the visible texts and
 * writes a PNG of the final screen. follow runs after the launch and after each click, since
 * either may start a new activity. texts walks the decor view tree depth first, and the screen is
 * drawn under the class's native graphics mode.
 */
package cn.obtezo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: launches the manifest's launcher as Android would, follows the screens it
 * opens, taps the views named in -Dtaps (id names, comma separated), then prints the visible
 * texts of the screen it lands on and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Makes at most ten hops. Each pass runs the main looper two seconds ahead and takes an intent
	 * started by the current activity, or else by the application, then builds that activity. It
	 * stops at the first pass with no intent, no component or a class that cannot be loaded.
	 */
	static Activity follow(Activity current) {
		for (int i = 0; i < 10; i++) {
			// Idling lets delayed posts, such as a splash timer under two seconds, fire before the
			// check for a started activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null)
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null)
				return current;
			try {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(c, next).setup().get();
			} catch (ClassNotFoundException e) {
				return current;
			}
		}
		return current;
	}

	/**
	 * A hidden view cuts off its whole subtree. Only TextViews with text are printed, each
	 * indented by two spaces.
	 */
	static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void start() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// This is null if the manifest declares no launcher activity, and the next line would then
		// throw.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = follow(Robolectric.buildActivity(launcher, launch).setup().get());
		// An unset property gives "", whose split yields one empty name that the loop skips.
		String taps = System.getProperty("taps", "");
		for (String name : taps.split(",")) {
			if (name.trim().isEmpty())
				continue;
			// getIdentifier returns 0 for a name it does not know.
			int id = app.getResources().getIdentifier(name.trim(), "id", app.getPackageName());
			View v = screen.findViewById(id);
			if (v == null)
				throw new IllegalArgumentException("no view " + name + " on " + screen.getClass().getSimpleName());
			v.performClick();
			screen = follow(screen);
		}
		View root = screen.getWindow().getDecorView();
		StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
		texts(root, out);
		System.out.println(out);
		// A view that is not laid out has width or height 0, which createBitmap rejects, so each
		// size is raised to at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is resolved against the working directory, so the target folder must already
		// exist for the stream to open.
		File png = new File(System.getProperty("user.dir"), "target/start.png");
		try (FileOutputStream fos = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("Saved " + png);
	}
}
