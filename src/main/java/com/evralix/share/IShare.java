package com.evralix.share;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * One share target. Each call reports to the listener through ShareSDK.
 */
public interface IShare {

    void shareNetImage(String imageUrl, String title, String content, PlatformActionListener listener);

    void shareLocalImage(String imagePath, String title, PlatformActionListener listener);

    void shareNetVideo(String videoUrl, String title, String content, PlatformActionListener listener);

    void shareLocalVideo(String videoPath, String coverPath, String title, PlatformActionListener listener);
}
