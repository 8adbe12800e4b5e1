/*
 * Touch area that turns gestures into ViewEvents for the shared ViewModel. A vertical fling sends
 * gesture_down or gesture_up, and a single tap sends gesture_ok. Every touch goes to a
 * GestureDetector, whose listener calls the private senders.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.obtezo.carassist.R;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

public class GestureSetView extends FrameLayout {
	final String tag = GestureSetView.class.getSimpleName();
	private GestureDetector mGestureDetector;
	
	public GestureSetView(Context context) {
		this(context, null);
	}
	 
	public GestureSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.gesture_set_view, this, true);
		mGestureDetector = new GestureDetector(context, new MyGestureListener());
	}
	 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns the detector's result, which is true at each gesture start because onDown
		// returns true. Returning false there would stop the rest of the gesture's events from
		// arriving.
		return mGestureDetector.onTouchEvent(event);
	}
	
	class MyGestureListener implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Velocity is in pixels per second, with positive Y pointing down the screen. Flings
			// between -10 and 10 send nothing but are still consumed.
			if(velocityY > 10) onFingDown();
			else if(velocityY < -10) onFingUp();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Scrolls are not handled, so only the fling velocity decides direction.
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.d(tag, "onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A quick tap sends the confirm event.
			onPressOK();
			return true;
		}
	}

	private void onFingUp(){
		Log.d(tag, "onFingUp");
		ViewModel.getIns().onViewEvent(new ViewEvent(R.id.gesture_up , 1));
	}
	 
	private void onFingDown(){
		Log.d(tag, "onFingDown");
		ViewModel.getIns().onViewEvent(new ViewEvent(R.id.gesture_down , 1));
	}
	
	private void onPressOK(){
		Log.d(tag, "onPressOK");
		ViewModel.getIns().onViewEvent(new ViewEvent(R.id.gesture_ok , 1));
	}
}
