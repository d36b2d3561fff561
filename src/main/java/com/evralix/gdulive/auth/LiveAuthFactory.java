/*
 * Turns a live type into a share-SDK sign-in keyed by LiveUtil.getPlatformName; the constructor
 * keeps nothing from its Context.
 */
package com.evralix.gdulive.auth;

import android.content.Context;

import com.evralix.gdulive.LiveUtil;

import me.lake.librestreaming.model.LiveType;

public class LiveAuthFactory {

    public LiveAuthFactory(Context context) {
    }

    public ILiveAuth getLiveAuth(LiveType liveType) {
        return new PlatformLiveAuth(LiveUtil.getPlatformName(liveType));
    }
}
