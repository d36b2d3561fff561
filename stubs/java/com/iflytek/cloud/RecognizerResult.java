/* Stand-in for the iFlytek speech SDK (not served by any registry): lets the app's code run, recognises nothing. */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String text;

    public RecognizerResult(String text) {
        this.text = text;
    }

    /** The recognised text. */
    public String getResultString() {
        return text;
    }
}
