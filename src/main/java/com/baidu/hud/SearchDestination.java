/*
 * Screen for choosing a destination by typing a keyword, tapping a category shortcut, speaking, or
 * picking an earlier choice from history. Each text change starts a Baidu POI search, which is
 * city-wide, within 2000 m of the current location, or near a point passed in the intent,
 * depending on the "quicksearch" extra. Results arrive in onGetPoiResult, which fills mListPoi and
 * the result list; tapping a row goes through setBaiduPoiInfo, which uses the same mode to save
 * home or office, plan a route, or hand the place back. A picked place is added to
 * BaiduNaviModel's history unless its uid is already there. While this activity is in front, voice
 * results reach handleInstruction, where "select" clicks the Nth result row.
 */
package com.baidu.hud;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.BaiduShortPOI;
import cn.obtezo.model.voice.AsrResult;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.IAsrResultProcessor;
import cn.obtezo.myview.ListViewForScroll;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.navisdk.adapter.BNRoutePlanNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDestination extends MyActivity implements
		TextWatcher, View.OnClickListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener,AdapterView.OnItemClickListener,IAsrResultProcessor,AdapterView.OnItemLongClickListener {
	
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private EditText mEt_front;//文本编辑框
	private ImageView mIv_Back_Front;//返回键
	private ImageView mIv_Delete;//删除键
	private LinearLayout mBt_Search;//搜索按钮
	private LinearLayout mGas_Station;//加油站
	private LinearLayout ml_hHotel;//酒店
	private LinearLayout mL_show_data;//显示数据与否
	private LinearLayout mLl_Fool;//美食
	private LinearLayout mLl_Bank;//银行
	private SharedPreferences homeoffice;
	private SharedPreferences spf;
	private LinearLayout mLl_lv_save;//保存历史搜索记录总体布置
	private LinearLayout mL_clear_data;//清空历史记录
	private PoiSearch mPoiSearch;
	private ListViewForScroll mLv_Savem_data;//搜索框下面的列表，历史数据
	private HotWordAdapter mAdapter;
	private HotWordAdapter mSaveAdapter;//搜索历史的适配器
	/**
	 * Together with mdetailaddress, mlistlat and mlistlon, index i holds one history entry, filled
	 * in the same order by ShowData; onItemClick reads coordinates by row position, so the four
	 * lists must stay aligned with mSaveAdapter's rows.
	 */
	private ArrayList<String> mlistname;//地点
	private ArrayList<String> mdetailaddress;//详细地址
	private ArrayList<Double> mlistlat;
	private ArrayList<Double> mlistlon;
	private ArrayList<String> hotword;
	private SuggestionSearch mSuggestionSearch;
	private ListViewForScroll lv_save_show_data;
	private BDLocation mLocation;
	private LinearLayout mll_Relative_list;//上层布局，包含：加油战，银行，等局部布局
	private String mSearch_Text;
	/**
	 * Places from the latest POI search, in the same order as the rows of lv_save_show_data; a row
	 * click and a voice "select" both index into it.
	 */
	private ArrayList<PoiInfo> mListPoi;
	private LinearLayout v_line_2;
	private HotWordAdapter hotWordAdapter;
	private Intent mIntent;
	private String mKeyWord;
	private RelativeLayout mUseless_Query;
	/**
	 * True when started with the "isvoice" extra, false once the user taps the edit box; it
	 * decides whether results are announced and whether a pick opens BaiDuMapMainActivity or
	 * returns a result.
	 */
	private boolean mIvoice;
	private boolean isShow =false;
	/**
	 * With the default 0 (or any value not matched in onTextChanged), typing starts no search; 1
	 * and 7 search the whole city just like 4 to 6.
	 */
	private int  QUICKSEACHTYPE=0;//快速搜索类型 2，0-2公里快速搜索 3,指定位置附近搜索 4,搜索家 5,搜索公司 6,直接导航
	private int  COUN_CITY_TYPE=0;
	/**
	 * Set only when a result is chosen by a voice "select", then sent as the "isvoice" extra with
	 * the pick.
	 */
	private boolean mIserchvoice=false;
	/**
	 * Counts voice results nothing could handle; it is never reset while the activity lives.
	 */
	private int mAsrUnprocessedTimes=0;
	private List<BaiduShortPOI> listShortPOI;
	/**
	 * Points at the history list returned by BaiduNaviModel after ShowData; long-press deletion
	 * removes from it by row position.
	 */
	private List<BaiduShortPOI> listHistory=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ObtezoApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchdesition);
		// Both search objects report back to this activity's callbacks, so they must exist before
		// any text is set.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		mIntent=getIntent();
		// Missing extra gives 0, which starts no search while typing.
		QUICKSEACHTYPE=mIntent.getIntExtra("quicksearch", 0);
		mKeyWord=mIntent.getStringExtra("keyWord");	
		// Snapshot of the current location; it may be null and is refreshed in onTextChanged only
		// while the city name is unknown.
		mLocation=BaiduNaviModel.getInstance().getmLocation();
		// Views must be bound first; ViewShow runs last because setting the keyword fires
		// onTextChanged, which needs the views and mPoiSearch.
		IntView();
		ShowData();
		ViewShow();
		Log.i("ui", "search onCreate");
	}
	/**内部控件初始化类*/
	private void IntView() {
		mll_Relative_list=(LinearLayout)findViewById(R.id.ll_Relative_list);
		mIv_Delete=(ImageView)findViewById(R.id.ic_edit_delete);
		mIv_Back_Front=(ImageView)findViewById(R.id.iv_back_front);
		v_line_2=(LinearLayout)findViewById(R.id.v_line_2);
		mEt_front=(EditText)findViewById(R.id.et_front);
		lv_save_show_data=(ListViewForScroll)findViewById(R.id.lv_save_show_data);
		mGas_Station=(LinearLayout)findViewById(R.id.gas_station); 
		ml_hHotel=(LinearLayout)findViewById(R.id.ll_hotel);
		mLl_Fool=(LinearLayout)findViewById(R.id.ll_fool);
		mLl_Bank=(LinearLayout)findViewById(R.id.ll_bank);
		mLl_lv_save=(LinearLayout)findViewById(R.id.ll_lv_save);
		mLv_Savem_data=(ListViewForScroll)findViewById(R.id.lv_save_data);
		mL_clear_data=(LinearLayout)findViewById(R.id.ll_clear_data);
		mL_show_data=(LinearLayout)findViewById(R.id.ll_show_data);
		mUseless_Query=(RelativeLayout)findViewById(R.id.ic_useless_query);
		mBt_Search=(LinearLayout)findViewById(R.id.ll_bt_search);
		// This listener is what turns every edit, typed or set in code, into a search.
		mEt_front.addTextChangedListener(this);
		mLv_Savem_data.setFocusable(false);
		
		lv_save_show_data.setDivider(null);
		mLv_Savem_data.setDivider(null);
		mEt_front.setOnClickListener(this);
		mIv_Back_Front.setOnClickListener(this);
		mIv_Delete.setOnClickListener(this);
		mGas_Station.setOnClickListener(this);
		ml_hHotel.setOnClickListener(this);
		mLl_Fool.setOnClickListener(this);
		mLl_Bank.setOnClickListener(this);
		mLv_Savem_data.setOnItemClickListener(this);
		mLv_Savem_data.setOnItemLongClickListener(this);
		mL_clear_data.setOnClickListener(this);
		
	}
	/**
	 *根据启动参数设置提示语和搜索关键字*/
	private void ViewShow() {
		mIvoice=getIntent().getBooleanExtra("isvoice", false);
		if (QUICKSEACHTYPE==2) {
			mEt_front.setHint("在\"我的位置\"附近搜索");
		}
		// Setting the text fires onTextChanged, so a keyword passed by the caller starts a search
		// at once.
		if(mKeyWord!=null&&!mKeyWord.isEmpty()){
			ShowFocusable();
			mEt_front.setText(""+mKeyWord);
		}
		
	}
	/**
	 * Rebuilds the four parallel history lists from BaiduNaviModel and attaches a fresh adapter;
	 * clearing instead of reallocating keeps the same list objects on later calls.
	 */
	private void ShowData() {
		if (mlistname==null) {
			mlistname=new ArrayList<String >();
			mdetailaddress=new ArrayList<String>();
			mlistlat=new ArrayList<Double>();
			mlistlon=new ArrayList<Double>();
		}else {
			mlistname.clear();
			mdetailaddress.clear();
			mlistlat.clear();
			mlistlon.clear();
		}
		if (listHistory==null) {
			listHistory=new ArrayList<BaiduShortPOI>();
		}
		if (BaiduNaviModel.getInstance().getHistoryBaidupoi()!=null) {
			listHistory=BaiduNaviModel.getInstance().getHistoryBaidupoi();
			// The history section is shown whenever the model returns a list, even an empty one.
			this.v_line_2.setVisibility(View.VISIBLE);
			mLl_lv_save.setVisibility(View.VISIBLE);
			for (int i = 0; i < BaiduNaviModel.getInstance().getHistoryBaidupoi().size(); i++) {
				Log.i("searchdata","searchdata===：："+BaiduNaviModel.getInstance().getHistoryBaidupoi().get(i).toString());
				String name = BaiduNaviModel.getInstance().getHistoryBaidupoi().get(i).name;
				String address = BaiduNaviModel.getInstance().getHistoryBaidupoi().get(i).address;
				double latitude =BaiduNaviModel.getInstance().getHistoryBaidupoi().get(i).latitude;
				double longitude = BaiduNaviModel.getInstance().getHistoryBaidupoi().get(i).longitude;
				mlistname.add(name);
				mdetailaddress.add(address);
				mlistlat.add(latitude);
				mlistlon.add(longitude);
			}
		}
		// The false flag keeps history rows out of voice mode whatever mIvoice is.
		mSaveAdapter=new HotWordAdapter(SearchDestination.this, mlistname, mdetailaddress,false);
		mLv_Savem_data.setAdapter(mSaveAdapter);
		mSaveAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		Log.i("mapBaiMap","mapBaiMap=====:SearonResume");	
		super.onResume();
		ViewModel.getIns().setContext(this);
		if (mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
		}
		// Registering here routes voice results to onAsrResult and onUnprocessedResult while this
		// screen is in front.
		BDVoiceModel.getInstance().setResultProcessor(this);
		Log.i("ui", "search onResume");
	}	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		// Moves the cursor to the end, so text set from a shortcut or keyword leaves it after the
		// last character.
		Editable etext = mEt_front.getText();
		int position = etext.length();
		Selection.setSelection(etext, position);
		String aftertext=s.toString();
		if(!aftertext.isEmpty()){
			mLl_lv_save.setVisibility(View.GONE);
			mll_Relative_list.setVisibility(View.GONE);
			mUseless_Query.setVisibility(View.GONE);
			mIv_Delete.setVisibility(View.VISIBLE);
			mBt_Search.setVisibility(View.VISIBLE);
			// With no city known yet, location is started and mLocation refreshed, but this edit
			// runs no search; the next edit will.
			if (BaiduNaviModel.getInstance().getCurCityName()==null) {
				BaiduNaviModel.getInstance().startLocation();
				mLocation=BaiduNaviModel.getInstance().getmLocation();
			}else {
				switch (QUICKSEACHTYPE){
				case 1:
				case 4://搜索家
				case 5://搜索公司
				case 6:
				case 7:
					// City search needs a location with a non-empty city name; otherwise the edit
					// runs no search.
					if (mLocation!=null) {
						String city = mLocation.getCity();
						if (city != null && !city.isEmpty()) {
							mPoiSearch.searchInCity(new PoiCitySearchOption()
									.city(city).keyword(s.toString())
									.pageNum(0));
						}
					}
				break;
				case 2://0-2公里快速搜索					
					if (mLocation!=null) {
						LatLng mPoint = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
						if (mPoint!=null) {
							// Radius is in meters: 2000 gives the 0–2 km search, first page only.
							mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(s.toString()).location(mPoint).radius(2000).pageNum(0));
						}
					}
				break;
				case 3://指定位置附近搜索					
					// The centre comes from the "perilocLa" extra; without it no search runs.
					LatLng mPoint = mIntent.getParcelableExtra("perilocLa");
					if (mPoint!=null) {
						mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(s.toString()).location(mPoint).radius(2000).pageNum(0));
					}
				break;
				}
			}
		}else {
			// Empty text puts back the starting layout of shortcuts and history.
			viewHideShow();
		}
			
		
	}
	@Override
	public void afterTextChanged(Editable s) {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_front:
			finish();
			break;
		case R.id.et_front:
			// Tapping the box switches to typed mode, so a later pick returns a result instead of
			// opening the map screen.
			mIvoice=false;
			ShowDisk();
			break;
		case R.id.gas_station://加油站
			// The box is made focusable first; setText then fires onTextChanged, which searches
			// for the category word.
			ShowFocusable();
			mEt_front.setText("加油站");
			break;
		case R.id.ll_hotel://酒店
			ShowFocusable();
			mEt_front.setText("酒店");
			break;
		case R.id.ll_fool://美食
			ShowFocusable();
			mEt_front.setText("美食");
			break;
		case R.id.ll_bank://银行
			ShowFocusable();
			mEt_front.setText("银行");
			break;
		case R.id.ll_clear_data://清空历史记录
			onClkDeleteRecords();
			break;
		case R.id.ic_edit_delete:
			// setText("") fires onTextChanged with empty text, which calls viewHideShow again.
			viewHideShow();
			mEt_front.setText("");
			break;
		case R.id.iv_search_voice:
			showVoiceMmDlg();
			break;
		case R.id.bt_search:
			if (mAdapter!=null) {
				mAdapter.notifyDataSetChanged();
			}			
			break;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
			// The lists are built before the checks, so a null or not-found result returns with
			// mListPoi emptied while the shown rows stay.
			ArrayList<String>listname=new ArrayList<String>();
			ArrayList<String>detailaddress=new ArrayList<String>();
			List<LatLng>loclist=new ArrayList<LatLng>();
			mListPoi=new ArrayList<PoiInfo>();
		if (result==null||result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			return;
		}else {
			if (result!=null) {
				if (result.getAllPoi()!=null) {
					for (PoiInfo allpoi : result.getAllPoi()) {					
						// Only places with a name and a location are listed, so the rows and
						// mListPoi keep the same order.
						if (allpoi.name!=null && allpoi.location!=null) {
							mListPoi.add(allpoi);
							listname.add(allpoi.name);
							detailaddress.add(allpoi.address);
						}
						if (allpoi.location!=null) {	
							loclist.add(allpoi.location);	
						}
					}
				}
				
			}
			mL_show_data.setVisibility(View.VISIBLE);
			// A new adapter per result; the mIvoice flag is passed so the rows can be shown for
			// voice picking.
			mAdapter=new HotWordAdapter(SearchDestination.this, listname, detailaddress,mIvoice);
			lv_save_show_data.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			if (mIvoice) {
				// The spoken answer comes back as a "select" intent with a 1-based option, handled
				// in handleInstruction.
				BDVoiceModel.getInstance().playTextForAsr("为您找到以下结果，请说第几个",1);
			}
			
			lv_save_show_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {					
					Intent intent=new Intent();
					// Each row position maps to the same index in mListPoi because both were
					// filled in the same loop; a fresh empty Intent is the one returned to the
					// caller.
					setBaiduPoiInfo(mListPoi.get(position),QUICKSEACHTYPE,intent);
				}
			});
		}
	}
	/**
	 * Acts on a picked place by mode: 4 saves home and returns code 4, 5 saves office and returns
	 * code 6, 6 plans a route and adds history, any other mode adds history and then opens the map
	 * screen (voice) or returns code 2 (typed). The mIntent parameter hides the field of the same
	 * name.
	 */
	private void setBaiduPoiInfo(PoiInfo poiInfo, int QUICKSEACHTYPE,Intent mIntent) {
		if (listShortPOI==null) {
			listShortPOI=new ArrayList<BaiduShortPOI>();
		}
		BaiduShortPOI shortInfo=new BaiduShortPOI();
		shortInfo.uid=poiInfo.uid;
		shortInfo.name=poiInfo.name;
		shortInfo.address=poiInfo.address;
		shortInfo.latitude=poiInfo.location.latitude;
		shortInfo.longitude=poiInfo.location.longitude;
		// Home and office picks finish without touching history.
		if (QUICKSEACHTYPE==4) {
			BaiduNaviModel.getInstance().setBaiduHomeAddress(shortInfo);
			setResult(4, mIntent);
			finish();
			
		}else if(QUICKSEACHTYPE ==5) {
			BaiduNaviModel.getInstance().setBaiduOfficeAdress(shortInfo);
			setResult(6, mIntent);
			finish();
		}else if (QUICKSEACHTYPE ==6) {
			// A route is planned only when the current location is known; longitude is passed
			// before latitude for both ends, in BD09LL.
			if (BaiduNaviModel.getInstance().getmLocation()!=null) {
				if (poiInfo!=null) {
					double stalat=BaiduNaviModel.getInstance().getmLocation().getLatitude();
					double stalon=BaiduNaviModel.getInstance().getmLocation().getLongitude();
					double mEndLa=poiInfo.location.latitude;
					double mEndLo=poiInfo.location.longitude;
					BaiduNaviModel.getInstance().ShowDialog(SearchDestination.this);
					BaiduNaviModel.getInstance().routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL,stalon,stalat, mEndLo, mEndLa, SearchDestination.this,true);
				}
			}
			// A place whose uid is already in history returns here; route planning has already
			// started above.
			if (BaiduNaviModel.getInstance().getHistoryBaidupoi()!=null) {
				listShortPOI=BaiduNaviModel.getInstance().getHistoryBaidupoi();
				for (BaiduShortPOI badishortpoi : listShortPOI) {
					if (poiInfo.uid.equals(badishortpoi.uid)) {
						return;
					}
				}
			}
			// When the model had no history, listShortPOI is the list made at the top of this
			// method, so the pick is saved on top of whatever it held.
			listShortPOI.add(shortInfo);
			BaiduNaviModel.getInstance().setHistoryBaidupoi(listShortPOI);
		}else {
			
			if (mIvoice) {
				// Voice picks open the map screen with quicksearch 7 and NEW_TASK, then close this
				// one; a pick already in history skips only the history update.
				Intent SearIntent=new Intent(SearchDestination.this,BaiDuMapMainActivity.class);
				SearIntent.putExtra("resultloc",poiInfo.location);  		
				SearIntent.putExtra("listname", poiInfo.name);
				SearIntent.putExtra("detailaddress", poiInfo.address);
				SearIntent.putExtra("quicksearch",7);
				SearIntent.putExtra("isvoice",mIserchvoice);
				SearIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (BaiduNaviModel.getInstance().getHistoryBaidupoi()!=null) {
					listShortPOI=BaiduNaviModel.getInstance().getHistoryBaidupoi();
					for (BaiduShortPOI badishortpoi : listShortPOI) {
						if (poiInfo.uid.equals(badishortpoi.uid)) {
							startActivity(SearIntent);
							finish();
							return;
						}
					}
				}
				listShortPOI.add(shortInfo);
				BaiduNaviModel.getInstance().setHistoryBaidupoi(listShortPOI);
				startActivity(SearIntent);
				finish();				
			}else {
				// Typed picks go back to the caller as result code 2 with location, name and
				// address.
				mIntent.putExtra("resultloc",poiInfo.location);  		
				mIntent.putExtra("listname", poiInfo.name);
				mIntent.putExtra("detailaddress", poiInfo.address);
				mIntent.putExtra("isvoice",mIserchvoice);
				if (BaiduNaviModel.getInstance().getHistoryBaidupoi()!=null) {
					listShortPOI=BaiduNaviModel.getInstance().getHistoryBaidupoi();
					for (BaiduShortPOI badishortpoi : listShortPOI) {
						if (poiInfo.uid.equals(badishortpoi.uid)) {
							setResult(2, mIntent);								
							finish();
							return;
						}
					}
				}
				listShortPOI.add(shortInfo);
				BaiduNaviModel.getInstance().setHistoryBaidupoi(listShortPOI);
				setResult(2, mIntent);								
				finish();
			}
		}
			
		
		
	}
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		
	}
	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
	}
	
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// Rebuilds hotword from suggestion keys, skipping null keys; a null result or null list
		// leaves the previous hotword as it was.
		if (res == null || res.getAllSuggestions() == null) {
			return;

		}else
		{		
			hotword=new ArrayList<String>();
			for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
				if (info.key != null) {
					hotword.add(info.key);
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// With no city known, the tap only starts location; a second tap plans the route.
		if (BaiduNaviModel.getInstance().getCurCityName()==null) {
			BaiduNaviModel.getInstance().startLocation();
		}else {
			// The dialog is shown before the location check, so it appears even when no route is
			// planned.
			BaiduNaviModel.getInstance().ShowDialog(SearchDestination.this);
			if (BaiduNaviModel.getInstance().getmLocation()!=null) {
				if (mlistlat!=null&&mlistlon!=null) {
					double slatitude=BaiduNaviModel.getInstance().getmLocation().getLatitude();
					double slongitude=BaiduNaviModel.getInstance().getmLocation().getLongitude();
					// Position indexes the parallel lists built by ShowData, which match the
					// history rows.
					double dlatitude= mlistlat.get(position);
					double dlongitude=mlistlon.get(position);
					BaiduNaviModel.getInstance().routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL,slongitude,slatitude, dlongitude, dlatitude, SearchDestination.this,true);
				}
			}
		}
		
	}
	private void ShowDisk() {
		mEt_front.setFocusable(true);
		mEt_front.setFocusableInTouchMode(true);
		mEt_front.requestFocus();
		//显示输入法
		InputMethodManager inputManager = (InputMethodManager)mEt_front.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEt_front, 0);
	}
	/**
	 * Making the box non-focusable keeps it from taking input until ShowDisk or ShowFocusable
	 * restores focus.
	 */
	private void HideDisk() {
		mEt_front.setFocusable(false);
		mEt_front.setFocusableInTouchMode(false);
		//隐藏输入法
		InputMethodManager inputManager = (InputMethodManager)mEt_front.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(mEt_front.getWindowToken(), 0);
	}
	/**
	 * Like ShowDisk but without opening the keyboard, used before text is set in code.
	 */
	private void ShowFocusable() {
		mEt_front.setFocusable(true);
		mEt_front.setFocusableInTouchMode(true);
		mEt_front.requestFocus();
	}
	/**
	 * Restores the start layout: shortcuts, hint area and, only if listHistory has entries, the
	 * history list; detaching the result adapter empties the result rows.
	 */
	void viewHideShow(){
		HideDisk();
		if (listHistory!=null) {
			if (listHistory.size()>0) {
				mLl_lv_save.setVisibility(View.VISIBLE);
			}
		}
		mll_Relative_list.setVisibility(View.VISIBLE);
		mUseless_Query.setVisibility(View.VISIBLE);
		mIv_Delete.setVisibility(View.GONE);
		mBt_Search.setVisibility(View.GONE);
		mL_show_data.setVisibility(View.GONE);
		v_line_2.setVisibility(View.VISIBLE);
		lv_save_show_data.setAdapter(null);
	}
	@Override
	protected void onDestroy() {
		// The search objects are released before super.onDestroy, so no search callbacks reach
		// this activity afterwards.
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
		Log.i("ui", "search onDestroy");
	}
	/**接口方法*/
	/**
	 * asr结果, 返回: true: 表示结果在此处理 ， false: 此处不处理,交由主数控制器处理
	 */
	@Override
	public boolean onAsrResult(AsrResult result) {
		// A JSON error counts as not handled.
		try {
			return handleRecogResult(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	public boolean handleRecogResult(AsrResult result) throws JSONException {
		String domain = result.domain;
		String intent = result.intent;
		JSONObject intentObj = result.intentObj;		
		// Only the "instruction" and "setting" domains are handled here; any other domain returns
		// false.
		if(domain.equals("instruction") || domain.equals("setting")){
			return handleInstruction(intent, intentObj);
		}
		return false;
	}
	@SuppressLint("ResourceAsColor")
	private boolean handleInstruction(String intent, JSONObject obj) {
		boolean bHandle = true;
		Log.i("handleInstruction","handleInstruction"+intent);
		try{
			/**  select 指令：选择第几个结果 */ 
			if(intent.equals("select")){
				int iOption = obj.getInt("option");
				Log.i("asr", "select :" + iOption);
				// Options are 1-based: "option":3 picks row index 2 and is accepted only when
				// mListPoi has at least 3 entries.
				if(lv_save_show_data != null && mListPoi != null && iOption >= 1 && iOption -1< mListPoi.size()){
					mIserchvoice=true;
					// The row of that position: its child while on screen, else one made for it.
					View row = lv_save_show_data.getChildAt(iOption - 1 - lv_save_show_data.getFirstVisiblePosition());
					if (row == null)
						row = mAdapter.getView(iOption - 1, null, lv_save_show_data);
					// Highlights the chosen row.
					row.setBackgroundColor(Color.rgb(247, 247, 247));
					
					// Fires the row listener set in onGetPoiResult, which passes mListPoi at that
					// index to setBaiduPoiInfo with mIserchvoice now true.
					lv_save_show_data.performItemClick(row, iOption - 1, lv_save_show_data.getItemIdAtPosition(iOption - 1));
				}
			}
			else if(intent.equals("no")){
				finish();
			}
			else if(intent.equals("set")){
				// A missing "settingtype" key throws and is reported as not handled; settings
				// other than "back" are passed on.
				if(obj.getString("settingtype").equals("back")){
					finish();
				}else{
					bHandle = false;
				}
			}
			else{
				bHandle = false;
			}
		}
		catch(JSONException e){
			e.printStackTrace();
			bHandle = false;
		}
		return bHandle;
	}
	@Override
	public boolean onAsrRawResult(String rawText) {
		return false;
	}
	@Override
	public boolean onUnprocessedResult() {
		// The retry prompt plays every time; the first three misses add the cannot-do hint, and
		// from the fourth (counter 4) a goodbye plays instead; the result is always true.
		BDVoiceModel.getInstance().playTextForAsr("没听清，请您再说一遍", 1);
		
		mAsrUnprocessedTimes++;
		
		if(mAsrUnprocessedTimes <=3)
		{
			BDVoiceModel.getInstance().playHintForCantDoIt();
		}
		else
		{
			BDVoiceModel.getInstance().playTextForAsr("再见", 3);
		}
		return true;
	}
	/**
	 * Confirming clears the model's history and hides the clear button; detaching the adapter
	 * removes the rows at once.
	 */
	void onClkDeleteRecords() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(null);
		dialog.setMessage("清空历史记录?");	
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				BaiduNaviModel.getInstance().clearBaiduPoi();
				mL_clear_data.setVisibility(View.INVISIBLE);
				mLv_Savem_data.setAdapter(null);
				mSaveAdapter.notifyDataSetChanged();
			}
		});
		dialog.setNeutralButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				return;
			}
		});
		dialog.show();
	}
	void onClkDeleteItemRecord(final int item) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(null);
		dialog.setMessage("删除该条记录?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// item is the long-pressed row position, which ShowData keeps aligned with
				// listHistory.
				listHistory.remove(item);
				// Removing the last entry clears the model's history instead of saving an empty
				// list.
				if (listHistory.size()==0) {
					BaiduNaviModel.getInstance().clearBaiduPoi();
					mL_clear_data.setVisibility(View.INVISIBLE);
					mLv_Savem_data.setAdapter(null);
					mSaveAdapter.notifyDataSetChanged();
				}else {
					BaiduNaviModel.getInstance().setHistoryBaidupoi(listHistory);
					mLv_Savem_data.setAdapter(null);
					// The posted Runnable reads mSaveAdapter when it runs, after ShowData below
					// has assigned the new adapter, so it notifies the rebuilt list.
					mLv_Savem_data.post(new Runnable() {
						@Override
						public void run() {
							 mSaveAdapter.notifyDataSetChanged(); 
						}
					});
					ShowData();
					}				
			}
		});
		dialog.setNeutralButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				return;
			}
		});
		dialog.show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning true consumes the long press, so the row's normal click, which plans a route,
		// does not fire as well.
		onClkDeleteItemRecord(position);
		return true;
	}
}
