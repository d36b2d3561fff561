/* Stand-in for the TuSDK video SDK (not served by any registry): one audio source to play or mix, with its range and volume. */
package org.lasque.tusdk.api.audio.preproc.mixer;

import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

public class TuSDKAudioEntry {
    private final TuSDKMediaDataSource dataSource;
    private TuSDKTimeRange timeRange;
    private boolean trunk;
    private float volume = 1f;

    public TuSDKAudioEntry(TuSDKMediaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public TuSDKMediaDataSource getDataSource() {
        return dataSource;
    }

    public void setTimeRange(TuSDKTimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public TuSDKTimeRange getTimeRange() {
        return timeRange;
    }

    public boolean isTrunk() {
        return trunk;
    }

    /** The main track (the video's own sound), which sets the length of the mix. */
    public void setTrunk(boolean trunk) {
        this.trunk = trunk;
    }

    /** 0..1 */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** Drops the decoded audio cache; the stand-in keeps none. */
    public void clearDecodeCahceInfo() {
    }
}
