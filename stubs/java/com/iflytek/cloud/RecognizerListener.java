/* Stand-in for the iFlytek speech SDK (not served by any registry): lets the app's code run, recognises nothing. */
package com.iflytek.cloud;

public interface RecognizerListener {
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(int errorCode);
}
