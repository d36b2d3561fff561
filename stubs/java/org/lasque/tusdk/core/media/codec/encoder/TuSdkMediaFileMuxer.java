/* Stand-in for the TuSDK video SDK (not served by any registry): writes the encoders' tracks to a file; it would open the file when the encoders report their formats, which the stand-in encoders never do. */
package org.lasque.tusdk.core.media.codec.encoder;

import org.lasque.tusdk.core.media.codec.audio.TuSdkAudioEncodecOperation;

public class TuSdkMediaFileMuxer {
    private String path;
    private TuSdkVideoSurfaceEncoder videoOperation;

    public void setPath(String path) {
        this.path = path;
    }

    public void setVideoOperation(TuSdkVideoSurfaceEncoder operation) {
        this.videoOperation = operation;
    }

    public void setAudioOperation(TuSdkAudioEncodecOperation operation) {
    }

    /** Ready when it has an output path and a video track source. */
    public boolean prepare() {
        return path != null && videoOperation != null;
    }

    public void release() {
        videoOperation = null;
    }
}
