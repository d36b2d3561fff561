/* Stand-in for the TuSDK video SDK (not served by any registry): decodes a movie into the editor's GL texture; without the engine it reads the video track's samples (MediaExtractor) within the time range on its own thread, puts each one as it is on the surface of the preview view whose render thread prepared it (the editor's, where the encoder takes them), and reports the frames, the progress and (on the main thread) the end; a preview shows each frame at its time and lasts as long as the range. The movie's sound is the audio player's and the mixer's part. */
package org.lasque.tusdk.core.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.media.codec.extend.TuSdkMediaUtils;
import org.lasque.tusdk.core.seles.SelesFramebuffer;
import org.lasque.tusdk.core.seles.output.SelesView;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

public class TuSDKMovieDecoder {
    public enum TuSDKMovieDecoderError {
        /** The source has no video track or can not be read. */
        InvalidSource
    }

    /** What the decoder reports, from its own thread (the end from the main thread). */
    public interface TuSDKMovieDataDecoderDelegate {
        void onVideoDecoderInfoReady(TuSDKVideoInfo videoInfo);

        void onAudioDecoderInfoReady(MediaFormat audioInfo);

        void onVideoDecoderNewFrameAvailable();

        void onAudioFrameDataAvailable(long presentationTimeUs, ByteBuffer data, MediaCodec.BufferInfo info);

        void onDecoderError(TuSDKMovieDecoderError error);

        /** The frame's time in microseconds, the time played within the range in seconds, and that part of the range 0..1. */
        void onProgressChanged(long currentTimeUS, float progress, float durationUS);

        void onDecoderComplete();
    }

    private final TuSDKMediaDataSource dataSource;
    private volatile TuSDKMovieDataDecoderDelegate delegate;
    private SelesView view;
    private TuSDKTimeRange timeRange;
    private TuSDKVideoInfo videoInfo;
    private MediaFormat format;
    private long durationUs;
    private volatile long currentTimeUs;
    private volatile long startTimeUs;
    private volatile Thread thread;

