package com.evralix.share;

/**
 * Creates the share target for a row of the share list (R.array.Arrary_SharedItems):
 * 0 QQ, 1 WeChat, 2 WeChat moments, 3 Sina Weibo, 4 Facebook, 5 Twitter, 6 more (system chooser).
 */
public class ShareFactory {

    public IShare createShare(int shareType) {
        switch (shareType) {
            case 0:
                return new PlatformShare("QQ");
            case 1:
                return new WechatShare();
            case 2:
                return new WechatMomentsShare();
            case 3:
                return new PlatformShare("SinaWeibo");
            case 4:
                return new PlatformShare("Facebook");
            case 5:
                return new PlatformShare("Twitter");
            default:
                return new SystemShare();
        }
    }
}
