/*
 * Feeds a list of route detail items into an Android list view, one row per item, with a turn
 * icon, a road name and a road info text. The list is held by reference and can be swapped with
 * setListItem. getCount and getItem treat a null list as empty, but getView reads the list
 * directly and so expects it to be set. Rows are recycled through a ViewHolder kept as the view's
 * tag, and getIconTypeRes turns each item's integer icon type into a drawable.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.carassist.R;
import cn.obtezo.entity.RouteDetailItem;

import java.util.List;

public class RouteDetailAdapter extends BaseAdapter {
    private List<RouteDetailItem> mList = null;
    private Context mContext;
    private LayoutInflater inflater;

    public RouteDetailAdapter(List<RouteDetailItem> list, Context context) {
        mList = list;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Only the reference is replaced; the view shows the new list once the caller triggers a data
     * change on the adapter.
     */
    public void setListItem(List<RouteDetailItem> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // An index at or past the end gives null instead of throwing.
        if (mList == null || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its three child views are looked up once. A recycled row
        // brings its holder back through the tag, so findViewById is not repeated on scroll.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.route_detail_item,
                    null);
            holder = new ViewHolder();
            holder.roadClass = (ImageView) convertView.findViewById(R.id.road_class);
            holder.roadName = (TextView) convertView
                    .findViewById(R.id.road_name);
            holder.roadInfo = (TextView) convertView
                    .findViewById(R.id.road_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.roadClass.setImageResource(getIconTypeRes(mList.get(position).getIconType()));
        holder.roadName.setText(mList.get(position).getRouteName());
        holder.roadInfo.setText(mList.get(position).getRouteInfo());

        return convertView;
    }

    public static class ViewHolder {
        ImageView roadClass;
        TextView roadName;
        TextView roadInfo;
    }

    /**
     * Any type not listed, such as 1, 9 or 10, keeps the straight icon set first; type 4, for
     * example, gives the left-front icon.
     */
    private int getIconTypeRes(int type){
        int res = R.drawable.ic_map_staight;
        switch (type) {
            case 2:
                res = R.drawable.ic_map_left;
                break;
            case 3:
                res = R.drawable.ic_map_right;
                break;
            case 4:
                res = R.drawable.ic_map_leftfront;
                break;
            case 5:
                res = R.drawable.ic_map_rightfront;
                break;
            case 6:
                res = R.drawable.ic_map_leftback;
                break;
            case 7:
                res = R.drawable.ic_map_rightback;
                break;
            case 8:
                res = R.drawable.ic_map_turnaround;
                break;
            case 11:
                res = R.drawable.ic_map_enter_roundabout;
                break;
            case 12:
                res = R.drawable.ic_map_out_roundabout;
                break;
            case 13:
                res = R.drawable.ic_map_service_area;
                break;
            case 14:
                res = R.drawable.ic_map_tollgate;
                break;
            default:
        }
        return res;
    }
}
