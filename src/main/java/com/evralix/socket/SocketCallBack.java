package com.evralix.socket;

/**
 * Answer to a command sent to the drone. code: 0 reply received (the drone's own result is in
 * frame.frame_content), -1 no reply in time, -2 send queue full, -4 no connection (frame is null
 * for the negative codes).
 */
public interface SocketCallBack {
    void callBack(byte code, GduFrame frame);
}
