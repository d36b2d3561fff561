package com.evralix.gdulive.auth;

import android.content.Intent;

/** Sign-in to a live platform. */
public interface ILiveAuth {

    interface OnLiveAuthListener {
        void onAuthSucceed();

        void onAuthFailed();
    }

    void setOnLiveAuthListener(OnLiveAuthListener listener);

    /** 1: signed in, 0: not signed in. */
    int getAuthStatus();

    String getToken();

    String getUid();

    void startAuth();

    void logout();

    /** Results of a sign-in screen the platform opened. */
    void setOnActivityResult(int requestCode, int resultCode, Intent data);
}
