package com.evralix.dao;

import com.evralix.mvp_view.application.GduApplication;

import java.io.File;

/**
 * The cache of HTTP answers, kept in the app's cache folder (NoHttpCache).
 */
public class HttpCacheDao {

    public static File getCacheDir() {
        return new File(GduApplication.context.getCacheDir(), "NoHttpCache");
    }

    public void clearHttpCache() {
        delete(getCacheDir());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
