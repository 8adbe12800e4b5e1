/*
 * Keeps the latest property object for each view id, so values set while no view exists can be
 * applied once a view appears. handleSetViewProp creates or reuses one PropBase per id and stores
 * each bundle in it, and restoreUIProperty looks the id up and applies it to a view.
 */
package cn.obtezo.viewmodel;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.obtezo.sinjetui.data.PropBase;

import java.util.concurrent.ConcurrentHashMap;

public class ViewPropertyCenter {
	
	protected ConcurrentHashMap<Integer,PropBase> mMapIdValue = new ConcurrentHashMap<Integer, PropBase>() ;

	public void handleSetViewProp(Bundle bundle)
	{
		int id = bundle.getInt("id");
		// A bundle with no "id" reads as 0 and is still handled; only -1 is skipped.
		if (-1 == id)
			return;
		PropBase prop;
		if(mMapIdValue.containsKey(id))
		{
			prop = mMapIdValue.get(id);
		}else{
			prop = ViewDefine.newPropById(id);
			// ConcurrentHashMap rejects null values
			if(prop != null)
				mMapIdValue.put(id, prop);
		}
		if(prop != null)
		{
			prop.storeProperty(bundle);
		}else{
			Log.i("ui","can't find view id:"+id);
		}
	}
	
	public void restoreUIProperty(View view)
	{
		if(view== null)
		{
			return;	
		}else {
			Log.d("debug","restoreUIProperty:"+view.getId());
			int viewId = view.getId();
			// -1 is View.NO_ID, the id of a view that has none.
			if(viewId == -1)
				return;
			if(!mMapIdValue.containsKey(viewId))
				return;
			PropBase prop = mMapIdValue.get(viewId);
			if(prop != null)
			{
				prop.restoreProperty(view);
			}else
			{
				Log.d("ui","Can't find viewId:"+viewId);
			}
		}

	}
}
