package com.evralix.server;

import com.evralix.beans.UICallBack;
import com.evralix.drone.ControlHand;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduCommunication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;

/**
 * Remote controller settings over the drone link. Callbacks get 0 and the value on success,
 * otherwise a non-zero code (the link's negative code, or -1 when the controller refused).
 */
public class ControlServer {

    private GduCommunication comm() {
        return GduApplication.getSingleApp().gduCommunication;
    }

    /** Asks the remote controller for its stick mode; cb gets (0, ControlHand). */
    public void getControlHand(final UICallBack cb) {
        comm().getRCSet(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame frame) {
                if (code != 0) {
                    cb.cb(code, null);
                    return;
                }
                ControlHand hand = frame.frame_content.length > 1 ? ControlHand.get(frame.frame_content[1]) : null;
                cb.cb(hand != null ? 0 : -1, hand);
            }
        });
    }

    /** Sets the remote controller's stick mode; cb gets (0, hand) when it took it. */
    public void setControlHand(final ControlHand hand, final UICallBack cb) {
        comm().getGduSocket().sendMsg(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame frame) {
                if (code != 0) {
                    cb.cb(code, null);
                    return;
                }
                boolean done = frame.frame_content.length == 0 || frame.frame_content[0] == 0;
                cb.cb(done ? 0 : -1, hand);
            }
        }, GduCommunication.CMD_SET_CONTROL_HAND, GduCommunication.TO_RC, hand.getKey());
    }
}
