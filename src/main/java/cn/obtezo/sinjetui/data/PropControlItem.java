/*
 * Keeps a control item's enable state and replacement label from update Bundles, then reapplies
 * them to a ControlItem, choosing the button drawable by the view's id. Each store call sets at
 * most one of the two fields, chosen by the "type" key, so values build up across calls.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.obtezo.carassist.R;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.ControlItem;

/**
 * 控制项属性类，主要用于保存控制项的属性,包括不可用状态、更改描述文字
 *
 */
public class PropControlItem extends PropBase {

	private int enable = -1;
	private String text = null;
	
	@Override
	public void storeProperty(Bundle viewInfo) {
		
		super.storeProperty(viewInfo);

		int type = viewInfo.getInt("type", -1);
		// A DATA_INT bundle without an "int" entry resets enable to -1, which later skips the
		// drawable swap.
		if (type == ViewModel.DATA_INT) {
			//使能状态
			enable = viewInfo.getInt("int", -1);
		}
		else if (type == ViewModel.DATA_STRING) {
			//字符串类型属性，为更改文字描述内容
			text = viewInfo.getString("string");
		}
		
		Log.d("", "store control item：" + text);
	}

	@Override
	public void restoreProperty(View view) {
		
		super.restoreProperty(view);
		if (!(view instanceof ControlItem)) {
			return;
		}
		
		Log.d("", "restore control item：" + view.getId());
		if (enable != -1) {
			//根据不同的id restore不同的资源
			int resId = 0;
			// For example, enable 1 on car_lock picks btn_car_lock, while any other value such as
			// 0 picks the car_lock_g drawable.
			switch(view.getId()) {
			case R.id.car_window_open:
				resId = (enable == 1) ? R.drawable.btn_car_window_open : R.drawable.car_window_open_g;
				break;
			case R.id.car_window_close:
				resId = (enable == 1) ? R.drawable.btn_car_window_close : R.drawable.car_window_close_g;
				break;
			case R.id.car_unlock:
				resId = (enable == 1) ? R.drawable.btn_car_unlock : R.drawable.car_unlock_g;
				break;
			case R.id.car_lock:
				resId = (enable == 1) ? R.drawable.btn_car_lock : R.drawable.car_lock_g;
				break;
			case R.id.car_skylight_open:
				resId = (enable == 1) ? R.drawable.btn_car_skylight_open : R.drawable.car_skylight_open_g;
				break;
			case R.id.car_trunk_open:
				resId = (enable == 1) ? R.drawable.btn_car_trunk_open : R.drawable.car_trunk_g;
				break;
			case R.id.car_power_on:
				resId = (enable == 1) ? R.drawable.btn_car_power_on : R.drawable.car_power_on_g;
				break;
			case R.id.car_power_off:
				resId = (enable == 1) ? R.drawable.btn_car_power_off : R.drawable.car_power_off_g;
				break;
			}
			// Ids outside the switch leave resId at 0, so their drawable stays as it is.
			if (resId != 0) {
				((ControlItem)view).setBtnDrawableResource(resId);
			}
		}
		if (text != null) {
			((ControlItem)view).setItemText(text, enable);
		}
	}

}
