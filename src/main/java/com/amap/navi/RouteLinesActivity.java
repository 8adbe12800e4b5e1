/*
 * Builds the route-planning screen with saved routes, home and office shortcuts, start, end and
 * pass-point pickers, and links to navigation and car settings. onCreate wires the views in
 * initView, which also clears any end and pass point held by the NaviModel singleton. It then
 * fills the history list from NaviModel's stored RouteLines and slides the scroller and title into
 * place. Most clicks either start another activity with an integer requestCode extra or call
 * NaviModel to set points and request a route. onResume refreshes the home, office and car-number
 * labels from the models, and onPause finishes the activity, so it never stays behind another
 * screen.
 */
package com.amap.navi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.entity.RouteLine;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 路线规划页面：历史路线、家/公司地址、途经点设置
 * */
public class RouteLinesActivity extends MyActivity implements View.OnClickListener {

	private final static String tag = "navi";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "RoutePlan onCreate");
		super.setMyContentView(R.layout.activity_route_lines);
		initView(savedInstanceState);
		initHistoryLines();
		// Runs last because it animates mScrollerView and vTitleFrame, which stay null until
		// initView has looked them up.
		startScrollerAnimation();
	}

	/**
	 * Slides the scroller up from 500 px below and the title down from 100 px above, both over 400
	 * ms with deceleration, so they reach their layout positions together.
	 */
	void startScrollerAnimation() {
		TranslateAnimation scrollerAni = new TranslateAnimation(0f, 0f, 500f,
				0f);
		TranslateAnimation titleAni = new TranslateAnimation(0f, 0f, -100, 0f);
		scrollerAni.setDuration(400);
		titleAni.setDuration(400);
		scrollerAni.setInterpolator(new DecelerateInterpolator());
		titleAni.setInterpolator(new DecelerateInterpolator());
		mScrollerView.startAnimation(scrollerAni);
		vTitleFrame.startAnimation(titleAni);
	}

	/**
	 * View references filled in by initView; each is null until onCreate has run it.
	 */
	View vTitleFrame;
	ScrollView mScrollerView;
	private ImageView mRouteBackView;
	TextView vCarNumber;
	View vClearRecords;
	View vAddPassPoint;

	/*
	 * 初始化基础UI
	 * */
	private void initView(Bundle savedInstanceState) {
		vTitleFrame = mViewRoot.findViewById(R.id.title_frame);
		mScrollerView = (ScrollView) mViewRoot.findViewById(R.id.scroller);
		mRouteBackView = (ImageView) mViewRoot.findViewById(R.id.route_plan_back);

		// vAddPassPoint is the pass-point row; startSetPointActivity reports whether it is GONE as
		// the passPoint extra.
		vAddPassPoint = mViewRoot.findViewById(com.amap.api.navi.R.dimen.amap_navi_guide_group_name_text_size);

		mViewRoot.findViewById(R.id.map_add_point).setOnClickListener(this);
		mViewRoot.findViewById(R.id.del_pass_point).setOnClickListener(this);
		mViewRoot.findViewById(R.id.set_pass_point).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_return_trip).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_lines_naviset).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_lines_carinfo_set).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_set_home_address).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_set_office_address).setOnClickListener(this);
		mViewRoot.findViewById(R.id.edit_home_address).setOnClickListener(this);
		mViewRoot.findViewById(R.id.edit_office_address).setOnClickListener(this);
		mViewRoot.findViewById(R.id.start_point).setOnClickListener(this);
		mViewRoot.findViewById(R.id.set_end_point).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_start_voice).setOnClickListener(this);

		vCarNumber = (TextView) mViewRoot
				.findViewById(R.id.routeline_carnumber);
		// A car number shorter than three characters counts as not set, and the label falls back
		// to a settings prompt. For example, an empty string or "AB" shows the prompt, while "ABC"
		// shows itself.
		String carNumber = AppModel.getInstance().getSettings().mCarNumber;
		if (carNumber.length() < 3) {
			carNumber = "车辆设置";
		}

		vCarNumber.setText(carNumber);

		mRouteBackView.setOnClickListener(this);
		vClearRecords = mViewRoot.findViewById(R.id.delete_history_record);
		vClearRecords.setOnClickListener(this);
		// With the end and pass point cleared here, each new instance of this screen starts from
		// the start point alone.
		NaviModel.getInstance().setEndPoint(null);
		NaviModel.getInstance().setPassPoint(null);
	}

	ListView historyView;
	SimpleAdapter historyPOIsAdapter = null;
	/**
	 * One map per RouteLine, with the start title under "name" and the end title under "address".
	 * refreshLinesRecord refills this same list so the adapter bound to it sees the change.
	 */
	ArrayList<Map<String, Object>> historyLinesData = null;

	/**
	 * When no routes are stored, both the list and the clear button are hidden and the method
	 * returns early. In that case no adapter is created and no item listeners are attached.
	 */
	void initHistoryLines() {
		historyView = (ListView) mViewRoot.findViewById(R.id.history_lines);

		// The item listeners below capture this list, so click positions index into the routes as
		// they were read at setup, not into later model reads.
		final List<RouteLine> lstRouteLine = NaviModel.getInstance()
				.getRouteLines();
		if (lstRouteLine == null || lstRouteLine.size() == 0) {
			historyView.setVisibility(View.GONE);
			vClearRecords.setVisibility(View.GONE);
			return;
		}
		historyView.setVisibility(View.VISIBLE);
		vClearRecords.setVisibility(View.VISIBLE);

		historyLinesData = new ArrayList<Map<String, Object>>();
		for (RouteLine line : lstRouteLine) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", line.startPoint.title);
			item.put("address", line.endPoint.title);
			historyLinesData.add(item);
		}

		historyPOIsAdapter = new SimpleAdapter(this,
				historyLinesData,// 需要绑定的数据
				R.layout.item_lines_record,// 布局
				new String[] { "name", "address" }, new int[] { R.id.result_name,
						R.id.result_address });
		historyView.setAdapter(historyPOIsAdapter);

		historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores positions past the end of the captured list.
				if (position >= lstRouteLine.size())
					return;

				RouteLine line = lstRouteLine.get(position);
				Log.i(tag, "isStartPoint cur pos:"
						+ line.startPoint.isCurrentPosition);
				// Restores both endpoints of the saved route, then asks NaviModel to calculate a
				// route with this activity as context.
				NaviModel.getInstance().setStartPoint(line.startPoint);
				NaviModel.getInstance().setEndPoint(line.endPoint);
				NaviModel.getInstance().requestCalculateRoute(
						RouteLinesActivity.this, false);
			}
		});

		// Posting delays the scroll to the top until after layout, once the ScrollView knows the
		// new list height.
		mScrollerView.post(new Runnable() {

			@Override
			public void run() {
				mScrollerView.fullScroll(View.FOCUS_UP);
			}
		});

		historyView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				RouteLine line = lstRouteLine.get(position);
				onLongClkRouteLineItem(line);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * Dispatches on view id. The point pickers pass request codes 9 (pass point), 1 (end) and 2
	 * (start) to startSetPointActivity.
	 */
	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		case R.id.route_plan_back:
			finish();
			break;
		case R.id.map_add_point:// 添加途经点
			// Showing the row only reveals the pass-point controls. The model's pass point is
			// cleared by del_pass_point.
			vAddPassPoint.setVisibility(View.VISIBLE);
			break;
		case R.id.del_pass_point:
			vAddPassPoint.setVisibility(View.GONE);
			NaviModel.getInstance().setPassPoint(null);
			break;
		case R.id.set_pass_point:
			startSetPointActivity(9);
			break;
		case R.id.set_end_point:
			startSetPointActivity(1);
			break;
		case R.id.start_point:
			startSetPointActivity(2);
			break;
		case R.id.map_start_voice:
			showVoiceMmDlg();
			break;
		case R.id.map_return_trip:
			NaviModel.getInstance().onClkReturnTrip(this);
			break;
		case R.id.map_lines_naviset:// 导航设置
			ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_NAVI);
			break;
		case R.id.map_lines_carinfo_set: {// 车辆设置
			Intent intent = new Intent(this, CarInfoSetActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
			break;
		case R.id.map_set_home_address:// 回家
			onClkGoHome();
			break;
		case R.id.map_set_office_address:// 到公司
			onClkGo2Office();
			break;
		case R.id.edit_office_address:// 编辑公司地址
			setOfficeAdress();// start activity:PoiSearchActivity
			break;
		case R.id.edit_home_address:// 编辑家庭地址
			setHomeAddress();// start activity:PoiSearchActivity
			break;
		case R.id.delete_history_record:
			onClkDeleteHistoryRecord();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens RouteSetPointActivity and passes the request code only as an intent extra. passPoint
	 * is 1 while the pass-point row is shown and 0 when it is hidden.
	 */
	private void startSetPointActivity(int reqCode) {
		Intent intent = new Intent(this, RouteSetPointActivity.class);
		intent.putExtra("requestCode", reqCode);
		int passpoint;
		// Only GONE maps to 0; VISIBLE and INVISIBLE both give 1.
		if (vAddPassPoint.getVisibility() == View.GONE) {
			passpoint = 0;
		} else {
			passpoint = 1;
		}
		intent.putExtra("passPoint", passpoint);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Asks for confirmation before deleting one saved route. On confirm, NaviModel removes the
	 * route and the rows are rebuilt; a null line does nothing.
	 */
	protected void onLongClkRouteLineItem(final RouteLine line) {
		if (line == null) {
			return;
		}

		Log.d("fixing", "onLongClkItem");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除该记录吗");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				NaviModel.getInstance().deleteRouteLine(line);
				refreshLinesRecord();
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Same confirm flow as a single delete, but it asks NaviModel to drop every stored route.
	 */
	void onClkDeleteHistoryRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setMessage("清空历史记录?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				NaviModel.getInstance().deleteAllLinesRecord();
				refreshLinesRecord();
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Reloads routes from NaviModel into the existing row list. An empty result hides the list and
	 * the clear button; otherwise rows are rebuilt in model order.
	 */
	void refreshLinesRecord() {
		if (historyLinesData == null) {
			historyLinesData = new ArrayList<Map<String, Object>>();
		} else {
			historyLinesData.clear();
		}
		List<RouteLine> lines = NaviModel.getInstance().getRouteLines();
		if (lines == null || lines.size() == 0) {
			historyView.setVisibility(View.GONE);
			vClearRecords.setVisibility(View.GONE);
			return;
		}
		historyView.setVisibility(View.VISIBLE);
		vClearRecords.setVisibility(View.VISIBLE);
		for (RouteLine line : lines) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", line.startPoint.title);
			item.put("address", line.endPoint.title);
			historyLinesData.add(item);
		}
		// The adapter was built over historyLinesData, so notifying after changing that same list
		// is enough to redraw it.
		historyPOIsAdapter.notifyDataSetChanged();
	}

	/**
	 * When a home address exists, speaks a prompt and starts navigation there. Otherwise it opens
	 * the address search, which speaks its own prompt.
	 */
	void onClkGoHome() {
		if (NaviModel.getInstance().isHomeSet()) {
			NaviModel.getInstance().playNaviText("回家");
			NaviModel.getInstance().goHome(this, false);
		} else {
			setHomeAddress();
		}
	}

	private void setHomeAddress() {
		NaviModel.getInstance().playNaviText("设置家的地址");
		Intent intent = new Intent(this, PoiSearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// PoiSearchActivity reads request code 5 as home and 6 as office. BROUGHT_TO_FRONT brings
		// an existing instance of it forward if one is already in the task.
		intent.putExtra("requestCode", 5);
		startActivity(intent);
	}

	void onClkGo2Office() {
		if (NaviModel.getInstance().isOfficeSet()) {
			NaviModel.getInstance().playNaviText("到公司");
			NaviModel.getInstance().gotoOffice(this, false);
		} else {
			setOfficeAdress();
		}
	}

	private void setOfficeAdress() {
		NaviModel.getInstance().playNaviText("设置公司地址");
		Intent intent = new Intent(this, PoiSearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("requestCode", 6);// 设置公司地址
		startActivity(intent);
	}

	/**
	 * Handles code 1 (end) and code 2 (start). A resultCode of 0 carries the chosen PoiItem under
	 * "PoiItem"; it is copied into a ShortPOI, set on the model and recorded as a recently used
	 * POI. For the start point, -1 switches the start to the current location.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 终点
			if (resultCode == 0) {// 选择POI回到原界面
				PoiItem poiItem = data.getExtras().getParcelable("PoiItem");
				Log.d(tag, "get end point" + poiItem.getCityName());

				ShortPOI poiBean = new ShortPOI();
				poiBean.id = poiItem.getPoiId();
				poiBean.title = poiItem.getTitle();
				poiBean.address = poiItem.getSnippet();
				poiBean.latitude = poiItem.getLatLonPoint().getLatitude();
				poiBean.longitude = poiItem.getLatLonPoint().getLongitude();
				NaviModel.getInstance().setEndPoint(poiBean);
				NaviModel.getInstance().addNewUsedPOI(poiBean);
			}
			break;
		case 2:// 起点
			if (resultCode == 0) {// 选择POI回到原界面
				PoiItem poiItem = data.getExtras().getParcelable("PoiItem");

				ShortPOI poiBean = new ShortPOI();
				poiBean.id = poiItem.getPoiId();
				poiBean.title = poiItem.getTitle();
				poiBean.address = poiItem.getSnippet();
				poiBean.latitude = poiItem.getLatLonPoint().getLatitude();
				poiBean.longitude = poiItem.getLatLonPoint().getLongitude();
				NaviModel.getInstance().setStartPoint(poiBean);
				NaviModel.getInstance().addNewUsedPOI(poiBean);
			} else if (resultCode == -1) {// 我的位置
				NaviModel.getInstance().setStartPointToCurPostion();
				NaviModel.getInstance().getStartPoint();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release, finishing the screen and consuming the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "RoutePlan onResume");

		updateViews();
	}

	/**
	 * Home and office labels are overwritten only when an address exists; otherwise the layout's
	 * own text stays.
	 */
	void updateViews() {
		ShortPOI homePoi = NaviModel.getInstance().getHomeAddress();
		if (homePoi != null) {
			TextView vHome = (TextView) mViewRoot
					.findViewById(R.id.map_home_address);
			vHome.setText(homePoi.title);
		}

		ShortPOI officePoi = NaviModel.getInstance().getOfficeAddress();
		if (officePoi != null) {
			TextView vOffice = (TextView) mViewRoot
					.findViewById(R.id.map_office_address);
			vOffice.setText(officePoi.title);
		}

		String carNumber = AppModel.getInstance().getSettings().mCarNumber;
		if (carNumber.length() < 3) {
			carNumber = "车辆设置";
		}

		vCarNumber.setText(carNumber);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("ui", "RouteNaviAcitivity onPause");
		// Finishing on every pause means that launching any of the activities above also closes
		// this screen.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("ui", "RouteNaviAcitivity onDestory");
	}

}
