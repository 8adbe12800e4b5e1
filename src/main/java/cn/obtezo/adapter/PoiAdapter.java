/*
 * Shows map search results (amap PoiItem) as rows with a title, a snippet and a 1-based sequence
 * number. The number column is shown or hidden once per inflated row, depending on the voice flag
 * passed to the constructor, and that flag is fixed for the adapter's life. One selected position,
 * set through setSeletItem, is painted white when its row is bound.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.carassist.R;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<PoiItem> mList = null;
	/**
	 * Read only when a row is inflated, so it must be decided before the first row is created.
	 */
	private boolean mIsvoice = false; 
	/**
	 * -1 highlights no row.
	 */
	private int seletitem = -1;
	private View viewitem = null;
	public PoiAdapter(List<PoiItem> list, Context context,boolean isvoice) {
		mList = list;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mIsvoice = isvoice;
	}
	
	public static class ViewHolder {
	    TextView name;
	    TextView address;
	    TextView itemid;
	}

	/**
	 * Replaces the list without notifying observers, and getView assumes the list is non-null
	 * whenever getCount is above zero.
	 */
	public void setListItem(List<PoiItem> list) {
		this.mList=list;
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
			convertView = inflater.inflate(R.layout.poi_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.result_name);
			holder.address = (TextView) convertView.findViewById(R.id.result_address);
			holder.itemid = (TextView) convertView.findViewById(R.id.tv_apmitem_number);
			if (mIsvoice) {
				convertView.findViewById(R.id.ll_tv_ampitem_number).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.ll_tv_ampitem_number).setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The selected position's row is painted white and every other row is cleared, so a
		// recycled row never keeps another row's highlight.
		if (position==seletitem) {
			convertView.findViewById(R.id.ll_amplist_item).setBackgroundColor(Color.WHITE);
		} else {
			convertView.findViewById(R.id.ll_amplist_item).setBackgroundColor(Color.TRANSPARENT);
		}
		holder.name.setText(mList.get(position).getTitle());
		holder.address.setText(mList.get(position).getSnippet());
		// Position 0 shows "1" and position 4 shows "5". The empty-string prefix turns the int
		// into text, which keeps setText from treating it as a resource id.
		holder.itemid.setText(""+(position+1));
		return convertView;
	}

	/**
	 * Only stores the position and view and does not notify observers, so the highlight appears
	 * when rows are next bound, for instance after the caller calls notifyDataSetChanged.
	 */
	public void setSeletItem(int pos,View conView) {
		seletitem = pos;
		viewitem = conView;
	}

	
}
