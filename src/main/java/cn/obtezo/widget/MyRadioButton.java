package cn.obtezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** A two-state switch: 1 checked, 0 not. A tap is reported as a click; the model decides the state. */
public class MyRadioButton extends RadioButton {
	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewProp(int checked) {
		setChecked(checked == 1);
	}

	@Override
	public void toggle() {
	}
}
