/* Stand-in for the iFlytek speech SDK (not served by any registry): lets the app's code run, recognises nothing. */
package com.iflytek.cloud;

public class WakeuperResult {

    private final String text;

    public WakeuperResult(String text) {
        this.text = text;
    }

    /** The wake word that was heard. */
    public String getResultString() {
        return text;
    }
}
