/* Stand-in for the iFlytek speech SDK (not served by any registry): lets the app's code run; it recognises
 * only what a test or the start launcher hands it as heard (hear). */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** A recogniser without an engine: it accepts every call; a phrase handed to hear() reaches the one listening. */
public class SpeechRecognizer {

    private final Map<String, String> parameters = new HashMap<>();
    private static SpeechRecognizer listeningNow;
    private boolean listening;
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    /** Reports the init result to the listener at once: success when createUtility has run. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public int startListening(RecognizerListener listener) {
        listening = true;
        this.listener = listener;
        listeningNow = this;
        return ErrorCode.SUCCESS;
    }

    /** The phrase was heard: the recogniser that listens gives it as its last result. False if none listens. */
    public static boolean hear(String phrase) {
        SpeechRecognizer recognizer = listeningNow;
        if (recognizer == null || !recognizer.listening) {
            return false;
        }
        recognizer.listening = false;
        recognizer.listener.onResult(new RecognizerResult(phrase), true);
        return true;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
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
