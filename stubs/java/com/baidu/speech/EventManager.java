package com.baidu.speech;

/**
 * Stand-in for the Baidu speech SDK's event manager: the app keeps a field of this type and never
 * calls it; speech runs on Android's SpeechRecognizer (cn.obtezo.model.voice).
 */
public interface EventManager {
}
