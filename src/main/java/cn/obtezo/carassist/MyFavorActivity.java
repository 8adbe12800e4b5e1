/*
 * Shows the user's favourite places from NaviModel in a list and lets the user add one through a
 * place search, navigate to one, or delete one. favorPOIData is the row list handed to the
 * adapter. initMyFavorPOIs fills it once, and refreshMyfavorView later clears and refills that
 * same list object before notifying the adapter. A row tap reads the favourites from NaviModel
 * again and indexes them by the row position, so rows are always built in the same order as that
 * list.
 */
package cn.obtezo.carassist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.obtezo.entity.ShortPOI;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.PoiItem;
import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavorActivity extends MyActivity implements View.OnClickListener {
	
	ViewGroup mViewRoot;
	
	/**
	 * Each map holds "name" and "address", which the adapter binds to the row's two text views;
	 * the list is refilled in place and never replaced after initMyFavorPOIs, so the adapter keeps
	 * seeing it.
	 */
	ArrayList<Map<String, Object>> favorPOIData = null;
	SimpleAdapter favorPOIsAdapter;
	
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        mViewRoot = (ViewGroup) inflater.inflate(R.layout.activity_myfavor, null);
        setContentView(mViewRoot);
        init(savedInstanceState);
	}
	
	private void init(Bundle savedInstanceState) {
		mViewRoot.findViewById(R.id.btn_back).setOnClickListener(this);
		mViewRoot.findViewById(R.id.add_myfavor).setOnClickListener(this);
		
		// Must run after setContentView, because it looks up the list view inside mViewRoot.
		initMyFavorPOIs();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Tells the shared ViewModel that this page is in front, each time the activity resumes.
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_MY_FAVOR, this);
	}
	
	private void initMyFavorPOIs() {
		ListView searchResultsView = (ListView) mViewRoot.findViewById(R.id.favor_pois);
		favorPOIData = new ArrayList<Map<String, Object>>();
		// A null result leaves favorPOIData empty, so the list shows no rows.
		List<ShortPOI> lstMyFavorPOI = NaviModel.getInstance().getMyFavorPOIs();
		
		if (lstMyFavorPOI!=null) {
			for(ShortPOI sPOI:lstMyFavorPOI) {
				Log.d("navi", "normal result item:" + sPOI.title);
				Map<String,Object> map =  new HashMap<String, Object>();
				map.put("name", sPOI.title);
				map.put("address", sPOI.address);
				favorPOIData.add(map);
			}
		}
		
		favorPOIsAdapter = new SimpleAdapter(this, favorPOIData, R.layout.myfavor_item,
				new String[] {"name", "address" },
				new int[] { R.id.result_name, R.id.result_address });
			
		searchResultsView.setAdapter(favorPOIsAdapter);
		searchResultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Read at click time; because rows were built from this list in order, tapping the
				// third row gives pos 2 and picks lstMyFavorPOI.get(2).
				List<ShortPOI> lstMyFavorPOI = NaviModel.getInstance().getMyFavorPOIs();
				Log.d("navi", "onItemClick:" + pos);
				if (lstMyFavorPOI==null) {
					Log.d("navi", "lstMyFavorPOI ===null");
					return;
				}
				
				if (pos>lstMyFavorPOI.size()) {
					Log.d("navi", "lstMyFavorPOI size < pos");
				}
				
				ShortPOI sp = lstMyFavorPOI.get(pos);
				showOptionAlert(sp);
			}
			
		});
	}
	
	/**
	 * Index 0 of the options makes the place the route end point and asks NaviModel to calculate a
	 * route; index 1 deletes it and rebuilds the rows. "取消" closes the dialog with no change, and
	 * a null place shows no dialog.
	 */
	public void showOptionAlert(final ShortPOI sp) {
		if (sp==null) {
			return;
		}
		
		String[] options = {"导航到这里", "从收藏夹删除"};
		new AlertDialog.Builder(this).setTitle(sp.title).setItems(options, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						Log.d("ui", "OnClick option:" + position);
						switch(position) {
						case 0:
							// Navi to here.
							NaviModel.getInstance().setEndPoint(sp);
							NaviModel.getInstance().requestCalculateRoute(MyFavorActivity.this, false);
							break;
							
						case 1:
							// delete from my favor
							NaviModel.getInstance().deleteMyFavorItem(sp);
							// Rebuilds the rows so the deleted place disappears at once.
							refreshMyfavorView();
							break;
							
						default:
							break;
						}
					}
				}).setNegativeButton("取消", null).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Reports RESULT_OK to the caller before closing; super.onKeyDown still runs
			// afterwards.
			setResult(MyActivity.RESULT_OK);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(MyActivity.RESULT_OK);
			finish();
			break;
		case R.id.add_myfavor: {
			Intent intent = new Intent(this,PoiSearchActivity.class);
			// Request code 4 tells PoiSearchActivity that this search adds a favourite, and
			// onActivityResult matches the same 4.
			intent.putExtra("requestCode", 4); //添加到收藏夹
			startActivityForResult(intent, 4);
			break;
		}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			// Only result code 0 carries a picked place: its "PoiItem" extra is copied into a
			// ShortPOI, with the snippet as the address and the coordinates taken from its
			// LatLonPoint.
			if (resultCode==0) {
				Bundle b = data.getExtras();
				PoiItem item = b.getParcelable("PoiItem");
				ShortPOI sPOI = new ShortPOI();
				sPOI.id = item.getPoiId();
				sPOI.title = item.getTitle();
				sPOI.address = item.getSnippet();
				sPOI.latitude = item.getLatLonPoint().getLatitude();
				sPOI.longitude = item.getLatLonPoint().getLongitude();
				
				// add to favor poi
				NaviModel.getInstance().addMyFavorPOI(sPOI);
				refreshMyfavorView();
			}
		}
	}
	
	/**
	 * Requires initMyFavorPOIs to have run, since it refills favorPOIData and notifies
	 * favorPOIsAdapter, both created there.
	 */
	private void refreshMyfavorView() {
		if (favorPOIData!=null) {
			favorPOIData.clear();
		}
		List<ShortPOI> lstMyFavorPOI = NaviModel.getInstance().getMyFavorPOIs();
		
		if (lstMyFavorPOI!=null) {
			for(ShortPOI sPOI:lstMyFavorPOI) {
				Log.d("navi", "normal result item:" + sPOI.title);
				Map<String,Object> map =  new HashMap<String, Object>();
				map.put("name", sPOI.title);
				map.put("address", sPOI.address);
				favorPOIData.add(map);
			}
		}
		favorPOIsAdapter.notifyDataSetChanged();
	}
	
    @Override
	protected void onPause() {
		super.onPause();
		// Closes any spinner that is still showing, so it does not stay up after the activity
		// leaves the front.
		dismissProgressDialog();
	}
	
	/**
	 * The dialog is built once and reused, so msg is applied only on the first call.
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
}
