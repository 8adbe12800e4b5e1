/*
 * Fills a list view with call-log rows. Each row reuses or inflates the contact-item layout, then
 * sets a name line and a line of call type and date from one CallLog.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.obtezo.carassist.R;
import cn.obtezo.phone.CallLog;

/** Rows of the call log: name or number, then type and date. */
public class CallLogAdapter extends BaseAdapter {
	private List<CallLog> mList;
	private final LayoutInflater inflater;

	public CallLogAdapter(List<CallLog> list, Context context) {
		mList = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the backing list. The list view redraws once the caller invokes
	 * notifyDataSetChanged. A null list counts as zero rows.
	 */
	public void setListItem(List<CallLog> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout, so only a new row is inflated, and with no
		// parent. Both text views are rewritten on every call.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.phone_contact_item, null);
		CallLog log = mList.get(position);
		((TextView) convertView.findViewById(R.id.result_name)).setText(log.getName());
		((TextView) convertView.findViewById(R.id.result_address)).setText(log.getTypeText() + "  " + log.getDate());
		return convertView;
	}
}
