/*
 * Shares to WeChat friends through ShareSDK: local images and local videos are packed into
 * ShareParams and handed to the inherited shareToPlatform, while both network share methods have
 * empty bodies and do nothing.
 */
package com.evralix.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class WechatShare extends AbShare implements IShare {

    @Override
    public void shareNetImage(String imageUrl, String title, String content, PlatformActionListener listener) {
    }

    @Override
    public void shareLocalImage(String imagePath, String title, PlatformActionListener listener) {
        // Sets the inherited mTitle and sends the image path with share type 2.
        Platform.ShareParams sp = new Platform.ShareParams();
        mTitle = title;
        sp.setImagePath(imagePath);
        sp.setShareType(2);
        shareToPlatform(sp, listener);
    }

    @Override
    public void shareNetVideo(String videoUrl, String title, String content, PlatformActionListener listener) {
    }

    @Override
    public void shareLocalVideo(String videoPath, String coverPath, String title, PlatformActionListener listener) {
        // The video goes as a file path, with the cover as image path and share type 8.
        Platform.ShareParams sp = new Platform.ShareParams();
        mTitle = title;
        sp.setFilePath(videoPath);
        sp.setImagePath(coverPath);
        sp.setShareType(8);
        shareToPlatform(sp, listener);
    }

    /**
     * Resolves the Wechat platform by name from ShareSDK.
     */
    @Override
    protected Platform getPlatform() {
        return ShareSDK.getPlatform(Wechat.NAME);
    }

    @Override
    protected int getShareType() {
        return 0;
    }
}
