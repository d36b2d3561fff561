package com.evralix.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Share target for the platforms without a class of their own (QQ, Sina Weibo, Facebook,
 * Twitter), picked by their ShareSDK platform name. A network image is shared with the link in
 * the text, a network video as its link.
 */
public class PlatformShare extends AbShare implements IShare {

    private final String platformName;

    public PlatformShare(String platformName) {
        this.platformName = platformName;
    }

    @Override
    public void shareNetImage(String imageUrl, String title, String content, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        mTitle = title;
        mText = content == null ? null : title + " " + content;
        sp.setImageUrl(imageUrl);
        shareToPlatform(sp, listener);
    }

    @Override
    public void shareLocalImage(String imagePath, String title, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        mTitle = title;
        mText = null;
        sp.setImagePath(imagePath);
        shareToPlatform(sp, listener);
    }

    @Override
    public void shareNetVideo(String videoUrl, String title, String content, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        mTitle = title;
        mText = title + " " + videoUrl;
        shareToPlatform(sp, listener);
    }

    @Override
    public void shareLocalVideo(String videoPath, String coverPath, String title, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        mTitle = title;
        mText = null;
        sp.setFilePath(videoPath);
        sp.setImagePath(coverPath);
        shareToPlatform(sp, listener);
    }

    @Override
    protected Platform getPlatform() {
        return ShareSDK.getPlatform(platformName);
    }

    @Override
    protected int getShareType() {
        return 0;
    }
}
