/*
 * Wraps one share-SDK Platform, looked up by name, and maps its sign-in results onto
 * OnLiveAuthListener. Token, uid and status are read from the platform's stored data on each call,
 * so they follow the last authorize or removeAccount.
 */
package com.evralix.gdulive.auth;

import android.content.Intent;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/** Signs in to a live platform through the share SDK's platform of the same name. */
class PlatformLiveAuth implements ILiveAuth {

    private final Platform mPlatform;
    private OnLiveAuthListener mListener;

    PlatformLiveAuth(String platformName) {
        mPlatform = ShareSDK.getPlatform(platformName);
    }

    @Override
    public void setOnLiveAuthListener(OnLiveAuthListener listener) {
        mListener = listener;
    }

    @Override
    public int getAuthStatus() {
        // Maps the SDK's valid or invalid session to the 1 and 0 codes that ILiveAuth documents.
        return mPlatform.isAuthValid() ? 1 : 0;
    }

    @Override
    public String getToken() {
        return mPlatform.getDb().getToken();
    }

    @Override
    public String getUid() {
        return mPlatform.getDb().getUserId();
    }

    @Override
    public void startAuth() {
        // The action listener is set again on each startAuth, replacing any earlier one on the
        // same Platform object.
        mPlatform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                if (mListener != null) {
                    mListener.onAuthSucceed();
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                if (mListener != null) {
                    mListener.onAuthFailed();
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // A cancelled sign-in is reported the same way as an error, so callers see only
                // success or failure.
                if (mListener != null) {
                    mListener.onAuthFailed();
                }
            }
        });
        mPlatform.authorize();
    }

    @Override
    public void logout() {
        // removeAccount(true) drops the account the share SDK stored for this platform.
        mPlatform.removeAccount(true);
    }

    @Override
    public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
        // The share SDK finishes its own sign-in screens; nothing is left to do here.
    }
}
