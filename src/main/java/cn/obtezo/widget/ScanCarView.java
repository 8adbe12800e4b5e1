/*
 * Fills itself grey and, while scanning is 1, draws a green 4 px bar that moves 8 px down per
 * frame and wraps at the bottom. onDraw keeps the animation going by scheduling the next draw
 * itself.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The fast-check car picture: a scan line sweeps over it while scanning is 1. */
public class ScanCarView extends View {
	private final Paint mPaint = new Paint();
	private int mScanning = 0;
	private float mLine = 0;

	public ScanCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanning(int scanning) {
		mScanning = scanning;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(Color.DKGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		if (mScanning != 1)
			return;
		mPaint.setColor(Color.GREEN);
		canvas.drawRect(0, mLine, getWidth(), mLine + 4, mPaint);
		// Wraps to the top: with height 100 the bar goes 0, 8 … 96, then 4. A zero height pins it
		// at 0.
		mLine = getHeight() > 0 ? (mLine + 8) % getHeight() : 0;
		// About 25 frames a second; once scanning is not 1 the early return ends the loop and
		// mLine stays where it was.
		postInvalidateDelayed(40);
	}
}
