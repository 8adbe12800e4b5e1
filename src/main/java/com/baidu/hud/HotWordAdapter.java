/*
 * Binds two parallel string lists to list rows. Each row shows the hot word and the detail at the
 * same index, plus a 1-based row number whose container is shown only in voice mode. The list view
 * asks getCount for the row total and then calls getView for each position. The adapter holds the
 * caller's list objects themselves, so later changes to them appear on the next redraw.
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

public class HotWordAdapter extends BaseAdapter{
	private Context mContext;
	ArrayList<String> hotwordlist = null;
	ArrayList<String> detaillist = null;
	boolean mIsVoice = false;
	/**
	 * detail needs at least as many entries as list: getView indexes both by the same position,
	 * while getCount looks only at the first.
	 */
	public HotWordAdapter(Context context,ArrayList<String> list,ArrayList<String> detail,boolean isvoice){
		hotwordlist = list;
		mContext = context;
		detaillist = detail;
		mIsVoice = isvoice;
	}
	@Override
	public int getCount() {
		return hotwordlist.size();
	}

	@Override
	public Object getItem(int position) {
		return hotwordlist.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hot_word_item, null);
			viewHolder = new ViewHolder();
			viewHolder.hotword = (TextView) convertView.findViewById(R.id.tv_hot_word);
			viewHolder.detail = (TextView) convertView.findViewById(R.id.hot_word_detail);
			// Each row is a fresh view, so the number container's visibility is set on every
			// inflate. It is shown only when isvoice was true.
			if(mIsVoice)
				convertView.findViewById(R.id.ll_tv_item_number).setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.ll_tv_item_number).setVisibility(View.GONE);
			viewHolder.id = (TextView) convertView.findViewById(R.id.tv_item_number);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Row numbers are 1-based: position 0 shows "1" and position 4 shows "5".
		int id = position+1;
		viewHolder.hotword.setText(hotwordlist.get(position));
		viewHolder.detail.setText(detaillist.get(position));
		viewHolder.id.setText(""+id);
		return convertView;
	}
	static class ViewHolder{
		TextView hotword;
		TextView detail;
		TextView id;
	}
}
