package com.evralix.share.helper;

import android.content.Context;

import com.evralix.share.IShare;
import com.evralix.share.ShareFactory;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * Shares an uploaded picture and its web page to one platform of the share list (the index order
 * of ShareFactory).
 */
public class Share2PlatformHelper {

    private final Context context;
    private final ShareFactory shareFactory = new ShareFactory();

    public Share2PlatformHelper(Context context) {
        this.context = context;
    }

    /**
     * @param imageUrl network image shown with the post
     * @param url      web page the post links to
     */
    public void shared2PlatForm(int platform, String imageUrl, String title, PlatformActionListener listener, String url) {
        IShare share = shareFactory.createShare(platform);
        share.shareNetImage(imageUrl, title, url, listener);
    }
}
