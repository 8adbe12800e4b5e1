/*
 * Builds a form in code from the app's Settings: a plate field, a truck box and a restriction box,
 * each filled from the stored values. Save writes the three values back into the same Settings
 * object, asks AppModel to store them and closes the screen; leaving any other way stores nothing.
 */
package com.amap.navi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;

/** The car's plate, type (car "0", truck "1") and whether restrictions apply, used in route calculation. */
public class CarInfoSetActivity extends MyActivity {
	EditText mPlate;
	CheckBox mTruck;
	CheckBox mRestriction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Settings settings = AppModel.getInstance().getSettings();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mPlate = new EditText(this);
		mPlate.setHint("车牌号");
		mPlate.setText(settings.mCarNumber);
		mTruck = new CheckBox(this);
		mTruck.setText("货车");
		// Any stored type other than "1", including null, shows as not a truck.
		mTruck.setChecked("1".equals(settings.mCarType));
		mRestriction = new CheckBox(this);
		mRestriction.setText("避开限行");
		mRestriction.setChecked(settings.mRestriction);
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Normalised before storing, so " ab123 " is saved as "AB123".
				settings.mCarNumber = mPlate.getText().toString().trim().toUpperCase();
				settings.mCarType = mTruck.isChecked() ? "1" : "0";
				settings.mRestriction = mRestriction.isChecked();
				AppModel.getInstance().storeSettingData();
				finish();
			}
		});
		root.addView(mPlate);
		root.addView(mTruck);
		root.addView(mRestriction);
		root.addView(save);
		// Recorded in the base class's mViewRoot field as well as being set as the content view.
		mViewRoot = root;
		setContentView(root);
	}
}
