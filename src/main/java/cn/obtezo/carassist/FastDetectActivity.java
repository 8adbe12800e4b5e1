package cn.obtezo.carassist;

import android.os.Bundle;

import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

/** Fast full-car check (page 17): start it, watch the scan and the count of faults found. */
public class FastDetectActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_fast_detect);
		mViewRoot.findViewById(R.id.fast_detect_start).setOnClickListener(this);
		mViewRoot.findViewById(R.id.car_full_check_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_FAST_DETECT, this);
	}
}
