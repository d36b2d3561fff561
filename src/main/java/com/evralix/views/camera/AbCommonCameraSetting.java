/*
 * Base class for camera setting panels. It finds the EV, ISO and white-balance pickers, configures
 * each for the current gimbal type, and turns a picked index into a one-byte parameter. That
 * parameter is sent through the application's shared communication object. findView must run
 * before initListener, because initListener registers callbacks on the views that findView looks
 * up. All three settings share one setCamera_EVWBISO call and differ only in their key byte: 0x01
 * for EV, 0x02 for WB and 0x03 for ISO.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evralix.config.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CommonCameraSetting;

public abstract class AbCommonCameraSetting extends CommonCameraSetting {

    /**
     * The context is kept for subclasses.
     */
    protected Context mContext;
    protected EVSettingView mEVSettingView;
    protected ISOSettingView mISOSettingView;
    protected WBSettingView mWBSettingView;


    public AbCommonCameraSetting(Context context) {
        this(context, null);
    }

    public AbCommonCameraSetting(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbCommonCameraSetting(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Each picker receives the gimbal type as it is at this moment, so a later change reaches the
     * pickers only if findView runs again.
     */
    protected void findView() {
        mEVSettingView = (EVSettingView) findViewById(R.id.ev_setting_view);
        mEVSettingView.setCameraParams(GlobalVariable.gimbalType);
        mISOSettingView = (ISOSettingView) findViewById(R.id.iso_setting_view);
        mISOSettingView.setCameraParams(GlobalVariable.gimbalType);
        mWBSettingView = (WBSettingView) findViewById(R.id.wb_setting_view);
        mWBSettingView.setCameraParams(GlobalVariable.gimbalType);
    }

    protected void initListener() {
        // Each picker forwards its index to the matching protected method, so a subclass can
        // change what a pick sends by overriding EVsetting, ISOsetting or WBsetting.
        mEVSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int index) {
                EVsetting(index);
            }
        });

        mISOSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int index) {
                ISOsetting(index);
            }
        });

        mWBSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int index) {
                WBsetting(index);
            }
        });
    }

    /**
     * The index-to-byte table depends on the gimbal type. ByrdT_Zoom accepts indexes 0 to 4 and
     * all other types accept 0 to 6; any other index sends -1. For example, index 3 sends 11 on
     * ByrdT_Zoom and 0x00 on other types.
     */
    protected void EVsetting(int index) {
        byte key = 0x01;
        byte param = 0;
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_Zoom) {
            switch (index) {
                case 0:
                    param = 18;
                    break;
                case 1:
                    param = 15;
                    break;
                case 2:
                    param = 0;
                    break;
                case 3:
                    param = 11;
                    break;
                case 4:
                    param = 14;
                    break;
                default:
                    param = -1;
                    break;
            }
        } else {
            switch (index) {
                case 0:
                    param = 0x01;
                    break;
                case 1:
                    param = 0x02;
                    break;
                case 2:
                    param = 0x03;
                    break;
                case 3:
                    param = 0x00;
                    break;
                case 4:
                    param = 0x04;
                    break;
                case 5:
                    param = 0x05;
                    break;
                case 6:
                    param = 0x06;
                    break;
                default:
                    param = -1;
                    break;
            }
        }
        // With a null callback, no reply to this command is handled.
        GduApplication.getSingleApp().gduCommunication.setCamera_EVWBISO(key, param, null);
    }

    /**
     * Indexes 0 to 6 are sent unchanged as the byte. Any other index falls through to the default
     * branch and sends 0, the same as index 0.
     */
    protected void ISOsetting(int index) {
        byte key = 0x03;
        byte param = 0;
        switch (index) {
            case 0:
                param = 0x00;
                break;
            case 1:
                param = 0x01;
                break;
            case 2:
                param = 0x02;
                break;
            case 3:
                param = 0x03;
                break;
            case 4:
                param = 0x04;
                break;
            case 5:
                param = 0x05;
                break;
            case 6:
                param = 0x06;
                break;
            default:
                break;
        }
        GduApplication.getSingleApp().gduCommunication.setCamera_EVWBISO(key, param, null);
    }

    /**
     * Indexes 0 to 4 are sent unchanged. Any other index keeps the initial 0.
     */
    protected void WBsetting(int index) {
        byte key = 0x02;
        byte param = 0;
        switch (index) {
            case 0:
                param = 0;
                break;
            case 1:
                param = 0x01;
                break;
            case 2:
                param = 0x02;
                break;
            case 3:
                param = 0x03;
                break;
            case 4:
                param = 0x04;
                break;
            default:
                break;
        }
        // The reply's status byte is only logged.
        GduApplication.getSingleApp().gduCommunication.setCamera_EVWBISO(key, param, new SocketCallBack() {
            @Override
            public void callBack(byte value, GduFrame frame) {
                RonLog.LogD("test code: " + value);
            }
        });
    }
}
