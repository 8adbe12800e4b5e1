/*
 * Shows the AMap heads-up display during navigation and routes the user back to the simple
 * navigation page when leaving it. The HUD view's resume, pause and destroy follow this activity's
 * own lifecycle. On every resume, the activity registers itself with the ViewModel as the
 * simple-HUD page and reads the launching intent's "activityindex" extra. Cancelling the HUD view
 * and releasing Back both jump to the simple navigation page and finish this activity.
 */
package com.amap.hud;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.navi.AMapHudView;
import com.amap.api.navi.AMapHudViewListener;
import com.amap.api.navi.AMapNavi;

public class SimpleHudActivity extends MyActivity implements AMapHudViewListener {
	private AMapHudView mAmapHudView;
	private int code = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_simple_hud);
		mAmapHudView = (AMapHudView) mViewRoot.findViewById(R.id.hudview);
		mAmapHudView.setHudViewListener(this);

	}

	@Override
	public void onHudViewCancel() {
		ViewModel.getIns().jumpPage(PageDefine.PAGE_SIMPLE_NAVI);
		SimpleHudActivity.this.finish();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mAmapHudView.onResume();
		ViewModel.getIns().onActivityResume(this,
				PageDefine.PAGE_SIMPLE_HUD, this);
		// The intent is re-read on each resume rather than once in onCreate, so an index of 0
		// calls startNavi again every time the activity comes back.
		Bundle bundle = getIntent().getExtras();
		processBundle(bundle);
	}

	private void processBundle(Bundle bundle) {
		if (bundle != null) {
			// A missing key yields -1, so only an explicit 0 starts anything.
			this.code = bundle.getInt("activityindex", -1);
			// index 0 starts emulator navigation
			if (this.code == 0) {
				AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed by returning true; every other key falls through to the superclass
		// result.
		boolean retValue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
			SimpleHudActivity.this.finish();
			break;
		default:
			retValue = super.onKeyUp(keyCode, event);
			break;
		}
		return retValue;
	}

	@Override
	public void onPause() {
		super.onPause();
		mAmapHudView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAmapHudView.onDestroy();
	}


}
