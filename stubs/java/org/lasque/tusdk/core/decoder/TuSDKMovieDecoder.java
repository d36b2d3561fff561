/* Stand-in for the TuSDK video SDK (not served by any registry): decodes a movie into the editor's GL texture; without the engine it reports that decoding is not available. */
package org.lasque.tusdk.core.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

public class TuSDKMovieDecoder {
    public enum TuSDKMovieDecoderError {
        NotAvailable
    }

    /** What the decoder reports, from its own thread. */
    public interface TuSDKMovieDataDecoderDelegate {
        void onVideoDecoderInfoReady(TuSDKVideoInfo videoInfo);

        void onAudioDecoderInfoReady(MediaFormat audioInfo);

        void onVideoDecoderNewFrameAvailable();

        void onAudioFrameDataAvailable(long presentationTimeUs, ByteBuffer data, MediaCodec.BufferInfo info);

        void onDecoderError(TuSDKMovieDecoderError error);

        /** Times in microseconds, progress 0..1. */
        void onProgressChanged(long currentTimeUS, float progress, float durationUS);

        void onDecoderComplete();
    }

    private TuSDKMovieDataDecoderDelegate delegate;

    public TuSDKMovieDecoder(TuSDKMediaDataSource dataSource) {
    }

    public void setDelegate(TuSDKMovieDataDecoderDelegate delegate) {
        this.delegate = delegate;
    }

    public void setLooping(boolean looping) {
    }

    public void prepare(Surface surface, TuSDKTimeRange timeRange, boolean decodeAudio) {
    }

    public void start() {
        if (delegate != null) delegate.onDecoderError(TuSDKMovieDecoderError.NotAvailable);
    }

    public void pause() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void seekTimeUs(long timeUs) {
    }

    /** Known once decoding has started: never here. */
    public TuSDKVideoInfo getVideoInfo() {
        return null;
    }

    public long getVideoDurationTimeUS() {
        return 0;
    }

    public long getCurrentSampleTimeUs() {
        return 0;
    }

    /** 0..1 */
    public float getProgress() {
        return 0;
    }
}
