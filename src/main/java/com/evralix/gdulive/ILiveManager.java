package com.evralix.gdulive;

import com.evralix.gdulive.model.LiveInfo;

/** Creates a live room on a platform and hands back its push URL. */
public interface ILiveManager {

    interface OnLiveListener {
        void onUrlGot(String roomId, String roomName, String... url);

        void onUrlFailed();
    }

    void setOnLiveListener(OnLiveListener listener);

    void createLive(LiveInfo liveInfo);

    /** isDelete also removes the room on the platform. */
    void stopLive(boolean isDelete);

    long getRoomId();
}
