/*
 * Shows a set of streaming-platform buttons and reports the tapped one to a listener as a
 * LiveType. The sina_live_layout entry is made visible only when DateUtil reports the GMT+08:00
 * zone and is removed from layout otherwise. All four layouts share this view's onClick, which
 * maps the clicked view id to one LiveType value.
 */
package com.evralix.mvp_view.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evralix.phonedrone.R;
import com.evralix.util.DateUtil;

import me.lake.librestreaming.model.LiveType;

public class LiveChooseView extends RelativeLayout implements View.OnClickListener {

    /**
     * Compared by exact string equality with DateUtil.getTimeZone(), so any other spelling of the
     * same offset hides the sina entry.
     */
    private final String GMT_08 = "GMT+08:00";
    private Context mContext;
    private LinearLayout mCustomLiveLayout;
    private LinearLayout mDouYuLiveLayout;
    private LinearLayout mFacebookLiveLayout;
    private LinearLayout mSinaLiveLayout;
    private OnLiveChooseViewListener mOnLiveChooseViewListener;

    public LiveChooseView(Context context) {
        this(context, null);
    }

    public LiveChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initListener();
    }

    private void initListener() {
        mSinaLiveLayout.setOnClickListener(this);
        mFacebookLiveLayout.setOnClickListener(this);
        mCustomLiveLayout.setOnClickListener(this);
        mDouYuLiveLayout.setOnClickListener(this);
    }


    /**
     * Must be called before any click, since onClick invokes the listener without a null check.
     */
    public void setOnLiveChooseViewListener(OnLiveChooseViewListener onLiveChooseViewListener) {
        mOnLiveChooseViewListener = onLiveChooseViewListener;
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_live_choose, this);
        mSinaLiveLayout = (LinearLayout) findViewById(R.id.sina_live_layout);
        mFacebookLiveLayout = (LinearLayout) findViewById(R.id.facebook_live_layout);
        mCustomLiveLayout = (LinearLayout) findViewById(R.id.custom_live_layout);
        mDouYuLiveLayout = (LinearLayout) findViewById(R.id.douyu_live_layout);
        // Decided once at construction; a later change of time zone does not update the entry
        // until the view is rebuilt.
        if (DateUtil.getTimeZone().equals(GMT_08)) {
            mSinaLiveLayout.setVisibility(View.VISIBLE);
        } else {
            mSinaLiveLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Each id maps to one LiveType; ids matching none of the four cases are ignored.
        switch (view.getId()) {
            case R.id.sina_live_layout:
                mOnLiveChooseViewListener.onLiveClick(LiveType.WEIBO_LIVE);
                break;

            case R.id.facebook_live_layout:
                mOnLiveChooseViewListener.onLiveClick(LiveType.FACEBOOK_LIVE);
                break;
            case R.id.custom_live_layout:
                mOnLiveChooseViewListener.onLiveClick(LiveType.CUSTOM_LIVE);
                break;
            case R.id.douyu_live_layout:
                mOnLiveChooseViewListener.onLiveClick(LiveType.DOUYU_LIVE);
                break;
        }
    }


    public interface OnLiveChooseViewListener {
        void onLiveClick(LiveType mLayoutId);
    }
}
