/*
 * Saves an image level from a Bundle and reapplies it to a MyImageView alongside the inherited
 * visibility.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.widget.MyImageView;

/**
 * ImageView控件的属性保存类
 *
 */
public class PropImageView extends PropBase{

	private int level = -1;
	
	@Override
	public void storeProperty(Bundle viewInfo) {
		super.storeProperty(viewInfo);
		// Reads "int" without checking "type", and a missing or -1 value keeps the level from
		// earlier calls.
		int value = viewInfo.getInt("int", -1);
		if (value != -1) {
			level = value;
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		if (!(view instanceof MyImageView)) {
			return;
		}
		if (level != -1) 
			((MyImageView)view).setViewProp(level);
	}
	
}
