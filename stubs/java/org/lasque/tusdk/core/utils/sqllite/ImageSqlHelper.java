/* Stand-in for the TuSDK video SDK (not served by any registry): adds a video file to the media store. */
package org.lasque.tusdk.core.utils.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ImageSqlHelper {
    /** Registers the mp4 with the media store; null when the file or the context is missing. */
    public static ImageSqlInfo saveMp4ToAlbum(Context context, File file) {
        if (context == null || file == null || !file.exists()) return null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        ImageSqlInfo info = new ImageSqlInfo();
        info.path = file.getAbsolutePath();
        try {
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            return null;
        }
        return info;
    }

    /** Asks the media scanner to pick up the saved file. */
    public static void notifyRefreshAblum(Context context, ImageSqlInfo info) {
        if (context == null || info == null || info.path == null) return;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(info.path))));
    }
}
