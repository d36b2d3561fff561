/* Stand-in for the TuSDK video SDK (not served by any registry): a video encoding quality (frame rate and bit rate). */
package org.lasque.tusdk.core.media.codec.video;

public class TuSdkVideoQuality {
    /** Medium recording quality: 30 fps at 2 Mbit/s. */
    public static final TuSdkVideoQuality RECORD_MEDIUM2 = new TuSdkVideoQuality(30, 2000 * 1000);

    private int fps;
    private int bitrate;

    public TuSdkVideoQuality(int fps, int bitrate) {
        this.fps = fps;
        this.bitrate = bitrate;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /** Bits per second. */
    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TuSdkVideoQuality)) return false;
        TuSdkVideoQuality other = (TuSdkVideoQuality) o;
        return fps == other.fps && bitrate == other.bitrate;
    }

    @Override
    public int hashCode() {
        return fps * 31 + bitrate;
    }
}
