/*
 * Builds and shows a system alert with a message and two buttons whose labels can be replaced
 * before showing. Each press calls the matching listener method when a listener is given, and the
 * dialog then closes as standard AlertDialog buttons do.
 */
package cn.obtezo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.obtezo.viewmodel.OnMyDlgActionListener;

/**
 * A hint with an OK and a cancel button reported to an OnMyDlgActionListener.
 */
public class HintAlertDlg {
	private final Context context;
	private String positiveText = "确定";
	private String negativeText = "取消";

	public HintAlertDlg(Context context) {
		this.context = context;
	}

	/**
	 * Takes effect only for dialogs shown afterwards, because show reads these fields when it
	 * builds the alert.
	 */
	public void setButtonText(String positiveText, String negativeText) {
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}

	public void show(String hint, final OnMyDlgActionListener listener) {
		new AlertDialog.Builder(context).setMessage(hint)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null listener is allowed; the button then only closes the dialog.
						if (listener != null)
							listener.onPositive();
					}
				})
				.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.onNegative();
					}
				}).show();
	}
}
