package com.evralix.gdulive.user;

/** Profile of the account signed in to a live platform. */
public interface IUserInfo {

    interface OnUserInfoListener {
        void onUserInfoGot(String nickName, String headImgUrl);

        void onUserInfoFailed();
    }

    void getUserInfo(String token, String uid, OnUserInfoListener listener);

    /** The account's live room, 0 when unknown. */
    long getRoomId();
}
