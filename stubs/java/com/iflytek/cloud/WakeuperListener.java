/* Stand-in for the iFlytek speech SDK (not served by any registry): lets the app's code run, recognises nothing. */
package com.iflytek.cloud;

public interface WakeuperListener {
    void onResult(WakeuperResult result);

    void onError(int errorCode);
}
