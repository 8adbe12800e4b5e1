/*
 * Saves a pointer angle from DATA_INT bundles and reapplies it to a MeterView after the inherited
 * visibility.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.MeterView;

/**
 * MeterView控件的属性保存类
 * 
 *
 */
public class PropMeterView extends PropBase {

	private int degree = -1;
	
	@Override
	public void storeProperty(Bundle viewInfo) {
		super.storeProperty(viewInfo);
		if (viewInfo.getInt("type", -1) == ViewModel.DATA_INT) {
			// A DATA_INT bundle lacking "int" resets degree to -1, so the next restore leaves the
			// pointer alone.
			degree = viewInfo.getInt("int", -1);
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		if (!(view instanceof MeterView)) {
			return;
		}
		if (degree != -1)
			((MeterView) view).setPointerDegree(degree);

	}

}
