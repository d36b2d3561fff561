/* Stand-in for ShareSDK (share and third-party sign-in service, not served by any registry): nothing is shared or signed in; every action is reported to the listener as cancelled. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/** WeChat chats. */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
