/*
 * Shares to WeChat Moments through ShareSDK; only local images are handled, as the other three
 * share methods have empty bodies and do nothing.
 */
package com.evralix.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

public class WechatMomentsShare extends AbShare implements IShare {

    @Override
    public void shareNetImage(String imageUrl, String title, String content, PlatformActionListener listener) {
    }

    @Override
    public void shareLocalImage(String imagePath, String title, PlatformActionListener listener) {
        // Stores the title in the inherited mTitle, then passes the image path and share type 2 in
        // ShareParams to shareToPlatform.
        mTitle = title;

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(imagePath);
        sp.setShareType(2);
        shareToPlatform(sp, listener);
    }

    @Override
    public void shareNetVideo(String videoUrl, String title, String content, PlatformActionListener listener) {
    }

    @Override
    public void shareLocalVideo(String videoPath, String coverPath, String title, PlatformActionListener listener) {
    }

    /**
     * Resolves the WechatMoments platform by name from ShareSDK.
     */
    @Override
    protected Platform getPlatform() {
        return ShareSDK.getPlatform(WechatMoments.NAME);
    }

    @Override
    protected int getShareType() {
        return 0;
    }
}
