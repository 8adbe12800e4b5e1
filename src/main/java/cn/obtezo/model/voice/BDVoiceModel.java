/*
 * A singleton that speaks every text through one TextToSpeech, queuing each after those before it,
 * and passes recogniser states to the Handler the voice dialog set. speak asks for audio focus
 * when the settings say music should pause or be lowered, and the progress listener gives focus
 * back as each utterance ends. Utterance ids start with their kind, and one starting with "listen"
 * restarts listening when it is done. init must run first; before it, or after deInit, speak does
 * nothing.
 */
package cn.obtezo.model.voice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.json.JSONObject;

import java.util.Locale;

import cn.obtezo.carassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.viewmodel.ViewModel;

/**
 * Everything the app says goes through Android's TextToSpeech here; it also tells the voice
 * dialog what the recogniser is doing.
 */
public class BDVoiceModel {
	public static final int STATE_LISTENING = 1;
	public static final int STATE_RECOGNIZING = 2;
	public static final int STATE_RESULT = 3;
	public static final int STATE_SPEAKING = 4;
	public static final int STATE_ERROR = 5;
	/** After an answer: 1 listen again, 3 end the talk. */
	public static final int MODE_LISTEN_AFTER = 1;
	public static final int MODE_END = 3;
	/**
	 * Indexed by the speaker setting; selectPlayer ignores indexes outside 0..4.
	 */
	static final float[] SPEAKER_PITCH = {1.2f, 0.8f, 1.4f, 0.6f, 1.8f};

	private static BDVoiceModel instance;
	private TextToSpeech mTts;
	private AudioManager mAudio;
	/**
	 * Focus changes are ignored; one listener object is kept so the same one goes to both request
	 * and abandon.
	 */
	private final AudioManager.OnAudioFocusChangeListener mFocus = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int change) {
		}
	};
	private Handler mUpdateUIHandler;
	/**
	 * A single counter across all kinds keeps ids unique, for example "navi0", then "warning1".
	 */
	private int mUtterance = 0;

	public static synchronized BDVoiceModel getInstance() {
		if (instance == null)
			instance = new BDVoiceModel();
		return instance;
	}

	public void init(Context context) {
		mAudio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					// Language and pitch are set only when the engine reports success.
					mTts.setLanguage(Locale.CHINA);
					selectPlayer(AppModel.getInstance().getSettings().mSpeakerIndex);
				}
			}
		});
		mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String id) {
			}

			@Override
			public void onDone(String id) {
				// Focus is given back as each utterance finishes, even while more are queued.
				mAudio.abandonAudioFocus(mFocus);
				// Only playTextForAsr with MODE_LISTEN_AFTER makes ids with this prefix.
				if (id.startsWith("listen"))
					BaiduAsrHelper.startListening();
			}

			@Override
			public void onError(String id) {
			}
		});
	}

	public void deInit() {
		if (mTts != null)
			mTts.shutdown();
		mTts = null;
		BaiduAsrHelper.deInitBaiduAsr();
	}

	/** Music pauses or gets lower while the app speaks, as set. */
	private void speak(String text, String kind) {
		if (mTts == null || text == null)
			return;
		Settings s = AppModel.getInstance().getSettings();
		// Pause wins when both are on (AUDIOFOCUS_GAIN_TRANSIENT); with only lower set, focus is
		// asked with MAY_DUCK.
		if (s.voicePauseMusic || s.voiceLowerMusic)
			mAudio.requestAudioFocus(mFocus, AudioManager.STREAM_MUSIC, s.voicePauseMusic
					? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		// QUEUE_ADD makes each text wait for the ones before it.
		mTts.speak(text, TextToSpeech.QUEUE_ADD, null, kind + (mUtterance++));
	}

	public void playNaviText(String text) {
		// Navigation texts are dropped while the navi voice setting is off; playWarningText has no
		// such check, so its callers check their own toggles.
		if (AppModel.getInstance().getSettings().isNaviVoiceOn)
			speak(text, "navi");
	}

	public void playWarningText(String text) {
		speak(text, "warning");
	}

	/** An answer in a voice talk; mode 1 listens again after it. */
	public void playTextForAsr(String text, int mode) {
		// The dialog gets the answer text as speaking begins.
		updateState(STATE_SPEAKING, text);
		speak(text, mode == MODE_LISTEN_AFTER ? "listen" : "asr");
	}

	public void playHintForCantDoIt() {
		playTextForAsr("抱歉，这个我还不会", MODE_END);
	}

	public void selectPlayer(int index) {
		if (mTts != null && index >= 0 && index < SPEAKER_PITCH.length)
			mTts.setPitch(SPEAKER_PITCH[index]);
	}

	public void onClkView(int viewId) {
		Settings s = AppModel.getInstance().getSettings();
		boolean on;
		if (viewId == R.id.wake_up_on) {
			// The assignment flips the setting and yields the new value; the recogniser helper is
			// torn down and set up again after the wake-up switch changes.
			on = s.isWakeupOn = !s.isWakeupOn;
			BaiduAsrHelper.deInitBaiduAsr();
			BaiduAsrHelper.initBaiduAsr();
		} else if (viewId == R.id.voice_pause_music) {
			on = s.voicePauseMusic = !s.voicePauseMusic;
		} else if (viewId == R.id.voice_lower_music) {
			on = s.voiceLowerMusic = !s.voiceLowerMusic;
		} else {
			return;
		}
		// The switch view gets 1 for on and 0 for off.
		ViewModel.getIns().setViewProperty(viewId, on ? 1 : 0);
	}

	/** The dialog is already showing: listen again. */
	public void onVoiceDlgShow() {
		BaiduAsrHelper.startListening();
	}

	/** A voice dialog opened: it gets the states from now on, and listening starts. */
	public void setUpdateUIHandler(Handler handler) {
		mUpdateUIHandler = handler;
		BaiduAsrHelper.startListening();
	}

	void updateState(int state, String text) {
		// Copied to a local so the null check and the send use the same handler.
		Handler h = mUpdateUIHandler;
		if (h != null)
			h.sendMessage(Message.obtain(h, state, text));
	}

	public void setResultProcessor(IAsrResultProcessor processor) {
		BaiduAsrHelper.setResultProcessor(processor);
	}

	public static AsrResult parseAsrResult(JSONObject obj) {
		AsrResult r = new AsrResult();
		// optString gives "" for a missing key; optJSONObject gives null when "object" is missing
		// or is not an object.
		r.domain = obj.optString("domain");
		r.intent = obj.optString("intent");
		r.intentObj = obj.optJSONObject("object");
		return r;
	}
}
