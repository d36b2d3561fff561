package com.evralix.gdulive.user;

import com.evralix.gdulive.LiveUtil;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import me.lake.librestreaming.model.LiveType;

/** Reads the signed-in account that the share SDK keeps for a platform. */
abstract class PlatformUserInfo implements IUserInfo {

    private final LiveType mLiveType;

    PlatformUserInfo(LiveType liveType) {
        this.mLiveType = liveType;
    }

    private PlatformDb db() {
        return ShareSDK.getPlatform(LiveUtil.getPlatformName(mLiveType)).getDb();
    }

    @Override
    public void getUserInfo(String token, String uid, OnUserInfoListener listener) {
        PlatformDb db = db();
        if (db.getUserName() != null) {
            listener.onUserInfoGot(db.getUserName(), db.getUserIcon());
        } else {
            listener.onUserInfoFailed();
        }
    }

    /** The room is the account's own, so its id is the platform user id. */
    @Override
    public long getRoomId() {
        String uid = db().getUserId();
        if (uid == null) {
            return 0;
        }
        try {
            return Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
