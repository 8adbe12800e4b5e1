/*
 * Lets the user find a place by typing or by voice, and hands the chosen place on according to the
 * "requestCode" intent extra. Each change to the keyword field starts an asynchronous AMap POI
 * search, and onPoiSearched passes the answer to refreshSearchResults. That method drops answers
 * whose query no longer matches the field. A tapped result or history row goes through one of the
 * two onPOIItemClick overloads, which record the place in NaviModel's used list and then set a
 * route end or start point, save home or office, return a result, or open the map screen. In
 * onResume the activity registers as the voice result processor, and handleInstruction turns a
 * spoken "select" into a click on the list.
 */
package com.amap.navi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obtezo.adapter.PoiAdapter;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.voice.AsrResult;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.IAsrResultProcessor;
import cn.obtezo.utils.ToastUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchActivity extends MyActivity  implements
		PoiSearch.OnPoiSearchListener, View.OnClickListener,TextWatcher, IAsrResultProcessor,View.OnTouchListener {
	/**
	 * Reset to 0 before every search, so only the first page of results is ever requested.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private ProgressDialog mProgressDialog = null;

	/**
	 * Results of the last accepted search, or null after clearing; the adapter and the voice
	 * "select" bounds check both read it.
	 */
	List<PoiItem> mLstSearchResults = null;
	
	PoiAdapter mSearchResultAdapter = null;
	/**
	 * Comes from the "isvoice" extra and is cleared by touching the keyword field; while true,
	 * refreshSearchResults speaks a prompt asking which result to choose.
	 */
	private boolean mIsvoice;
	SimpleAdapter historyPOIsAdapter = null;
	ArrayList<Map<String, Object>> historyPOIData = null;
	
	AutoCompleteTextView keywordView;
	View vSearchHistory;
	View vSearchResult;
	ImageView closeKeyword;
	TextView tvSearch;
	TextView tvDeleteHistory;
	ListView mSearchResultsView;
	
	/**
	 * Stays -1 until init reads the extra; it picks the hint, the bounded search for code 7, and
	 * what a click does.
	 */
	int mRequestCode = -1;
	 
	//是否进行语音功能。
	private boolean IsMapvoice=false;
	/**
	 * Counts unheard voice results since the last "select"; past 3 the goodbye prompt is played
	 * instead of the hint.
	 */
	private int mAsrUnprocessedTimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_poi_search);
		init(savedInstanceState);
		Log.d("navi","onPoiSearched:===========");
	}

	/**
	 * The field's views and listeners are wired before the intent is read, because setting a
	 * keyword below fires onTextChanged, which uses closeKeyword, the two panels and tvSearch.
	 */
	private void init(Bundle savedInstanceState) {
		vSearchHistory = mViewRoot.findViewById(R.id.scroll_poi_history);
		vSearchResult = mViewRoot.findViewById(R.id.scroll_poi_result);
		tvDeleteHistory =(TextView)mViewRoot.findViewById(R.id.delete_history_record);
		tvDeleteHistory.setOnClickListener(this);
		tvSearch = (TextView) mViewRoot.findViewById(R.id.search);
		tvSearch.setOnClickListener(this);
		mViewRoot.findViewById(R.id.btn_back).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_start_voice).setOnClickListener(this);
		closeKeyword = (ImageView) mViewRoot.findViewById(R.id.close_edit);
		closeKeyword.setOnClickListener(this);
		keywordView = (AutoCompleteTextView) mViewRoot.findViewById(R.id.keyword);
		keywordView.setOnKeyListener(onKeyListener);
		keywordView.setOnTouchListener(this);
		keywordView.addTextChangedListener(this);
		// A missing extra defaults to 0, so it behaves like a search opened from the main window.
		mRequestCode = getIntent().getIntExtra("requestCode", 0);
		switch(mRequestCode)
		{
		case 0://主窗口进入的搜索
		case 1://从其它窗口跳转来的搜索
		{
			String keyWord = getIntent().getStringExtra("keyWord");
			if (keyWord != null && !keyWord.isEmpty()) {
				// Setting the text fires the text watcher, which starts the search, so no direct
				// search call is made here.
				onRequestSearchKeyWord(keyWord);
			} else {
				keywordView.setHint("请输入目的地");
			}
		}
			break;
		case 2:
			keywordView.setHint("请输入起始点");
			break;
		// Nearby search: startSearchKeyword bounds the query around the intent's coordinates while
		// mRequestCode is 7.
		case 7:
		
		{
			String mkeyWord = getIntent().getStringExtra("keyWord");
			if (mkeyWord != null && !mkeyWord.isEmpty()) {
				keywordView.setHint("在\"我的位置\"附近搜索");
				onRequestSearchKeyWord(mkeyWord);			
			} 
		}
			break;
		case 4:
			keywordView.setHint("请输入收藏地址");
			break;
		case 5:
			keywordView.setHint("请输入家的地址");
			break;
		case 6:
			keywordView.setHint("请输入公司地址");
			break;
		default:
			break;
		}
		// Results are set up before history; both need the views found above.
		initSearchResults();
		initHistoryPOIs();
	
	}

	View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the ACTION_DOWN of Enter is consumed, and the key's up event falls through as
			// false. A blank trimmed keyword hides the clear button and empties the results
			// instead of searching.
			if (KeyEvent.KEYCODE_ENTER == keyCode
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				hideKeyboard();
				String keyword = keywordView.getText().toString().trim();
				if (keyword.equals("")) {// 关键字为空
					closeKeyword.setVisibility(View.GONE);
					refreshSearchResults(null);
					
				} else {
					// 综合搜索
					
					closeKeyword.setVisibility(View.VISIBLE);
					currentPage = 0;
					startSearchKeyword(keyword);

				}
			
				return true;
			}
			return false;
		}
	};

	/**
	 * Only puts the keyword in the field; the search itself comes from onTextChanged.
	 */
	void onRequestSearchKeyWord(String keyword) {
		Log.i("", "");
		Log.i("search", "onSearchKey:" + keyword);
		keywordView.setText(keyword);
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int errorCode) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    // Any finger-down on the field turns off the spoken prompt for later results. Returning
	    // false leaves normal touch handling and focus to the view.
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:   
	    	mIsvoice=false;
	    	break;
	    default: 
	        
	        break;
	    }
	    return false;
	}
	/**
	 * Used for history rows. For code 4 it rebuilds a PoiItem from the ShortPOI, returns it with
	 * result code 0 and finishes. For code 7 it puts the title in the field, which starts a new
	 * search.
	 */
	private void onPOIItemClick(ShortPOI poi) {
		Log.d("fixing", "onPOIClkItem");
		
		if (poi != null) {
			NaviModel.getInstance().addNewUsedPOI(poi);
			
			// The extra is read again, so the intent's value decides the action, not the field.
			mRequestCode = getIntent().getIntExtra("requestCode", 0);
			
			switch(mRequestCode)
			{
			case 0:
			case 1:	
				NaviModel.getInstance().setEndPoint(poi);
				NaviModel.getInstance().requestCalculateRoute(this,false);
				break;
			case 2:
				NaviModel.getInstance().setStartPoint(poi);
				NaviModel.getInstance().requestCalculateRoute(this,false);
				break;
			case 4:
				Bundle bundle = new Bundle();
				LatLonPoint ll = new LatLonPoint(poi.latitude,poi.longitude);
				PoiItem pi = new PoiItem(poi.id,ll,poi.title,poi.address);
				bundle.putParcelable("PoiItem", pi);
				this.setResult(0, this.getIntent().putExtras(bundle));
				finish();
				break;
			case 5:
				NaviModel.getInstance().setHomeAddress(poi);
				NaviModel.getInstance().setEndPoint(poi);
				NaviModel.getInstance().requestCalculateRoute(this,false);
				break;
			case 6:
				NaviModel.getInstance().setEndPoint(poi);
				NaviModel.getInstance().setOfficeAdress(poi);
				NaviModel.getInstance().requestCalculateRoute(this,false);
				break;
			case 7:
				keywordView.setText(poi.title);
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * The dialog is built once, so later calls show it again with the first message.
	 */
	private void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Used for search results: the item becomes a ShortPOI (snippet as address) and is saved to
	 * history. Codes 1, 5 and 6 are handled here; every other code, 0, 2, 4 and 7 included, opens
	 * ViewMapActivity with requestCode 8.
	 */
	private void onPOIItemClick(PoiItem item) {
		if(item!=null){
			ShortPOI poi = new ShortPOI();
			poi.id = item.getPoiId();
			poi.title = item.getTitle();
			poi.address = item.getSnippet();
			poi.latitude = item.getLatLonPoint().getLatitude();
			poi.longitude = item.getLatLonPoint().getLongitude();
		
			NaviModel.getInstance().addNewUsedPOI(poi);
			
			mRequestCode = getIntent().getIntExtra("requestCode", 0);
			
			switch(mRequestCode)
			{
			// IsMapvoice tells route calculation whether the choice came from voice.
			case 1:
				Log.i("isvoice", "isvoice====poi:"+IsMapvoice);
				NaviModel.getInstance().setEndPoint(poi);
				NaviModel.getInstance().requestCalculateRoute(this,IsMapvoice);
				break;
			case 5:
				NaviModel.getInstance().setHomeAddress(poi);
				finish();			
				break;
			case 6:
				NaviModel.getInstance().setOfficeAdress(poi);		
				finish();
				break;
			default:
				Intent intent = new Intent(this, ViewMapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("requestCode", 8);
				intent.putExtra("PoiItem", item);
				intent.putExtra("IsMapvoice", IsMapvoice);
				startActivity(intent);
				break;
			}
	
			
		}
		
	}
	
	
	private void initSearchResults() {
		
		mIsvoice=this.getIntent().getBooleanExtra("isvoice", false);
		mSearchResultsView = (ListView) mViewRoot.findViewById(R.id.search_results);
		mLstSearchResults = new ArrayList<PoiItem>();
		mSearchResultAdapter = new PoiAdapter(mLstSearchResults,this,mIsvoice);		
		mSearchResultsView.setAdapter(mSearchResultAdapter);
		mSearchResultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// A position past the list, such as an extra row, ends the screen with result -1.
				if (mLstSearchResults != null) {
					if(pos<mLstSearchResults.size())
					{
						//高亮显示
						view.findViewById(R.id.ll_amplist_item).setBackgroundColor(Color.rgb(247, 247, 247));
						// The adapter is told which row was picked before the item is acted on.
						mSearchResultAdapter.setSeletItem(pos,view);
					    onPOIItemClick(mLstSearchResults.get(pos));
					} else {
						setResult(-1);
						finish();
					}
				}
			}
		});
	}
	
	/**
	 * Each used POI becomes a map whose "name" and "address" keys are bound to the row layout's
	 * two text views. The click listeners below keep the list fetched here.
	 */
	private void initHistoryPOIs() {
		ListView historyPOIsView = (ListView)mViewRoot.findViewById(R.id.history_pois);
		historyPOIData = new ArrayList<Map<String, Object>>();
		
		List<ShortPOI> lstUsedPOI = NaviModel.getInstance().getUsedShortPOIs();
		if (lstUsedPOI != null) {
			if(lstUsedPOI.size()>0)
			{
				tvDeleteHistory.setVisibility(View.VISIBLE);
			} else {
				tvDeleteHistory.setVisibility(View.GONE);
			}
			
			for (ShortPOI poiItem : lstUsedPOI) {
				Log.d("navi","normal result item:"+poiItem.title);
				 Map<String,Object> item = new HashMap<String, Object>();
				 item.put("name", poiItem.title);
				 item.put("address",poiItem.address);
				 historyPOIData.add(item);
			}
			
		} else {
			tvDeleteHistory.setVisibility(View.GONE);
		}
		historyPOIsAdapter = new SimpleAdapter(this,historyPOIData,R.layout.poi_item,
				new String[]{"name","address"},new int[]{R.id.result_name,R.id.result_address});
		
		historyPOIsView.setAdapter(historyPOIsAdapter);
		historyPOIsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// A position past the history list closes the screen with result -1.
				if(pos<lstUsedPOI.size())
				{
					ShortPOI item = lstUsedPOI.get(pos);
					onPOIItemClick(item);
				} else {
					setResult(-1);
					finish();
				}
			}
		});

		historyPOIsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				ShortPOI item = lstUsedPOI.get(pos);
				onLongClickPOIItem(item);
				return true;
			}
		});
	}

	
	/**
	 * Asks before deleting; on confirm the record is removed from NaviModel and the list is
	 * rebuilt.
	 */
	private void onLongClickPOIItem(final ShortPOI poi) {
		 
		if (poi != null) {
			Log.d("fixing", "onLongClkItem");
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			 dialog.setTitle("提示");
		        dialog.setMessage("确定删除该记录吗");		        
		        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		 			public void onClick(DialogInterface dialog, int which) {
		 				NaviModel.getInstance().deleteUsedPOI(poi);
		 				refreshHistoryView();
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
	
	/**
	 * Refills the same list the adapter was built on, so notifyDataSetChanged shows the new rows
	 * without a new adapter.
	 */
	private void refreshHistoryView(){
		if (historyPOIData == null) {
			historyPOIData = new ArrayList<Map<String, Object>>();
		}
		else
			historyPOIData.clear();
		
		List<ShortPOI> lstUsedPOI = NaviModel.getInstance().getUsedShortPOIs();
		if (lstUsedPOI != null) {
			if(lstUsedPOI.size()>0)
			{
				tvDeleteHistory.setVisibility(View.VISIBLE);
			} else {
				tvDeleteHistory.setVisibility(View.GONE);
			}
			
			for (ShortPOI poiItem : lstUsedPOI) {
				Log.d("navi","normal result item:"+poiItem.title);
				 Map<String,Object> item = new HashMap<String, Object>();
				 item.put("name", poiItem.title);
				 item.put("address",poiItem.address);
				 historyPOIData.add(item);
			}
			
		}
		historyPOIsAdapter.notifyDataSetChanged();
	}
	
	private void hideKeyboard() {
		// The keyboard is hidden through the focused view's window token, and only when that token
		// is present.
		if (getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * A null result or an empty field clears the list. Otherwise an answer is applied only when
	 * its query string equals the field text. For example, typing "酒" then "酒店" starts two
	 * searches; if the answer for "酒" arrives last, the list is left alone. The voice prompt
	 * depends only on mIsvoice once that first check has passed.
	 */
	private void refreshSearchResults(PoiResult result) {
		String keyWordInView = keywordView.getText().toString();
		if (result == null || keyWordInView.equals("")) {
			mLstSearchResults = null;			
			mSearchResultAdapter.setListItem(mLstSearchResults);
			mSearchResultAdapter.notifyDataSetChanged();
			return;
		}
		//判断结果还属于有效的，避免由于poi检索有延迟导致的结果延迟。
		String keyWord = result.getQuery().getQueryString();
		if (keyWordInView.equals(keyWord)) {
			mLstSearchResults = result.getPois();
			mSearchResultAdapter.setListItem(mLstSearchResults);
			mSearchResultAdapter.notifyDataSetChanged();
		}
		if(mIsvoice)
		{
			//语音提示选择结果
			BDVoiceModel.getInstance().playTextForAsr("找到以下结果，请说第几个" ,
					1);
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		Log.d("navi","onPoiSearched:"+rCode+"keyword:"+result.getQuery().getQueryString());
		if (rCode == 1000) {
			refreshSearchResults(result);
		}
		else if(rCode == 1802 || rCode == 1804 ||
				rCode == 1806){
			ToastUtil.showToast(this, "网络异常");
		} else {
			ToastUtil.showToast(this, "搜索错误:"+rCode);
		}		
	}
	
	@Override
	protected void onResume() {
		// IsMapvoice is reset, and the page and voice processor are registered again each time the
		// screen returns. The list refresh is posted so it runs after the view is laid out.
		super.onResume();
		Log.i("AsrResult", "AsrResult====onresume:");
		IsMapvoice=false;
		ViewModel.getIns().onActivityResume(this,PageDefine.PAGE_POI_SEARCH,this);
		BDVoiceModel.getInstance().setResultProcessor(this);
		if (mSearchResultAdapter != null)
		{
			mSearchResultsView.post(new Runnable() {
				
				@Override
				public void run() {
					mSearchResultAdapter.notifyDataSetChanged();
				}
			});
		}
			
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the progress dialog so it does not outlive the paused screen.
		dismissProgressDialog();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			onBack();	
			ret = true;
			break;
		}
		default:
			ret =super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	private void onBack() {
		Log.d("ui","onback pre-page:"+ViewModel.getIns().getPrevPage());
		// When the previous page is the route plan, the main screen is brought to the front instead of closing
		// this one.
		if(ViewModel.getIns().getPrevPage()==PageDefine.PAGE_ROUTE_PLAN){
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		} else {
			// Result -1 tells the caller nothing was chosen.
			setResult(-1);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBack();
			break;
		case R.id.close_edit:
			// Emptying the field fires onTextChanged, which shows history again; the results are
			// also cleared directly.
			keywordView.setText("");
			closeKeyword.setVisibility(View.GONE);
			refreshSearchResults(null);
			break;
		case R.id.map_start_voice:
			//开始语音功能。
			showVoiceMmDlg();
			break;	
		case R.id.search:
		{
			hideKeyboard();
		
			String keyword = keywordView.getText().toString();
			if (keyword == null || keyword.equals("")) {				
				ToastUtil.showToast(this, "请输入要搜索的内容");
			} else {
				startSearchKeyword(keyword);
			}
			break;
		}
		// Each category button only sets the field text; the text watcher then searches.
		case R.id.search_gas_station:// 加油站
			keywordView.setText("加油站");

			break;
		case R.id.search_hotel:// 酒店
			keywordView.setText("酒店");
			break;
		case R.id.search_food:// 美食
			keywordView.setText("美食");
			
			break;
		case R.id.search_bank:// 银行
			keywordView.setText("银行");
			break;
		case R.id.delete_history_record:
			onClkDeleteRecords();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Confirming wipes all used POIs in NaviModel and rebuilds the list.
	 */
	void onClkDeleteRecords() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		 dialog.setTitle(null);
        dialog.setMessage("清空历史记录?");
        
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 				NaviModel.getInstance().deleteAllUsedPOI();
 				refreshHistoryView();
 			}
 		});
        dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 				dialog.dismiss();
 			}
 		});
 		dialog.show();
	}
	
	

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	/**
	 * Every non-blank change starts a search, so fast typing sends several queries;
	 * refreshSearchResults discards the stale answers. Blank text shows history and hides results
	 * and the search button.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		String newText = s.toString().trim();

		if (newText == null || newText.isEmpty()) {
			closeKeyword.setVisibility(View.GONE);
			vSearchHistory.setVisibility(View.VISIBLE);
			vSearchResult.setVisibility(View.GONE);
			tvSearch.setVisibility(View.GONE);
		} else {
			closeKeyword.setVisibility(View.VISIBLE);
			vSearchHistory.setVisibility(View.GONE);
			vSearchResult.setVisibility(View.VISIBLE);
			tvSearch.setVisibility(View.VISIBLE);
			startSearchKeyword(newText);
		}
	}
	
	
	/**
	 * Builds a query from the keyword, an empty type and the current city, at 10 items per page,
	 * page 0.
	 */
	void startSearchKeyword(String keyword) {
		currentPage = 0;
		String city = NaviModel.getInstance().getCurCityName();
		
		query = new PoiSearch.Query(keyword, "", city);
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		poiSearch = new PoiSearch(this, query);
		
		// For code 7 with a non-zero "latitude" or "longtitude" extra, the search is limited to a
		// 10000 m radius around that point. If both are 0, it stays city-wide.
		if (mRequestCode == 7) {
			double latitude = getIntent().getDoubleExtra("latitude", 0);
			double longtitude = getIntent().getDoubleExtra("longtitude", 0);
			if (latitude != 0 || longtitude != 0) {
				poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude,
						longtitude), 10000));// 设置周边搜索的中心点以及区域
															  
			} 
		}
		
		// The listener is set before the asynchronous call so the answer reaches onPoiSearched.
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索

		
	}
	
	
	@Override
	protected boolean handleAsrResult(AsrResult asrResult) {
		// A JSON error is printed and reported as not handled (false).
		try {
			 return  handleRecogResult(asrResult);
		} catch (JSONException e) {
			e.printStackTrace();
			}
		return false;
	}
	
	public boolean onAsrRawResult(String result) {
		return false;
	}
	
	/**
	 * Only the "instruction" and "setting" domains are handled; every other domain returns false.
	 */
	public boolean handleRecogResult(AsrResult asrResult) throws JSONException{
		boolean ret = false;
		String domian = asrResult.domain;
		String intent = asrResult.intent;
		JSONObject semanticObj = asrResult.intentObj;
		
		//先简单处理 指令
		if(domian.equals("instruction")
		|| domian.equals("setting"))
		{
			ret = handleInstruction(intent, semanticObj );
		}
		
		return ret;
	}

	
	private boolean handleInstruction(String intent, JSONObject semanticObj) {
		
		try {		
			if (intent.equals("select"))
			{
				// A recognised "select" resets the unheard counter.
				mAsrUnprocessedTimes = 0;
				int selnum = semanticObj.getInt("option");
				Log.i("asr", "select :"+selnum);
				// The option is 1-based. For example, option 3 is position 2; if the first visible
				// row is 1, the on-screen child is index 1. Out-of-range numbers are ignored but
				// still count as handled.
				if (mLstSearchResults != null && selnum >= 1 && (selnum - 1) < mLstSearchResults.size()) {
					IsMapvoice=true;
					// The row of that position: its child while on screen, else one made for it.
					View row = mSearchResultsView.getChildAt(selnum-1-mSearchResultsView.getFirstVisiblePosition());
					if (row == null)
						row = mSearchResultAdapter.getView(selnum-1, null, mSearchResultsView);
					// performItemClick runs the same listener as a tap, so the highlight and
					// onPOIItemClick follow, with IsMapvoice already true.
					mSearchResultsView.performItemClick(row, selnum-1, mSearchResultsView.getItemIdAtPosition(selnum-1));
				}
				return true;
			} 
			else if (intent.equals("no")) {
				// "no" closes the screen.
				finish();
				return true;
			} 
		
			else if (intent.equals("set")) {
				//暂时只处理返回的控制
				if(semanticObj.getString("settingtype").equals("back")){	
					finish();
					return true;
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		return false;
	}

	@Override
	public void onUnexecuted() {
		onUnprocessedResult();
	}

	public boolean onUnprocessedResult() {
		// Each call asks the user to repeat and then raises the count. Calls 1 to 3 also play the
		// can't-do hint, and from the 4th the goodbye text is spoken. The result is always true.
		BDVoiceModel.getInstance().playTextForAsr("没听清，请您再说一遍",1);
		mAsrUnprocessedTimes++;
		if (mAsrUnprocessedTimes <= 3) {
			BDVoiceModel.getInstance().playHintForCantDoIt();
		} else {
			BDVoiceModel.getInstance().playTextForAsr("再见", 3);
		}
		return true;
	}
}
