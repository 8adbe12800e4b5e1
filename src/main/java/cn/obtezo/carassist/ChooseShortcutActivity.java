/*
 * Lets the user pick an app for a shortcut slot. The app grid is rebuilt on each resume in a task
 * posted to a main-thread handler, and the loading indicator is hidden once the grid is built.
 * Picking an app passes the slot id from the launching intent, together with the app, to AppModel,
 * then finishes. A null app, a tap past the list, the back button and the back key all finish with
 * RESULT_OK.
 */
package cn.obtezo.carassist;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.obtezo.adapter.ShortcutAdapter;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.utils.AppInfoUtil;

import java.util.List;

public class ChooseShortcutActivity extends MyActivity implements View.OnClickListener{
	
	GridView mAppGridView;
	List<AppInfo> mAppInfoList = null;
	ShortcutAdapter mShortcutAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_choose_shortcut);
		init(savedInstanceState);
	}
	
	private void init(Bundle savedInstanceState){
		mViewRoot.findViewById(R.id.btn_back).setOnClickListener(this);
	}
	
	private void onAppItemClick(AppInfo app){
		if (app == null){
			setResult(RESULT_OK);
			finish();
			return;
		}
		// -1 when the launching intent gave no slot id; the same id goes back in the result intent
		// with RESULT_CANCELED.
		int shortcutId = getIntent().getIntExtra("ShortcutId", -1);
		Log.i("navi", "shortcutId ="+shortcutId);
		AppModel.getInstance().selectNewApp(shortcutId, app);
		setResult(RESULT_CANCELED, getIntent().putExtra("ShortcutId", shortcutId));
		finish();
	}

	private void initAppInfoList(){
		mAppGridView = (GridView)mViewRoot.findViewById(R.id.search_results);
		mAppInfoList = AppInfoUtil.getAppList(this);
		mShortcutAdapter = new ShortcutAdapter(mAppInfoList, this);
		mAppGridView.setAdapter(mShortcutAdapter);
		mAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAppInfoList == null)
					return;
				// Positions past the list, if the adapter shows any, close the screen as a back
				// press does.
				if (position < mAppInfoList.size()){
					onAppItemClick(mAppInfoList.get(position));
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted rather than run inline, so onResume returns before the app list is read.
		new Handler().post(new Runnable(){
			@Override
			public void run() {
				initAppInfoList();
				View v = mViewRoot.findViewById(R.id.app_loading_progress);
				v.setVisibility(View.INVISIBLE);
			}
			
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// The key event still goes on to super after onBack.
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void onBack(){
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back){
			onBack();
		}
	}
}
