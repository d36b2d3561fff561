/*
 * Reads the profile and room id from the account stored for DOUYU_LIVE.
 */
package com.evralix.gdulive.user;

import android.content.Context;

import me.lake.librestreaming.model.LiveType;

public class DouyuUserInfo extends PlatformUserInfo {

    public DouyuUserInfo(Context context) {
        super(LiveType.DOUYU_LIVE);
    }
}
