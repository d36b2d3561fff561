/*
 * Overlays live-stream status: elapsed time, bitrate, frame rate, a status line and a
 * cancel/reconnect link. setVisible(true) starts an animated preparing message; callers then push
 * connection events through setLiveConnectType, which swaps the status text and the link's label,
 * while taps on the link cancel a pending connection or retry a failed one through
 * OnLiveInfoListener. A Timer ticking once a second posts to a Handler that increments mTimeCount
 * and renders it as mm:ss or hh:mm:ss. mCurrentConnectType, isConnecting and isVisible are shared
 * by these paths and decide what a tap does.
 */
package com.evralix.mvp_view.live.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.NetWorkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LiveInfoView extends RelativeLayout implements View.OnClickListener {
    /**
     * Connection states: the connecting state is set by the constructor, reset and
     * showConnectingView, the rest arrive through setLiveConnectType.
     */
    public static final int LIVE_CONNECTING_TYPE = 0x10;

    public static final int LIVE_CONNECT_FAILED_TYPE = 0x11;

    public static final int LIVE_CONNECT_SUCCEED_TYPE = 0x12;

    public static final int LIVE_DISCONNECT_TYPE = 0x13;

    public static final int LIVE_RECONNECT_SUCCEED_TYPE = 0x14;

    public static final int LIVE_RECONNECT_FAILED_TYPE = 0x15;

    /**
     * Used both as the timer's first delay and as the length of one dots animation cycle, in
     * milliseconds.
     */
    private final int DELAY_TIME = 1000;

    private final int PERIOD_TIME = 1000;

    /**
     * Message code the timer posts; handleMessage tests for the literal 1, so the two must match.
     */
    private final int TIME_COUNT = 1;
    private Context mContext;
    private Handler mHandler;
    /**
     * True while a connection attempt is in progress; it keeps the signal icon from calling
     * onSetClick.
     */
    private boolean isConnecting;
    private boolean isReconnecting;

    private ImageView mLiveSignalImageView;//直播信号
    private TextView mLiveTimeTextView;//直播时间
    private TextView mLiveRateTextView;//直播码率
    private TextView mLiveFpsTextView;//直播帧率
    private TextView mLiveStatusTextView;//直播状态
    private TextView mLiveOperateTextView;
    private int mCurrentConnectType;
    private int mTimeCount;
    private Timer mTimer;
    public DialogUtils mDialogUtils;
    /**
     * Mirrors the last setVisible call; setLiveConnectType ignores events while it is false, which
     * also keeps it from using the animator before the first show creates it.
     */
    private boolean isVisible;
    private ValueAnimator mValueAnimator;
    private OnLiveInfoListener mOnLiveInfoListener;

    public LiveInfoView(Context context) {
        this(context, null);
    }

    public LiveInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mCurrentConnectType = LIVE_CONNECTING_TYPE;
        mDialogUtils = new DialogUtils(context);
        initView();
        initListener();
        initHandler();
    }

    public void setOnLiveInfoListener(OnLiveInfoListener listener) {
        mOnLiveInfoListener = listener;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
        // Showing always restarts the preparing animation, so the view reappears in the connecting
        // state.
        if (visible) {
            showConnecting();
            mLiveOperateTextView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        } else {
            // the animator only exists once the view has been shown
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
            }
            // Resetting the label means the next show starts with the cancel wording even if the
            // view was hidden while showing reconnect.
            mLiveOperateTextView.setText(mContext.getString(R.string.Label_cancel));

            setVisibility(GONE);
        }
    }


    public void reset() {
        // LIVE_CONNECTING_TYPE has no case in setLiveConnectType, so that call only records the
        // state when visible; the on-screen counters are cleared directly below.
        mCurrentConnectType = LIVE_CONNECTING_TYPE;
        setLiveConnectType(mCurrentConnectType);
        mLiveTimeTextView.setText("00:00");
        mLiveFpsTextView.setText("0fps");
        mLiveRateTextView.setText("0kb/s");
    }

    private void initListener() {
        mLiveSignalImageView.setOnClickListener(this);
        mLiveOperateTextView.setOnClickListener(this);
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that builds the view, so text
        // updates from Timer ticks run there rather than on the Timer's own thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    mTimeCount = mTimeCount + 1;
                    String time = timeChanger();
                    mLiveTimeTextView.setText(time);
                }
            }
        };
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_live_info, this);
        mLiveSignalImageView = (ImageView) findViewById(R.id.live_signal_imageview);
        mLiveTimeTextView = (TextView) findViewById(R.id.live_time_text_view);
        mLiveRateTextView = (TextView) findViewById(R.id.rate_text_view);
        mLiveFpsTextView = (TextView) findViewById(R.id.fps_textview);
        mLiveStatusTextView = (TextView) findViewById(R.id.live_status_textview);
        mLiveOperateTextView = (TextView) findViewById(R.id.live_operate_textview);
        mLiveOperateTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
    }

    public void startTime() {
        // Guarded so repeated calls do not start a second timer and double the count rate.
        if (mTimer != null) return;
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = TIME_COUNT;
                LiveInfoView.this.mHandler.sendMessage(msg);
            }
        };
        // First tick after one second, then every second; each tick adds one second to mTimeCount.
        mTimer.schedule(timerTask, DELAY_TIME, PERIOD_TIME);
    }

    public void stopTime() {
        // The count returns to zero only when a timer was running; a stop with no timer leaves
        // mTimeCount unchanged.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimeCount = 0;
        }
    }


    /**
     * Under a minute gives 00:ss, e.g. 7 -> 00:07 and 42 -> 00:42; under an hour gives mm:ss, e.g.
     * 125 -> 02:05; an hour or more gives hh:mm:ss, e.g. 3725 -> 01:02:05. temN holds minutes in
     * the middle branch and hours in the last.
     */
    private String timeChanger() {
        String str;
        if (mTimeCount < 10) {
            str = "00:" + getSingleTime(mTimeCount);
        } else if (mTimeCount < 60) {
            str = "00:" + mTimeCount;
        } else if (mTimeCount < (60 * 60)) {
            int temN = mTimeCount / 60;
            //现在剩多少秒
            int temS = mTimeCount % 60;
            str = getSingleTime(temN) + ":" + getSingleTime(temS);
        } else {
            int temN = mTimeCount / (60 * 60);
            //现在剩多少分
            int temS = ((mTimeCount % (60 * 60)) / 60);
            //        现在剩多少秒
            int temT = (mTimeCount % (60 * 60)) % 60;
            str = getSingleTime(temN) + ":" + getSingleTime(temS) + ":" + getSingleTime(temT);
        }
        return str;
    }

    /**
     * Pads to two digits only below 10; larger values print in full.
     */
    private String getSingleTime(int time) {
        if (time < 10) {
            return "0" + time;
        } else {
            return time + "";
        }

    }

    public void setLiveTime(String time) {
        mLiveTimeTextView.setText(time);
    }

    public void setLiveRate(String rate) {
        mLiveRateTextView.setText(rate);
    }

    public void setLiveFps(String fps) {
        mLiveFpsTextView.setText(fps);
    }

    public void setLiveStatus(String text) {
        mLiveStatusTextView.setText(text);
    }


    public void setLiveConnectType(int connectType) {
        // Only the states listed in the switch change the display, so LIVE_CONNECTING_TYPE just
        // updates mCurrentConnectType.
        if (!isVisible) {
            return;
        }
        mCurrentConnectType = connectType;
        switch (connectType) {
            case LIVE_CONNECT_FAILED_TYPE:
                showConnectFailedView();
                break;
            case LIVE_CONNECT_SUCCEED_TYPE:
                showConnectedView();
                break;
            case LIVE_DISCONNECT_TYPE:
                // A dropped stream goes back to the connecting display, so the link acts as cancel
                // again.
                isReconnecting = true;
                showConnectingView();
                break;
            case LIVE_RECONNECT_SUCCEED_TYPE:
                showConnectedView();
                break;
            case LIVE_RECONNECT_FAILED_TYPE:
                showConnectFailedView();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_signal_imageview:
                // Ignored while connecting; the listener must be set before taps since it is
                // called without a null check.
                if (!isConnecting) {
                    mOnLiveInfoListener.onSetClick();
                }
                break;
            case R.id.live_operate_textview:
                // The link's action depends on the state: cancel while connecting, retry after a
                // failure, and nothing once connected, when the link is hidden.
                if (mCurrentConnectType == LIVE_CONNECTING_TYPE) {
                    isConnecting = false;
                    mTimeCount = 0;
                    mOnLiveInfoListener.onCancelClick();
                    mLiveOperateTextView.setText(mContext.getString(R.string.Label_cancel));
                } else if (mCurrentConnectType == LIVE_CONNECT_FAILED_TYPE ||
                        mCurrentConnectType == LIVE_RECONNECT_FAILED_TYPE) {
                    // On a mobile network the retry first asks for confirmation in a two-button
                    // dialog; on any other network type it reconnects at once.
                    if (NetWorkUtils.getNetworkType(mContext) == ConnectivityManager.TYPE_MOBILE) {
                        mDialogUtils.createDialogWith2Btn(mContext.getString(R.string.net_mobile_title),
                                mContext.getString(R.string.net_mobile_content), mContext.getString(R.string.Label_cancel), mContext.getString(R.string.Label_Sure), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_cancel:
                                                mDialogUtils.cancelDailog();
                                                break;

                                            case R.id.dialog_btn_sure:
                                                mOnLiveInfoListener.onReConnectClick();
                                                showConnectingView();
                                                mDialogUtils.cancelDailog();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        mOnLiveInfoListener.onReConnectClick();
                        showConnectingView();
                    }
                }
                break;
        }
    }

    private void showConnectFailedView() {
        // Relies on showConnecting having created the animator; the isVisible gate in
        // setLiveConnectType ensures that for events routed through it.
        mValueAnimator.cancel();
        isConnecting = false;
        mLiveOperateTextView.setText(mContext.getString(R.string.Label_Reconnect));
        mLiveStatusTextView.setText(mContext.getString(R.string.Label_Connect_Failed));
        mLiveOperateTextView.setVisibility(VISIBLE);
    }

    private void showConnectedView() {
        isConnecting = false;
        mValueAnimator.cancel();
        mLiveStatusTextView.setText(mContext.getString(R.string.Label_Living));
        mLiveOperateTextView.setVisibility(GONE);
    }

    private void showConnectingView() {
        isConnecting = true;
        // Resetting the state makes a later link tap act as cancel rather than retry.
        mCurrentConnectType = LIVE_CONNECTING_TYPE;
        mValueAnimator.start();
        mLiveOperateTextView.setText(mContext.getString(R.string.Label_cancel));
    }

    private void showConnecting() {
        isConnecting = true;
        // Frames of the trailing dots, each padded to the same width so the status text does not
        // shift.
        final String[] scoreText = {"     ", ".    ", ". .  ", ". . ."};
        if (mValueAnimator == null) {
            // Built once and reused: it runs 0 to 4 over one second forever, and the modulo maps
            // the final value 4 back to frame 0, so the dots cycle through the four frames.
            mValueAnimator = ValueAnimator.ofInt(0, 4).setDuration(DELAY_TIME);
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator mAnimator) {
                    int mCurrentPosition = (int)
                            mAnimator.getAnimatedValue();
                    String s = mContext.getString(R.string.Label_Preparing) + scoreText[mCurrentPosition % scoreText.length];
                    mLiveStatusTextView.setText(s);
                }
            });
        }
        mValueAnimator.start();
    }

    /**
     * Implemented by the host: onSetClick comes from the signal icon, onCancelClick and
     * onReConnectClick from the link.
     */
    public interface OnLiveInfoListener {
        void onSetClick();

        void onCancelClick();

        void onReConnectClick();
    }
}
