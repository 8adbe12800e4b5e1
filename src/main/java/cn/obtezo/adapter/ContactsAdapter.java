/*
 * Binds a list of Contact entries to a list widget, one row per contact showing a name and a
 * number. getCount and getItem cope with a null or short list. getView reads the list directly, so
 * it relies on the widget asking only for positions below getCount. One selected position is kept
 * in selectedPos. setSelectedPos stores it and invalidates the data set, so each visible row is
 * rebound and painted either with the pressed colour or with the normal selector.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.carassist.R;
import cn.obtezo.phone.Contact;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	
	private List<Contact> mContactList = null;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPos is called.
	 */
	int selectedPos = -1;
	public static final int TYPE_CALLLOG=0;
	public static final int TYPE_CONTACT=1;
	public ContactsAdapter(List<Contact> list, Context context) {
		mContactList = list;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	public static class ViewHolder {
	    TextView name;
	    TextView number;
	}

	/**
	 * Replaces the list reference without notifying observers, so the caller must trigger a
	 * refresh for the widget to show the new rows.
	 */
	public void setContactListItem(List<Contact> list) {
		this.mContactList=list;
	}
	
	public List<Contact> getList(){
		return mContactList;
	}
	
	@Override
	public int getCount() {
		if (mContactList != null) {
			return mContactList.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mContactList != null && position< mContactList.size()) {
			return mContactList.get(position);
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
		// A row is inflated once and its two TextViews are cached in a ViewHolder stored as the
		// view's tag, so a recycled convertView skips findViewById.
		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.phone_contact_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.result_name);
			holder.number = (TextView) convertView.findViewById(R.id.result_address);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set a background, so a recycled row that was highlighted loses the colour
		// when it is rebound to another position.
		if (position==selectedPos) {
			Log.d("contact", "position == selectedPos:"+position);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.item_pressed));
		}else
			convertView.setBackgroundResource(R.drawable.listitem_selector);
		String name = mContactList.get(position).getName();
		String number = mContactList.get(position).getNumber();
		// A null name or number, or a name that is only the number, shows the fixed placeholder.
		if ((name!=null)&&(number!=null)) {
			if(!name.equals(number)){
				holder.name.setText(name);
			} else {
				holder.name.setText("未知");
			}
		} else {
			holder.name.setText("未知");
		}
		// The number is shown even when the name falls back to the placeholder; for example, name
		// and number both "10086" shows the placeholder above 10086.
		holder.number.setText(number);
		return convertView;
	}

	public void setSelectedPos(int pos) {
		Log.d("contact", "setSelectedPos:"+pos);
		this.selectedPos = pos;
		notifyDataSetInvalidated();
	}
	
	
}
