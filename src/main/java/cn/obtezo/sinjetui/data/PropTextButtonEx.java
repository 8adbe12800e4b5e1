/*
 * Saves one button state from DATA_INT bundles and, on restore, feeds it to a MyTextButton twice:
 * as the background image index and as the button state.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.MyTextButton;

/**
 * TextButton控件属性保存类
 * 
 *
 */
public class PropTextButtonEx extends PropBase{

	int mBtnState = -1;
	
	@Override
	public void storeProperty(Bundle viewInfo) {
		super.storeProperty(viewInfo);
		if (viewInfo.getInt("type", -1) == ViewModel.DATA_INT) {
			mBtnState = viewInfo.getInt("int", -1);
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		if (!(view instanceof MyTextButton)) {
			return;
		}
		// Both calls are skipped while the state is unset (-1).
		if (mBtnState != -1) {
			((MyTextButton)view).setBgImage(mBtnState);
			((MyTextButton)view).setButtonState(mBtnState);
		}

	}
	
}
