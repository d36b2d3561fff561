/*
 * Connects the wake-word engine to the command recogniser. The constructor creates the wakeuper
 * and registers this helper with VoiceIdentifyHelper, whose onResume starts listening. A wake
 * result is moved to the main thread, where it shows the badge and starts AsrHelper. AsrHelper's
 * finish callback restarts wake listening, so wake word and command take turns.
 */
package com.evralix.mvp_view.iflytek;

import android.app.Activity;

import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;

/**
 * Listens for the wake word. When it is heard, the voice badge shows and AsrHelper listens for
 * one command; wake listening then starts again.
 */
public class AwakenHelper {

    private final Activity mActivity;
    private final VoiceIdentifyHelper mVoiceIdentifyHelper;
    private final AsrHelper mAsrHelper;
    private VoiceWakeuper mWakeuper;

    private final WakeuperListener mWakeuperListener = new WakeuperListener() {
        @Override
        public void onResult(WakeuperResult result) {
            // The badge and the recogniser are started on the main thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVoiceIdentifyHelper.showVoiceDiscern();
                    mAsrHelper.startRecognize(new Runnable() {
                        @Override
                        public void run() {
                            // Runs once per command, when AsrHelper handles it or gives up, and
                            // listens again for the next wake word.
                            startListening();
                        }
                    });
                }
            });
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    public AwakenHelper(Activity activity, VoiceIdentifyHelper voiceIdentifyHelper, AsrHelper asrHelper) {
        this.mActivity = activity;
        this.mVoiceIdentifyHelper = voiceIdentifyHelper;
        this.mAsrHelper = asrHelper;
        this.mWakeuper = VoiceWakeuper.createWakeuper(activity, null);
        // Without this registration, VoiceIdentifyHelper.onResume has no helper to start.
        voiceIdentifyHelper.setAwakenHelper(this);
    }

    void startListening() {
        if (mWakeuper != null) {
            mWakeuper.startListening(mWakeuperListener);
        }
    }

    void stopListening() {
        if (mWakeuper != null) {
            mWakeuper.stopListening();
        }
    }

    public void onDestory() {
        if (mWakeuper != null) {
            mWakeuper.stopListening();
            mWakeuper.destroy();
            // Set to null so that startListening and stopListening do nothing after destroy.
            mWakeuper = null;
        }
    }
}
