/* Stand-in for the TuSDK video SDK (not served by any registry): writes the encoders' tracks to a file (android.media.MediaMuxer); the stand-in video encoder gives it the track of the samples it passes on, and the stand-in audio encoder gives none. */
package org.lasque.tusdk.core.media.codec.encoder;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;

import org.lasque.tusdk.core.media.codec.TuSdkMediaMuxer;
import org.lasque.tusdk.core.media.codec.audio.TuSdkAudioEncodecOperation;
import org.lasque.tusdk.core.utils.TLog;

public class TuSdkMediaFileMuxer {
    private String path;
    private TuSdkVideoSurfaceEncoder videoOperation;
    private MediaMuxer muxer;
    private TuSdkMediaMuxer output;
    private int videoTrack = -1;

    public void setPath(String path) {
        this.path = path;
    }

    public void setVideoOperation(TuSdkVideoSurfaceEncoder operation) {
        this.videoOperation = operation;
        if (operation != null) operation.muxer = this;
    }

    public void setAudioOperation(TuSdkAudioEncodecOperation operation) {
    }

    /** Ready when it has an output path and a video track source. */
    public boolean prepare() {
        return path != null && videoOperation != null;
    }

    /** The video track, opened with the format of the first sample and the file started then; -1 if the file can not be written. */
    int videoTrack(MediaFormat format) {
        if (videoTrack < 0 && muxer == null) {
            try {
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                videoTrack = muxer.addTrack(format);
                muxer.start();
                output = new TuSdkMediaMuxer(muxer);
            } catch (IOException | RuntimeException e) {
                TLog.e(e, "%s: can not write %s", "TuSdkMediaFileMuxer", path);
            }
        }
        return videoTrack;
    }

    TuSdkMediaMuxer output() {
        return output;
    }

    /** Finishes the file; true when samples were written to it. */
    boolean finish() {
        boolean written = output != null;
        if (muxer != null) {
            try {
                if (written) muxer.stop();
            } catch (IllegalStateException e) {
                TLog.e(e, "%s: stop failed", "TuSdkMediaFileMuxer");
                written = false;
            }
            muxer.release();
            muxer = null;
            output = null;
        }
        return written;
    }

    public void release() {
        finish();
        videoOperation = null;
    }
}
