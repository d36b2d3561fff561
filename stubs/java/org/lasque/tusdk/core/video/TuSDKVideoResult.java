/* Stand-in for the TuSDK video SDK (not served by any registry): the output of a video editor recording. */
package org.lasque.tusdk.core.video;

import java.io.File;

import org.lasque.tusdk.core.decoder.TuSDKVideoInfo;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

public class TuSDKVideoResult {
    public TuSDKVideoInfo videoInfo;
    /** Set when the video was saved to the album. */
    public ImageSqlInfo videoSqlInfo;
    /** Set when the video was written to a file outside the album. */
    public File videoPath;
}
