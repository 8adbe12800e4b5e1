/*
 * Thin front for dialogs and toasts. The button labels are kept per instance, while the listener
 * and the display calls go to the CarModel singleton's methods, named "InUIThread".
 */
package cn.obtezo.utils;

import android.app.AlertDialog;
import android.content.Context;

import cn.obtezo.model.carsystem.CarModel;

public class ShowDialogUtil {
	Context mContext = null;
	AlertDialog dialog = null;
 
	String mTextPositive = "确定";
	String mTextNegative = "取消";

	public interface OnDialogAction {
		public void onPositive();
		public void onNegative();
	}
	
	public void setOnDialogActionListern(OnDialogAction listener){
		CarModel.getInstance().setOnDialogActionListener(listener);
	}
	
	
	public void setButtonText(String textPositive, String textNegative) {
		this.mTextPositive = textPositive;
		this.mTextNegative = textNegative;
	}

	public void showDialog(String title, String message) {
		// The labels are passed negative first, then positive.
		CarModel.getInstance().showDialogAlertInUIThread(title, message, mTextNegative, mTextPositive);
	}
	
	public void showToast(String message) {
		CarModel.getInstance().showToastInUIThread(message);
	}
}
