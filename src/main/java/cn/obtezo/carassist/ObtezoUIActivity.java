package cn.obtezo.carassist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

/**
 * Host of the pages that have no activity of their own: shows the layout of the current page,
 * swaps it in place on a jump, and sends clicks and Back on to the view model.
 */
public class ObtezoUIActivity extends MyActivity {
	private int mPageId;
	private DialogView mDialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialogView = new DialogView(this);
		mPageId = ViewModel.getIns().getCurPage();
		showLayout(PageDefine.getLayoutByPageId(mPageId));
	}

	private void showLayout(int layoutId) {
		setMyContentView(layoutId);
		listenToClicks(mViewRoot);
	}

	private void listenToClicks(View v) {
		if (v == null)
			return;
		if (v.isClickable() && v.getId() != View.NO_ID && !v.hasOnClickListeners())
			v.setOnClickListener(this);
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
				listenToClicks(group.getChildAt(i));
		}
	}

	/** Page views that are groups themselves (ControlItem, panels) get their stored properties too. */
	private void restoreGroups(View v) {
		if (!(v instanceof ViewGroup))
			return;
		mUIMsgCenter.restoreUIProperty(v);
		ViewGroup group = (ViewGroup) v;
		for (int i = 0; i < group.getChildCount(); i++)
			restoreGroups(group.getChildAt(i));
	}

	@Override
	protected void onResume() {
		super.onResume();
		restoreGroups(mViewRoot);
		ViewModel.getIns().onActivityResume(this, mPageId, this);
		ViewModel.getIns().setInCommonActivity(true);
	}

	@Override
	protected void onPause() {
		// The page shown now is the one to come back to.
		mPageId = ViewModel.getIns().getCurPage();
		ViewModel.getIns().setInCommonActivity(false);
		super.onPause();
	}

	@Override
	public void resetContentView(int layoutId) {
		showLayout(layoutId);
		setUIViewProperty(mViewRoot);
		restoreGroups(mViewRoot);
	}

	@Override
	public void updateUI(Bundle bundle) {
		super.updateUI(bundle);
		mDialogView.handleView(bundle.getInt("id", -1));
	}

	@Override
	public void onBackPressed() {
		ViewModel.getIns().onBackKeyUp();
	}
}
