/*
 * Drives Android speech recognition in two modes that share one recognizer and a talk flag.
 * Between talks it listens for the wake word when the wake-up setting is on. In a talk, each
 * result updates the voice state and goes to the registered screen processor, or to the built-in
 * command handlers when no processor is set. initBaiduAsr must create the recognizer before any
 * listening happens. Errors, and results other than a detected wake word, return to wake-word
 * listening through listenForWakeWord. The built-in handlers navigate, call, open apps or send
 * media keys, and return false only when the input gives them nothing to act on, which plays the
 * can't-do-it hint.
 */
package cn.obtezo.model.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.phone.Contact;
import cn.obtezo.phone.PhoneModel;
import cn.obtezo.utils.AppInfoUtil;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;

/**
 * Speech recognition through Android's SpeechRecognizer. Between talks it listens for the wake
 * word (when the setting is on); in a talk each result goes to the current screen: with its
 * meaning (extra RESULTS_MEANING, a JSON array of {domain, intent, object}) to onAsrResult,
 * as text alone to onAsrOnlyRawResult.
 */
public class BaiduAsrHelper {
	public static final String RESULTS_MEANING = "results_meaning";
	/**
	 * Null until initBaiduAsr succeeds and again after deInitBaiduAsr; initBaiduAsr does nothing
	 * while it is set, so at most one recognizer exists at a time.
	 */
	private static SpeechRecognizer sRecognizer;
	/**
	 * True from startListening until the next listenForWakeWord; it decides whether a result is
	 * checked for the wake word or handled as a command, and whether end-of-speech and errors
	 * touch the voice state.
	 */
	private static boolean sInTalk = false;
	private static BaiduWakeup.IWakeupSuccessListener sWakeupListener;
	private static IAsrResultProcessor sProcessor;

	public static void initAsrAboutMediaPlayer() {
		initBaiduAsr();
	}

	public static void initBaiduAsr() {
		Context context = ObtezoApplication.getInstance();
		// Stops early when the recognizer already exists, when there is no application context
		// yet, or when the device has no recognition service; in the last two cases sRecognizer
		// stays null and later calls that need it are skipped.
		if (sRecognizer != null || context == null || !SpeechRecognizer.isRecognitionAvailable(context))
			return;
		sRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
		sRecognizer.setRecognitionListener(sListener);
		// A freshly created recognizer starts out listening for the wake word, not in a talk.
		listenForWakeWord();
	}

	public static void deInitBaiduAsr() {
		if (sRecognizer != null)
			sRecognizer.destroy();
		sRecognizer = null;
		sInTalk = false;
	}

	public static void setWakeupSuccessListener(BaiduWakeup.IWakeupSuccessListener listener) {
		sWakeupListener = listener;
	}

	public static void setResultProcessor(IAsrResultProcessor processor) {
		sProcessor = processor;
	}

