/*
 * Builds a fresh dialog on each show, containing a message, a text field and two buttons, and
 * reports the outcome to a listener. The positive button passes the typed text, the negative
 * button reports a cancel, and every dismissal, including those caused by either button, reports
 * onDismiss.
 */
package cn.obtezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obtezo.carassist.R;

public class EditTextAlertDlg implements View.OnClickListener , DialogInterface.OnDismissListener{
	
	TextView vMessage;
	
	String positiveText = "确定";
	String negativeText = "取消";
	Button btnPositive;
	Button btnNegative;
	EditText vInputText;
	
	Context context;
	OnEditTextDlgActionListener actionListener = null;
	
	public interface OnEditTextDlgActionListener{
		public void onPositive(String string);
		public void onNegative();
		public void onDismiss();
	}
	
	Dialog dlg;
	
	public EditTextAlertDlg(Context context) {
		this.context = context;
	}
	
	/**
	 * Takes effect only for later show calls, because the labels are applied there.
	 */
	public void setButtonText(String positiveText, String negativeText){
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}
	
	public void show(String message, OnEditTextDlgActionListener listener){
		dlg = new Dialog(context);
		// The window content is set after the dialog is shown, on a transparent window background.
		dlg.show();
		dlg.setOnDismissListener(this);
		Window window = dlg.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.layout_edittext_alert_dlg);
		vMessage = (TextView) window.findViewById(R.id.dlg_message);
		vMessage.setText(message);
		
		btnPositive = (Button) window.findViewById(R.id.dlg_positive);
		btnNegative = (Button) window.findViewById(R.id.dlg_negative);
		vInputText  = (EditText) window.findViewById(R.id.dlg_input);
		
		btnPositive.setText(positiveText);
		btnNegative.setText(negativeText);
		
		btnPositive.setOnClickListener(this);
		btnNegative.setOnClickListener(this);
		// Replaces any earlier listener; only one is kept.
		actionListener = listener;
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_positive:
			// This dismissal also triggers onDismiss below, so the listener receives onDismiss as
			// well as onPositive or onNegative.
			dlg.dismiss();
			if(actionListener != null){
				actionListener.onPositive(vInputText.getText().toString());
			}
			break;
		case R.id.dlg_negative:
			dlg.dismiss();
			if(actionListener != null)
				actionListener.onNegative();
			break;

		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(actionListener != null)
		actionListener.onDismiss();
	}

}
