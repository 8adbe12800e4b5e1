package cn.obtezo.model.voice;

import org.json.JSONArray;

/** The current screen's share of recognition results. */
public interface IAsrResultProcessor {
	void onAsrResult(JSONArray results);

	void onAsrOnlyRawResult(String text);

	void onCancelCommand();

	void onUnexecuted();
}
