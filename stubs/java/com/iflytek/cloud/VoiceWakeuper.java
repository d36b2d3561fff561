/* Stand-in for the iFlytek speech SDK (not served by any registry): lets the app's code run; it hears the
 * wake word only when a test or the start launcher says it was spoken (wake). */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** A wake-word listener without an engine: it accepts every call; wake() tells the one listening. */
public class VoiceWakeuper {

    private final Map<String, String> parameters = new HashMap<>();
    private static VoiceWakeuper listeningNow;
    private boolean listening;
    private WakeuperListener listener;

    private VoiceWakeuper() {
    }

    public static VoiceWakeuper createWakeuper(Context context, InitListener listener) {
        VoiceWakeuper wakeuper = new VoiceWakeuper();
        if (listener != null) {
            listener.onInit(SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL);
        }
        return wakeuper;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(WakeuperListener listener) {
        listening = true;
        this.listener = listener;
        listeningNow = this;
        return ErrorCode.SUCCESS;
    }

    /** The wake word was spoken: the listener that listens is told. False if none listens. */
    public static boolean wake(String word) {
        VoiceWakeuper wakeuper = listeningNow;
        if (wakeuper == null || !wakeuper.listening) {
            return false;
        }
        wakeuper.listening = false;
        wakeuper.listener.onResult(new WakeuperResult(word));
        return true;
    }

    public void stopListening() {
        listening = false;
    }

    public boolean isListening() {
        return listening;
    }

    public boolean destroy() {
        listening = false;
        return true;
    }
}