    public TuSDKMovieDecoder(TuSDKMediaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDelegate(TuSDKMovieDataDecoderDelegate delegate) {
        this.delegate = delegate;
    }

    /** The editor reports the end of each pass and starts the next one itself. */
    public void setLooping(boolean looping) {
    }

    /** Reads the video track's format; called on the preview's render thread. */
    public void prepare(Surface surface, TuSDKTimeRange timeRange, boolean decodeAudio) {
        view = SelesView.rendering();
        this.timeRange = timeRange;
        if (format != null) return;
        MediaExtractor extractor = new MediaExtractor();
        int track = TuSdkMediaUtils.openTrack(extractor, dataSource.getFilePath(), "video/");
        if (track >= 0) {
            format = extractor.getTrackFormat(track);
            videoInfo = new TuSDKVideoInfo();
            videoInfo.width = integer(format, MediaFormat.KEY_WIDTH);
            videoInfo.height = integer(format, MediaFormat.KEY_HEIGHT);
            videoInfo.fps = integer(format, MediaFormat.KEY_FRAME_RATE);
            videoInfo.bitrate = integer(format, MediaFormat.KEY_BIT_RATE);
            videoInfo.iFrameInterval = integer(format, MediaFormat.KEY_I_FRAME_INTERVAL);
            durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            MediaExtractor audio = new MediaExtractor();
            videoInfo.existAudioTrack = TuSdkMediaUtils.openTrack(audio, dataSource.getFilePath(), "audio/") >= 0;
            audio.release();
        }
        extractor.release();
    }

    private static int integer(MediaFormat format, String key) {
        return format.containsKey(key) ? format.getInteger(key) : 0;
    }

    /** Decodes from the current position to the end of the range, on a new thread. */
    public synchronized void start() {
        if (thread != null) return;
        if (format == null) {
            if (delegate != null) delegate.onDecoderError(TuSDKMovieDecoderError.InvalidSource);
            return;
        }
        final SelesView target = view;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                decode(target);
            }
        }, "TuSDKMovieDecoder");
        thread.start();
    }

    private void decode(SelesView target) {
        Thread self = Thread.currentThread();
        TuSDKMovieDataDecoderDelegate listener = delegate;
        if (listener != null) listener.onVideoDecoderInfoReady(videoInfo);
        // The main thread takes in the video info (the editor sets its encoder up) before frames come.
        awaitMainThread(self);
        MediaExtractor extractor = new MediaExtractor();
        TuSdkMediaUtils.openTrack(extractor, dataSource.getFilePath(), "video/");
        long rangeStartUs = hasRange() ? timeRange.getStartTimeUS() : 0;
        long rangeEndUs = hasRange() ? timeRange.getEndTimeUS() : Long.MAX_VALUE;
        long rangeUs = Math.max(1, Math.min(rangeEndUs, durationUs > 0 ? durationUs : rangeEndUs) - rangeStartUs);
        extractor.seekTo(Math.max(startTimeUs, rangeStartUs), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        ByteBuffer buffer = ByteBuffer.allocate(TuSdkMediaUtils.maxSampleSize(format));
        long startedMs = System.currentTimeMillis();
        long firstUs = -1;
        boolean ended = false;
        try {
            while (thread == self) {
                MediaCodec.BufferInfo info = TuSdkMediaUtils.readSample(extractor, buffer);
                if (info == null || info.presentationTimeUs >= rangeEndUs) {
                    // A preview lasts as long as the range plays.
                    ended = target == null || target.hasFrameTarget() || durationUs <= 0
                            || waitUntil(self, startedMs + (rangeUs - Math.max(0, firstUs)) / 1000);
                    break;
                }
                currentTimeUs = info.presentationTimeUs;
                info.presentationTimeUs = Math.max(0, info.presentationTimeUs - rangeStartUs);
                if (firstUs < 0) firstUs = info.presentationTimeUs;
                if (target != null && !target.drawFrame(new SelesFramebuffer(format, buffer, info))) break;
                listener = delegate;
                if (listener == null) break;
                listener.onVideoDecoderNewFrameAvailable();
                listener.onProgressChanged(currentTimeUs, info.presentationTimeUs / 1000000f,
                        Math.min(1f, (float) info.presentationTimeUs / rangeUs));
                extractor.advance();
                // A preview shows each frame at its time; a recording takes them as fast as they come.
                if (target != null && !target.hasFrameTarget()) waitUntil(self, startedMs + (info.presentationTimeUs - firstUs) / 1000);
            }
        } catch (InterruptedException e) {
            ended = false;
        }
        extractor.release();
        if (ended) reportEnd(self);
        else synchronized (this) {
            if (thread == self) thread = null;
        }
    }

    /** The end is told on the main thread, unless the decoder was stopped or started anew by then. */
    private void reportEnd(final Thread self) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (TuSDKMovieDecoder.this) {
                    if (thread != self) return;
                    thread = null;
                    startTimeUs = 0;
                }
                TuSDKMovieDataDecoderDelegate listener = delegate;
                if (listener != null) listener.onDecoderComplete();
            }
        });
    }

    /** Sleeps until the time (System.currentTimeMillis), unless stopped first; false if stopped. */
    private boolean waitUntil(Thread self, long untilMs) throws InterruptedException {
        long left;
        while (thread == self && (left = untilMs - System.currentTimeMillis()) > 0) Thread.sleep(Math.min(left, 50));
        return thread == self;
    }

    private boolean hasRange() {
        return timeRange != null && timeRange.isValid();
    }

    private void awaitMainThread(Thread self) {
        CountDownLatch passed = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(passed::countDown);
        try {
            while (thread == self && !passed.await(100, TimeUnit.MILLISECONDS)) {
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Stops where it is; the next start goes on from there. */
    public synchronized void pause() {
        startTimeUs = currentTimeUs;
        thread = null;
    }

    /** Stops; the next start begins at the range's start. */
    public synchronized void stop() {
        startTimeUs = 0;
        thread = null;
    }

    public void destroy() {
        delegate = null;
        stop();
    }

    public void seekTimeUs(long timeUs) {
        startTimeUs = timeUs;
    }

    /** Known once prepared; null for a source without video. */
    public TuSDKVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public long getVideoDurationTimeUS() {
        return durationUs;
    }

    public long getCurrentSampleTimeUs() {
        return currentTimeUs;
    }

    /** 0..1 of the whole video. */
    public float getProgress() {
        return durationUs > 0 ? Math.min(1f, (float) currentTimeUs / durationUs) : 0;
    }
}
