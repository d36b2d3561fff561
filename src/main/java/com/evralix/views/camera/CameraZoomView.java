/*
 * Provides a two-button zoom control that reports presses to an OnCameraZoomViewListener and
 * repeats the report while a button is held. A touch down fires one immediate onZoomUp or
 * onZoomDown and records the time and direction. A Timer started at construction checks every
 * 500ms; once the hold has lasted more than 1500ms, it posts the direction to a Handler, which
 * calls the listener again on the handler's thread. Releasing or cancelling the touch fires
 * onZoomStop, and onDestroy cancels the timer and drops the listener.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.phonedrone.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述: 相机放大缩小控制类
 */

public class CameraZoomView extends RelativeLayout implements View.OnClickListener,View.OnTouchListener{

    private RelativeLayout mCameraZoomLayout;

    private RelativeLayout mCameraZoomDownLayout;
    private RelativeLayout mCameraZoomUpLayout;
    private TextView mCameraZoomDownTextView;
    private TextView mCameraZoomUpTextView;
    private ImageView mCameraZoomUpImageView;
    private ImageView mCameraZoomDownImageView;
    private OnCameraZoomViewListener mOnCameraZoomViewListener;

    /**相机zoom -*/
    public static final int ZOOM_DOWN = 2;
    /**相机zoom +*/
    public static final int ZOOM_UP = 1;


    /**启动线程的周期*/
    private final static int ZOOM_PERIOD = 500;

    /**
     * Time of the latest ACTION_DOWN, read by the timer thread to measure how long the button has
     * been held.
     */
    private long mStartTouchTime;

    /**启动周期线程*/
    private Timer mActionTimer;
    /**是否按着*/
    private  boolean isActionDown = false;

    /**定时发送通知zoom函数*/
    private Handler mHandler;

    /**真实的调用ZOOM的类型*/
    private int mZoomType;
    private Context mContext;
    /**
     * 相机zoom参数
     */
    private int mCurrentZoom = -1;

    public CameraZoomView(Context context) {
        this(context,null);
    }

    public CameraZoomView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CameraZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        mContext = context;
        initView();
    }

    public void setOnCameraZoomViewListener(OnCameraZoomViewListener onCameraZoomViewListener) {
        this.mOnCameraZoomViewListener = onCameraZoomViewListener;
    }
    public void initView(){
        inflate(mContext, R.layout.view_camera_zoom,this);
        mCameraZoomLayout = findViewById(R.id.rl_camera_zoom);

        mCameraZoomUpLayout = findViewById(R.id.rl_camera_zoom_up);
        mCameraZoomDownLayout = findViewById(R.id.rl_camera_zoom_down);

        mCameraZoomDownTextView = findViewById(R.id.tv_camera_zoom_down);
        mCameraZoomUpTextView = findViewById(R.id.tv_camera_zoom_up);

        mCameraZoomUpImageView = findViewById(R.id.iv_camera_zoom_up);
        mCameraZoomDownImageView = findViewById(R.id.iv_camera_zoom_down);

        initListener();
        initHandler();
        // The timer starts here, at construction, and keeps ticking whether or not a button is
        // pressed until onDestroy cancels it.
        startAction();
    }

    /**
     * 显示相机ZoomText
     */
    public void showZoomText(String zoomP,String zoomM){
        // Text labels replace the up and down icons; both icons are hidden.
        mCameraZoomUpTextView.setText(zoomP);
        mCameraZoomDownTextView.setText(zoomM);
        mCameraZoomUpTextView.setVisibility(VISIBLE);
        mCameraZoomDownTextView.setVisibility(VISIBLE);
        mCameraZoomUpImageView.setVisibility(GONE);
        mCameraZoomDownImageView.setVisibility(GONE);
    }
    /**
     * 显示相机图片缩放
     */
    public void showZoomImage(){
        mCameraZoomDownLayout.setVisibility(VISIBLE);
        mCameraZoomUpLayout.setVisibility(VISIBLE);
        mCameraZoomUpTextView.setVisibility(GONE);
        mCameraZoomDownTextView.setVisibility(GONE);

    }


    /**
     * 定时发送消息Handler
     */
    private void initHandler(){
        // Handler() with no arguments binds to the Looper of the thread running initView, normally
        // the UI thread during inflation. Listener calls from timer ticks are therefore delivered
        // there rather than on the Timer's background thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries mZoomType, so it is ZOOM_UP or ZOOM_DOWN; any other value is
                // ignored.
                switch (msg.what){
                    case ZOOM_UP:
                        mOnCameraZoomViewListener.onZoomUp();
                        break;
                    case ZOOM_DOWN:
                        mOnCameraZoomViewListener.onZoomDown();
                        break;
                }
            }
        };
    }
    private void initListener(){
        mCameraZoomUpLayout.setOnTouchListener(this);
        mCameraZoomDownLayout.setOnTouchListener(this);
    }



    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //按下时候要记录时间，之后判断ZOOM之间
                mStartTouchTime = System.currentTimeMillis();
                // The pressed half changes the background and fires the first step immediately;
                // the repeat timer waits more than 1500ms before adding further steps.
                if(view.getId() == R.id.rl_camera_zoom_up){
                    mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_pressed_up);
                    mOnCameraZoomViewListener.onZoomUp();
                    mZoomType = ZOOM_UP;
                }else if(view.getId() == R.id.rl_camera_zoom_down){
                    mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_pressed_down);
                    mOnCameraZoomViewListener.onZoomDown();
                    mZoomType = ZOOM_DOWN;
                }
                isActionDown = true;
                // Returning true claims the gesture, so this view goes on to receive the matching
                // ACTION_UP or ACTION_CANCEL.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Clearing the flag stops the timer from posting further repeat steps.
                isActionDown = false;
                mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_normal);
                mOnCameraZoomViewListener.onZoomStop();
                break;
        }
        return false;
    }

    /**
     * 启动相机Zoom
     *
     */
    private void startAction(){
        mActionTimer = new Timer();
        mActionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Example: for a press at time T, ticks before T+1500ms do nothing, and the first
                // tick after that sends a step. Because ticks fall every 500ms counted from
                // construction, that first step arrives between 1.5s and 2s after the press.
                // Further steps follow every 500ms until release.
                if (isActionDown && System.currentTimeMillis() - mStartTouchTime > 1500) {
                    Message msg = new Message();
                    msg.what = mZoomType;
                    mHandler.sendMessage(msg);
                }

            }
        },500,500);
    }



    @Override
    public void onClick(View view) {
    }

    /**
     * Call this when the view is discarded, because the Timer thread otherwise keeps running;
     * cancel() stops all future ticks.
     */
    public void onDestroy(){
        mOnCameraZoomViewListener = null;
        if(mActionTimer != null){
            mActionTimer.cancel();
            mActionTimer = null;
        }
    }



    public interface OnCameraZoomViewListener{
        /*相机ZOOM+*/
        void onZoomUp();
        /*相机ZOOM-*/
        void onZoomDown();
        /*相机ZOOM停止*/
        void onZoomStop();
    }
}
