/*
 * Maps a live-streaming platform type to its user-info implementation; only the Douyu variant
 * receives the Context.
 */
package com.evralix.gdulive.user;

import android.content.Context;

import me.lake.librestreaming.model.LiveType;

public class UserInfoFactory {

    public IUserInfo getUserInfo(LiveType type, Context context) {
        switch (type) {
            case WEIBO_LIVE:
                return new WeiboUserInfo();
            case FACEBOOK_LIVE:
                return new FacebookUserInfo();
            case DOUYU_LIVE:
                return new DouyuUserInfo(context);
            // Any other type yields null, so callers must check the result before using it.
            default:
                return null;
        }
    }
}
