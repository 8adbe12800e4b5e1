/*
 * Image view that dims the not-yet-downloaded part of itself with a translucent pie. setProgress
 * takes progress in degrees, from 0 to 360, and the cleared part grows clockwise from the top.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class DownloadView extends ImageView{
	Drawable background = null;
	Drawable pointer = null;
	Bitmap scaledBg = null;
	Bitmap scalePointer = null;
	int pointerWidth = 0;
	int pointerHeight = 0;
	float rotateOffsetX = 0;
	float rotateOffsetY = 0;
	float pointerOffsetX = 0;
	float pointerOffsetY = 0;
	final static int INIT_ANGLE =  -30;
	int angle = INIT_ANGLE;
	
	Paint paint = null;
	RectF rectOval = new RectF();
	float mSweepAngle = 0;
	public DownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("draw", "meterview on draw");
		if(paint == null){
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0x60000000);
		} 
		// The arc always ends at 270°, which is the top. For example, progress 90 gives a sweep of
		// 270 starting at 0°, leaving the quarter from the top to three o'clock uncovered.
		canvas.drawArc(rectOval, 270 - mSweepAngle, mSweepAngle, true, paint);
	}

	public void setProgress(long progress){
		mSweepAngle = 360 - progress;
		
		// The oval is √2 times the view and is shifted by about 0.207 of the width, so the circle
		// reaches the corners. Both offsets use the width, so the circle is centred only in a
		// square view. Before layout the width is 0 and the oval is empty.
		float offset = - getWidth() * 0.4142f / 2.0f;
		
		rectOval.set(offset, offset, offset + getWidth() * 1.4142f, offset + getHeight() * 1.4142f);
		invalidate();
	}
	
}
