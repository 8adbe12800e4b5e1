/*
 * Draws a speed dial as two stroked arcs on the largest square that fits: a grey 240-degree track
 * and a blue arc over it whose sweep is the pointer degree. setPointerDegree clamps the value and
 * requests a redraw.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Speed dial: a 240-degree arc with a pointer. The pointer degree is the speed, 0 to 240.
 */
public class MeterView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mDegree = 0;

	public MeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPointerDegree(int degree) {
		// Clamps to 0..240, so 300 becomes 240 and -5 becomes 0, and the sweep never passes the
		// track.
		mDegree = Math.max(0, Math.min(240, degree));
		invalidate();
	}

	public int getPointerDegree() {
		return mDegree;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		// Inset by one stroke width so the thick line stays inside the square; on a 120 px view
		// the stroke is 10 and the oval runs from 10 to 110.
		RectF oval = new RectF(stroke, stroke, size - stroke, size - stroke);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.DKGRAY);
		// Start angle 150 is measured clockwise from three o'clock, so the 240-degree track ends
		// at 30 degrees and leaves a gap at the bottom.
		canvas.drawArc(oval, 150, 240, false, mPaint);
		mPaint.setColor(Color.rgb(79, 195, 247));
		canvas.drawArc(oval, 150, mDegree, false, mPaint);
	}
}
