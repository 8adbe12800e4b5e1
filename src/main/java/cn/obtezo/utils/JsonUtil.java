package cn.obtezo.utils;

import org.json.JSONObject;

public class JsonUtil {
	/** The int under key, also when it is sent as a string; -1 when missing or not a number. */
	public static int getJsonInt(JSONObject obj, String key) {
		if (obj == null)
			return -1;
		return obj.optInt(key, -1);
	}
}
