/* Stand-in for the TuSDK video SDK (not served by any registry): what a movie decoder knows about a video track. */
package org.lasque.tusdk.core.decoder;

import org.lasque.tusdk.core.utils.image.ImageOrientation;

public class TuSDKVideoInfo {
    public int width;
    public int height;
    public ImageOrientation videoOrientation = ImageOrientation.Up;
    /** Bits per second. */
    public int bitrate;
    public int fps;
    /** Seconds between key frames. */
    public int iFrameInterval;
    public boolean existAudioTrack;
}
