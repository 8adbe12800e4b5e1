package cn.obtezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image whose state (on/off, open/closed) is the level of its level-list drawable. */
public class MyImageView extends ImageView {
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewProp(int level) {
		setImageLevel(level);
	}
}
