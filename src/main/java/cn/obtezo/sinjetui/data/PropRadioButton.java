/*
 * Saves a checked value from DATA_INT bundles and passes it to a MyRadioButton on restore, after
 * applying the inherited visibility.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.MyRadioButton;

/**
 * RadioButton控件属性保存类
 * 
 *
 */
public class PropRadioButton extends PropBase{

	private int checked = -1;
	
	@Override
	public void storeProperty(Bundle viewInfo) {
		super.storeProperty(viewInfo);
		if (viewInfo.getInt("type", -1) == ViewModel.DATA_INT) {
			checked = viewInfo.getInt("int", -1);
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		if (!(view instanceof MyRadioButton)) {
			return;
		}
		// -1 means no value was stored, so the button keeps its current state.
		if (checked != -1) 
			((MyRadioButton)view).setViewProp(checked);

	}

}
