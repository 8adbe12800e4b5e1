/*
 * Dialog fragment that shows which of five openings are open, hides itself after ten seconds and
 * is reused through getInstance. Callers pass a five-entry state array to showOsdView. If every
 * entry is zero it dismisses; otherwise it restarts the auto-dismiss timer, adds or shows the
 * fragment and refreshes the icons. Views are bound in onCreateView, and onResume reloads the
 * state from CarModel before redrawing, so the icons may reflect the model rather than the array
 * passed in. The overridden dismiss methods act only while the dialog is visible.
 */
package cn.obtezo.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.obtezo.carassist.R;
import cn.obtezo.model.carsystem.CarModel;

import com.baidu.android.common.logging.Log;

public class DoorOpenWarningView extends DialogFragment {
	static final String tag = "DoorOpenWarningView";
	boolean isShown = false;
	ViewGroup mViewRoot;
	ImageView mLeftFront = null;
	ImageView mRightFront =null;
	ImageView mLeftRear =null;
	ImageView mRightRear =null;
	ImageView mTrunk = null;
	/**
	 * Index order is left front, right front, left rear, right rear, trunk, and zero means closed.
	 * Every array stored here needs at least five entries.
	 */
	int[] doorState = new int[5];

	Handler updateHandler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v  = inflater.inflate(R.layout.layout_door_warning,container);
		initViews(v);
		Log.i("dlg","onCreateView"+this.toString());
		return v;
	};
	
	@Override
	public void onResume() {
		super.onResume();

		Log.i("dlg","onResume");
		// Replaces any array given to showOsdView with the model's current state.
		doorState =CarModel.getInstance().devModule.getDoorState();
		updateOsdView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		Log.i("dlg","onPause");
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		Log.i("dlg","onDismiss");

	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		Log.i("dlg","onHiddenChange:"+hidden);
		
	}
	
	/*
	 * get osd handler
	 */
	public Handler getHandler(){
		return updateHandler;
	}

	void initViews(View v){
		mLeftFront  = (ImageView) v.findViewById(R.id.door_left_front );
		mRightFront = (ImageView) v.findViewById(R.id.door_right_front);
		mLeftRear   = (ImageView) v.findViewById(R.id.door_left_rear  );
		mRightRear  = (ImageView) v.findViewById(R.id.door_right_rear );
		mTrunk      = (ImageView) v.findViewById(R.id.door_trunk      );

		Log.i("dlg","view:"+mLeftFront.toString());
		// Applies the state already stored, since showOsdView may have set it before the views
		// existed.
		updateOsdView();
	}
	
	public void delayToDismiss(){
		Log.i("dlg","delay to dispear");
		// Removing the callback first keeps only one pending dismissal, so each call restarts the
		// full ten seconds.
		mHandler.removeCallbacks(dispearRunnable);
		mHandler.postDelayed(dispearRunnable, 10000L);
	}
	
	public void showOsdView(int[] doorState,FragmentManager fmgr) {

		if(fmgr == null) return;

		this.doorState = doorState;
		Log.i("dlg","showOsdView:");
		if (doorState[0] == 0 && doorState[1] == 0
				&& doorState[2] == 0 && doorState[3] == 0
				&& doorState[4] == 0) {
			// With everything closed, the timer is cancelled so that no stale dismissal fires
			// later, and the dialog is closed.
			mHandler.removeCallbacks(dispearRunnable);
			if(this.isShowing()){
				this.dismiss();
			}
			return;
		}
		
		Log.i("dlg","delay to dispear");
		mHandler.removeCallbacks(dispearRunnable);
		mHandler.postDelayed(dispearRunnable, 10000L);
		
		// Showing goes through a fragment transaction, so isShowing may still be false right after
		// this call. In that case the icons are updated later by initViews and onResume.
		if(!this.isShowing()){
			show(fmgr);
		}

		if(this.isShowing()){
			this.updateOsdView();
		}
	}
	
	/**
	 * Created together with the fragment, so dismissals run on the thread that constructed it.
	 */
	Handler mHandler = new Handler();
	
	Runnable dispearRunnable = new Runnable() {
		 
		@Override
		public void run() {
			Log.i("dlg"," isAdded: "+DoorOpenWarningView.this.isAdded()+" isVisible: "+DoorOpenWarningView.this.isVisible()+" isResume: "+DoorOpenWarningView.this.isResumed());
			if(isShowing()){
				dismiss();
			}
		}
	};
	
	private void updateOsdView() {
		Log.i("dlg","updateOsdView "
					 +doorState[0]
					 +" "+doorState[1]
					 +" "+doorState[2]
					 +" "+doorState[3]
					 +" "+doorState[4]);

		// Each null check covers calls made before onCreateView has bound the views.
		if(mLeftFront != null){
			mLeftFront.setVisibility((doorState[0] == 0) ? View.INVISIBLE : View.VISIBLE);
		}
		if(mRightFront != null){
			mRightFront.setVisibility((doorState[1] == 0) ? View.INVISIBLE : View.VISIBLE);
		}
		if(mLeftRear != null){
			mLeftRear.setVisibility((doorState[2] == 0) ? View.INVISIBLE : View.VISIBLE);
		}
		if(mRightRear != null){
			mRightRear.setVisibility((doorState[3] == 0) ? View.INVISIBLE : View.VISIBLE);
		}
		if(mTrunk != null){
			mTrunk.setVisibility((doorState[4] == 0) ? View.INVISIBLE : View.VISIBLE);
		}

	}

	/**
	 * When resumed and not yet added, this uses the standard DialogFragment show; when already
	 * added, it only un-hides the fragment. When not resumed, it adds or shows through
	 * commitAllowingStateLoss, so it still works after the host has saved its state. Any exception
	 * is printed and dropped.
	 */
	public void show(FragmentManager manager) {
		if(manager == null) return;
		try {
			if(!this.isShowing()){
				if (this.isResumed()) {
					if(!this.isAdded())
						show(manager, tag);
					else{
						FragmentTransaction transaction = manager.beginTransaction();
						transaction.show(this);
						transaction.commitAllowingStateLoss();
					}
						
				} else {
					FragmentTransaction transaction = manager.beginTransaction();
					if(!this.isAdded())
						transaction.add(this,tag);
					else
						transaction.show(this);
					transaction.commitAllowingStateLoss();
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Log.i("dlg","onAttach");
	}

	//safe show dismiss
	public boolean isShowing() {
		return (getDialog() != null && getDialog().isShowing());
	}

	/**
	 * Passing true takes the normal dismiss path. Passing false dismisses while allowing state
	 * loss, for use after the host has saved its state.
	 */
	public void dismiss(boolean safe) {
		if (safe) {
			dismiss();
		} else {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void dismiss() {
		if(this.isShowing()){
			super.dismiss();
			
		}
	}

	@Override
	public void dismissAllowingStateLoss() {
		if (this.isShowing()) {
			super.dismissAllowingStateLoss();
		}
	}
	
	//static get instance
	public static DoorOpenWarningView getInstance(Context context, FragmentManager fmg) {
		Fragment fg = fmg.findFragmentByTag(tag);

		if (fg == null) {
			DoorOpenWarningView dlgFg = new DoorOpenWarningView();
			dlgFg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dlgFg.setCancelable(true);
			return dlgFg;
		} else {
			return (DoorOpenWarningView) fg;
		}
	}
}
