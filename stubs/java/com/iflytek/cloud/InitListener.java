/* Stand-in for the iFlytek speech SDK (not served by any registry): lets the app's code run, recognises nothing. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
