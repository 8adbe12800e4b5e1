package cn.obtezo.utils;

import android.app.AlertDialog;
import android.content.Context;

public class UpgradeAlertDialog extends AlertDialog {
	/**
	 * Protected, so only subclasses or classes in cn.obtezo.utils can construct it.
	 */
	protected UpgradeAlertDialog(Context context, int theme) {
		super(context, theme);
	}
}
