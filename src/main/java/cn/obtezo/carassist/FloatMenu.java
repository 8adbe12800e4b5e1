/*
 * Owns one overlay window holding a return button. show and hide add it to and remove it from the
 * window manager, with mShowing guarding both. A tap brings MainActivity forward and then hides
 * the button.
 */
package cn.obtezo.carassist;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Floating "return" button shown over an app started from home; a tap brings the home screen back.
 */
public class FloatMenu {
	private final Context mContext;
	private final WindowManager mWindowManager;
	private final Button mButton;
	private final WindowManager.LayoutParams mParams;
	private boolean mShowing = false;

	public FloatMenu(Context context) {
		mContext = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mButton = new Button(context);
		mButton.setText("返回");
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainActivity.class);
				// NEW_TASK lets a non-activity context start the screen. REORDER_TO_FRONT brings
				// an existing MainActivity forward instead of stacking another.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mContext.startActivity(intent);
				hide();
			}
		});
		// From Android O onward, apps may add overlays only as TYPE_APPLICATION_OVERLAY; older
		// versions take TYPE_PHONE.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// Not focusable, so key input still reaches the app beneath the button.
		mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// Sets the gravity before the first show. Nothing is attached yet, so no layout update
		// runs.
		onOrientationChanged(context.getResources().getConfiguration().orientation);
	}

	public void show() {
		if (mShowing)
			return;
		// If adding the window throws, the error is only logged and mShowing stays false, so a
		// later show tries again.
		try {
			mWindowManager.addView(mButton, mParams);
			mShowing = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hide() {
		if (!mShowing)
			return;
		mWindowManager.removeView(mButton);
		mShowing = false;
	}

	public boolean isShowing() {
		return mShowing;
	}

	/** Bottom-left in landscape, left-middle in portrait. */
	public void onOrientationChanged(int orientation) {
		mParams.gravity = orientation == Configuration.ORIENTATION_LANDSCAPE
				? Gravity.BOTTOM | Gravity.START : Gravity.CENTER_VERTICAL | Gravity.START;
		if (mShowing)
			mWindowManager.updateViewLayout(mButton, mParams);
	}
}
