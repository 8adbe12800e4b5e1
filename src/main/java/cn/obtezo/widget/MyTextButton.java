/*
 * Button with thin setters for text and background, and an int state where only 1 enables it; any
 * other value, not just 0, disables it.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A text button whose state 1 is enabled and 0 disabled. */
public class MyTextButton extends Button {
	public MyTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyViewText(String text) {
		setText(text);
	}

	public void setButtonState(int state) {
		setEnabled(state == 1);
	}

	public void setBgImage(int resId) {
		setBackgroundResource(resId);
	}
}
