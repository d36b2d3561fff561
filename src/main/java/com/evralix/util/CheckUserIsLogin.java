package com.evralix.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Network checks made when the main screen starts.
 */
public class CheckUserIsLogin {

    /** True when the phone is online over mobile data (3G/4G) rather than Wi-Fi. */
    public static boolean is3rd(Context context) {
        return NetWorkUtils.isNetworkConnected(context)
                && NetWorkUtils.getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }
}
