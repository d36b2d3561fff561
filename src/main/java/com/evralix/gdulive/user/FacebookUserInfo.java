/*
 * Reads the profile and room id from the FACEBOOK_LIVE account.
 */
package com.evralix.gdulive.user;

import me.lake.librestreaming.model.LiveType;

public class FacebookUserInfo extends PlatformUserInfo {

    public FacebookUserInfo() {
        super(LiveType.FACEBOOK_LIVE);
    }
}
