/*
 * Wraps an iFlytek cloud speech synthesizer in a single shared instance that speaks navigation
 * text. getInstance creates the instance on first use, and init must then build the synthesizer
 * and set its fixed parameters. playText speaks only when the navigation voice setting is on.
 * destroy releases the synthesizer and drops the shared instance, so the next getInstance builds a
 * fresh one.
 */
package com.amap.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.obtezo.carassist.R;
import cn.obtezo.model.carassist.AppModel;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

public class TTSController {

    public static TTSController ttsManager = null;

    private Context mContext;
    // 语音合成对象
    private SpeechSynthesizer mTts;

    TTSController(Context context) {
        this.mContext = context;
    }

    public static TTSController getInstance(Context context) {

        // The context from the first call is kept; contexts passed to later calls are ignored
        // until destroy clears the shared instance.
        if (ttsManager == null) {
            ttsManager = new TTSController(context);
        }

        return ttsManager;
    }

    public void init() {
        String appid = mContext.getString(R.string.app_id);
        // 1.创建SpeechUtility对象，初始化服务
        SpeechUtility.createUtility(mContext, "appid=" + appid);
        // 2.创建 SpeechSynthesizer 对象
        mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
        initSpeechSynthesizer();

    }

    public void playText(String message) {
        if (!AppModel.getInstance().getSettings().isNaviVoiceOn) {
            return;
        }

        // Before init, or after destroy, mTts is null and the text is dropped silently.
        if (null != mTts) {
            mTts.startSpeaking(message, mSsListener);
        }
    }

    public void stopSpeaking() {
        if (null != mTts) {
            mTts.stopSpeaking();
        }
    }

    /**
     * 初始化语音合成监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("obtezo", "InitListener init() code = " + code);
            // Any non-zero code counts as failure and is shown to the user, with the code, in a
            // toast.
            if (code != 0) {
                Toast.makeText(mContext, "初始化失败,错误码：" + code, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mSsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Log.d("tts", "onSpeakBegin");

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError error) {
            Log.d("tts", "onCompleted");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * 参数设置
     */
    private void initSpeechSynthesizer() {
        mTts.setParameter("params", null);

        mTts.setParameter("engine_type", "cloud");

        // 设置合成音发音人
        mTts.setParameter("voice_name", "xiaoyan");

        // 设置合成语速
        mTts.setParameter("speed", "50");

        // 设置合成音调
        mTts.setParameter("pitch", "50");

        // 设置合成音量
        mTts.setParameter("volume", "100");

        mTts.setParameter("stream_type", "3");
        // The voicePauseMusic setting is read only here, so a later change applies only after init
        // runs again.
        String value = AppModel.getInstance().getSettings().voicePauseMusic ? "true" : "false";
        mTts.setParameter("request_audio_focus", value);
        // 设置合成音频格式和保存路径
        mTts.setParameter("audio_format", "wav");
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
    }

    public void destroy() {
        if (null != mTts) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
            // The shared instance is cleared only when a synthesizer existed; if init never ran,
            // the old instance stays shared.
            ttsManager = null;
        }
    }
}
