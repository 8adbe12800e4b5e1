/*
 * Callback for a dialog's two buttons: one method for positive, one for negative.
 */
package cn.obtezo.viewmodel;

public interface OnMyDlgActionListener {
	void onPositive();

	void onNegative();
}
