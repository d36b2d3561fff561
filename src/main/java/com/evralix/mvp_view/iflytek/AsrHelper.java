package com.evralix.mvp_view.iflytek;

import android.app.Activity;
import android.os.Handler;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.Locale;

/**
 * Recognises one spoken command after the wake word: take a photo or start/stop recording,
 * take off or land, return home. When the command is handled, or after COMMAND_TIMEOUT_MS without
 * one, message 996 on the flight screen's handler closes the voice badge.
 */
public class AsrHelper {

    /** Called on the main thread for a recognised command. */
    public interface VoiceCommandAsrListener {
        void TakePhoto2VideoEvent();

        void onKeyTakeoffEvent();

        void onKeyReturnEvent();
    }

    private static final int MSG_CLOSE_VOICE = 996;
    private static final long COMMAND_TIMEOUT_MS = 8000;

    private final Activity mActivity;
    private final Handler mHandler;
    private SpeechRecognizer mRecognizer;
    private VoiceCommandAsrListener mListener;
    private Runnable mOnFinished;

    /** No command in time: stop listening and give up. */
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (mRecognizer != null) {
                mRecognizer.cancel();
            }
            finish();
        }
    };

    private final RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult result, final boolean isLast) {
            final String text = result.getResultString();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatch(text);
                    if (isLast) {
                        finish();
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    public AsrHelper(Activity activity, VoiceIdentifyHelper voiceIdentifyHelper, Handler handler) {
        this.mActivity = activity;
        this.mHandler = handler;
        this.mRecognizer = SpeechRecognizer.createRecognizer(activity, null);
    }

    public void setVoiceTakePhoto2Video(VoiceCommandAsrListener listener) {
        this.mListener = listener;
    }

    /** Listens for one command; onFinished runs when it is handled or given up. */
    void startRecognize(Runnable onFinished) {
        mOnFinished = onFinished;
        if (mRecognizer == null) {
            finish();
            return;
        }
        mRecognizer.startListening(mRecognizerListener);
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, COMMAND_TIMEOUT_MS);
    }

    /** Matches the recognised text, Chinese or English, against the commands. */
    private void dispatch(String text) {
        if (mListener == null || text == null) {
            return;
        }
        String t = text.toLowerCase(Locale.US);
        if (t.contains("拍照") || t.contains("录像") || t.contains("photo") || t.contains("record") || t.contains("video")) {
            mListener.TakePhoto2VideoEvent();
        } else if (t.contains("起飞") || t.contains("降落") || t.contains("take off") || t.contains("land")) {
            mListener.onKeyTakeoffEvent();
        } else if (t.contains("返航") || t.contains("return") || t.contains("home")) {
            mListener.onKeyReturnEvent();
        }
    }

    /** Closes the voice badge (message 996) and lets wake listening start again. */
    private void finish() {
        mHandler.removeCallbacks(mTimeout);
        mHandler.sendEmptyMessage(MSG_CLOSE_VOICE);
        if (mOnFinished != null) {
            Runnable r = mOnFinished;
            mOnFinished = null;
            r.run();
        }
    }

    public void onDestroy() {
        mHandler.removeCallbacks(mTimeout);
        if (mRecognizer != null) {
            mRecognizer.cancel();
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }
}
