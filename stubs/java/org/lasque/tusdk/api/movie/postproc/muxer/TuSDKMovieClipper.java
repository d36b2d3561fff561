/* Stand-in for the TuSDK video SDK (not served by any registry): cuts segments out of a video by copying the other samples into a new mp4 (MediaExtractor to MediaMuxer, no re-encoding, so each kept part starts at a key frame). */
package org.lasque.tusdk.api.movie.postproc.muxer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.utils.ThreadHelper;

public class TuSDKMovieClipper {
    /** Called on the main thread. */
    public interface TuSDKMovieClipperListener {
        void onStart();

        void onDone(String savePath);

        void onError(Exception e);

        void onCancel();
    }

    public static class TuSDKMovieClipperOption {
        public String savePath;
        public Uri srcUri;
        public TuSDKMovieClipperListener listener;
    }

    /** A part of the video, in microseconds. */
    public static class TuSDKMovieSegment {
        private final long startTime;
        private final long endTime;

        TuSDKMovieSegment(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }

    private static final long FRAME_GAP_US = 1000000L / 30;
    private final TuSDKMovieClipperOption option;

    public TuSDKMovieClipper(TuSDKMovieClipperOption option) {
        this.option = option;
    }

    public TuSDKMovieSegment createSegment(long startTimeUs, long endTimeUs) {
        return new TuSDKMovieSegment(startTimeUs, endTimeUs);
    }

    /** Writes the video without the given segments to option.savePath, on a new thread. */
    public void startEdit(final List<TuSDKMovieSegment> removedSegments) {
        ThreadHelper.runThread(new Runnable() {
            @Override
            public void run() {
                report(null, false);
                try {
                    clip(removedSegments);
                    report(null, true);
                } catch (Exception e) {
                    new File(option.savePath).delete();
                    report(e, true);
                }
            }
        });
    }

    private void report(final Exception error, final boolean done) {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                TuSDKMovieClipperListener listener = option.listener;
                if (listener == null) return;
                if (!done) listener.onStart();
                else if (error != null) listener.onError(error);
                else listener.onDone(option.savePath);
            }
        });
    }

    private void clip(List<TuSDKMovieSegment> removedSegments) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            Uri uri = option.srcUri;
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) extractor.setDataSource(uri.getPath());
            else extractor.setDataSource(TuSdkContext.context(), uri, null);
            muxer = new MediaMuxer(option.savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Every audio and video track is copied; outTracks maps source to output tracks.
            int trackCount = extractor.getTrackCount();
            int[] outTracks = new int[trackCount];
            long durationUs = 0;
            int bufferSize = 4 * 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                outTracks[i] = -1;
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) continue;
                extractor.selectTrack(i);
                outTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_DURATION)) durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION)) muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
            }
            muxer.start();

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long[] lastTimes = new long[trackCount];
            long offsetUs = 0;
            for (long[] range : keptRanges(removedSegments, durationUs)) {
                extractor.seekTo(range[0], MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long baseUs = extractor.getSampleTime();
                long lastWrittenUs = offsetUs;
                int size;
                while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                    long sampleUs = extractor.getSampleTime();
                    if (sampleUs >= range[1]) break;
                    int track = extractor.getSampleTrackIndex();
                    long timeUs = Math.max(0, sampleUs - baseUs) + offsetUs;
                    // Each output track needs rising times; a sample that would go back is left out.
                    if (outTracks[track] >= 0 && timeUs >= lastTimes[track]) {
                        info.set(0, size, timeUs, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        muxer.writeSampleData(outTracks[track], buffer, info);
                        lastTimes[track] = timeUs;
                        lastWrittenUs = Math.max(lastWrittenUs, timeUs);
                    }
                    extractor.advance();
                }
                offsetUs = lastWrittenUs + FRAME_GAP_US;
            }
            muxer.stop();
        } finally {
            if (muxer != null) muxer.release();
            extractor.release();
        }
    }

    /** The parts of [0, duration] outside the removed segments, in order. */
    private static List<long[]> keptRanges(List<TuSDKMovieSegment> removed, long durationUs) {
        List<TuSDKMovieSegment> sorted = new ArrayList<TuSDKMovieSegment>(removed == null ? new ArrayList<TuSDKMovieSegment>() : removed);
        Collections.sort(sorted, new Comparator<TuSDKMovieSegment>() {
            @Override
            public int compare(TuSDKMovieSegment a, TuSDKMovieSegment b) {
                return Long.compare(a.startTime, b.startTime);
            }
        });
        long end = durationUs > 0 ? durationUs : Long.MAX_VALUE;
        List<long[]> kept = new ArrayList<long[]>();
        long cursor = 0;
        for (TuSDKMovieSegment segment : sorted) {
            if (segment.startTime > cursor) kept.add(new long[]{cursor, Math.min(segment.startTime, end)});
            cursor = Math.max(cursor, segment.endTime);
        }
        if (cursor < end) kept.add(new long[]{cursor, end});
        return kept;
    }
}