	private static Intent recognizeIntent() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// The same Chinese free-form recognition serves both the wake word and commands.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		return intent;
	}

	private static void listenForWakeWord() {
		// The talk ends here whether or not listening restarts; with the wake-up setting off, the
		// recognizer stays idle until the next startListening.
		sInTalk = false;
		if (sRecognizer != null && AppModel.getInstance().getSettings().isWakeupOn)
			sRecognizer.startListening(recognizeIntent());
	}

	/** Starts (or restarts) listening for a command. */
	static void startListening() {
		// Creates the recognizer on demand, so a command can be requested even if init was never
		// called.
		initBaiduAsr();
		if (sRecognizer == null)
			return;
		// Set before the new session starts so that its callbacks count as part of the talk; the
		// cancel that follows stops any session already running, such as the wake-word one.
		sInTalk = true;
		sRecognizer.cancel();
		sRecognizer.startListening(recognizeIntent());
		BDVoiceModel.getInstance().updateState(BDVoiceModel.STATE_LISTENING, null);
	}

	/** The voice dialog was cancelled: the talk ends and the screen in front hears of it. */
	public static void cancelTalk() {
		// Ends the talk: stop recognition, tell the screen's processor, then return to wake-word
		// listening.
		if (sRecognizer != null)
			sRecognizer.cancel();
		if (sProcessor != null)
			sProcessor.onCancelCommand();
		listenForWakeWord();
	}

	private static final RecognitionListener sListener = new RecognitionListener() {
		@Override public void onReadyForSpeech(Bundle params) { }
		@Override public void onBeginningOfSpeech() { }
		@Override public void onRmsChanged(float rmsdB) { }
		@Override public void onBufferReceived(byte[] buffer) { }
		@Override public void onPartialResults(Bundle partialResults) { }
		@Override public void onEvent(int eventType, Bundle params) { }

		@Override
		public void onEndOfSpeech() {
			// Limited to talks so that the end of a wake-word session does not switch the voice
			// page to recognizing.
			if (sInTalk)
				BDVoiceModel.getInstance().updateState(BDVoiceModel.STATE_RECOGNIZING, null);
		}

		@Override
		public void onError(int error) {
			// Errors during wake-word listening are silent; in either mode, listening afterwards
			// returns to the wake word.
			if (sInTalk) {
				BDVoiceModel.getInstance().updateState(BDVoiceModel.STATE_ERROR, null);
				if (sProcessor != null)
					sProcessor.onUnexecuted();
			}
			listenForWakeWord();
		}

		@Override
		public void onResults(Bundle results) {
			ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			// Takes the first hypothesis; a missing or empty list gives "", which never matches
			// the wake word and, in a talk, reaches the handlers as empty text.
			String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
			if (!sInTalk) {
				// On a match the wake loop is not restarted here, so listening resumes only
				// through startListening or cancelTalk; with no listener registered, a match is
				// ignored and the loop restarts.
				if (BaiduWakeup.isWakeWord(text) && sWakeupListener != null)
					sWakeupListener.onWakeupSuccess();
				else
					listenForWakeWord();
				return;
			}
			// The talk ends before the result is handled, so the next result is checked for the
			// wake word unless a new talk is started.
			listenForWakeWord();
			BDVoiceModel.getInstance().updateState(BDVoiceModel.STATE_RESULT, text);
			JSONArray meaning = null;
			try {
				// The meaning extra is optional: a missing extra or text that is not a JSON array
				// both fall back to the raw-text path.
				String m = results.getString(RESULTS_MEANING);
				if (m != null)
					meaning = new JSONArray(m);
			} catch (JSONException e) {
				meaning = null;
			}
			// A registered screen processor takes precedence over the built-in handlers for both
			// kinds of result.
			if (meaning != null) {
				if (sProcessor != null)
					sProcessor.onAsrResult(meaning);
				else
					handleJsonArray(meaning);
			} else {
				if (sProcessor != null)
					sProcessor.onAsrOnlyRawResult(text);
				else
					handleOnlyRawText(text);
			}
		}
	};

	/**
	 * Commands that any screen takes, from a meaning: navigate_instruction/navigate with
	 * {destination}, telephone/call with {name}, app/open with {name}, music/play, pause or next.
	 */
	public static void handleJsonArray(JSONArray results) {
		// Items are tried in order: the first one handled successfully ends the method, and an
		// "instruction" item ends it quietly. If none succeeds, including for an empty array, the
		// hint plays. For example, [{domain:"music", intent:"stop"}] makes music return false, so
		// the hint plays.
		for (int i = 0; i < results.length(); i++) {
			JSONObject obj = results.optJSONObject(i);
			if (obj == null)
				continue;
			AsrResult r = BDVoiceModel.parseAsrResult(obj);
			// Yes, no, select: answers to the screen in front, nothing to do elsewhere.
			if ("instruction".equals(r.domain))
				return;
			// A missing intent object becomes empty, so optString gives "" and the handler returns
			// false.
			JSONObject o = r.intentObj == null ? new JSONObject() : r.intentObj;
			if (("navigate_instruction".equals(r.domain) && "navigate".equals(r.intent) && navigate(o.optString("destination")))
					|| ("telephone".equals(r.domain) && "call".equals(r.intent) && call(o.optString("name")))
					|| ("app".equals(r.domain) && "open".equals(r.intent) && openApp(o.optString("name")))
					|| ("music".equals(r.domain) && music(r.intent)))
				return;
		}
		BDVoiceModel.getInstance().playHintForCantDoIt();
	}

	/** The same commands from text alone: 回家, 去公司, 导航到…, 打电话给…, 打开…, 播放, 暂停, 下一首. */
	public static void handleOnlyRawText(String text) {
		// Removes whitespace and both Chinese and ASCII punctuation, so "导航到 机场。" becomes "导航到机场"
		// and navigate receives "机场".
		String t = text == null ? "" : text.replaceAll("[\\s，。？！,.?!]", "");
		boolean done;
		// In the 给…打电话 form, the name is what lies between the prefix and suffix: "给妈妈打电话" calls
		// "妈妈". "上班" counts as the office. Any text matching no pattern reaches music(""), which
		// returns false.
		if (t.startsWith("导航到") || t.startsWith("导航去"))
			done = navigate(t.substring(3));
		else if (t.equals("回家") || t.equals("去公司") || t.equals("上班"))
			done = navigate(t.equals("回家") ? "家" : "公司");
		else if (t.startsWith("去"))
			done = navigate(t.substring(1));
		else if (t.startsWith("打电话给") || t.startsWith("呼叫"))
			done = call(t.substring(t.startsWith("呼叫") ? 2 : 4));
		else if (t.startsWith("给") && t.endsWith("打电话"))
			done = call(t.substring(1, t.length() - 3));
		else if (t.startsWith("打开"))
			done = openApp(t.substring(2));
		else
			done = music(t.equals("播放") || t.equals("暂停") ? "play" : t.equals("下一首") ? "next" : "");
		if (!done)
			BDVoiceModel.getInstance().playHintForCantDoIt();
	}

	private static Context context() {
		// Prefers the current screen's context and falls back to the application.
		Context c = ViewModel.getIns().getCurContext();
		return c != null ? c : ObtezoApplication.getInstance();
	}

	/** Home and office by their stored address, anything else through the place search. */
	static boolean navigate(String place) {
		if (place == null || place.isEmpty())
			return false;
		NaviModel navi = NaviModel.getInstance();
		// Home and office are used only when their address is stored; otherwise "家" or "公司" goes
		// to the place search as a keyword.
		if (place.equals("家") && navi.isHomeSet()) {
			navi.goHome(context(), true);
		} else if (place.equals("公司") && navi.isOfficeSet()) {
			navi.gotoOffice(context(), true);
		} else {
			Intent intent = new Intent(ObtezoApplication.getInstance(), PoiSearchActivity.class);
			// Needed because the activity is started from the application context, not from an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("requestCode", 1);
			intent.putExtra("keyWord", place);
			intent.putExtra("isvoice", true);
			ObtezoApplication.getInstance().startActivity(intent);
		}
		// Opening the search counts as handled, so no hint plays.
		return true;
	}

	static boolean call(String name) {
		if (name == null || name.isEmpty())
			return false;
		List<Contact> found = PhoneModel.getIns(ObtezoApplication.getInstance()).searchContactByName(name);
		// With no match, an already-loaded contact list speaks "not found" and counts as handled;
		// while contacts are still loading it returns true silently.
		if (found == null || found.isEmpty())
			return PhoneModel.getIns(null).isContactsLoaded() ? say("没有找到联系人" + name) : true;
		// The first match is the one called.
		say("正在呼叫" + found.get(0).getName());
		Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + found.get(0).getNumber()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ObtezoApplication.getInstance().startActivity(intent);
		return true;
	}

	static boolean openApp(String name) {
		if (name == null || name.isEmpty())
			return false;
		Context c = context();
		for (AppInfo app : AppInfoUtil.getAppList(c)) {
			// Entries with appFlag 1 get their label through AppInfoUtil.getAppName; the others
			// use appName as it is.
			String label = app.appFlag == 1 ? AppInfoUtil.getAppName(c, app.appName) : app.appName;
			// The first app in list order whose label contains the spoken name wins, so "音乐"
			// matches a label "本地音乐".
			if (label != null && (label.equals(name) || label.contains(name))) {
				AppModel.getInstance().startAppsByAppInfo(app, c);
				return true;
			}
		}
		// Not found is spoken and still counts as handled.
		return say("没有找到应用" + name);
	}

	/** Play/pause and next track, as the home screen's media keys send them. */
	static boolean music(String intent) {
		// Play and pause both send the toggle key; 0 means the intent has no key.
		int key = "play".equals(intent) || "pause".equals(intent) ? KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				: "next".equals(intent) ? KeyEvent.KEYCODE_MEDIA_NEXT : 0;
		if (key == 0)
			return false;
		AudioManager am = (AudioManager) ObtezoApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		// A down then an up event make one key press.
		am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		return true;
	}

	private static boolean say(String text) {
		BDVoiceModel.getInstance().playTextForAsr(text, BDVoiceModel.MODE_END);
		// Always returns true, so callers can return say(...) as handled.
		return true;
	}

	public static void playHint(String text) {
		BDVoiceModel.getInstance().playTextForAsr(text, BDVoiceModel.MODE_END);
	}

	/** Asks the driver something and listens for the answer. */
	public static void requestVoiceAnswer(String question) {
		// Uses MODE_LISTEN_AFTER, where playHint uses MODE_END.
		BDVoiceModel.getInstance().playTextForAsr(question, BDVoiceModel.MODE_LISTEN_AFTER);
	}

	public static void hideAsrPage() {
		AsrSender.sendHideAsrPage();
	}
}
