package com.evralix.mvp_view.live.helper;

import com.evralix.gdulive.model.LiveInfo;

import me.lake.librestreaming.model.LiveType;

/** Live streaming of the drone's video to a platform. */
public interface ILiveHelper {

    /** Reports of a live; LiveHelper calls them on the thread that built it. */
    interface OnLiveHelperListener {
        void onLiveStarted();

        void onLiveStopped();

        void onConnectFailed();

        void onDisconnect();

        void onReconnect(boolean isSucc);

        /** fps sent and bytes per second. */
        void onLiveRateUpdate(int fps, int kb);

        void onVolumeUpdate(int volume);
    }

    void setOnLiveHelperListener(OnLiveHelperListener onLiveHelperListener);

    void createLiveManager(LiveType liveType);

    void createLive(LiveInfo liveInfo);

    void setYUVData(byte[] buffer, int pts);

    void setSpsPpsIndex(int spsPpsIndex);

    void setH264Data(byte[] buffer, int pts);

    void startConnectRtmp(boolean isFirst);

    void pauseLive();

    void stopLive();

    void stopRecord();

    void startRecord();

    void startMusic(String path);

    void stopMusic();

    void reset();

    void onDestroy();

    long getRoomId();
}
