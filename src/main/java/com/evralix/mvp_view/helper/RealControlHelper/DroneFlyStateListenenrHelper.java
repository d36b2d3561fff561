/*
 * Turns gesture-photo status replies into toast requests. gestureCallback accepts a frame only
 * when the status byte is 0, maps the second content byte (0–6) to a localized label, and posts it
 * to the supplied Handler under the what code 99. The other two callbacks do nothing. onDestory
 * releases the handler.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.os.Handler;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.views.RonToast;

/**
 * 无人机工作状态监听结果处理帮助类
 * */
public class DroneFlyStateListenenrHelper {
    /**
     * The what code for toast requests. The constructor sets it to 99, so the receiving Handler
     * must show the string in obj for what 99.
     */
    private int ToastWhat=0;
    private Handler handler;
    private RonToast toast;
    public DroneFlyStateListenenrHelper(RonToast toast,Handler handler){
        ToastWhat=99;
        this.handler=handler;
        this.toast=toast;
    }

    private SocketCallBack gestureCallback=new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
            // A non-zero status byte means no usable frame, and nothing is posted.
            if (b!=0){
                return;
            }
            // The second content byte selects the photo mode; any value outside 0–6 is ignored
            // without a toast.
            switch (gduFrame.frame_content[1]){
                case 0:
                    // obtainMessage carries the label as obj, and sendToTarget delivers it on the
                    // Handler's own thread.
                    handler.obtainMessage(ToastWhat, GduApplication.getSingleApp().getString(R.string.Label_TakePhotoSuccess)).sendToTarget();

                    break;
                case 1:
                    handler.obtainMessage(ToastWhat,GduApplication.getSingleApp().getString(R.string.Label_ContinuePhoto)).sendToTarget();

                    break;
                case 2:
                    handler.obtainMessage(ToastWhat,GduApplication.getSingleApp().getString(R.string.Label_GesturePhoto)).sendToTarget();

                    break;
                case 3:

                    handler.obtainMessage(ToastWhat,GduApplication.getSingleApp().getString(R.string.Label_InstanlyPhoto)).sendToTarget();

                    break;
                case 4:
                    handler.obtainMessage(ToastWhat,GduApplication.getSingleApp().getString(R.string.Label_RevrsePhoto)).sendToTarget();

                    break;
                case 5:
                    handler.obtainMessage(ToastWhat,GduApplication.getSingleApp().getString(R.string.Label_VerticlePhoto)).sendToTarget();

                    break;
                case 6:
                    handler.obtainMessage(ToastWhat,GduApplication.getSingleApp().getString(R.string.Label_ChangePhoto)).sendToTarget();

                    break;
            }
        }
    };
    private SocketCallBack verticalLandCallback=new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
        }
    };
    public SocketCallBack oneKeyFlyCallback =new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
        }
    };

    public void onDestory() {
        // Only the handler reference is released; after this the callbacks have no Handler to post
        // to.
        handler=null;
    }
}
