package cn.obtezo.model.voice;

/** The wake word, heard while no voice dialog is open. */
public class BaiduWakeup {
	public static final String WAKE_WORD = "你好小欧";

	public interface IWakeupSuccessListener {
		void onWakeupSuccess();
	}

	static boolean isWakeWord(String text) {
		return text != null && text.replace(" ", "").contains(WAKE_WORD);
	}
}
