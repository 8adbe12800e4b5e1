package cn.obtezo.carassist;

import android.os.Bundle;

import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

/** Fault detection (page 35): the OBD type and the number of faults the box reports. */
public class ErrDectectSystemActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_err_detect_system);
		mViewRoot.findViewById(R.id.err_detect_system_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_CAR_ERR_DETECT, this);
	}
}
