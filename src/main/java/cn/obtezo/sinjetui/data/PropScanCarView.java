/*
 * Saves a scanning flag from DATA_INT bundles and hands it to a ScanCarView on restore, after
 * visibility is applied.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.widget.ScanCarView;

/**
 * ScanCarView控件属性保存类
 * 
 *
 */
public class PropScanCarView extends PropBase{

	int scaning = -1;
	
	@Override
	public void storeProperty(Bundle viewInfo) {
		Log.d("view", "text view storeProperty:id " + viewInfo.getInt("") + " type:" +  viewInfo.getInt("type"));
		super.storeProperty(viewInfo);
		
		int type = viewInfo.getInt("type", -1);
		if (type == ViewModel.DATA_INT) {
			scaning = viewInfo.getInt("int", -1);
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		// Visibility is still applied to other view types before this check returns; only the
		// scanning call needs a ScanCarView.
		if (!(view instanceof ScanCarView)) {
			return;
		}
		if (scaning != -1) {
			((ScanCarView)view).setScanning(scaning);
		}
	}
	
}
