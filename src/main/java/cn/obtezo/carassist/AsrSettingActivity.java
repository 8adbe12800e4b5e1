/*
 * Settings screen for voice commands, laid out as five foldable sections: navigation, calls, apps,
 * car info and music. Each section has its own folded flag, starting true. A click on a section's
 * header flips the flag and tells the shared ViewModel singleton to change the visibility of the
 * section's child view and to switch its header image. The back button and the back key both
 * finish the activity, and onResume registers this activity as the ViewModel's UI listener.
 */
package cn.obtezo.carassist;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import cn.obtezo.viewmodel.ViewModel;

import com.baidu.android.common.logging.Log;

public class AsrSettingActivity extends MyActivity implements View.OnClickListener{

	/**
	 * One flag per section; true means folded, so the next click on that header unfolds it.
	 */
	private boolean isNaviFolded = true;
	private boolean isCallFolded = true;
	private boolean isAppFolded = true;
	private boolean isCarInfoFolded = true;
	private boolean isMusicFolded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.page_setting_asr);
		initView();
	}
	
	private void initView() {
		// Only the back button gets this activity as its click listener here.
		Button btnback = (Button)mViewRoot.findViewById(R.id.asr_set_back);
		btnback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Log.i("voice", "onclick:" + v.getId());
		switch(v.getId())
		{
		
		case R.id.asr_set_back:
			finish();
			break;
		case R.id.asr_setting_navi:
			// Unfolding passes 1 to setViewVisible and 1 to setViewProperty; folding passes 2 and
			// 0. The other four sections follow the same pattern with their own ids and flag.
			if (isNaviFolded) {
				ViewModel.getIns().setViewVisible(R.id.voice_set_nai_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.img_setting_navi, 1);
				isNaviFolded = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_nai_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.img_setting_navi, 0);
				isNaviFolded = true;
			}
			break;
		case R.id.voice_call_tel:
			if (isCallFolded) {
				ViewModel.getIns().setViewVisible(R.id.voice_set_call_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_call_tel, 1);
				isCallFolded = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_call_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_call_tel, 0);
				isCallFolded = true;
			}
			break;
		case R.id.voice_car_infor:
			if (isCarInfoFolded) {
				ViewModel.getIns().setViewVisible(R.id.voice_car_infor_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_car_infor, 1);
				isCarInfoFolded = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_car_infor_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_car_infor, 0);
				isCarInfoFolded = true;
			}
			break;
		case R.id.voice_musi:
			if (isMusicFolded) {
				ViewModel.getIns().setViewVisible(R.id.voice_music_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_musi, 1);
				isMusicFolded = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_music_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_musi, 0);
				isMusicFolded = true;
			}
			break;
		case R.id.voice_open_app:
			if (isAppFolded) {
				ViewModel.getIns().setViewVisible(R.id.voice_set_app_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_open_app, 1);
				isAppFolded = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_app_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_open_app, 0);
				isAppFolded = true;
			}
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, not only at creation, so the listener is registered again after
		// returning from another screen.
		ViewModel.getIns().setUIListener(this);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed here, so super never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        	return true;
        }
		return super.onKeyUp(keyCode, event);
    }
	
	/**
	 * Slides a view from 60% of its own height above its place down to its place over 1000 ms.
	 */
	private Animation TranslateDown() {
        Animation pushUpIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.60f, Animation.RELATIVE_TO_SELF,
                0.0f);
        pushUpIn.setDuration(1000);
        return pushUpIn;
    }
}
