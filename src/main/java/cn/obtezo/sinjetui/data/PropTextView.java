/*
 * Keeps a label's text and text colour from update Bundles, one field per bundle as chosen by
 * "type", and reapplies them to a MyTextView after the inherited visibility.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.MyTextView;

/**
 * TextView控件属性保存类
 * 
 *
 */
public class PropTextView extends PropBase {

	private String mText = null;
	int mTextColor = -1;
	
	@Override
	public void storeProperty(Bundle viewInfo) {
		super.storeProperty(viewInfo);
		int type = viewInfo.getInt("type", -1);
		if (type == ViewModel.DATA_STRING) {
			mText = viewInfo.getString("string", null);
		}
		else if (type == ViewModel.DATA_INT) {
			mTextColor = viewInfo.getInt("int", -1);
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		if (!(view instanceof MyTextView)) {
			return;
		}
		
		if (mText != null) 
			((MyTextView)view).setViewText(mText);
		// A stored value of -1 is treated as unset, so it is never applied as a colour.
		if (mTextColor != -1) 
			((MyTextView)view).setViewTextColor(mTextColor);
		
	}

	
}
