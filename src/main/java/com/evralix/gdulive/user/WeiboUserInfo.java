/*
 * Reads the profile and room id from the WEIBO_LIVE account.
 */
package com.evralix.gdulive.user;

import me.lake.librestreaming.model.LiveType;

public class WeiboUserInfo extends PlatformUserInfo {

    public WeiboUserInfo() {
        super(LiveType.WEIBO_LIVE);
    }
}
