/*
 * Lists applications with an icon, a name and an on/off RadioButton, one NotificationSet per row.
 * The adapter itself is the click listener for each row's button. getView stores the row position
 * as the button's tag, and onClick reads it back, flips that entry's checked flag and calls
 * notifyDataSetChanged so the rows are rebound from the updated list. The button's checked state
 * is therefore redrawn from the model rather than kept by the view.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obtezo.carassist.R;
import cn.obtezo.entity.NotificationSet;

import java.util.List;

public class NotificationAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Context mContext;
	private LayoutInflater inflater;
	
	private List<NotificationSet> mList = null;
	public NotificationAdapter(List<NotificationSet> list, Context context) {
		mList = list;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	public static class ViewHolder {
		ImageView appIcon;
	    TextView appName;
	    RadioButton onOff;
	}

	/**
	 * Swaps the list reference without notifying observers.
	 */
	public void setListItem(List<NotificationSet> list) {
		this.mList=list;
	}
	
	public List<NotificationSet> getNotificationSetList(){
		return mList;
	}
	
	@Override
	public int getCount() {
		if (mList != null) {
			return mList.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mList != null && position< mList.size()) {
			return mList.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_app_notification, null);
			holder = new ViewHolder();
			holder.appIcon = (ImageView) convertView.findViewById(com.amap.api.navi.R.dimen.amap_navi_text_size_normal);
			holder.appName = (TextView) convertView.findViewById(com.amap.api.navi.R.dimen.amap_navi_text_size_sliding_tab_mid);
			holder.onOff = (RadioButton) convertView.findViewById(R.id.rb_on_off);
			Log.i("nl", "position:"+position);
			// The listener is attached once per inflated row, and the position it acts on comes
			// from the tag that is reset on each bind.
			holder.onOff.setOnClickListener(this);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NotificationSet app = mList.get(position);
		// A null entry returns the row unchanged, so a recycled view keeps the icon, name, state
		// and tag from its previous position.
		if (app == null) {
			return convertView;
		}
		holder.appIcon.setImageDrawable(app.getAppIcon()); 
		holder.appName.setText(app.getAppName());
		holder.onOff.setChecked(app.isChecked());
		holder.onOff.setTag(position);
		return convertView;
	}
	@Override
	public void onClick(View v) {
		Log.i("nl", "onClk:"+v.getTag());
		// The tag must be an Integer, and the bounds check covers a list that has shrunk since the
		// row was bound.
		int selectedPos=(Integer)v.getTag();
		if (mList != null && selectedPos< mList.size()) {			
			mList.get(selectedPos).setChecked(!mList.get(selectedPos).isChecked());
			notifyDataSetChanged();
		}
	}
	
	
}
