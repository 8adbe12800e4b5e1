/*
 * Keeps a button's text and state from update Bundles and reapplies both to a MyTextButton, text
 * first.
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
public class PropTextButton extends PropBase{

	private String mText = null;
	int mBtnState = -1;
	
	@Override
	public void storeProperty(Bundle viewInfo) {
		super.storeProperty(viewInfo);
		// The "type" key chooses which one field a bundle updates; the other keeps its earlier
		// value, so a text update followed by a state update both survive.
		int type = viewInfo.getInt("type", -1);
		if (type == ViewModel.DATA_STRING) {
			mText = viewInfo.getString("string", null);
		}
		else if (type == ViewModel.DATA_INT) {
			mBtnState = viewInfo.getInt("int", -1);
		}
	}

	@Override
	public void restoreProperty(View view) {
		
		super.restoreProperty(view);
		
		if (!(view instanceof MyTextButton)) {
			return;
		}
		
		if (mText != null) 
			((MyTextButton)view).setMyViewText(mText);
		if (mBtnState != -1) {
			((MyTextButton)view).setButtonState(mBtnState);
		}

	}
	
}
