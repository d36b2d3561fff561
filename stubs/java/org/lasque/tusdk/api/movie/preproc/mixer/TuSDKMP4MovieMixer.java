/* Stand-in for the TuSDK video SDK (not served by any registry): mixes audio entries into an mp4. Mixing several sounds is the engine's; here, on a new thread, the video's samples and those of one audio entry (the main one, else the first) within its time range are copied as they are into the output file (MediaExtractor to MediaMuxer), and the delegate is told on the main thread. */
package org.lasque.tusdk.api.movie.preproc.mixer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import org.lasque.tusdk.api.audio.preproc.mixer.TuSDKAudioEntry;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.media.codec.extend.TuSdkMediaUtils;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.core.video.TuSDKVideoResult;
import org.lasque.tusdk.video.editor.TuSDKTimeRange;

public class TuSDKMP4MovieMixer {
    public enum State {
        Complete, Failed
    }

    public enum ErrorCode {
        /** The video has no video track, or the output can not be written. */
        UnsupportedVideoFormat
    }

    public interface OnMP4MovieMixerDelegate {
        void onStateChanged(State state);

        void onErrrCode(ErrorCode code);

        void onMixerComplete(TuSDKVideoResult result);
    }

    private OnMP4MovieMixerDelegate delegate;
    private String outputFilePath;
    private volatile boolean cancelled;

    public void setDelegate(OnMP4MovieMixerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setOutputFilePath(String path) {
        this.outputFilePath = path;
    }

    public void setIgnoreTrunkAudioTimeRange(boolean ignore) {
    }

    public void setClearAudioDecodeCacheInfoOnCompleted(boolean clear) {
    }

    /** Writes the output on a new thread and tells the delegate set by then, on the main thread. */
    public void mix(final TuSDKMediaDataSource video, final List<TuSDKAudioEntry> audioEntries, boolean clearVideoAudio) {
        cancelled = false;
        ThreadHelper.runThread(new Runnable() {
            @Override
            public void run() {
                final boolean done = write(video.getFilePath(), audioEntry(audioEntries));
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate == null || cancelled) return;
                        delegate.onStateChanged(done ? State.Complete : State.Failed);
                        if (!done) {
                            delegate.onErrrCode(ErrorCode.UnsupportedVideoFormat);
                            return;
                        }
                        TuSDKVideoResult result = new TuSDKVideoResult();
                        result.videoPath = new File(outputFilePath);
                        delegate.onMixerComplete(result);
                    }
                });
            }
        });
    }

    private static TuSDKAudioEntry audioEntry(List<TuSDKAudioEntry> entries) {
        if (entries == null || entries.isEmpty()) return null;
        for (TuSDKAudioEntry entry : entries) if (entry.isTrunk()) return entry;
        return entries.get(0);
    }

    private boolean write(String videoPath, TuSDKAudioEntry audio) {
        MediaExtractor videoSource = new MediaExtractor();
        MediaExtractor audioSource = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            int videoTrack = TuSdkMediaUtils.openTrack(videoSource, videoPath, "video/");
            if (videoTrack < 0) return false;
            int audioTrack = audio == null ? -1 : TuSdkMediaUtils.openTrack(audioSource, audio.getDataSource().getFilePath(), "audio/");
            muxer = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoOut = muxer.addTrack(videoSource.getTrackFormat(videoTrack));
            int audioOut = audioTrack < 0 ? -1 : muxer.addTrack(audioSource.getTrackFormat(audioTrack));
            muxer.start();
            copy(videoSource, videoSource.getTrackFormat(videoTrack), muxer, videoOut, null);
            if (audioOut >= 0) copy(audioSource, audioSource.getTrackFormat(audioTrack), muxer, audioOut, audio.getTimeRange());
            muxer.stop();
            return !cancelled;
        } catch (Exception e) {
            TLog.e(e, "%s: can not write %s", "TuSDKMP4MovieMixer", outputFilePath);
            return false;
        } finally {
            if (muxer != null) muxer.release();
            videoSource.release();
            audioSource.release();
        }
    }

    /** The track's samples within the range (all without one), their times taken from the range's start. */
    private void copy(MediaExtractor source, MediaFormat format, MediaMuxer muxer, int track, TuSDKTimeRange range) {
        boolean ranged = range != null && range.isValid();
        long startUs = ranged ? range.getStartTimeUS() : 0;
        if (ranged) source.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        ByteBuffer buffer = ByteBuffer.allocate(TuSdkMediaUtils.maxSampleSize(format));
        MediaCodec.BufferInfo info;
        while (!cancelled && (info = TuSdkMediaUtils.readSample(source, buffer)) != null) {
            if (ranged && info.presentationTimeUs >= range.getEndTimeUS()) break;
            info.presentationTimeUs = Math.max(0, info.presentationTimeUs - startUs);
            muxer.writeSampleData(track, buffer, info);
            source.advance();
        }
    }

    public void cancle() {
        cancelled = true;
    }
}
