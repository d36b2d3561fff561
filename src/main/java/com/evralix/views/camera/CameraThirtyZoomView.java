/*
 * Lays out the 30x zoom camera's focus and tracking controls and turns their input into camera
 * commands. A press-and-hold CameraZoomView sends manual focus steps, and the auto-focus button
 * sends a single auto-focus request. The smart-track and zone-focus buttons are only reported to
 * an OnThirtyZoomViewListener for the host to handle. Commands go through the application's
 * gduCommunication with callbacks that only log the returned state.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evralix.drone.FocusMotion;
import com.evralix.drone.FocusType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;

/**
 * 描述: 30x变焦相机画廊控制view
 */

public class CameraThirtyZoomView extends RelativeLayout implements View.OnClickListener{

    private ImageView mSmartTrackImageView;

    private CameraZoomView mManualFocusView;

    private ImageView mZoneFocusImageView;

    private ImageView mAutoFocusImageView;

    private Context mContext;

    public CameraThirtyZoomView(Context context) {
        this(context,null);
    }

    public CameraThirtyZoomView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CameraThirtyZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // initView must run first, because initListener attaches listeners to the child views it
        // looks up.
        initView();
        initListener();
    }

    /**
     * onClick calls this listener without a null check, so the host must set it before the
     * smart-track or zone-focus button can be tapped.
     */
    private OnThirtyZoomViewListener mOnThirtyZoomViewListener;

    private void initView(){
        inflate(mContext, R.layout.view_camera_thirty_zoom,this);
        mSmartTrackImageView = findViewById(R.id.smart_track_imageview);
        mZoneFocusImageView = findViewById(R.id.zone_focus_imageview);
        mAutoFocusImageView = findViewById(R.id.auto_focus_imageview);
        mManualFocusView = findViewById(R.id.manual_focus_view);
    }

    public void setOnThirtyZoomViewListener(OnThirtyZoomViewListener onThirtyZoomViewListener) {
        this.mOnThirtyZoomViewListener = onThirtyZoomViewListener;
    }

    private void initListener(){
        mSmartTrackImageView.setOnClickListener(this);
        mZoneFocusImageView.setOnClickListener(this);
        mAutoFocusImageView.setOnClickListener(this);
        // CameraZoomView calls its listener on touch and on its repeat ticks. Setting it here,
        // during construction, puts it in place before any touch can arrive.
        mManualFocusView.setOnCameraZoomViewListener(new CameraZoomView.OnCameraZoomViewListener() {
            @Override
            public void onZoomUp() {
                manualFocus(FocusMotion.ADD_FOCUS);
            }

            @Override
            public void onZoomDown() {
                manualFocus(FocusMotion.SUB_FOCUS);
            }

            @Override
            public void onZoomStop() {
                manualFocus(FocusMotion.STOP_FOCUS);
            }
        });
    }
    /*手动对焦*/
    private void manualFocus(FocusMotion motion){
        // Each up or down step sends one MANUAL_FOCUS command, whether it comes from the initial
        // press or a repeat tick; releasing the button sends STOP_FOCUS. The returned state byte
        // is only logged.
        GduApplication.getSingleApp().gduCommunication.focus(FocusType.MANUAL_FOCUS, motion, new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame gduFrame) {
                RonLog.LogD("test code: "+state);
            }
        });
    }

    /*自动对焦*/
    private void autoFocus(){
        // Auto focus takes no motion, so null is passed in its place.
        GduApplication.getSingleApp().gduCommunication.focus(FocusType.AUTO_FOCUS, null, new SocketCallBack() {
            @Override
            public void callBack(byte state, GduFrame gduFrame) {
                Log.d("test","test code "+state);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Clicks on any other view fall through without effect.
        switch (view.getId()){
            case R.id.smart_track_imageview:
                mOnThirtyZoomViewListener.onSmartTrackClick();
                break;
            case R.id.zone_focus_imageview:
                mOnThirtyZoomViewListener.onZoneFocusClick();
                break;
            case R.id.auto_focus_imageview:
                autoFocus();
                break;
        }
    }

    /**
     * Forwards teardown to the manual focus view, whose repeat timer runs until it is destroyed.
     */
    public void onDestroy() {
        mManualFocusView.onDestroy();
    }

    public interface OnThirtyZoomViewListener{
        /*区域对焦按钮点击事件*/
        void onZoneFocusClick();

        /*智能追踪点击事件*/
        void onSmartTrackClick();
    }
}
