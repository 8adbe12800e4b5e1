package cn.obtezo.model.voice;

import org.json.JSONObject;

/** One meaning of a recognition result: domain, intent and its object. */
public class AsrResult {
	public String domain;
	public String intent;
	public JSONObject intentObj;
}
