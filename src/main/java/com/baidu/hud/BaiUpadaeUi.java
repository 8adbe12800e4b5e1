/*
 * Sets a MyTextView's text through a lazily created, unsynchronized singleton.
 */
package com.baidu.hud;

import cn.obtezo.widget.MyTextView;

public class BaiUpadaeUi {
	public static BaiUpadaeUi instance = null;

	public static BaiUpadaeUi getInstance() {
		if (instance == null) {
			instance = new BaiUpadaeUi();
		}
		return instance;
	}
	/*
	 * myview设置文字
	 */
	public void setBaisetText(MyTextView textView, String string) {
		textView.setText(string);
	}

}
