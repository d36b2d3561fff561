package com.evralix.gdulive;

import android.content.Context;

import com.evralix.gdulive.auth.LiveAuthFactory;

import me.lake.librestreaming.model.LiveType;

public class GduLiveFactory {

    private final Context mContext;

    public GduLiveFactory(Context context) {
        mContext = context;
    }

    public ILiveManager getLiveManager(LiveType liveType) {
        // Every platform's room is made the same way, through its signed-in account.
        return new PlatformLiveManager(new LiveAuthFactory(mContext).getLiveAuth(liveType), LiveUtil.getPlatformName(liveType));
    }
}
