/*
 * Shows a drawing surface, then after STARTUP_DELAY_MS runs mEnter on the main thread. mEnter
 * reads the stored consent flag, starts MainActivity or PermissionExplainActivity and finishes
 * this activity.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.widget.StartupSurface;

/**
 * Launcher: shows the start-up animation, then the consent screen until consent is stored, else
 * the home screen.
 */
public class StartupActivity extends Activity {
	static final int STARTUP_DELAY_MS = 1500;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new StartupSurface(this));
		mHandler.postDelayed(mEnter, STARTUP_DELAY_MS);
	}

	private final Runnable mEnter = new Runnable() {
		@Override
		public void run() {
			boolean agreed = new SharedPreferenceUtil(StartupActivity.this).getAgreePermission();
			Intent intent = new Intent(StartupActivity.this, agreed ? MainActivity.class : PermissionExplainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Finishing takes the splash off the back stack, so Back from the next screen does not
			// return to it.
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Leaving before the delay ends drops the pending mEnter, so no next screen starts after
		// the splash is gone.
		mHandler.removeCallbacks(mEnter);
		super.onDestroy();
	}
}
