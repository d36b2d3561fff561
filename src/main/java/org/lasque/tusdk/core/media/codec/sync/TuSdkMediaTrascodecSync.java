/*
 * Drives transcoding of a sequence of segments into one output, serving as both the audio and
 * video decode and encode callbacks. Each decoded video frame has the cumulative segment offset
 * added to its time and is registered in lockedTimestamps. The encoder's update callback removes
 * that entry, and the next decoded frame busy-waits until the list is empty, so the decoder hands
 * over a new frame only after the previous one is confirmed. Decoded audio is shifted the same
 * way, a silent lead-in is filled once per segment, and each buffer is pushed into the audio
 * encode operation until it is accepted. syncDecodecNext moves to the next segment only after both
 * tracks of the current one finish.
 */
package org.lasque.tusdk.core.media.codec.sync;

import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.media.codec.TuSdkMediaExtractor;
import org.lasque.tusdk.core.media.codec.TuSdkMediaMuxer;
import org.lasque.tusdk.core.media.codec.audio.TuSdkAudioEncodecOperation;
import org.lasque.tusdk.core.media.codec.audio.TuSdkAudioInfo;
import org.lasque.tusdk.core.media.codec.encoder.TuSdkVideoSurfaceEncoder;
import org.lasque.tusdk.core.media.codec.extend.TuSdkCodecCapabilities;
import org.lasque.tusdk.core.media.codec.extend.TuSdkMediaUtils;
import org.lasque.tusdk.core.media.codec.video.TuSdkVideoInfo;
import org.lasque.tusdk.core.seles.sources.SelesSurfaceReceiver;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;

/**
 * TuSDK transcode synchronization
 *
 */
