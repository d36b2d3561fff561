package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Looper;

import com.evralix.beans.UICallBack;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.ControlHand;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.gduclient.wifi.DisMatchRCAction;
import com.evralix.gduclient.wifi.GetNearWifiAction;
import com.evralix.gduclient.wifi.MatchRCAction;
import com.evralix.gduclient.wifi.ReStartWifiAction;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IControlSetBiz;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;

/**
 * Remote-control settings: the control hand (through the remote controller's control server),
 * the gimbal mode (through the drone link) and the Wi-Fi pairing actions of the remote
 * controller's Wi-Fi module (at the address ActionUtil holds). Results of the first two reach
 * IControlSetBiz on the main thread; the Wi-Fi actions answer the caller's ActionHandler.
 */
public class ControlSetBiz {

    private final IControlSetBiz iControlSetBiz;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ControlSetBiz(IControlSetBiz iControlSetBiz) {
        this.iControlSetBiz = iControlSetBiz;
    }

    public void setAmerica(ControlHand hand) {
        setControlHand(hand);
    }

    public void setChina(ControlHand hand) {
        setControlHand(hand);
    }

    public void setJapan(ControlHand hand) {
        setControlHand(hand);
    }

    private void setControlHand(final ControlHand hand) {
        if (GduApplication.getSingleApp().controlServer == null) {
            iControlSetBiz.setFaile();
            return;
        }
        GduApplication.getSingleApp().controlServer.setControlHand(hand, new UICallBack() {
            @Override
            public void cb(final int resultType, Object object) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 0 is success, as for getControlHand.
                        if (resultType == 0) {
                            GlobalVariable.controlHand = hand;
                            iControlSetBiz.setSuccess();
                        } else {
                            iControlSetBiz.setFaile();
                        }
                    }
                });
            }
        });
    }

    /** Wi-Fi networks the remote controller sees. */
    public void getNearWifis(ActionHandler handler) {
        new GetNearWifiAction().execute(true, handler);
    }

    /** Pairs the remote controller with the drone's Wi-Fi. */
    public void matchRC(String ssid, String pwd, ActionHandler handler) {
        new MatchRCAction(ssid, pwd).execute(true, handler);
    }

    /** Drops the present pairing. */
    public void disMatchRc(ActionHandler handler) {
        new DisMatchRCAction().execute(true, handler);
    }

    public void restartWifi(ActionHandler handler) {
        new ReStartWifiAction().execute(true, handler);
    }

    /**
     * Centre mode turns the gimbal back to the centre; the free mode needs no command.
     */
    public void setCloudCenter(final boolean modeCenter) {
        if (!modeCenter) {
            iControlSetBiz.setCloudCenterSuccess();
            return;
        }
        GduApplication.getSingleApp().gduCommunication.holderBack2Center(new SocketCallBack() {
            @Override
            public void callBack(final byte code, GduFrame frame) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            iControlSetBiz.setCloudCenterSuccess();
                        } else {
                            iControlSetBiz.setCloudFaile(modeCenter);
                        }
                    }
                });
            }
        });
    }
}
