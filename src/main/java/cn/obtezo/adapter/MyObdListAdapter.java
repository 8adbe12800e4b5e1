/*
 * Shows a list of OBD title strings, one TextView per row, and opens a description page when a row
 * is tapped. A tap looks the title up through the OBD DAO from DAOFactory. It then pushes the
 * title, names, category and description into the shared ViewModel under the description view ids
 * and asks the ViewModel to jump to the description page. The click listener is attached only when
 * a row is first inflated, so it finds the current row through the position tag that getView
 * writes on the title at each bind.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.carassist.R;
import cn.obtezo.database.DAOFactory;
import cn.obtezo.database.OBDDAO;
import cn.obtezo.entity.MyObdItemData;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import java.util.List;

public class MyObdListAdapter extends BaseAdapter {
	private static final String TAG = "MyObdListAdapter";
	private Context m_context;
	private List<String> m_listData;
	
	public MyObdListAdapter(Context context, List<String> data) {
		m_context = context;
		m_listData = data;
	}
	
	public static class ViewHolder {
		TextView title;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null, since getCount, getItem and getView all dereference it
		// directly.
		return m_listData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return m_listData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.obd_list_item_view,null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.obd_list_item_title);
			// A final copy of the holder lets the anonymous listener reach this row's own title
			// view.
			final ViewHolder holder = viewHolder;
			convertView.setTag(viewHolder);
			
			// The row position is read from the title's tag, since the view is recycled
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the Integer set in getView, and toString plus parseInt turns it
					// back into an index; for example, tag 3 gives the fourth title.
					String title = m_listData.get(Integer.parseInt(holder.title.getTag().toString()));
					OBDDAO obdDao = DAOFactory.getInstance().getOBDDao();
					// A missing DAO or a title with no stored data makes the tap do nothing.
					if (obdDao == null) return;
					MyObdItemData obdData = obdDao.getObdItemData(title);
					if (null != obdData) {
						ViewModel.getIns().setViewProperty(R.id.obd_discription_title, title);
						ViewModel.getIns().setViewProperty(R.id.obd_discription_text_chinese_name, obdData.m_strChineseName);
						ViewModel.getIns().setViewProperty(R.id.obd_discription_text_english_name, obdData.m_strEnglishName);
						ViewModel.getIns().setViewProperty(R.id.obd_discription_text_text_obd_explain,obdData.m_strCategory);
						ViewModel.getIns().setViewProperty(R.id.obd_discription_text_obd_about,obdData.m_strDiscription);
						// The jump is issued only after every description property has been set.
						ViewModel.getIns().jumpPage(PageDefine.PAGE_OBD_DISCRIPTION);
						
					}
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String text = m_listData.get(position);
		if (null != text) {
			viewHolder.title.setText(text);
			viewHolder.title.setTag(position);
		}
		return convertView;
	}
	
	/**
	 * Empties the current list object in place and then points the adapter at the new one, so the
	 * new list must be non-null and the old one must support clear.
	 */
	public void setListData(List<String> data) {
		m_listData.clear();
		m_listData = data;
		notifyDataSetChanged();
	}
}
