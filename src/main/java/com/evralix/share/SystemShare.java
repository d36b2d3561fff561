/*
 * Implements IShare by building ACTION_SEND intents and launching them through a chooser from the
 * application context. Network items are sent as plain text made of the title followed by a link.
 * Local files are sent as a stream Uri with a fixed MIME type for each kind.
 */
package com.evralix.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.evralix.mvp_view.application.GduApplication;

import java.io.File;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * The "more" entry: hands the media or the link to Android's share chooser. The chooser gives no
 * result, so the listener is not called.
 */
public class SystemShare implements IShare {

    @Override
    public void shareNetImage(String imageUrl, String title, String content, PlatformActionListener listener) {
        // With no content, the image URL itself is the link; when content is given it takes the
        // link's place.
        shareText(title, content == null ? imageUrl : content);
    }

    @Override
    public void shareLocalImage(String imagePath, String title, PlatformActionListener listener) {
        shareFile(imagePath, title, "image/jpeg");
    }

    @Override
    public void shareNetVideo(String videoUrl, String title, String content, PlatformActionListener listener) {
        shareText(title, videoUrl);
    }

    @Override
    public void shareLocalVideo(String videoPath, String coverPath, String title, PlatformActionListener listener) {
        shareFile(videoPath, title, "video/mp4");
    }

    private void shareText(String title, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Example: title "Flight" and link "x" give the text "Flight x".
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + link);
        startChooser(intent, title);
    }

    private void shareFile(String path, String title, String mimeType) {
        Context context = GduApplication.getSingleApp();
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Same provider authority as UploadAndSharedPresenter uses.
            uri = FileProvider.getUriForFile(context, "com.evralix.phonedrone.FileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startChooser(intent, title);
    }

    private void startChooser(Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        // Needed because the application context has no task of its own to start the chooser
        // activity in.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GduApplication.getSingleApp().startActivity(chooser);
    }
}
