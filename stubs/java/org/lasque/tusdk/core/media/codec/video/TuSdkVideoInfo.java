/* Stand-in for the TuSDK video SDK (not served by any registry): the video track a codec works on. */
package org.lasque.tusdk.core.media.codec.video;

public class TuSdkVideoInfo {
    public long durationUs;
    public int frameRates;
}
