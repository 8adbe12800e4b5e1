/*
 * Wraps AlertDialog.Builder so buttons take View.OnClickListener. Both buttons share one internal
 * listener that picks the stored listener by button id and passes it the pressed Button. The
 * setters must come before show, which creates the dialog the shared listener reads.
 */
package cn.obtezo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * An alert whose buttons take View listeners; the dialog closes itself on either button.
 */
public class MyAlertDialog {
	private final AlertDialog.Builder mBuilder;
	private AlertDialog mDialog;
	private View.OnClickListener mPositive, mNegative;

	public MyAlertDialog(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public void setTitle(String title) {
		mBuilder.setTitle(title);
	}

	public void setMessage(String message) {
		mBuilder.setMessage(message);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		mPositive = listener;
		mBuilder.setPositiveButton(text, mClick);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		mNegative = listener;
		mBuilder.setNegativeButton(text, mClick);
	}

	private final DialogInterface.OnClickListener mClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			View.OnClickListener l = which == DialogInterface.BUTTON_POSITIVE ? mPositive : mNegative;
			// mDialog is set by show, so it exists by the time any button can be pressed; the
			// listener receives the actual Button view.
			if (l != null)
				l.onClick(mDialog.getButton(which));
		}
	};

	/**
	 * Each call builds a new dialog from the builder and replaces mDialog.
	 */
	public void show() {
		mDialog = mBuilder.create();
		mDialog.show();
	}
}
