/*
 * Builds a vertical overlay in code, from top to bottom: avatar and name, summary field, the
 * who-can-watch row, four share icons and the start button. setLiveType decides whether the watch
 * row or the share icons are shown. The host fills in the account with setUerInfo and relabels the
 * watch row with setPublishedStatus after the user picks. Taps go out through OnSummaryListener
 * and OnShareClickListener, and a tap does nothing while the matching listener is unset.
 */
package com.evralix.gdulive.live.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.gdulive.LiveUtil;
import com.evralix.gdulive.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import me.lake.librestreaming.model.LiveType;

/**
 * Last step before a live starts: the account, a summary text, who may watch (Weibo and
 * Facebook) or where to share the room (Douyu), and the start button.
 */
public class SummaryView extends LinearLayout {

    /**
     * One value per share icon, in the order initView adds them.
     */
    public enum ShareType {
        QQ_SHARE,
        WECHAT_SHARE,
        WECHAT_COMMENT_SHARE,
        SINA_SHARE
    }

    public interface OnSummaryListener {
        void onStartLive(String summary);

        /** The "who can watch" row was tapped. */
        void onPublished();
    }

    public interface OnShareClickListener {
        void onShareClick(ShareType type);
    }

    private ImageView mHeadImageView;
    private TextView mNameTextView;
    private EditText mSummaryEditText;
    private TextView mPublishedTextView;
    private LinearLayout mShareLayout;
    private OnSummaryListener mOnSummaryListener;
    private OnShareClickListener mOnShareClickListener;

    public SummaryView(Context context) {
        this(context, null);
    }

    public SummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Converted through display density, so 16 dp becomes 48 px at density 3.0.
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0xCC000000);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout userRow = new LinearLayout(context);
        userRow.setGravity(Gravity.CENTER_VERTICAL);
        mHeadImageView = new ImageView(context);
        // Placeholder shown until setUerInfo loads the real avatar.
        mHeadImageView.setImageResource(R.drawable.user_head);
        // A fixed 40 by 40 dp box; LiveUtil's round displayer draws the loaded avatar inside it.
        userRow.addView(mHeadImageView, new LayoutParams(dp(40), dp(40)));
        mNameTextView = new TextView(context);
        mNameTextView.setTextColor(Color.WHITE);
        mNameTextView.setPadding(dp(8), 0, 0, 0);
        userRow.addView(mNameTextView);
        addView(userRow);

        mSummaryEditText = new EditText(context);
        mSummaryEditText.setHint(R.string.Label_Live_Summary_Hint);
        mSummaryEditText.setTextColor(Color.WHITE);
        mSummaryEditText.setHintTextColor(Color.GRAY);
        addView(mSummaryEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPublishedTextView = new TextView(context);
        mPublishedTextView.setTextColor(Color.WHITE);
        mPublishedTextView.setPadding(0, dp(8), 0, dp(8));
        // The row only reports the tap and does not toggle itself, so its text changes only when
        // the host calls setPublishedStatus.
        mPublishedTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSummaryListener != null) {
                    mOnSummaryListener.onPublished();
                }
            }
        });
        addView(mPublishedTextView);
        // Starts out labelled public.
        setPublishedStatus(true);

        // Both the watch row and these icons start visible, so the user sees both until
        // setLiveType runs.
        mShareLayout = new LinearLayout(context);
        mShareLayout.setGravity(Gravity.CENTER);
        addShareIcon(R.drawable.live_share_qq, ShareType.QQ_SHARE);
        addShareIcon(R.drawable.live_share_wechat, ShareType.WECHAT_SHARE);
        addShareIcon(R.drawable.live_share_moments, ShareType.WECHAT_COMMENT_SHARE);
        addShareIcon(R.drawable.live_share_weibo, ShareType.SINA_SHARE);
        addView(mShareLayout);

        Button startButton = new Button(context);
        startButton.setText(R.string.Label_Live_Start);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSummaryListener != null) {
                    // The summary is passed exactly as typed and may be empty; there is no
                    // trimming or length check here.
                    mOnSummaryListener.onStartLive(mSummaryEditText.getText().toString());
                }
            }
        });
        addView(startButton);
    }

    /**
     * type is final so each icon's listener captures its own ShareType.
     */
    private void addShareIcon(int resId, final ShareType type) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(resId);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnShareClickListener != null) {
                    mOnShareClickListener.onShareClick(type);
                }
            }
        });
        LayoutParams params = new LayoutParams(dp(36), dp(36));
        // 8 dp margins on every side, so each 36 dp icon takes 52 dp of row width.
        params.setMargins(dp(8), dp(8), dp(8), dp(8));
        mShareLayout.addView(icon, params);
    }

    /**
     * The int cast truncates, so 15 dp at density 1.5 gives 22 px rather than 22.5.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnSummaryListener(OnSummaryListener listener) {
        mOnSummaryListener = listener;
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        mOnShareClickListener = listener;
    }

    public void setUerInfo(String nickName, String headImgUrl) {
        mNameTextView.setText(nickName);
        // Loads asynchronously; a null or empty URL, or a failed load, shows user_head through
        // LiveUtil's options.
        ImageLoader.getInstance().displayImage(headImgUrl, mHeadImageView, LiveUtil.getImageOption());
    }

    /** A Douyu room is shared as a link; Weibo and Facebook lives choose who may watch instead. */
    public void setLiveType(LiveType liveType) {
        // Every type other than DOUYU_LIVE, including custom lives, gets the watch row instead of
        // the share icons.
        boolean isDouyu = liveType == LiveType.DOUYU_LIVE;
        mShareLayout.setVisibility(isDouyu ? VISIBLE : GONE);
        mPublishedTextView.setVisibility(isDouyu ? GONE : VISIBLE);
    }

    public void setPublishedStatus(boolean isPublished) {
        // Only the label changes; the boolean is not stored, so the view keeps no published state
        // of its own.
        int textId = isPublished ? R.string.Label_Live_Public : R.string.Label_Live_Private;
        mPublishedTextView.setText(textId);
    }
}
