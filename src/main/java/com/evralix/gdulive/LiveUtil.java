package com.evralix.gdulive;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import me.lake.librestreaming.model.LiveType;

public class LiveUtil {

    /** The live platforms' service that makes a room and its push address for a signed-in account. Reassignable and volatile, like WebUrlConfig.BASEURL. */
    public static volatile String LIVE_URL = "https://live.vendor.example";

    private static DisplayImageOptions imageOption;

    /** Round, cached display of a live account's avatar. */
    public static synchronized DisplayImageOptions getImageOption() {
        if (imageOption == null) {
            imageOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.user_head)
                    .showImageForEmptyUri(R.drawable.user_head)
                    .showImageOnFail(R.drawable.user_head)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(360))
                    .build();
        }
        return imageOption;
    }

    /** Name of the sign-in platform behind a live type. */
    public static String getPlatformName(LiveType liveType) {
        switch (liveType) {
            case WEIBO_LIVE:
                return "SinaWeibo";
            case FACEBOOK_LIVE:
                return "Facebook";
            case DOUYU_LIVE:
                return "Douyu";
            default:
                return "CustomLive";
        }
    }
}
