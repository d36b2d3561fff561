package com.evralix.mvp_view.iflytek;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * Voice control on the flight screen: onResume starts listening for the wake word, and while a
 * command is being listened for a "voice control" badge shows at the top of the screen
 * (closeVoiceDiscern hides it). onDestroy stops listening.
 */
public class VoiceIdentifyHelper {

    private final Activity mActivity;
    private TextView mBadge;
    private AwakenHelper mAwakenHelper;

    public VoiceIdentifyHelper(Activity activity) {
        this.mActivity = activity;
    }

    /** The wake-word helper that onResume starts; AwakenHelper registers itself here. */
    void setAwakenHelper(AwakenHelper awakenHelper) {
        this.mAwakenHelper = awakenHelper;
    }

    public void onResume() {
        if (mAwakenHelper != null) {
            mAwakenHelper.startListening();
        }
    }

    public void onDestroy() {
        closeVoiceDiscern();
        if (mAwakenHelper != null) {
            mAwakenHelper.stopListening();
        }
    }

    /** Shows the badge: the wake word was heard and a command is awaited. */
    void showVoiceDiscern() {
        if (mBadge == null) {
            mBadge = new TextView(mActivity);
            mBadge.setText(R.string.Label_iflytek_voiceControl);
            mBadge.setTextColor(Color.WHITE);
            mBadge.setBackgroundColor(0x99000000);
            mBadge.setPadding(24, 12, 24, 12);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            mActivity.addContentView(mBadge, params);
        }
        mBadge.setVisibility(View.VISIBLE);
    }

    public void closeVoiceDiscern() {
        if (mBadge != null) {
            mBadge.setVisibility(View.GONE);
        }
    }
}
