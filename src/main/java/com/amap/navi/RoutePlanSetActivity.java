/*
 * Shows four route-strategy radio buttons and keeps them in step with the Settings values. A click
 * on any of them is mapped to a navigation-strategy view id and passed to AppModel.onClkView. All
 * four buttons are then re-read from Settings, so the model decides which options end up on.
 * Closing, by the close view or the back key, sets result -1 and finishes.
 */
package com.amap.navi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

/*
 * 路径规划的一些全局配置
 * */
public class RoutePlanSetActivity extends MyActivity implements View.OnClickListener{


	
	RadioButton vAvoidJam;
	RadioButton vSaveMoney;
	RadioButton vNoExpressWay;
	RadioButton vHighWayFirst;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_routeplan_set);
		init(savedInstanceState);
	}
	
	boolean testRadio = false;
	
	private void init(Bundle savedInstanceState){
		this.mViewRoot.findViewById(com.amap.api.navi.R.dimen.navi_lane_radius).setOnClickListener(this);
		
		vAvoidJam = (RadioButton) this.mViewRoot.findViewById(com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_right);
		vSaveMoney = (RadioButton) this.mViewRoot.findViewById(R.id.save_money);
		vNoExpressWay = (RadioButton) this.mViewRoot.findViewById(R.id.no_express_way);
		vHighWayFirst = (RadioButton) this.mViewRoot.findViewById(R.id.high_way_first);
		
		vAvoidJam.setOnClickListener(this);
		vSaveMoney.setOnClickListener(this);
		vNoExpressWay.setOnClickListener(this);
		vHighWayFirst.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.amap.api.navi.R.dimen.navi_lane_radius) {
			this.setResult(-1);
			this.finish();
			return;
		}
		// Each option is the strategy page's switch, with its rules.
		AppModel.getInstance().onClkView(strategyId(id));
		// One click can change more than one setting, so every button is refreshed, not only the
		// one clicked.
		updateView(com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_right);
		updateView(R.id.save_money);
		updateView(R.id.no_express_way);
		updateView(R.id.high_way_first);
	}

	/**
	 * Maps a button id to a strategy id. Any id not matched, including the avoid-jam button, falls
	 * through to the congestion strategy.
	 */
	private static int strategyId(int id) {
		if (id == R.id.save_money)
			return R.id.navi_strategy_cost;
		if (id == R.id.no_express_way)
			return R.id.navi_strategy_avoid_highspeed;
		if (id == R.id.high_way_first)
			return R.id.navi_strategy_highspeed;
		return R.id.navi_strategy_congestion;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(-1);
			this.finish();
			return true;
		}
		else{
			return super.onKeyUp(keyCode, event);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Registers with ViewModel as PAGE_PLAN_SET before the buttons are synced, so returning to
        // this page also picks up setting changes made elsewhere.
        ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_PLAN_SET, this);

        updateView(com.amap.api.navi.R.dimen.status_bar_battery_progress_margin_right);
        updateView(R.id.save_money);
        updateView(R.id.no_express_way);
        updateView(R.id.high_way_first);
    }


    /**
     * A button is checked only when its setting equals exactly 1; any other value unchecks it. Ids
     * other than the three named ones read mCongestion.
     */
    public void updateView(int id) {
        Settings s = AppModel.getInstance().getSettings();
        int on = id == R.id.save_money ? s.mCost : id == R.id.no_express_way ? s.mAvoidHighSpeed
                : id == R.id.high_way_first ? s.mHighSpeed : s.mCongestion;
        ((RadioButton) mViewRoot.findViewById(id)).setChecked(on == 1);
    }
    
    
}
