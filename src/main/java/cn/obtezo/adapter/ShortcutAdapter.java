/*
 * Builds each grid cell as a bare TextView with the app icon drawn above a centred white label.
 * The text and icon come from AppInfoUtil for built-in pages, or from the AppInfo itself
 * otherwise.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.obtezo.entity.AppInfo;
import cn.obtezo.utils.AppInfoUtil;

/** The apps to pick for a slot: an icon over a name each. */
public class ShortcutAdapter extends BaseAdapter {
	private final List<AppInfo> mList;
	private final Context mContext;

	public ShortcutAdapter(List<AppInfo> list, Context context) {
		mList = list;
		mContext = context;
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
		// A recycled view is reused only when it is a TextView. Gravity and colour are set again
		// on every call, so a reused cell shows no stale style.
		TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		v.setGravity(Gravity.CENTER);
		v.setTextColor(Color.WHITE);
		AppInfo info = mList.get(position);
		// Icon edge of 48 dp in pixels: density 2.0 gives 96 and density 1.5 gives 72.
		int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
		// With appFlag 1, appName is a key for AppInfoUtil's name and icon resource. Every other
		// flag shows appName as it is, with the loaded drawable.
		if (info.appFlag == 1) {
			v.setText(AppInfoUtil.getAppName(mContext, info.appName));
			v.setCompoundDrawablesWithIntrinsicBounds(0, AppInfoUtil.getAppIconRes(info.appName), 0, 0);
		} else {
			v.setText(info.appName);
			// setCompoundDrawables draws nothing without bounds, so the icon is sized here. A null
			// icon clears the top drawable a reused view had.
			if (info.appIcon != null)
				info.appIcon.setBounds(0, 0, size, size);
			v.setCompoundDrawables(null, info.appIcon, null, null);
		}
		return v;
	}
}
