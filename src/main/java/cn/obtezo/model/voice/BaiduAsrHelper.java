package cn.obtezo.model.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.model.carassist.AppModel;

/**
 * Speech recognition through Android's SpeechRecognizer. Between talks it listens for the wake
 * word (when the setting is on); in a talk each result goes to the current screen: with its
 * meaning (extra RESULTS_MEANING, a JSON array of {domain, intent, object}) to onAsrResult,
 * as text alone to onAsrOnlyRawResult.
 */
public class BaiduAsrHelper {
	public static final String RESULTS_MEANING = "results_meaning";
	private static SpeechRecognizer sRecognizer;
	private static boolean sInTalk = false;
	private static BaiduWakeup.IWakeupSuccessListener sWakeupListener;
	private static IAsrResultProcessor sProcessor;

	public static void initAsrAboutMediaPlayer() {
		initBaiduAsr();
	}

	public static void initBaiduAsr() {
		Context context = ObtezoApplication.getInstance();
		if (sRecognizer != null || context == null || !SpeechRecognizer.isRecognitionAvailable(context))
			return;
		sRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
		sRecognizer.setRecognitionListener(sListener);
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
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		return intent;
	}

	private static void listenForWakeWord() {
		sInTalk = false;
		if (sRecognizer != null && AppModel.getInstance().getSettings().isWakeupOn)
			sRecognizer.startListening(recognizeIntent());
	}

	/** Starts (or restarts) listening for a command. */
	static void startListening() {
		initBaiduAsr();
		if (sRecognizer == null)
			return;
		sInTalk = true;
		sRecognizer.cancel();
		sRecognizer.startListening(recognizeIntent());
		BDVoiceModel.getInstance().updateState(BDVoiceModel.STATE_LISTENING, null);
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
			if (sInTalk)
				BDVoiceModel.getInstance().updateState(BDVoiceModel.STATE_RECOGNIZING, null);
		}

		@Override
		public void onError(int error) {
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
			String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
			if (!sInTalk) {
				if (BaiduWakeup.isWakeWord(text) && sWakeupListener != null)
					sWakeupListener.onWakeupSuccess();
				else
					listenForWakeWord();
				return;
			}
			sInTalk = false;
			BDVoiceModel.getInstance().updateState(BDVoiceModel.STATE_RESULT, text);
			JSONArray meaning = null;
			try {
				String m = results.getString(RESULTS_MEANING);
				if (m != null)
					meaning = new JSONArray(m);
			} catch (JSONException e) {
				meaning = null;
			}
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

	/** Commands that any screen takes. */
	public static void handleJsonArray(JSONArray results) {
		BDVoiceModel.getInstance().playHintForCantDoIt();
	}

	public static void handleOnlyRawText(String text) {
		BDVoiceModel.getInstance().playHintForCantDoIt();
	}

	public static void playHint(String text) {
		BDVoiceModel.getInstance().playTextForAsr(text, BDVoiceModel.MODE_END);
	}

	/** Asks the driver something and listens for the answer. */
	public static void requestVoiceAnswer(String question) {
		BDVoiceModel.getInstance().playTextForAsr(question, BDVoiceModel.MODE_LISTEN_AFTER);
	}

	public static void hideAsrPage() {
		AsrSender.sendHideAsrPage();
	}
}
