/* Stand-in for the TuSDK video SDK (not served by any registry): names a new video file in the phone's camera album. */
package org.lasque.tusdk.core.utils.image;

import android.os.Environment;

import java.io.File;

import org.lasque.tusdk.core.utils.StringHelper;

public class AlbumHelper {
    public static File getAlbumVideoFile() {
        return getAlbumVideoFile("Camera");
    }

    public static File getAlbumVideoFile(String albumName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albumName);
        dir.mkdirs();
        return new File(dir, String.format("lsq_%s.mp4", StringHelper.timeStampString()));
    }
}
