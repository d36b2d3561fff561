/*
 * Shows a microphone icon and a level indicator: closeMicrophone swaps in the muted icon and hides
 * the indicator, openMicrophone restores both, and setMicrophoneSize picks one of five level
 * images from a float reading.
 */
package com.evralix.mvp_view.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evralix.phonedrone.R;

public class LiveAudioView extends RelativeLayout {

    private ImageView mMicrophoneImageView;
    private ImageView mMicrophoneSizeImageView;
    public Context mContext;

    public LiveAudioView(Context context) {
        this(context, null);
    }

    public LiveAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Inflates the layout into this view itself, so both image fields are set only once the
     * constructor has run.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_live_audio, this);
        mMicrophoneImageView = (ImageView) findViewById(R.id.microphone_imageview);
        mMicrophoneSizeImageView = (ImageView) findViewById(R.id.microphone_size_imageview);
    }


    /**
     * 关闭麦克风
     */
    public void closeMicrophone() {
        mMicrophoneImageView.setImageResource(R.drawable.icon_record_null);
        mMicrophoneSizeImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * 打开麦克风
     */
    public void openMicrophone() {
        mMicrophoneImageView.setImageResource(R.drawable.icon_microphone);
        mMicrophoneSizeImageView.setVisibility(View.VISIBLE);
    }


    /**
     * 设置收音大小
     */
    public void setMicrophoneSize(float size) {
        // Buckets are four units wide: below 13 gives record1, 13 to under 17 record2, 17 to under
        // 21 record3, 21 to under 25 record4, and 25 or more record5; e.g. 18.0 fails the first
        // two tests and picks icon_record3.
        int drawableId = size < 13 ? R.drawable.icon_record1 : size < 17 ? R.drawable.icon_record2 :
                size < 21 ? R.drawable.icon_record3 : size < 25 ? R.drawable.icon_record4 : R.drawable.icon_record5;
        mMicrophoneSizeImageView.setImageResource(drawableId);
    }

}
