/*
 * Shows up to three candidate routes whose ids come from NaviModel and whose paths come from the
 * AMapNavi singleton, and lets the user pick one and start navigation. onCreate sets the layout,
 * init looks up the views, and initRouteDetailView attaches an empty list adapter and then calls
 * showRouteInfos. That method shows one row per route id, fills each row's distance, time and
 * first label, and re-selects the index NaviModel last stored. Selecting a route, by a row click
 * or at start-up, highlights the row, stores the index back into NaviModel, selects the route id
 * in AMapNavi, refills lstRouteDetail from the guide list and notifies the adapter.
 */
package com.amap.navi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtezo.adapter.RouteDetailAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.entity.RouteDetailItem;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteDetailActivity extends MyActivity implements View.OnClickListener {
    
	/**
	 * Both buttons start SimpleNaviActivity and differ only in the boolean extra they pass.
	 */
	private TextView tvEmulatorNavi;
	private TextView tvTrueNavi;
	
    /**
     * Row N (1 to 3) of these summary views shows the route at index N-1 of NaviModel's route id
     * array.
     */
    private TextView tvDistanceRoute1;
    private TextView tvLabelsRoute1;
    private TextView tvTimeRoute1;
    private TextView tvDistanceRoute2;
    private TextView tvLabelsRoute2;
    private TextView tvTimeRoute2;
    private TextView tvDistanceRoute3;
    private TextView tvLabelsRoute3;
    private TextView tvTimeRoute3;
    
    /**
     * Row containers: showRouteView sets their visibility and changeRouteDetailColor sets their
     * highlight.
     */
    private View vRoute1;
    private View vRoute2;
    private View vRoute3;
    
    /**
     * lstRouteDetail is the list the adapter was built with, so onRouteSelected clears and refills
     * it in place and then calls notifyDataSetChanged.
     */
    RouteDetailAdapter routeDetailAdapter;
    ListView           routeDetailView;
    List<RouteDetailItem> lstRouteDetail;

    /**
     * 显示之前此页所做的选路计算
     */
    public RouteDetailActivity(){
    	super();
    	// These stay null until initRouteDetailView runs during onCreate.
    	routeDetailAdapter = null;
    	lstRouteDetail = null;
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setMyContentView(R.layout.activity_route_detail);
        // init must run after the layout is set, because every view lookup in it reads that
        // layout.
        init(savedInstanceState);
    }
    
	private void init(Bundle saveInstance){
		
		// Clicking the view with this id is handled in onClick as "back", which finishes the
		// activity.
		mViewRoot.findViewById(com.amap.api.navi.R.dimen.navi_lane_radius).setOnClickListener(this);
    	tvEmulatorNavi = (TextView)findViewById(R.id.emulator_navi);
    	tvTrueNavi = (TextView)findViewById(R.id.true_navi);
    	tvEmulatorNavi.setOnClickListener(this);
    	tvTrueNavi.setOnClickListener(this);
    	

        vRoute1 = findViewById(R.id.route1);
        vRoute2 = findViewById(R.id.route2);
        vRoute3 = findViewById(R.id.route3);
        vRoute1.setOnClickListener(this);
        vRoute2.setOnClickListener(this);
        vRoute3.setOnClickListener(this);
    	
    	tvLabelsRoute1 = (TextView) mViewRoot.findViewById(R.id.route1_labels);
    	tvLabelsRoute2 = (TextView) mViewRoot.findViewById(R.id.route2_labels);
    	tvLabelsRoute3 = (TextView) mViewRoot.findViewById(R.id.route3_labels);
    	
    	tvDistanceRoute1 = (TextView)findViewById(R.id.route1_distance);
    	tvDistanceRoute2 = (TextView)findViewById(R.id.route2_distance);
    	tvDistanceRoute3 = (TextView)findViewById(R.id.route3_distance);
    	tvTimeRoute1 = (TextView)findViewById(R.id.route1_time);
    	tvTimeRoute2 = (TextView)findViewById(R.id.route2_time);
    	tvTimeRoute3 = (TextView)findViewById(R.id.route3_time);
    	
    	// This runs last because showRouteInfos writes into the row views and TextViews assigned
    	// above.
    	initRouteDetailView();
	}
	
	/**
	 * Makes the first routeSize rows visible and hides the rest; a count outside 1..3, such as 4
	 * ids, leaves visibility as it was.
	 */
	private void showRouteView( int routeSize ){
		switch( routeSize ){
		case 1:
			vRoute1.setVisibility(View.VISIBLE);
			vRoute2.setVisibility(View.GONE);
			vRoute3.setVisibility(View.GONE);
			break;
		case 2:
			vRoute1.setVisibility(View.VISIBLE);
			vRoute2.setVisibility(View.VISIBLE);
			vRoute3.setVisibility(View.GONE);
			break;
		case 3:
			vRoute1.setVisibility(View.VISIBLE);
			vRoute2.setVisibility(View.VISIBLE);
			vRoute3.setVisibility(View.VISIBLE);
			break;
			
		}
	}
	
	private void initRouteDetailView(){
    	routeDetailView = (ListView) mViewRoot.findViewById(R.id.search_results);
    	lstRouteDetail = new ArrayList<RouteDetailItem>();
    	routeDetailAdapter = new RouteDetailAdapter(lstRouteDetail,this);
    	routeDetailView.setAdapter(routeDetailAdapter);
    	routeDetailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A list item click only logs its position and triggers no other action.
				Log.d("navi", "onItemClick:" + position);
			}
		});
    	
    	showRouteInfos();
    }
	
	private void showRouteInfos(){
		int[] routeIds = NaviModel.getInstance().getRouteIds();
		// With no route ids nothing is filled, so the rows keep their layout visibility and the
		// step list stays empty.
		if( routeIds!=null && routeIds.length>0 ){
			showRouteView( routeIds.length );
			
			showRouteDetail();
			// Re-selects the index stored in NaviModel, so the highlight and step list match the
			// last choice when this page is opened again.
			onRouteSelected( NaviModel.getInstance().getSelectedRouteIndex() );
		}
	}
	
	private void showRouteDetail(){
		int[] routeIds = NaviModel.getInstance().getRouteIds();
		// Row texts are filled only when there are at least two route ids; with a single route the
		// rows keep their layout text.
		if( routeIds!=null && routeIds.length>1 ){
			HashMap<Integer, AMapNaviPath> paths = AMapNavi.getInstance(this).getNaviPaths();
	        if (paths == null) {
	            return;
	        }
	        
			int index = 0;
		    int dist;
		    int time;
		    String label;
		    String strDistance;
		    String strTime;
		    AMapNaviPath path;
		    for( int routeId : routeIds ){
		    	
		        // A route id with no path is skipped without using up a row, so the later routes
		        // move up one row.
		        path = paths.get(routeId);
		        if (path == null) {
		            continue;
		        }
		        
		        dist = path.getAllLength();
		        // Metres to kilometres, truncated to one decimal: 12345 m gives 12.345 × 10 = 123
		        // after the int cast, which prints as "12.3".
		        dist = (int) (((double) dist / (double) 1000) * 10);
		        strDistance = String.valueOf( (double) dist / (double) 10);
		        
		        
		        // Whole hours come first and the remaining seconds become minutes, with leftover
		        // seconds dropped: 5400 s gives time 1 and (5400-3600)/60 = 30, so the result is
		        // "1小时30分钟".
		        time = path.getAllTime()/3600;
		        strTime = String.valueOf( (path.getAllTime()-3600*time)/60 );
		        
		        label = path.getLabels();
		        // Only the first comma-separated label is shown, so "a,b" shows "a"; String.split
		        // never returns null, and an empty label yields one empty element.
		        String[] labels = label.split(",");
		        if( labels!=null && labels.length>0 ){
		        	label = labels[0];
		        }
		        else{
		        	label = "";
		        }
		        
		        strDistance += "公里";
		        strTime += "分钟";
		        if( time>0 ){
		        	strTime = String.valueOf(time) + "小时" + strTime;
		        }
		        
		        // index counts only the routes that were actually shown, so it decides which row
		        // receives this route.
		        switch(index){
		        case 0:
		        	tvDistanceRoute1.setText(strDistance);
		        	tvTimeRoute1.setText(strTime);
		        	tvLabelsRoute1.setText( label );
		        	break;
		        case 1:
		        	tvDistanceRoute2.setText(strDistance);
		        	tvTimeRoute2.setText(strTime);
		        	tvLabelsRoute2.setText(label);
		        	break;
		        case 2:
		        	tvDistanceRoute3.setText(strDistance);
		        	tvTimeRoute3.setText(strTime);
		        	tvLabelsRoute3.setText(label);
		        	break;		        	
		        }
		        
		        ++index;
		        // Stops after three shown routes, because the layout has only three rows.
		        if( index>=3 )
		        	break;
		    }
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Registers this page with ViewModel on every resume, not only on the first start.
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_ROUTE_DETAIL,this);
	}

    
    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event ){
    	// Back is handled on key-up and reported as consumed, so the superclass does not also
    	// handle it.
    	if( keyCode == KeyEvent.KEYCODE_BACK ){
    		onBack();
    		return true;
    	}
    	return super.onKeyUp(keyCode, event);
    }

	private void onBack() {
		finish();
	}
	
	@Override
	public void onClick(View v){
		switch( v.getId() ){
		case com.amap.api.navi.R.dimen.navi_lane_radius:
			onBack();
			break;
		// The emulator_navi button passes "isemulator" true and true_navi passes false; in all
		// other ways the two launches are the same.
		case R.id.emulator_navi:{
            Bundle bundle = new Bundle();
            bundle.putBoolean("isemulator", true);
            Intent gpsintent = new Intent(this, SimpleNaviActivity.class);
            gpsintent.putExtras(bundle);
            startActivity(gpsintent);
			}break;
		case R.id.true_navi:{
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator", false);
			Intent gpsintent = new Intent(this, SimpleNaviActivity.class);
			gpsintent.putExtras(bundle);
			startActivity(gpsintent);			
			}break;
		// Rows 1 to 3 select indexes 0 to 2; onRouteSelected ignores an index that has no route
		// id.
		case R.id.route1:
			onRouteSelected( 0 );
			break;
		case R.id.route2:
			onRouteSelected( 1 );
			break;
		case R.id.route3:
			onRouteSelected( 2 );
			break;
		}
	}
	
	private void onRouteSelected( int routeIndex ) {
        // 选择路线并显示该路线的详细步骤
        int[] routeIds = NaviModel.getInstance().getRouteIds();
        // An index past the end is ignored: clicking row 3 when there are 2 ids gives 2 > 1, so
        // the method returns.
        if( routeIds==null || routeIndex>(routeIds.length-1) )
        	return;
        AMapNaviPath path = null;
        
        // The highlight and the stored index change before the path map is read, so both are
        // updated even if the method then returns early because no paths are available.
        changeRouteDetailColor( routeIndex );
        NaviModel.getInstance().setSelectedRouteIndex( routeIndex );
        
        if( lstRouteDetail!=null )
        	lstRouteDetail.clear();
        else
        	lstRouteDetail = new ArrayList<RouteDetailItem>();
        
        // With several routes the path is looked up by the chosen route id; with exactly one route
        // the current navi path is used and route id 0 is selected.
        if( routeIds.length>1 ){
    		HashMap<Integer, AMapNaviPath> paths = AMapNavi.getInstance(this).getNaviPaths();
    		if (paths == null) {
    			return;
    		}
    		path = paths.get(routeIds[routeIndex]);
    		AMapNavi.getInstance(this).selectRouteId(routeIds[routeIndex]);
        }
        else if( routeIds.length==1 ){
        	path = AMapNavi.getInstance(this).getNaviPath();
    		AMapNavi.getInstance(this).selectRouteId(0);
        }
        
        // The guide list is read after selectRouteId, so the steps describe the route just
        // selected; path is used only for the step count in the log.
        final List<AMapNaviGuide> list = AMapNavi.getInstance(this).getNaviGuideList();
        Log.i("route","step sizes:" + (path == null ? 0 : path.getSteps().size())+" guide step sizes:"+list.size());
        for (int i = 0; i < list.size(); i++) {
            AMapNaviGuide op = list.get(i);
            String name = op.getName();
            int len = op.getLength();
            int iconType = op.getIconType();
            Log.i("route","step:"+i+name +"iconType:"+ iconType);
            
            lstRouteDetail.add( makeRouteDetailItem( name,len,iconType ) );
        }
        
        // The list was changed in place, so the adapter must be told to redraw.
        routeDetailAdapter.notifyDataSetChanged();
        
    }
	
	/**
	 * len is in metres: 850 gives "850米" and 2500 gives 2.5f, shown as "2.5公里"; a zero length
	 * shows the start text for icon type 100, the arrival text for 101, and nothing for any other
	 * type.
	 */
	private RouteDetailItem makeRouteDetailItem( String name,int len,int iconType ){
    	RouteDetailItem item = new RouteDetailItem();
    	
    	/* distance */
    	String dist;
    	if( len!=0 ){
	    	float realDist = (float)len / 1000;
	    	if( realDist<1f ){
	    		dist = String.valueOf( len ) + "米";
	    	}
	    	else{
		    	dist = String.valueOf( realDist ) + "公里";
	    	}
    	}
    	else{
	    	if( iconType == 100 ){
	        	dist = "从这里出发";
	        }
	        else if( iconType == 101 ){
	        	dist = "到达终点";
	        }
	        else{
	        	dist = "";
	        }
    	}
    	
    	/* route name */
    	item.setRouteName(name);    	
    	
    	/* distance */
    	item.setRouteInfo(dist);
    	
    	/* icon type */
    	item.setIconType(iconType);
    	
    	return item;
    }
    
    /**
     * 高亮选中的路线，其余路线恢复默认颜色。
     * @param index 选中路线的序号
     */
    private void changeRouteDetailColor( int index ){
    	// An index outside 0..2 changes no colours; for an index inside that range, the other two
    	// rows are reset to a transparent background and black text.
    	switch( index ){
    	case 0:{
    		vRoute1.setBackgroundColor( getResources().getColor( R.color.route_selected_bg ) );
    		tvLabelsRoute1.setTextColor( getResources().getColor( R.color.route_selected_text ) );
			tvTimeRoute1.setTextColor( getResources().getColor( R.color.route_selected_text ) );
			tvDistanceRoute1.setTextColor( getResources().getColor( R.color.route_selected_text ) );
			
			vRoute2.setBackgroundColor( getResources().getColor( R.color.transparent ) );
    		tvLabelsRoute2.setTextColor( Color.BLACK );
			tvTimeRoute2.setTextColor( Color.BLACK );
			tvDistanceRoute2.setTextColor( Color.BLACK );
			
			vRoute3.setBackgroundColor( getResources().getColor( R.color.transparent ) );
    		tvLabelsRoute3.setTextColor( Color.BLACK );
			tvTimeRoute3.setTextColor( Color.BLACK );
			tvDistanceRoute3.setTextColor( Color.BLACK );
			}break;
    	case 1:{
    		vRoute2.setBackgroundColor( getResources().getColor( R.color.route_selected_bg ) );
    		tvLabelsRoute2.setTextColor( getResources().getColor( R.color.route_selected_text ) );
			tvTimeRoute2.setTextColor( getResources().getColor( R.color.route_selected_text ) );
			tvDistanceRoute2.setTextColor( getResources().getColor( R.color.route_selected_text ) );
			
			vRoute1.setBackgroundColor( getResources().getColor( R.color.transparent ) );
    		tvLabelsRoute1.setTextColor( Color.BLACK );
			tvTimeRoute1.setTextColor( Color.BLACK );
			tvDistanceRoute1.setTextColor( Color.BLACK );
			
			vRoute3.setBackgroundColor( getResources().getColor( R.color.transparent ) );
    		tvLabelsRoute3.setTextColor( Color.BLACK );
			tvTimeRoute3.setTextColor( Color.BLACK );
			tvDistanceRoute3.setTextColor( Color.BLACK );
		}break;
    	case 2:{
    		vRoute3.setBackgroundColor( getResources().getColor( R.color.route_selected_bg ) );
    		tvLabelsRoute3.setTextColor( getResources().getColor( R.color.route_selected_text ) );
			tvTimeRoute3.setTextColor( getResources().getColor( R.color.route_selected_text ) );
			tvDistanceRoute3.setTextColor( getResources().getColor( R.color.route_selected_text ) );
			
			vRoute2.setBackgroundColor( getResources().getColor( R.color.transparent ) );
    		tvLabelsRoute2.setTextColor( Color.BLACK );
			tvTimeRoute2.setTextColor( Color.BLACK );
			tvDistanceRoute2.setTextColor( Color.BLACK );
			
			vRoute1.setBackgroundColor( getResources().getColor( R.color.transparent ) );
    		tvLabelsRoute1.setTextColor( Color.BLACK );
			tvTimeRoute1.setTextColor( Color.BLACK );
			tvDistanceRoute1.setTextColor( Color.BLACK );
			}break;

    	}
    }

}
