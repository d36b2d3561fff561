/* Stand-in for the TuSDK video SDK (not served by any registry): a media file given by path or Uri. */
package org.lasque.tusdk.core.common;

import android.net.Uri;

import java.io.File;

public class TuSDKMediaDataSource {
    private String filePath;
    private Uri fileUri;

    public static TuSDKMediaDataSource create(String path) {
        TuSDKMediaDataSource source = new TuSDKMediaDataSource();
        source.filePath = path;
        return source;
    }

    public static TuSDKMediaDataSource create(Uri uri) {
        TuSDKMediaDataSource source = new TuSDKMediaDataSource();
        source.fileUri = uri;
        // A file Uri (or a bare path parsed as a Uri) is kept as a path as well.
        if (uri != null && (uri.getScheme() == null || "file".equals(uri.getScheme()))) source.filePath = uri.getPath();
        return source;
    }

    public String getFilePath() {
        return filePath;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    /** A path must name an existing file; a non-file Uri is taken as given. */
    public boolean isValid() {
        if (filePath != null) return new File(filePath).exists();
        return fileUri != null;
    }

    @Override
    public String toString() {
        return filePath != null ? filePath : String.valueOf(fileUri);
    }
}
