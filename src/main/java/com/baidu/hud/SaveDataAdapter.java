/*
 * Shows one text line per row from a list of strings; RouteGoThere uses it for destination names.
 * getCount and getView read the list object passed in. The owner can therefore refill that same
 * list and call notifyDataSetChanged to redraw.
 */
package com.baidu.hud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.carassist.R;

import java.util.ArrayList;

public class SaveDataAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<String> listsuggest;
	public SaveDataAdapter(Context context,ArrayList<String> desList){
		mContext = context;
		listsuggest = desList;
	}
	@Override
	public int getCount() {
		return listsuggest.size();
	}

	@Override
	public Object getItem(int position) {
		return listsuggest.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// the row view is always inflated anew, recycled views are not reused
		if(true){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list, null);
			viewHolder = new ViewHolder();
			viewHolder.des_end = (TextView) convertView.findViewById(R.id.tv_des_end);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Row i shows entry i, so each row lines up with the same index in the owner's parallel
		// coordinate lists.
		viewHolder.des_end.setText(listsuggest.get(position));
		return convertView;
	}
	static class ViewHolder{
		TextView des_end;
	}
}
