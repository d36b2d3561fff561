/* Stand-in for librestreaming (RTMP push library, not served by any registry): the RTMP server is not here, so nothing is pushed. */
package me.lake.librestreaming.rtmp;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import me.lake.librestreaming.model.LiveType;

/** Hands out one sender per live type. Every sender reports a failed connect: there is no RTMP server. */
public class RTMPSenderManager {

    public IRTMPSender getRTMPSender(LiveType liveType) {
        return new NoServerSender();
    }

    private static class NoServerSender implements IRTMPSender {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnRTMPSenderListener listener;

        @Override
        public void setOnRTMPSenderListener(OnRTMPSenderListener listener) {
            this.listener = listener;
        }

        @Override
        public void removeOnRTMPSenderListener() {
            listener = null;
        }

        @Override
        public void setSpsAndPps(List<byte[]> spsAndPps) {
        }

        @Override
        public void connectRTMP(String url, boolean isFirst) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onConnectFailed();
                    }
                }
            });
        }

        @Override
        public void sendVideoData(byte[] data, int pts) {
        }

        @Override
        public void sendAudioData(byte[] data, int length) {
        }

        @Override
        public float getSendFrameRate() {
            return 0;
        }

        @Override
        public int getTotalSpeed() {
            return 0;
        }

        @Override
        public void close() {
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
