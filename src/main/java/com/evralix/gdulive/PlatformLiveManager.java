package com.evralix.gdulive;

import android.os.Handler;
import android.os.Looper;

import com.evralix.gdulive.model.LiveInfo;

/**
 * A platform's live room. The platform makes the room and its push URL for the account signed in
 * through the share SDK; that sign-in service is a stand-in here that never signs anyone in, so a
 * URL request always ends in onUrlFailed.
 */
class PlatformLiveManager implements ILiveManager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnLiveListener mOnLiveListener;
    private long mRoomId;

    @Override
    public void setOnLiveListener(OnLiveListener listener) {
        this.mOnLiveListener = listener;
    }

    @Override
    public void createLive(LiveInfo liveInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnLiveListener != null) {
                    mOnLiveListener.onUrlFailed();
                }
            }
        });
    }

    @Override
    public void stopLive(boolean isDelete) {
        mRoomId = 0;
    }

    @Override
    public long getRoomId() {
        return mRoomId;
    }
}
