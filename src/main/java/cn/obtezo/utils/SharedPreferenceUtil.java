/*
 * Stores app settings in an app-private preferences file, with typed getters and setters per key.
 * Each setter writes through the one Editor opened in the constructor and commits at once. Plain
 * values are stored directly. Lists and places are serialized to JSON strings by a setter and
 * parsed back by the matching getter, which returns null when the key is absent or the JSON can't
 * be read. A setter and its getter must agree on the key and the field names, or the getter
 * behaves as if nothing was ever stored.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.obtezo.entity.AppInfo;
import cn.obtezo.entity.BaiduShortPOI;
import cn.obtezo.entity.RouteLine;
import cn.obtezo.entity.ShortPOI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferenceUtil {
    /**
     * Every setter reuses this one Editor, and getEditor hands out the same one. Puts that a
     * caller makes through getEditor without committing are therefore committed by whichever
     * setter runs next.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    private static final String fileName = "hudnavi";

    public SharedPreferenceUtil(Context context) {
        // With a null context, sp and editor stay null: getSp and getEditor then return null, and
        // the other methods throw NullPointerException.
        if (context == null) {
            Log.d("navi", "sharePreference ERRRRRRRRRRRRRRRRRRRRRRRR");
            return;
        }
        // MODE_PRIVATE limits the file to this app, and every instance opens the same file name,
        // so instances see each other's committed values.
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Writes made through this editor are stored only once commit or apply is called, by the
     * caller or by a later setter.
     */
    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public void setServiceMCUVersion(int version) {
        editor.putInt("servicemcuversion", version);
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here and in every other setter.
        editor.commit();
    }

    public int getServiceMCUVersion() {
        // Reads 0 when the key was never written.
        return sp.getInt("servicemcuversion", 0);
    }

    public void setPasswd(String passwd) {
        editor.putString("passwd", passwd);
        editor.commit();
    }

    public void setAgreePermission(boolean agree) {
        editor.putBoolean("permission", agree);
        editor.commit();
    }

    public boolean getAgreePermission() {
        return sp.getBoolean("permission", false);
    }

    public String getPasswd() {
        // An empty string stands for "never set", so a stored empty password can't be told apart
        // from none.
        return sp.getString("passwd", "");
    }

    public void setVersionCode(int versionCode) {
        editor.putInt("VersionCode", versionCode);
        editor.commit();
    }

    public int getVersionCode() {
        return sp.getInt("VersionCode", 0);
    }

    public void setCityName(String city) {
        editor.putString("CityName", city);
        editor.commit();
    }

    public String getCityName() {
        return sp.getString("CityName", "");
    }

    public void setDayNightMode(int mode) {
        editor.putInt("DayNightMode", mode);
        editor.commit();
    }

    public int getDayNightMode() {
        return sp.getInt("DayNightMode", 0);
    }

    public boolean getNaviVoice() {
        return sp.getBoolean("NaviVoice", false);
    }

    public void setNaviVoice(boolean enable) {
        editor.putBoolean("NaviVoice", enable);
        editor.commit();
    }

    /**
     * Replaces the whole stored list. A null list leaves the previous value, null entries are
     * skipped, and an empty list stores "[]".
     */
    public void setHistoryPOIs(List<ShortPOI> poi) {
        if (poi == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < poi.size(); i++) {
                ShortPOI p = poi.get(i);
                if (p == null) {
                    continue;
                }
                JSONObject pobj = new JSONObject();
                // put drops a key whose value is null; getHistoryPOIs reads it back as null.
                pobj.put("id", p.id);
                pobj.put("title", p.title);
                pobj.put("address", p.address);
                // put(double) throws JSONException for a NaN or infinite coordinate; that aborts
                // the loop before anything is written, so the old list stays.
                pobj.put("latitude", p.latitude);
                pobj.put("longitude", p.longitude);
                jsonArray.put(pobj);
            }
            String value = jsonArray.toString();
            editor.putString("HistoryPOIs", value);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing was ever stored or when any entry can't be read back, so one bad
     * entry discards the whole list. A missing id, title or address reads as null. A stored "[]"
     * gives an empty list.
     */
    public List<ShortPOI> getHistoryPOIs() {
        List<ShortPOI> poi = new ArrayList<ShortPOI>();
        String value = sp.getString("HistoryPOIs", null);
        if (value == null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(value);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ShortPOI p = new ShortPOI();
                p.id = jsonObject.optString("id", null);
                p.title = jsonObject.optString("title", null);
                p.address = jsonObject.optString("address", null);
                p.latitude = jsonObject.getDouble("latitude");
                p.longitude = jsonObject.getDouble("longitude");
                poi.add(p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return poi;
    }

    /**
     * Each route becomes one flat object whose s_ and e_ prefixes hold the start and end point. A
     * point flagged isCurrentPosition stores only the flag and a fixed title, with no id or
     * coordinates.
     */
    public void setLinesRecords(List<RouteLine> lines) {
        if (lines == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < lines.size(); i++) {
                RouteLine line = lines.get(i);
                if (line == null) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();

                if (line.startPoint.isCurrentPosition) {
                    jsonObject.put("s_cur", true);
                    jsonObject.put("s_title", "我的位置");
                } else {
                    jsonObject.put("s_cur", false);
                    jsonObject.put("s_id", line.startPoint.id);
                    jsonObject.put("s_title", line.startPoint.title);
                    jsonObject.put("s_lat", line.startPoint.latitude);
                    jsonObject.put("s_lon", line.startPoint.longitude);
                }
                if (line.endPoint.isCurrentPosition) {
                    jsonObject.put("e_cur", true);
                    jsonObject.put("e_title", "我的位置");
                } else {
                    jsonObject.put("e_cur", false);
                    jsonObject.put("e_id", line.endPoint.id);
                    jsonObject.put("e_title", line.endPoint.title);
                    jsonObject.put("e_lat", line.endPoint.latitude);
                    jsonObject.put("e_lon", line.endPoint.longitude);
                }
                jsonArray.put(jsonObject);
            }
            String value = jsonArray.toString();
            editor.putString("HistoryLines", value);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent or when any entry fails to parse, as getHistoryPOIs
     * does. s_cur and e_cur are required, so one entry without them discards every route.
     */
    public List<RouteLine> getLinesRecords() {
        List<RouteLine> lines = new ArrayList<RouteLine>();
        String value = sp.getString("HistoryLines", null);
        if (value == null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(value);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                RouteLine line = new RouteLine();
                line.startPoint = new ShortPOI();
                line.endPoint = new ShortPOI();

                line.startPoint.isCurrentPosition = jsonObject.getBoolean("s_cur");
                line.startPoint.title = jsonObject.optString("s_title", null);
                // Coordinates are read only for points not flagged as the current position.
                // Flagged points keep the id, latitude and longitude that new ShortPOI() gives
                // them.
                if (!line.startPoint.isCurrentPosition) {
                    line.startPoint.id = jsonObject.optString("s_id", null);
                    line.startPoint.latitude = jsonObject.getDouble("s_lat");
                    line.startPoint.longitude = jsonObject.getDouble("s_lon");
                }
                line.endPoint.isCurrentPosition = jsonObject.getBoolean("e_cur");
                line.endPoint.title = jsonObject.optString("e_title", null);
                if (!line.endPoint.isCurrentPosition) {
                    line.endPoint.id = jsonObject.optString("e_id", null);
                    line.endPoint.latitude = jsonObject.getDouble("e_lat");
                    line.endPoint.longitude = jsonObject.getDouble("e_lon");
                }
                lines.add(line);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return lines;
    }


    /**
     * A null appName or packageName drops that key from the object; getAppInfoList reads such a
     * key back as null.
     */
    public void setAppInfoList(List<AppInfo> appInfos) {
        if (appInfos == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < appInfos.size(); i++) {
                AppInfo appInfo = appInfos.get(i);
                if (appInfo == null) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("name", appInfo.appName);
                jsonObject.put("pkg", appInfo.packageName);
                jsonObject.put("flag", appInfo.appFlag);
                jsonArray.put(jsonObject);
            }
            String value = jsonArray.toString();
            // Logs the full serialized list on every call.
            Log.i("navi", "AppInfos set:" + value);
            editor.putString("AppInfoLst", value);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<AppInfo> getAppInfoList() {
        // The list is created only when the first element is read, so a stored "[]" returns null
        // rather than an empty list, unlike getHistoryPOIs.
        List<AppInfo> appInfos = null;
        String value = sp.getString("AppInfoLst", null);
        if (value == null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(value);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (appInfos == null) {
                    appInfos = new ArrayList<AppInfo>();
                }
                AppInfo appInfo = new AppInfo();
                // An "add app" slot is stored without name and package.
                appInfo.appName = jsonObject.optString("name", null);
                appInfo.packageName = jsonObject.optString("pkg", null);
                // flag is required: a missing or non-numeric flag on any entry makes the whole
                // method return null.
                appInfo.appFlag = jsonObject.getInt("flag");
                appInfos.add(appInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return appInfos;
    }

    /**
     * All four puts sit inside the try, so a NaN or infinite coordinate skips the commit and the
     * previous home is kept.
     */
    public void setBaiduHomeAddress(BaiduShortPOI home) {
        if (home == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", home.name);
            jsonObject.put("address", home.address);
            jsonObject.put("latitude", home.latitude);
            jsonObject.put("longitude", home.longitude);

            String value = jsonObject.toString();
            editor.putString("BaiduHomeAddress", value);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BaiduShortPOI getBaiduHomeAddress() {
        // An empty string, not null, marks a value that was never stored.
        String value = sp.getString("BaiduHomeAddress", "");
        if (value.equals("")) {
            return null;
        }
        BaiduShortPOI home = null;
        try {
            JSONObject jsonObject = new JSONObject(value);
            home = new BaiduShortPOI();
            // getString throws when a key is missing. A home saved with a null name or address,
            // whose key put dropped, therefore reads back as null as a whole.
            home.name = jsonObject.getString("name");
            home.address = jsonObject.getString("address");
            home.latitude = jsonObject.getDouble("latitude");
            home.longitude = jsonObject.getDouble("longitude");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return home;
    }

    /**
     * Only the puts are inside the try, unlike setBaiduHomeAddress. On a JSONException the partly
     * filled object is still committed, and getBaiduOfficeAdress then returns null when it hits
     * the missing field.
     */
    public void setBaiduOfficeAdress(BaiduShortPOI office) {
        if (office == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", office.name);
            jsonObject.put("address", office.address);
            jsonObject.put("latitude", office.latitude);
            jsonObject.put("longitude", office.longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String value = jsonObject.toString();
        // This key string must match the one read in getBaiduOfficeAdress character for character.
        editor.putString("BaiduOffieAddress", value);
        editor.commit();
    }

    public BaiduShortPOI getBaiduOfficeAdress() {
        String value = sp.getString("BaiduOffieAddress", "");
        if (value.equals("")) {
            return null;
        }

        BaiduShortPOI office = null;
        try {
            JSONObject jsonObject = new JSONObject(value);
            office = new BaiduShortPOI();
            office.name = jsonObject.getString("name");
            office.address = jsonObject.getString("address");
            office.latitude = jsonObject.getDouble("latitude");
            office.longitude = jsonObject.getDouble("longitude");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return office;

    }

	/**
	 * Each index gets its own key: index 3 is stored under "BaiduListData3". The index isn't
	 * range-checked, so -1 gives "BaiduListData-1".
	 */
	public void setBaiduListData(BaiduShortPOI data, int index) {
		if (data == null) {
			return;
		}
		String name = "BaiduListData" + index;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", data.name);
			jsonObject.put("address", data.address);
			jsonObject.put("latitude", data.latitude);
			jsonObject.put("longitude", data.longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String value = jsonObject.toString();
		editor.putString(name, value);
		editor.commit();
	}
	
	/**
	 * Builds the same key as setBaiduListData. Returns null when that index was never stored or
	 * when any of the four fields is missing.
	 */
	public BaiduShortPOI getBaiduListData(int index) {
		String name = "BaiduListData" + index;
		String value = sp.getString(name, "");
		if (value.equals("")) {
			return null;
		}
		
		BaiduShortPOI data = null;
		try {
			JSONObject jsonObject = new JSONObject(value);
			data = new BaiduShortPOI();
			data.name = jsonObject.getString("name");
			data.address = jsonObject.getString("address");
			data.latitude = jsonObject.getDouble("latitude");
			data.longitude = jsonObject.getDouble("longitude");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}
	
	/**
	 * Stores the count under its own key. It neither creates nor removes any BaiduListData
	 * entries.
	 */
	public void setBaiduNumber(int num){
		editor.putInt("BaiduNumber", num);
	    editor.commit();
	}
	
    /**
     * As in setBaiduOfficeAdress, a failed put still commits the partial object, which
     * getHomeAddress later rejects by returning null.
     */
    public void setHomeAddress(ShortPOI home) {
		if (home == null) {
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", home.id);
			jsonObject.put("title", home.title);
			jsonObject.put("address", home.address);
			jsonObject.put("latitude", home.latitude);
			jsonObject.put("longitude", home.longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String value = jsonObject.toString();
		editor.putString("HomeAddress", value);
		editor.commit();
	}

    
    public void setOfficeAddress(ShortPOI office) {
		if (office == null) {
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", office.id);
			jsonObject.put("title", office.title);
			jsonObject.put("address", office.address);
			jsonObject.put("latitude", office.latitude);
			jsonObject.put("longitude", office.longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String value = jsonObject.toString();
		editor.putString("OfficeAddress", value);
		editor.commit();
	}
    
    /**
     * Every field is required, so a ShortPOI saved with a null id, title or address reads back as
     * null, whereas getHistoryPOIs accepts nulls there.
     */
    public ShortPOI getHomeAddress() {
		String value = sp.getString("HomeAddress", "");
		if (value.equals("")) {
			return null;
		}
		ShortPOI home = null;
		try {
			JSONObject jsonObject = new JSONObject(value);
			home = new ShortPOI();
			home.id = jsonObject.getString("id");
			home.title = jsonObject.getString("title");
			home.address = jsonObject.getString("address");
			home.latitude = jsonObject.getDouble("latitude");
			home.longitude = jsonObject.getDouble("longitude");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return home;
	}

	/**
	 * Same rules as getHomeAddress, applied to the "OfficeAddress" key.
	 */
	public ShortPOI getOfficeAddress() {
		String value = sp.getString("OfficeAddress", "");
		if (value.equals("")) {
			return null;
		}

		ShortPOI office = null;
		try {
			JSONObject jsonObject = new JSONObject(value);
			office = new ShortPOI();
			office.id = jsonObject.getString("id");
			office.title = jsonObject.getString("title");
			office.address = jsonObject.getString("address");
			office.latitude = jsonObject.getDouble("latitude");
			office.longitude = jsonObject.getDouble("longitude");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return office;

	}
	
	public boolean getAmapShortcutShew(){
		// Defaults to false when the key was never written.
		return sp.getBoolean("AmapShortcutShew", false);
	}
	
	public void setAmapShortcutShew(boolean cancelShortcut){
		editor.putBoolean("AmapShortcutShew", cancelShortcut);
		editor.commit();
	}

	public boolean isNotificationRejected(){
		return sp.getBoolean("NotificationRejected", false);
	}
	
	public void setNotificationRejected(boolean rejected){
		editor.putBoolean("NotificationRejected", rejected);
		editor.commit();
	}
	
	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
	 */
	public void setSharePreferenceBoolean(String keyName, Boolean value){
		editor.putBoolean(keyName, value);
		editor.commit();
	}
	
	public void setSharePreferenceString(String keyName, String value){
		editor.putString(keyName, value);
		editor.commit();
	}
	
	public String getSharePreferenceString(String keyName, String defValue){
		// defValue is returned only when the key is absent. A key holding another type makes
		// getString throw ClassCastException.
		return sp.getString(keyName, defValue);
	}

}
