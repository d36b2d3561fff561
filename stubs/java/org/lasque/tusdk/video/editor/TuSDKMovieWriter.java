/* Stand-in for the TuSDK video SDK (not served by any registry): a thin wrapper of android.media.MediaMuxer writing one video and one audio track to an mp4. */
package org.lasque.tusdk.video.editor;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.lasque.tusdk.core.utils.TLog;

public class TuSDKMovieWriter implements TuSDKMovieWriterInterface {
    public interface TuSDKMovieWriterDelegate {
        /** The first video sample went out at this time (microseconds). */
        void onFirstVideoSampleDataWrited(long presentationTimeUs);

        void onProgressChanged(float progress, long presentationTimeUs);
    }

    private final String path;
    private MediaMuxer muxer;
    private TuSDKMovieWriterDelegate delegate;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean started;
    private boolean firstVideoWritten;

    private TuSDKMovieWriter(String path) {
        this.path = path;
    }

    /** The file is opened when the first track is added. */
    public static TuSDKMovieWriter create(String path, MovieWriterOutputFormat format) {
        return new TuSDKMovieWriter(path);
    }

    public void setDelegate(TuSDKMovieWriterDelegate delegate) {
        this.delegate = delegate;
    }

    private MediaMuxer muxer() {
        if (muxer == null) {
            try {
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                TLog.e(e, "%s: can not open %s", "TuSDKMovieWriter", path);
            }
        }
        return muxer;
    }

    public boolean canAddVideoTrack() {
        return !started && videoTrack < 0;
    }

    public boolean canAddAudioTrack() {
        return !started && audioTrack < 0;
    }

    public void addVideoTrack(MediaFormat format) {
        if (canAddVideoTrack() && muxer() != null) videoTrack = muxer.addTrack(format);
    }

    public void addAudioTrack(MediaFormat format) {
        if (canAddAudioTrack() && muxer() != null) audioTrack = muxer.addTrack(format);
    }

    public boolean hasVideoTrack() {
        return videoTrack >= 0;
    }

    public boolean hasAudioTrack() {
        return audioTrack >= 0;
    }

    public void start() {
        if (started || muxer == null) return;
        muxer.start();
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void writeVideoSampleData(ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!started || videoTrack < 0) return;
        muxer.writeSampleData(videoTrack, data, info);
        if (!firstVideoWritten) {
            firstVideoWritten = true;
            if (delegate != null) delegate.onFirstVideoSampleDataWrited(info.presentationTimeUs);
        }
    }

    public void writeAudioSampleData(ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!started || audioTrack < 0) return;
        muxer.writeSampleData(audioTrack, data, info);
    }

    /** Finishes and closes the file. */
    public void stop() {
        if (muxer == null) return;
        try {
            if (started) muxer.stop();
        } catch (IllegalStateException e) {
            TLog.e(e, "%s: stop failed", "TuSDKMovieWriter");
        }
        muxer.release();
        muxer = null;
        started = false;
    }
}
