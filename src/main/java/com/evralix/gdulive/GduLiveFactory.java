package com.evralix.gdulive;

import android.content.Context;

import me.lake.librestreaming.model.LiveType;

public class GduLiveFactory {

    public GduLiveFactory(Context context) {
    }

    public ILiveManager getLiveManager(LiveType liveType) {
        // Every platform's room is made the same way, through its signed-in account.
        return new PlatformLiveManager();
    }
}
