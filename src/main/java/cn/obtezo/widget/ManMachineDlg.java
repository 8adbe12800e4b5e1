/*
 * Builds the voice dialog's views in code: a dark vertical panel holding three text lines, stacked
 * in the order they are created. showManMachineDlg resets the lines to the listening state before
 * showing. updateState then replaces the state label and sends any text to the answer line while
 * speaking, or to the heard line otherwise. Cancelling reaches BaiduAsrHelper through the cancel
 * listener.
 */
package cn.obtezo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.BaiduAsrHelper;

/**
 * The voice dialog: the recogniser's state on top, then what was heard, then the app's answer.
 * Cancelling it ends the talk.
 */
public class ManMachineDlg extends Dialog {
	private final TextView mStateView;
	private final TextView mHeardView;
	private final TextView mAnswerView;

	public ManMachineDlg(Context context, int themeResId) {
		super(context, themeResId);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		// ARGB colour: the high byte E0 makes the panel mostly opaque.
		root.setBackgroundColor(0xE0202830);
		mStateView = text(context, root, Color.WHITE, 24);
		mHeardView = text(context, root, Color.LTGRAY, 20);
		mAnswerView = text(context, root, Color.rgb(79, 195, 247), 20);
		setContentView(root);
		setCanceledOnTouchOutside(true);
		// Runs on cancel, which covers back and the outside touch enabled above, but not a plain
		// dismiss().
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				BaiduAsrHelper.cancelTalk();
			}
		});
	}

	/**
	 * Adds each TextView to root as it is made, so the call order in the constructor fixes the
	 * top-to-bottom order; the size is in sp.
	 */
	private static TextView text(Context context, LinearLayout root, int color, int sp) {
		TextView v = new TextView(context);
		v.setTextColor(color);
		v.setTextSize(sp);
		root.addView(v);
		return v;
	}

	public void showManMachineDlg() {
		mStateView.setText(stateText(BDVoiceModel.STATE_LISTENING));
		mHeardView.setText("");
		mAnswerView.setText("");
		show();
	}

	/**
	 * A null text leaves both text lines unchanged; with STATE_SPEAKING and a text, the state
	 * shows the speaking label and the text goes to the answer line.
	 */
	public void updateState(int state, String text) {
		mStateView.setText(stateText(state));
		if (text != null)
			(state == BDVoiceModel.STATE_SPEAKING ? mAnswerView : mHeardView).setText(text);
	}

	/**
	 * Any state not listed, such as an error code, falls back to the not-recognised label.
	 */
	private static String stateText(int state) {
		switch (state) {
		case BDVoiceModel.STATE_LISTENING: return "请说话";
		case BDVoiceModel.STATE_RECOGNIZING: return "正在识别";
		case BDVoiceModel.STATE_RESULT: return "识别完成";
		case BDVoiceModel.STATE_SPEAKING: return "正在播报";
		default: return "未识别";
		}
	}
}
