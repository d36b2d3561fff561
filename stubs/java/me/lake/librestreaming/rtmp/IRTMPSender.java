/* Replacement for librestreaming (RTMP push library, not served by any registry): the members the app calls; FlvSender pushes. */
package me.lake.librestreaming.rtmp;

import java.util.List;

public interface IRTMPSender {

    interface OnRTMPSenderListener {
        void onConnectSucceed();

        void onConnectFailed();

        void onSendError(int errorCode);

        void onDisconnect();

        void onReConnect(boolean isSuccess);
    }

    void setOnRTMPSenderListener(OnRTMPSenderListener listener);

    void removeOnRTMPSenderListener();

    /** SPS and PPS of the H.264 stream, in that order. */
    void setSpsAndPps(List<byte[]> spsAndPps);

    void connectRTMP(String url, boolean isFirst);

    void sendVideoData(byte[] data, int pts);

    void sendAudioData(byte[] data, int length);

    float getSendFrameRate();

    /** Bytes sent in the last second. */
    int getTotalSpeed();

    void close();

    void onDestroy();
}
