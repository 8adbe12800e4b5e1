/* Stand-in for the AMap SDK (see README): only the members the app calls. */
package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The HUD guidance view: a plain view; a tap cancels it. */
public class AMapHudView extends View {
	private AMapHudViewListener listener;

	public AMapHudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onHudViewCancel();
			}
		});
	}

	public void setHudViewListener(AMapHudViewListener listener) { this.listener = listener; }
	public void onPause() { }
	public void onDestroy() { }
}
