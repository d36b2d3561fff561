/* Stand-in for ShareSDK (share and third-party sign-in service, not served by any registry): a share is reported to the listener as done, with what it was handed; nothing is signed in (cancelled). */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/** WeChat chats. */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
