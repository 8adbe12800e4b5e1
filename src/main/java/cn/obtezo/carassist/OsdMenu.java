/*
 * Floating control bar that is added to the window manager as soon as it is constructed. Its
 * buttons send previous, play, pause and next media keys, close the bar, or toggle navigation
 * voice. That toggle flips AppModel's setting and pushes it to ViewModel. bShow records whether
 * the bar's view is attached, so dismiss removes it at most once. A separate PopupWindow, inflated
 * from the same layout, is shown or closed through showOrHide, and isShow reports on it.
 */
package cn.obtezo.carassist;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.ViewModel;

public class OsdMenu implements View.OnClickListener {
	public static String tag = "PopupMenu";
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private PopupWindow popupWindow=null;
    /**
     * Popup size in pixels, used by initPopupWindow.
     */
    private int width = 295;
    private int height = 48;

    /**
     * True while mOsdMenuView is attached to wm; dismiss checks it before removing.
     */
    boolean bShow = false;

    
    Context context;
    private WindowManager wm;

	View mOsdMenuView;
	RadioButton mNaviMute;

	
	 public OsdMenu(Context context) {
		 this.context=context;
		 wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		 
		 params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		 // Not focusable and not touch modal, so key input and touches outside the bar go to the
		 // windows beneath it.
		 params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		 // The bar is added as a system alert window, fully opaque, at the top centre of the
		 // screen.
		 params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		 params.format = PixelFormat.RGBA_8888;
		 params.x = 0;
		 params.y = 0;
		 params.alpha=1.0f ;
		 params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		 
		 LayoutInflater layoutInflater = LayoutInflater.from(context);
	    mOsdMenuView = layoutInflater.inflate(R.layout.osd_menu, null, false);
		
		// 添加悬浮菜单
		wm.addView(mOsdMenuView, params);
		bShow = true;

		mOsdMenuView.findViewById(R.id.osd_prev).setOnClickListener(this);
		mOsdMenuView.findViewById(R.id.osd_play).setOnClickListener(this);
		mOsdMenuView.findViewById(R.id.osd_pause).setOnClickListener(this);
		mOsdMenuView.findViewById(R.id.osd_next).setOnClickListener(this);
		mOsdMenuView.findViewById(R.id.osd_back).setOnClickListener(this);
		mOsdMenuView.findViewById(R.id.osd_navi_mute).setOnClickListener(this);
		mNaviMute = (RadioButton)mOsdMenuView.findViewById(R.id.osd_navi_mute);
		mNaviMute.setOnClickListener(this);
		// The mute button starts from the stored navigation voice setting.
		mNaviMute.setChecked(AppModel.getInstance().getSettings().isNaviVoiceOn);

	}
	 
	
	 private void popupMenuWindow(View view) {
			getPopupWindow();
			popupWindow.showAsDropDown(view);
		}

		/**
		 * An existing popup is dismissed and kept; a new one is built only when none exists.
		 */
		private void getPopupWindow() {
			if (null != popupWindow) {
				popupWindow.dismiss();
				return;
			}
			initPopupWindow();
		}

		protected void initPopupWindow() {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View popupWindow_view = layoutInflater.inflate(R.layout.osd_menu, null, false);

			popupWindow = new PopupWindow(popupWindow_view, width, height,
					false);
			popupWindow.setOutsideTouchable(true);


			// Any touch on the popup content dismisses it and clears the field, so the next show
			// builds a new one; returning false lets the touch still reach the child views.
			popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					return false;
				}
			});
		}
	 public boolean isShow() {
		 if (popupWindow != null)
			 return popupWindow.isShowing();
		 return  false;
	 }

	/**
	 * The parameter hides the bShow field. When true, it shows the popup below view unless it is
	 * already showing, then moves it to (300, 300); the -1 values keep its current size. When
	 * false, it dismisses the popup and clears the field.
	 */
	public void showOrHide(View view, boolean bShow) {
		 if (bShow) {
			 if (popupWindow != null && popupWindow.isShowing())
				 return;
			popupMenuWindow(view);
			popupWindow.update(300, 300, -1, -1);
		 } else {
			 if (popupWindow != null && popupWindow.isShowing()) {
				 popupWindow.dismiss();
				 popupWindow = null;
			 }
			}
	 }

	@Override
	public void onClick(View v) {

		Log.d("ui", "onClick" + v.getId());
		switch (v.getId()) {
		case R.id.osd_prev:
			emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
			break;
		case R.id.osd_play:
			emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
			break;
		case R.id.osd_pause:
			emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
			break;
		case R.id.osd_next:
			emulateMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
			break;
		case R.id.osd_back:
			// Removes the bar and clears bShow, so a later dismiss does nothing.
			wm.removeView(mOsdMenuView);
			bShow = false;
			break;
			
		case R.id.osd_navi_mute: {
			// The setting is flipped, mirrored on the button, and sent to ViewModel as 1 for on or
			// 0 for off.
			AppModel.getInstance().getSettings().isNaviVoiceOn = !AppModel.getInstance().getSettings().isNaviVoiceOn;
			
			mNaviMute.setChecked(AppModel.getInstance().getSettings().isNaviVoiceOn);
			
			int par = AppModel.getInstance().getSettings().isNaviVoiceOn ? 1:0;
			ViewModel.getIns().setViewProperty(R.id.navi_set_navi_voice, par);
			break;
		}

		default:
			break;
		}
		
	}
	
	private void emulateMediaButton(final int keyCode) {
		// Instrumentation.sendKeyDownUpSync cannot be called on the main thread, so it runs on its
		// own thread. Any exception is printed.
		new Thread("mediaButton") {
			@Override
			public void run() {
				try {
					Instrumentation ins = new Instrumentation();
					ins.sendKeyDownUpSync(keyCode);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			};
		}.start();
	}


	/**
	 * Removes the bar only while it is attached, so repeated calls, or a call after the close
	 * button, do nothing.
	 */
	public void dismiss() {
		if (mOsdMenuView != null && bShow) {
			wm.removeView(mOsdMenuView);
			bShow = false;
		}
	}
}