public class TuSdkMediaTrascodecSync implements TuSdkAudioDecodecSync, TuSdkAudioEncodecSync, TuSdkVideoDecodecSync,
        TuSdkVideoEncodecSync
{
    /** Benchmark start time */
    private long benchmarkStartNs = System.nanoTime();

    /**
     * Benchmark end
     */
    public void setBenchmarkEnd()
    {
        // Measures elapsed time since construction, because the start time is captured when the
        // field is initialized. benchmarkUs converts the result to microseconds.
        this.benchmarkNs = System.nanoTime() - benchmarkStartNs;
    }

    private boolean _interrupted = false;

    public boolean isInterrupted()
    {
        return ThreadHelper.isInterrupted() || _interrupted;
    }

    /**
     * Holds the shifted timestamps of decoded video frames that the encoder has not yet confirmed.
     * syncVideoDecodecOutputBuffer waits until this list is empty.
     */
    private final List<Long> lockedTimestamps = new ArrayList<Long>();

    private Object locker = new Object();

    /**
     * Clear Video Frame Requests
     */
    public void clearLocker()
    {
        synchronized (locker)
        {
            lockedTimestamps.clear();
        }
    }

    /**
     * Video timestamp lock
     *
     * @param timestampUs
     */
    public void lockVideoTimestampUs(long timestampUs)
    {
        synchronized (locker)
        {
            lockedTimestamps.add(timestampUs);
        }
    }

    /**
     * Video timestamp unlock
     *
     * @param timestampUs
     */
    public void unlockVideoTimestampUs(long timestampUs)
    {
        synchronized (locker)
        {
            // The long is boxed, so List.remove(Object) removes only the first equal entry. The
            // encoder's presentationTimeUs must equal the shifted decode time for the wait to end.
            lockedTimestamps.remove(timestampUs);
        }
    }

    /** Current index */
    private int _currentIndex = -1;

    /**
     * 当前下标
     *
     * @return
     */
    public int lastIndex()
    {
        // Stays at -1 until the first successful syncDecodecNext.
        return _currentIndex;
    }

    private int _totalCount = 0;
    private TuSdkVideoInfo _videoInfo;
    private TuSdkAudioInfo _audioInfo;
    /** Benchmark duration (ns) */
    private long benchmarkNs;

    public void setTotal(int total)
    {
        this._totalCount = total;
    }

    public int total()
    {
        return _totalCount;
    }

    public boolean isLast()
    {
        // Reports true when the current segment is the last. For example, with total 3, index 2
        // gives 3 >= 3. With total 0 it is true even at index -1, so syncDecodecNext never starts.
        return _currentIndex + 1 >= _totalCount;
    }

    private TuSdkAudioEncodecOperation audioEncodecOperation;

    private boolean _videoEncodecCompleted = false;
    private boolean _audioEncodecCompleted = false;
    private boolean _videoDecodeCompleted = false;
    private boolean _audioDecodeCompleted = false;
    private boolean _audioDecodeCrashed = false;
    private boolean _audioMuteFilled = false;
    private long _durationUs = 0;
    private long _endTimeUs = 0;
    private long _segmentOffsetUs = 0;
    private long _frameIntervalUs = 0;
    private long _lastVideoTimestampUs = 0;
    private long _prevVideoTimestampUs = 0;
    private long _prevAudioTimestampUs = 0;
    private long _lastAudioTimestampUs = 0;
    private long _reservedUs = 0;
    private int _frameRate = 0;
    private long _reservedCount = 0;

    public boolean isEncodecCompleted()
    {
        // Both the video and the audio encoder must have reported completion.
        return _videoEncodecCompleted && _audioEncodecCompleted;
    }

    @Override
    public boolean isVideoDecodeCompleted()
    {
        return _videoDecodeCompleted;
    }

    @Override
    public boolean isAudioDecodeCompleted()
    {
        return _audioDecodeCompleted;
    }

    @Override
    public boolean isAudioDecodeCrashed()
    {
        return _audioDecodeCrashed;
    }

    /**
     * Get the end time of the last video segment (us)
     *
     * @return the end time of the last video segment (us)
     */
    public long lastVedioEndTimeUs()
    {
        // Returns the current segment's start offset. After syncDecodecNext this is the previous
        // segment's end plus one averaged frame interval.
        return _segmentOffsetUs;
    }

    public float calculateProgress()
    {
        float progress = 0;
        // Progress is (index + position within the segment / segment duration) / total. Example:
        // total 4, index 1, offset 2,033,333, last frame 3,033,333 and duration 2,000,000 give (1
        // + 0.5) / 4 = 0.375. A zero duration yields 0, and a negative value at index -1 is
        // clamped to 0.
        float scale = _durationUs > 0 ? (_currentIndex + (float) (_lastVideoTimestampUs - _segmentOffsetUs) / _durationUs)
                / _totalCount
                : 0;

        progress = Math.min(Math.max(scale, 0), 1);
        return progress;
    }

    public boolean syncDecodecNext()
    {
        // Refuses to advance while either track of the current segment is still decoding. The
        // first call, at index -1, skips this check.
        if (_currentIndex > -1 && (!_audioDecodeCompleted || !_videoDecodeCompleted))
            return false;

        if (isLast())
            return false;

        _currentIndex += 1;

        _videoDecodeCompleted = false;
        _audioDecodeCompleted = false;
        _audioDecodeCrashed = false;
        _audioMuteFilled = false;
        // The offset advances by the previous duration plus the averaged interval so the next
        // segment's first frame lands one frame after the last one. For example, 2,000,000 +
        // 33,333 adds 2,033,333. With no info or frames yet, both are 0 and the offset stays 0.
        _segmentOffsetUs += _durationUs + _frameIntervalUs;
        _frameIntervalUs = 0;
        // Clears locks left from the previous segment so they cannot block the new segment's first
        // decoded frame.
        clearLocker();

        return true;
    }

    public long benchmarkUs()
    {
        return this.benchmarkNs / 1000;
    }

    @Override
    public void release()
    {
        // Only the flag is set; the loops in syncVideoDecodecOutputBuffer and
        // syncAudioDecodecOutputBuffer see it through isInterrupted and exit.
        _interrupted = true;
    }

    public void addAudioEncodecOperation(TuSdkAudioEncodecOperation audioEncodecOperation)
    {
        this.audioEncodecOperation = audioEncodecOperation;
    }

    public long lastVideoDecodecTimestampNs()
    {
        // Converts microseconds to nanoseconds by multiplying by 1000.
        return _lastVideoTimestampUs * 1000;
    }

    @Override
    public void syncVideoEncodecCompleted()
    {
        TLog.d("%s syncVideoEncodecCompleted", TuSdkMediaTrascodecSync.class.getSimpleName());
        _videoEncodecCompleted = true;
    }

    public void syncVideoEncodecDrawFrame(long timestamp, boolean validTimestamp,
            SelesSurfaceReceiver videoReceiver,
            TuSdkVideoSurfaceEncoder encodecer)
    {
        if (videoReceiver == null || encodecer == null)
            return;
        // Once release has run, no more frames are drawn.
        if (_interrupted)
            return;
        // Latches the newest decoded image into the receiver's texture before any drawing.
        videoReceiver.updateSurfaceTexImage();

        // When validTimestamp is false, the frame is drawn into the receiver and the encoder
        // surface and swapped with the given time, producing an encoded frame. When it is true
        // nothing is drawn, and the pending locks are cleared so the decoder is not left waiting.
        if (!validTimestamp)
        {
            videoReceiver.newFrameReadyInGLThread(timestamp);
            // 发送视频帧绘制同步锁
            encodecer.newFrameReadyInGLThread(timestamp);
            encodecer.swapBuffers(timestamp);
        }
        else
        {
            clearLocker();
        }
    }

    @Override
    public void syncVideoEncodecOutputBuffer(TuSdkMediaMuxer muxer, int index, ByteBuffer encodedData,
            MediaCodec.BufferInfo bufferInfo)
    {
        TuSdkMediaUtils.processOutputBuffer(muxer, index, encodedData, bufferInfo);
    }

    @Override
    public void syncVideoEncodecUpdated(MediaCodec.BufferInfo bufferInfo)
    {
        if (bufferInfo == null)
            return;

        // Removing the encoded frame's time ends the wait in syncVideoDecodecOutputBuffer.
        unlockVideoTimestampUs(bufferInfo.presentationTimeUs);

        TuSdkCodecCapabilities.logBufferInfo("syncVideoEncodecUpdated", bufferInfo);
    }

    @Override
    public void syncEncodecVideoInfo(TuSdkVideoInfo videoInfo)
    {
        this._videoInfo = videoInfo;
        if (_videoInfo != null)
            this._frameRate = _videoInfo.frameRates;
    }

    @Override
    public void syncAudioEncodecCompleted()
    {
        TLog.d("%s syncAudioEncodecCompleted", TuSdkMediaTrascodecSync.class.getSimpleName());
        _audioEncodecCompleted = true;
    }

    @Override
    public void syncAudioEncodecOutputBuffer(TuSdkMediaMuxer muxer, int index, ByteBuffer encodedData,
            MediaCodec.BufferInfo bufferInfo)
    {
        TuSdkMediaUtils.processOutputBuffer(muxer, index, encodedData, bufferInfo);
    }

    @Override
    public void syncAudioEncodecUpdated(MediaCodec.BufferInfo bufferInfo)
    {
        TuSdkCodecCapabilities.logBufferInfo("syncAudioEncodecUpdated", bufferInfo);
    }

    @Override
    public void syncAudioEncodecInfo(TuSdkAudioInfo audioInfo)
    {
        this._audioInfo = audioInfo;
    }

    @Override
    public void syncAudioDecodeCompleted()
    {
        _audioDecodeCompleted = true;
    }

    @Override
    public void syncAudioDecodeCrashed(boolean crashed)
    {
        this._audioDecodeCrashed = crashed;
    }

    @Override
    public void syncVideoDecodeCompleted()
    {
        _videoDecodeCompleted = true;
    }

    @Override
    public void syncVideoDecodecInfo(TuSdkVideoInfo videoInfo)
    {
        if (videoInfo == null)
            return;
        this._durationUs = videoInfo.durationUs;
        // The segment's end is the offset plus the duration, e.g. 2,033,333 + 2,000,000 =
        // 4,033,333.
        this._endTimeUs = _segmentOffsetUs + _durationUs;
    }

    @Override
    public void syncVideoDecodecOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo,
            TuSdkVideoInfo videoInfo)
    {
        // Empty buffers are skipped before locking, so they never make the decoder wait.
        if (bufferInfo == null || bufferInfo.size < 1)
            return;

        // Waiting for encoding frame
        while (!isInterrupted() && lockedTimestamps.size() > 0) ;

        // Set invalid frame timestamp
        _prevVideoTimestampUs = _lastVideoTimestampUs;

        // Cumulative timestamp (us)
        bufferInfo.presentationTimeUs += _segmentOffsetUs;

        // Set last valid timestamp (us)
        _lastVideoTimestampUs = bufferInfo.presentationTimeUs;

        // Registers this frame; syncVideoEncodecUpdated with the same time removes it.
        lockVideoTimestampUs(_lastVideoTimestampUs);

        // Set the frame interval
        if (_frameIntervalUs < 1)
            _frameIntervalUs = _lastVideoTimestampUs - _prevVideoTimestampUs;

            // Calculate frame interval
        else
            _frameIntervalUs = (_lastVideoTimestampUs - _prevVideoTimestampUs + _frameIntervalUs) / 2L;
    }

    @Override
    public void syncVideoDecodecUpdated(MediaCodec.BufferInfo bufferInfo)
    {
        TuSdkCodecCapabilities.logBufferInfo(
                String.format("%s syncVideoDecodecUpdated", TuSdkMediaTrascodecSync.class.getSimpleName()), bufferInfo);
    }

    @Override
    public boolean syncVideoDecodecExtractor(TuSdkMediaExtractor extractor, MediaCodec decoder)
    {
        return TuSdkMediaUtils.putBufferToCoderUntilEnd(extractor, decoder);
    }

    @Override
    public void syncAudioDecodecInfo(TuSdkAudioInfo decodecInfo)
    {

    }

    @Override
    public void syncAudioDecodecOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo,
            TuSdkAudioInfo decodecInfo)
    {
        // Without an encode operation, or with an empty buffer, the audio is dropped.
        if (audioEncodecOperation == null || bufferInfo == null || bufferInfo.size < 1)
            return;

        // Set the invalid frame timestamp
        _prevAudioTimestampUs = _lastAudioTimestampUs;

        // 累计音频时间戳
        bufferInfo.presentationTimeUs += _segmentOffsetUs;

        // Set the last valid audio time stamp (us)
        _lastAudioTimestampUs = bufferInfo.presentationTimeUs;

        // Runs once per segment, because syncDecodecNext resets the flag. If the first audio
        // sample starts after the segment start, silence is filled for the gap. For example,
        // offset 2,033,333 and first audio at 2,100,000 fill 66,667 µs.
        if (!_audioMuteFilled)
        {
            _audioMuteFilled = true;

            if (bufferInfo.presentationTimeUs > _segmentOffsetUs)
                audioEncodecOperation.autoFillMuteDataWithinEnd(_segmentOffsetUs,
                        bufferInfo.presentationTimeUs);
        }

        // Retries while writeBuffer returns 0 and stops on any nonzero result or on interrupt,
        // spinning without any pause.
        while (!isInterrupted())
        {
            int result = audioEncodecOperation.writeBuffer(outputBuffer, bufferInfo, decodecInfo);

            if (result != 0)
                break;
        }
    }

    @Override
    public void syncAudioDecodecUpdated(MediaCodec.BufferInfo bufferInfo)
    {
        TuSdkCodecCapabilities.logBufferInfo(
                String.format("%s syncAudioDecodecUpdated", TuSdkMediaTrascodecSync.class.getSimpleName()), bufferInfo);
    }

    @Override
    public boolean syncAudioDecodecExtractor(TuSdkMediaExtractor extractor, MediaCodec decoder)
    {
        return TuSdkMediaUtils.putBufferToCoderUntilEnd(extractor, decoder);
    }

    /**
     * Get the total video duration (us)
     *
     * @return Total video duration (us)
     */
    public long totalDurationUs()
    {
        // Returns the current segment's end, the same value as _endTimeUs once video info has
        // arrived.
        return _segmentOffsetUs + _durationUs;
    }
}
