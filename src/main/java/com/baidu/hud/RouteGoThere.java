/*
 * Screen for choosing a navigation destination from a history list, home and office shortcuts, or
 * a destination search. ShowData copies the navigation model's saved history into parallel lists
 * of name, address, latitude and longitude in row order, and records the current position as the
 * route start. A row tap plans a route from that start to the row's coordinates. A home or office
 * shortcut whose label still shows the prompt text opens a search for a result; the result comes
 * back through a handler message that refreshes the label. RouteView must run before ShowData,
 * which writes into the views it looks up.
 */
package com.baidu.hud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obtezo.carassist.DialogView;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.BaiduShortPOI;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.myview.ListViewForScroll;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.location.BDLocation;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.util.ArrayList;
import java.util.List;

public class RouteGoThere extends MyActivity implements View.OnClickListener, BDVoiceModel.IWakeupSuccessListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	private LinearLayout mLl_end;
	private LinearLayout mLl_head;
	private LinearLayout mLl_Go_Home;
	private LinearLayout mLl_Go_Company;
	private ImageView mRoute_voice;
	private LinearLayout route_back;
	private LinearLayout mRoute_End;
	private ListViewForScroll mLl_golv_save;
	/**
	 * Search mode sent to SearchDestination as the "quicksearch" extra: 4 for home, 5 for office,
	 * 6 for a plain destination.
	 */
	private int QUICKSEACHTYPE = 0;
	private BDLocation mLocation;
	private TextView mHome_setting;
	private RelativeLayout mRl_seting_navi;
	private TextView mCompany_setting;
	private LinearLayout mLl_delete;
	private LinearLayout mY_lation;
	/**
	 * Handler message codes sent from onActivityResult. They are separate from the request codes 3
	 * and 5.
	 */
	private static final int CALL_BACK_HOME = 4;
	private static final int CALL_BACK_OFFICE = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ObtezoApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_layout);
		// The views are looked up here, before the animations and ShowData use them.
		RouteView();
		dialog = new DialogView(this);
		mLl_head.setAnimation(TranslateDown());
		mLl_end.setAnimation(TranslateUp());
		mInt = getIntent();
		ShowData();
	}
	/**
	 * Rebuilds the history rows. The four lists are parallel: entry i of each belongs to history
	 * item i. onItemClick reads coordinates by row position, so all four must be filled together
	 * and in the same order.
	 */
	private void ShowData() {
		if(mlistname == null){
			mlistname = new ArrayList<String>();
			mdetailaddress = new ArrayList<String>();
			mlistlat = new ArrayList<Double>();
			mlistlon = new ArrayList<Double>();
		}else {
			mlistname.clear();
			mdetailaddress.clear();
			mlistlat.clear();
			mlistlon.clear();
		}
		if(listHistory == null)
			listHistory = new ArrayList<>();
		// The delete control is shown only when the model has history. When the model returns
		// null, the lists stay empty and listHistory keeps its previous value.
		if(BaiduNaviModel.getInstance().getHistoryBaidupoi()!=null){
			mLl_delete.setVisibility(View.VISIBLE);
			listHistory = BaiduNaviModel.getInstance().getHistoryBaidupoi();
			for(int i= 0;i<BaiduNaviModel.getInstance().getHistoryBaidupoi().size();i++){
				String name = BaiduNaviModel.getInstance().getHistoryBaidupoi().get(i).name;
				String address = BaiduNaviModel.getInstance().getHistoryBaidupoi().get(i).address;
				double lat = BaiduNaviModel.getInstance().getHistoryBaidupoi().get(i).latitude;
				double lon = BaiduNaviModel.getInstance().getHistoryBaidupoi().get(i).longitude;
				mlistname.add(name);
				mdetailaddress.add(address);
				mlistlat.add(lat);
				mlistlon.add(lon);
			}
		}
		// A new adapter wraps mlistname, so the rows show the names just collected.
		adapter = new SaveDataAdapter(this, mlistname);
		mLl_golv_save.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// The start point is recorded only when there is a location with a city. Otherwise mSlat
		// and mSlon stay 0, and onItemClick's above-zero check stops any routing.
		if(BaiduNaviModel.getInstance().getmLocation() != null && BaiduNaviModel.getInstance().getmLocation().getCity()!=null){
			mSlat = BaiduNaviModel.getInstance().getmLocation().getLatitude();
			mSlon = BaiduNaviModel.getInstance().getmLocation().getLongitude();
		}
		// The labels are replaced only when a stored name exists. Otherwise they keep their layout
		// text, which onClick compares with the prompt literal.
		if(BaiduNaviModel.getInstance().getBaiduHomeAddress()!=null){
			String homename = BaiduNaviModel.getInstance().getBaiduHomeAddress().name;
			if(homename!=null){
				mHome_setting.setText(""+homename);
			}
		}
		if(BaiduNaviModel.getInstance().getBaiduOfficeAdress()!=null){
			String officename = BaiduNaviModel.getInstance().getBaiduOfficeAdress().name;
			if(officename!=null){
				mCompany_setting.setText(""+officename);
			}
		}
	}
	private void RouteView() {
		
		mLl_end = (LinearLayout) findViewById(R.id.ll_end);
		mLl_head = (LinearLayout) findViewById(R.id.ll_head);
		mRoute_End = (LinearLayout) findViewById(R.id.route_end);
		route_back = (LinearLayout) findViewById(R.id.route_back);
		mLl_Go_Home = (LinearLayout) findViewById(R.id.ll_go_home);
		mLl_Go_Company = (LinearLayout) findViewById(R.id.ll_go_company);
		mLl_golv_save = (ListViewForScroll) findViewById(R.id.ll_golv_save);
		mCompany_setting = (TextView) findViewById(R.id.go_company_setting);
		mHome_setting = (TextView) findViewById(R.id.go_home_setting);
		mRl_seting_navi = (RelativeLayout) findViewById(R.id.rl_seting_navi);
		mLl_delete = (LinearLayout) findViewById(R.id.ll_delete);
		mY_lation = (LinearLayout) findViewById(R.id.my_lation);
		mRoute_voice = (ImageView) findViewById(R.id.route_voice);
		mLl_golv_save.setFocusable(false);
		mLl_golv_save.setDivider(null);
		mLl_golv_save.setOnItemClickListener(this);
		mLl_golv_save.setOnItemLongClickListener(this);
		
		mRoute_voice.setOnClickListener(this);
		route_back.setOnClickListener(this);
		mRoute_End.setOnClickListener(this);
		mLl_Go_Home.setOnClickListener(this);
		mLl_Go_Company.setOnClickListener(this);
		mRl_seting_navi.setOnClickListener(this);
		mLl_delete.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens a plain destination search, but only when a location is known. No result is
		// awaited.
		case R.id.route_end:
			QUICKSEACHTYPE = 6;
			if(BaiduNaviModel.getInstance().getmLocation() != null){
				Intent endintent = new Intent(this,SearchDestination.class);
				endintent.putExtra("quicksearch", QUICKSEACHTYPE);
				startActivity(endintent);
			}
			break;
		case R.id.route_back:
			finish();
			break;
		case R.id.rl_seting_navi:
			Intent mintent = new Intent(this,BaiDuMapSetting.class);
			startActivity(mintent);
			break;
		case R.id.ll_go_home:
			String hometext = (String) mHome_setting.getText();
			// While the label still holds the prompt literal, no home name has been shown. The tap
			// then opens a home search with request code 3, and onActivityResult reacts only to
			// result code 4 from it.
			if(hometext.equals("点击设置")){
				QUICKSEACHTYPE = 4;
				BaiduNaviModel.getInstance().playNaviText("设置家的地址");
				Intent homesearch = new Intent(this,SearchDestination.class);
				homesearch.putExtra("quicksearch", QUICKSEACHTYPE);
				startActivityForResult(homesearch, 3);
			}else{
				// Once a name is shown, nothing happens unless the model's isHomeLat check passes.
				// After that, routing also needs a current location with a city; without one, only
				// the spoken text plays.
				if(BaiduNaviModel.getInstance().isHomeLat()){
					BaiduNaviModel.getInstance().playNaviText("回家");
					double endlat = BaiduNaviModel.getInstance().getBaiduHomeAddress().latitude;
					double endlon = BaiduNaviModel.getInstance().getBaiduHomeAddress().longitude;
					if(BaiduNaviModel.getInstance().getmLocation() != null && BaiduNaviModel.getInstance().getmLocation().getCity()!=null){
						BaiduNaviModel.getInstance().ShowDialog(this);
						double stalat = BaiduNaviModel.getInstance().getmLocation().getLatitude();
						double stalon = BaiduNaviModel.getInstance().getmLocation().getLongitude();  
						// The planner takes longitude before latitude for both points, in BD09LL
						// coordinates. The model's dialog is shown before planning starts.
						BaiduNaviModel.getInstance().routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL, stalon, stalat, endlon, endlat, this,true);
					} 
				}
			}
			break;
		case R.id.ll_go_company:
			String offertext = (String) mCompany_setting.getText();
			// Same flow as home, using request code 5, expected result code 6 and search mode 5.
			if(offertext.equals("点击设置")){
				QUICKSEACHTYPE = 5;
				BaiduNaviModel.getInstance().playNaviText("设置公司地址");
				Intent comsearch = new Intent(this,SearchDestination.class);
				comsearch.putExtra("quicksearch", QUICKSEACHTYPE);
				startActivityForResult(comsearch,5);
			}else {
				if(BaiduNaviModel.getInstance().isOfiiceLat()){
					BaiduNaviModel.getInstance().playNaviText("到公司");
					double endlat = BaiduNaviModel.getInstance().getBaiduOfficeAdress().latitude;
					double endlon = BaiduNaviModel.getInstance().getBaiduOfficeAdress().longitude;
					if(BaiduNaviModel.getInstance().getmLocation() != null && BaiduNaviModel.getInstance().getmLocation().getCity()!=null){
						BaiduNaviModel.getInstance().ShowDialog(this);
						double stalat = BaiduNaviModel.getInstance().getmLocation().getLatitude();
						double stalon = BaiduNaviModel.getInstance().getmLocation().getLongitude(); 
						BaiduNaviModel.getInstance().routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL, stalon, stalat, endlon, endlat, this,true);
					}
				}
			}
			break;
		case R.id.ll_delete:
			onClkDeleteRecords();
			break;
		case R.id.route_voice:
			showVoiceMmDlg();
			break;
		default:
			break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Only the request/result pairs (3, 4) and (5, 6) are acted on. Any other result, such as a
	 * cancelled search, leaves the labels unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 3&& resultCode == 4){
			if(mHander!=null){
				Message msg = new Message();
				msg.what = CALL_BACK_HOME;
				mHander.sendMessage(msg);
			}
		}else if(requestCode == 5 && resultCode == 6){
			if(mHander!=null){
				Message msg = new Message();
				msg.what = CALL_BACK_OFFICE;
				mHander.sendMessage(msg);
			}
		}
			
	}
	/**
	 * Created with the default constructor on the main thread, so messages run there. The handler
	 * reads the name back from the model, so a label shows whatever the search saved.
	 */
	private Handler mHander = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CALL_BACK_HOME:
				if(BaiduNaviModel.getInstance().getBaiduHomeAddress()!=null){
					String homename = BaiduNaviModel.getInstance().getBaiduHomeAddress().name;
					if(homename!=null){
						mHome_setting.setText(""+homename);
					}
				}
				break;
			case CALL_BACK_OFFICE:
				if(BaiduNaviModel.getInstance().getBaiduOfficeAdress()!=null){
					String officename = BaiduNaviModel.getInstance().getBaiduOfficeAdress().name;
					if(officename!=null){
						mCompany_setting.setText(""+officename);
					}
				}
				break;
				
			default:
				break;
			}
			
		};
	};
	@Override
	protected void onResume() {
		// Points the shared ViewModel at this screen each time it returns to the foreground.
		ViewModel.getIns().setContext(this);
		super.onResume();
	}
	/**
	 * Over 500 ms, slides the view from 60% of its own height above its place down into position.
	 * This one is used for the header; TranslateUp brings the end panel in from below.
	 */
	private Animation TranslateDown(){
		Animation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0,    //X轴开始位置  
                Animation.RELATIVE_TO_SELF,0,    //X轴结束位置  
                Animation.RELATIVE_TO_SELF,-0.6f,//y轴开始位置  
                Animation.RELATIVE_TO_SELF,0);   //y轴结束位置  
		mShowAction.setDuration(500);
		return mShowAction;
	}
	private Animation TranslateUp(){
		Animation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0,   //X轴开始位置  
                Animation.RELATIVE_TO_SELF,0,   //X轴结束位置  
                Animation.RELATIVE_TO_SELF,0.6f,//y轴开始位置  
                Animation.RELATIVE_TO_SELF,0);  //y轴结束位置  
		mShowAction.setDuration(500);
		return mShowAction;
	}
	protected void onDestroy() {
		// Drops any pending label-refresh messages so none touch views after destroy.
		mHander.removeCallbacksAndMessages(null);
		finish();
		super.onDestroy();
	}
	private ArrayList<String> mlistname;
	private ArrayList<String> mdetailaddress;
	private SaveDataAdapter adapter ;
	private ArrayList<Double> mlistlat;
	private ArrayList<Double> mlistlon;
	private double mSlat;
	private double mSlon;
	private List<BaiduShortPOI> listHistory = null;
	private Intent mInt;
	private DialogView dialog;
	/**
	 * The row position indexes the parallel lists filled by ShowData, so row 2 reads
	 * mlistlat.get(2). The start is the position stored at the last ShowData, not one read at tap
	 * time. The tap does nothing unless the navigation SDK reports itself initialised.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		double mDlat = mlistlat.get(position);
		double mDlon = mlistlon.get(position);
		// A destination of 39.9/116.4 with a start of 31.2/121.5 passes this check. Any zero or
		// negative value in the four coordinates skips routing.
		if(mDlat > 0
		  && mDlon > 0
		  && mSlat > 0
		  && mSlon > 0){
			if(BaiduNaviManager.isNaviInited()){
				BaiduNaviModel.getInstance().routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL, mSlon, mSlat, mDlon, mDlat, this,true);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so onItemClick is not also triggered.
		onClkDeleteItemRecord(position);
		return true;
	}
	/**
	 * Asks for confirmation, then removes the history entry at item. Rows and listHistory were
	 * both filled from the model's history in the same order.
	 */
	void onClkDeleteItemRecord(final int item) {
	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	dialog.setTitle(null);
	dialog.setMessage("删除该条记录?");
	dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			listHistory.remove(item);
			// When the last entry is removed, the model's history is cleared, the list is emptied
			// by detaching its adapter, and the delete control is hidden.
			if (listHistory.size() == 0) {
				BaiduNaviModel.getInstance().clearBaiduPoi();
			    mLl_golv_save.setAdapter(null);
				mLl_delete.setVisibility(View.GONE);
			}else {
				// The model is updated before ShowData runs, because ShowData rebuilds the rows by
				// reading the history back from the model.
				BaiduNaviModel.getInstance().setHistoryBaidupoi(listHistory);
				mLl_golv_save.setAdapter(null);
				// The posted runnable runs only after this click handler returns. By then ShowData
				// has replaced adapter, so the notification goes to the new adapter.
				mLl_golv_save.post(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
				ShowData();
				
			}
		}
	});
	dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});
	dialog.show();

}

/**
 * After confirmation, clears all history in the model and hides the rows by detaching the adapter.
 * The local parallel lists keep their old entries until the next ShowData.
 */
void onClkDeleteRecords() {
AlertDialog.Builder dialog = new AlertDialog.Builder(this);
dialog.setTitle(null);
dialog.setMessage("清空历史记录?");
dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
	public void onClick(DialogInterface dialog, int which) {
		BaiduNaviModel.getInstance().clearBaiduPoi();
		mLl_golv_save.setAdapter(null);
		mLl_delete.setVisibility(View.GONE);
	}
});
dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
});
dialog.show();

}
}
