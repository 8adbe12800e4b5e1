package cn.obtezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The voice dialog: the recogniser's state on top, the heard or spoken text below.
 */
public class ManMachineDlg extends Dialog {
	private TextView mStateView;
	private TextView mTextView;

	public ManMachineDlg(Context context, int themeResId) {
		super(context, themeResId);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(0xE0202830);
		mStateView = new TextView(context);
		mStateView.setTextColor(Color.WHITE);
		mStateView.setTextSize(24);
		mTextView = new TextView(context);
		mTextView.setTextColor(Color.LTGRAY);
		mTextView.setTextSize(18);
		root.addView(mStateView);
		root.addView(mTextView);
		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	public void showManMachineDlg() {
		mStateView.setText("请说话");
		mTextView.setText("");
		show();
	}

	public void updateState(int state, String text) {
		mStateView.setText(stateText(state));
		if (text != null)
			mTextView.setText(text);
	}

	public CharSequence getStateText() {
		return mStateView.getText();
	}

	public CharSequence getHeardText() {
		return mTextView.getText();
	}

	private static String stateText(int state) {
		switch (state) {
		case 1: return "请说话";
		case 2: return "正在识别";
		case 3: return "识别完成";
		case 4: return "正在播报";
		default: return "未识别";
		}
	}
}
