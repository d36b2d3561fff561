package com.evralix.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Common part of the share targets: the subclass fills the parameters, this sends them to its
 * ShareSDK platform with mTitle as title and mText (or
 * the title) as text.
 */
public abstract class AbShare {

    protected String mTitle;
    /** Text of the post; the title is used when this is null. */
    protected String mText;

    protected abstract Platform getPlatform();

    protected abstract int getShareType();

    protected void shareToPlatform(Platform.ShareParams sp, PlatformActionListener listener) {
        if (mTitle != null) {
            sp.setTitle(mTitle);
        }
        String text = mText != null ? mText : mTitle;
        if (text != null) {
            sp.setText(text);
        }
        Platform platform = getPlatform();
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }
}
