/*
 * Plays a short startup animation on a SurfaceView from its own drawing thread. When the surface
 * appears, a DrawAnimate thread scales three images to the view size and starts a 2.5-second
 * animator. Each frame it draws the background, then the scanner image shifted right by the
 * animator's value, then the cover on top. When the surface is destroyed, the thread is stopped
 * and joined.
 */
package cn.obtezo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.obtezo.carassist.R;

public class StartupSurface extends SurfaceView implements SurfaceHolder.Callback {
	
	private DrawAnimate drawAnimate;
	
	public StartupSurface(Context context) {
		super(context);
		
		getHolder().addCallback(this);
	}
	
	public StartupSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		getHolder().addCallback(this);
	}
	
	public StartupSurface(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
			// A fresh thread is built on every surface creation, because a Thread cannot be
			// started twice.
			drawAnimate = new DrawAnimate(getHolder(), getResources());
			drawAnimate.setRunning(true);
			drawAnimate.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// The flag must be cleared before joining; otherwise the loop never exits and join blocks
		// forever.
		drawAnimate.setRunning(false);
		// Join is retried after an interrupt so the callback returns only once the thread has
		// finished using the surface.
		while (retry){
			try {
				drawAnimate.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
	
	class DrawAnimate extends Thread{
		
		Bitmap bmBg;
		Bitmap bmScanner;
		Bitmap bmCover;
		Paint paint = null;
		
		float maxRange = 250;
		float scannerHeight = 80f;
		
		ValueAnimator animator;
		
		private SurfaceHolder surfaceHolder;
		
		/**
		 * Volatile makes the stop request written by the callback thread visible to the drawing
		 * loop.
		 */
		private volatile boolean running = false;
		
		public void setRunning(boolean running){
			this.running = running;
		}
		
		public DrawAnimate(SurfaceHolder surfaceHolder, Resources resources){
			this.surfaceHolder = surfaceHolder;
			paint = new Paint();
			// The animated value runs from 0 to the view width. For a view 1080 wide, the last
			// frame shifts the scanner by 1080, fully past the right edge.
			animator = ValueAnimator.ofFloat(0, getWidth());
			animator.setDuration(2500);
			
			bmBg = BitmapFactory.decodeResource(resources, R.drawable.ic_startup_name);
			bmScanner = BitmapFactory.decodeResource(resources, R.drawable.ic_moving_light);
			bmCover = BitmapFactory.decodeResource(resources, R.drawable.ic_startup_cover);
			// If scaling throws, for example on a zero width, the unscaled decoded bitmaps stay in
			// use.
			try {
				bmBg = Bitmap.createScaledBitmap(bmBg, getWidth(), getHeight(), false);
				bmScanner = Bitmap.createScaledBitmap(bmScanner, getWidth(), getHeight(), false);
				bmCover = Bitmap.createScaledBitmap(bmCover, getWidth(), getHeight(), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("anim", "surface created");
			animator.start();
		}
		
		@Override
		public void run() {
			while (running) {
				Canvas canvas = null;
				
				try {
					canvas = surfaceHolder.lockCanvas(null);
					
					synchronized (surfaceHolder) {
						// only draws while the sweep animation runs; a missing canvas ends the thread
						if (animator.isRunning()) {
							if (canvas != null) {
								canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								canvas.drawBitmap(bmBg, 0, 0, paint);
								// The save and restore pair limits the translation to the scanner,
								// so the cover is drawn unshifted.
								canvas.save();
								canvas.translate((float)animator.getAnimatedValue(), 0);
								canvas.drawBitmap(bmScanner, 0, 0, paint);
								canvas.restore();
								canvas.drawBitmap(bmCover, 0, 0, paint);
							} else {
								break;
							}
						}
					}
				} catch (IllegalArgumentException e) {
					Log.i("anim", "exception: " + e.toString());
				} finally{
					// Unlock only a canvas that was actually locked.
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
		
		
	}

}
