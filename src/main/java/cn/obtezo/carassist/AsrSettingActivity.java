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

	private boolean isMvsnai = true;
	private boolean isMvscall = true;
	private boolean isMvsapp = true;
	private boolean isCar_nfor = true;
	private boolean isMusic = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.page_setting_asr);
		initView();
	}
	
	private void initView() {
		Button btnback = (Button)mViewRoot.findViewById(R.id.asr_set_back);
		btnback.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		Log.i("voice", "onclick:" + arg0.getId());
		switch(arg0.getId())
		{
		
		case R.id.asr_set_back:
			finish();
			break;
		case R.id.asr_setting_navi:
			if (isMvsnai) {
				ViewModel.getIns().setViewVisible(R.id.voice_set_nai_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.img_setting_navi, 1);
				isMvsnai = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_nai_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.img_setting_navi, 0);
				isMvsnai = true;
			}
			break;
		case R.id.voice_call_tel:
			if (isMvscall) {
				ViewModel.getIns().setViewVisible(R.id.voice_set_call_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_call_tel, 1);
				isMvscall = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_call_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_call_tel, 0);
				isMvscall = true;
			}
			break;
		case R.id.voice_car_infor:
			if (isCar_nfor) {
				ViewModel.getIns().setViewVisible(R.id.voice_car_infor_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_car_infor, 1);
				isCar_nfor = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_car_infor_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_car_infor, 0);
				isCar_nfor = true;
			}
			break;
		case R.id.voice_musi:
			if (isMusic) {
				ViewModel.getIns().setViewVisible(R.id.voice_music_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_musi, 1);
				isMusic = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_music_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_musi, 0);
				isMusic = true;
			}
			break;
		case R.id.voice_open_app:
			if (isMvsapp) {
				ViewModel.getIns().setViewVisible(R.id.voice_set_app_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_open_app, 1);
				isMvsapp = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_app_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_open_app, 0);
				isMvsapp = true;
			}
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().setUIListener(this);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        	return true;
        }
		return super.onKeyUp(keyCode, event);
    }
	
	private Animation TranslateDown() {
        Animation pushUpIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.60f, Animation.RELATIVE_TO_SELF,
                0.0f);
        pushUpIn.setDuration(1000);
        return pushUpIn;
    }
}
