/*
 * Holds one view's visibility value from a Bundle and reapplies it to a View later; -1 means
 * unset, and every subclass calls these methods first.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

public class PropBase {

	int visible = -1;

	public void storeProperty(Bundle viewInfo) {

		int value = viewInfo.getInt("visible",  -1);
		if (value != -1) {
			visible = value;
		}
	}
	
	public void restoreProperty(View view){
		
		if (visible == -1){
			return;
		}
		if (visible == 2) {
			view.setVisibility(View.GONE);
		}
		else{
			view.setVisibility((visible == 1) ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
