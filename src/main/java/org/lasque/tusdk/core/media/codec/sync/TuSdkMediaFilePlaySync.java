/*
 * Plays a media file by serving as both the audio and the video decode callback. Decoders report
 * completion and audio crash flags into plain boolean fields. Each decoded video frame's
 * presentation time is shifted by _timeOffsetUs, which stays at zero in this class, and the frame
 * updates a running average of the frame interval. Decoded audio PCM is written to an audio track
 * that is created and started when audio info arrives and dropped in release. Feeding extractor
 * samples into either decoder is handed to TuSdkMediaUtils.
 */
package org.lasque.tusdk.core.media.codec.sync;

import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.media.codec.TuSdkMediaExtractor;
import org.lasque.tusdk.core.media.codec.audio.TuSdkAudioInfo;
import org.lasque.tusdk.core.media.codec.audio.TuSdkAudioTrack;
import org.lasque.tusdk.core.media.codec.audio.TuSdkAudioTrackImpl;
import org.lasque.tusdk.core.media.codec.extend.TuSdkCodecCapabilities;
import org.lasque.tusdk.core.media.codec.extend.TuSdkMediaUtils;
import org.lasque.tusdk.core.media.codec.video.TuSdkVideoInfo;
import org.lasque.tusdk.core.utils.ThreadHelper;

/**
 * 视频音频播放同步
 */
public class TuSdkMediaFilePlaySync implements TuSdkAudioDecodecSync, TuSdkVideoDecodecSync
{
    /**
     * 计算进度
     *
     * @return
     */
    public float calculateProgress()
    {
        float progress = 0;
        // 防止异常
        progress = Math.max(Math.min(progress, 1), 0);
        return progress;
    }

    private boolean _interrupted = false;

    /**
     * 判断是否中断任务
     *
     * @return 是否中断, true: 被中断; false: 处于活跃状态
     */
    public boolean isInterrupted()
    {
        // Reports interrupted if either ThreadHelper says the current thread is interrupted or
        // release has set the flag.
        return ThreadHelper.isInterrupted() || _interrupted;
    }

    /**
     * Holds video presentation times waiting to be handled. Duplicates are allowed because this is
     * a list, and every access goes through locker.
     */
    private final List<Long> lockedTimestamps = new ArrayList<Long>();
    private Object locker = new Object();

    /**
     * 清理视频帧请求
     */
    public void clearLocker()
    {
        synchronized (locker)
        {
            lockedTimestamps.clear();
        }
    }

    /**
     * 视频时间戳锁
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
     * 视频时间戳解除锁定
     * 
     * @param timestampUs
     */
    public void unlockVideoTimestampUs(long timestampUs)
    {
        synchronized (locker)
        {
            // The long is boxed to Long, so List.remove(Object) runs and removes only the first
            // equal entry. A value that is not present leaves the list unchanged.
            lockedTimestamps.remove(timestampUs);
        }
    }

    private boolean videoDecodeCompleted = false;

    /**
     * 设置视频解码完成
     */
    @Override
    public void syncVideoDecodeCompleted()
    {
        videoDecodeCompleted = true;

    }

    private boolean audioDecodeCompleted = false;

    /**
     * 设置音频解码完成
     */
    @Override
    public void syncAudioDecodeCompleted()
    {
        audioDecodeCompleted = true;
    }

    private boolean audioDecodeCrashed = false;

    /**
     * 音频解码崩溃
     * 
     * @param crashed
     */
    @Override
    public void syncAudioDecodeCrashed(boolean crashed)
    {
        audioDecodeCrashed = crashed;
    }

    @Override
    public boolean isVideoDecodeCompleted()
    {
        return videoDecodeCompleted;
    }

    @Override
    public boolean isAudioDecodeCompleted()
    {
        return audioDecodeCompleted;
    }

    @Override
    public boolean isAudioDecodeCrashed()
    {
        return audioDecodeCrashed;
    }

    /**
     * 释放资源
     */
    @Override
    public void release()
    {
        // The flag is set first, so isInterrupted already reports true while the track is being
        // released.
        _interrupted = true;
        if (null != audioTrack)
        {
            audioTrack.release();
            // Nulling the track makes syncAudioDecodecOutputBuffer drop later buffers, and a
            // second release does nothing.
            audioTrack = null;
        }
    }

    /** 视频持续时间(us) */
    private long _videoDurationUs = 0;
    /** 视频结束时间戳(us) */
    private long _endTimestampUs = 0;
    /** 当期段时间戳偏移 */
    private long _timeOffsetUs = 0;
    /** 视频帧间隔时间(us) */
    private long _frameIntervalUs = 0;

    @Override
    public void syncVideoDecodecInfo(TuSdkVideoInfo videoInfo)
    {
        if (videoInfo == null)
            return;
        this._videoDurationUs = videoInfo.durationUs;
        // The end is the offset plus the duration, e.g. offset 0 and duration 5,000,000 gives
        // 5,000,000.
        this._endTimestampUs = _timeOffsetUs + _videoDurationUs;
    }

    /** 解码器最后一帧视频的时间戳(us) */
    private long _lastVideoTimestampUs = 0;
    /** 解码器当前帧的前一个时间戳(us) */
    private long _prevVideoTimestampUs = 0;
    /** 音频时间戳(us) */
    private long _lastAudioTimestampUs = 0;
    /** 解码器当前帧的前一个时间戳(us) */
    private long _prevAudioTimestampUs = 0;

    /**
     * @see TuSdkVideoDecodecSync#syncVideoDecodecOutputBuffer(ByteBuffer,
     *      MediaCodec.BufferInfo, TuSdkVideoInfo)
     */
    @Override
    public void syncVideoDecodecOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo,
            TuSdkVideoInfo videoInfo)
    {
        // Empty buffers (size 0), such as end-of-stream markers, leave the timestamps and the
        // interval unchanged.
        if (bufferInfo == null || bufferInfo.size < 1)
            return;

        // 设置无效帧时间戳
        _prevVideoTimestampUs = _lastVideoTimestampUs;

        // 累计时间戳(us)
        bufferInfo.presentationTimeUs += _timeOffsetUs;
        // 设置最后有效时间戳(us)
        _lastVideoTimestampUs = bufferInfo.presentationTimeUs;

        // 设置帧间隔
        if (_frameIntervalUs < 1)
            _frameIntervalUs = _lastVideoTimestampUs - _prevVideoTimestampUs;
        // 计算帧间隔
        else
            _frameIntervalUs = (_lastVideoTimestampUs - _prevVideoTimestampUs + _frameIntervalUs) / 2L;
    }

    @Override
    public void syncVideoDecodecUpdated(MediaCodec.BufferInfo bufferInfo)
    {
        TuSdkCodecCapabilities.logBufferInfo(
                String.format("%s syncVideoDecodecUpdated", TuSdkMediaFilePlaySync.class.getSimpleName()), bufferInfo);
    }

    @Override
    public boolean syncVideoDecodecExtractor(TuSdkMediaExtractor extractor, MediaCodec decoder)
    {
        // Passes extractor samples into the decoder until input ends, and returns the helper's
        // result unchanged.
        return TuSdkMediaUtils.putBufferToCoderUntilEnd(extractor, decoder);
    }

    /**
     * 原始音频解码
     *
     * @param decodecInfo
     */
    @Override
    public void syncAudioDecodecInfo(TuSdkAudioInfo decodecInfo)
    {
        // The track starts playing at once, so PCM written by syncAudioDecodecOutputBuffer is
        // heard as it arrives.
        audioTrack = new TuSdkAudioTrackImpl(decodecInfo);
        audioTrack.play();
    }

    private TuSdkAudioTrack audioTrack;

    /**
     * 原始音频解码输出
     *
     * @param outputBuffer
     * @param bufferInfo
     * @param decodecInfo
     */
    @Override
    public void syncAudioDecodecOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo,
            TuSdkAudioInfo decodecInfo)
    {
        // Drops the buffer if audio info has not arrived yet, release has run, or the buffer is
        // empty.
        if (audioTrack == null || bufferInfo == null || bufferInfo.size < 1)
            return;

        // 设置无效帧时间戳
        _prevAudioTimestampUs = _lastAudioTimestampUs;

        // 累计音频时间戳(us)
        bufferInfo.presentationTimeUs += _timeOffsetUs;
        // 设置最后有效音频时间戳(us)
        _lastAudioTimestampUs = bufferInfo.presentationTimeUs;

        // Restricts the buffer to the valid bytes [offset, offset+size) so that write takes only
        // this chunk. For example, offset 0 and size 4096 sets the limit to 4096.
        outputBuffer.position(bufferInfo.offset);
        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
        audioTrack.write(outputBuffer);
    }

    @Override
    public void syncAudioDecodecUpdated(MediaCodec.BufferInfo bufferInfo)
    {
        TuSdkCodecCapabilities.logBufferInfo(
                String.format("%s syncAudioDecodecUpdated", TuSdkMediaFilePlaySync.class.getSimpleName()), bufferInfo);
    }

    @Override
    public boolean syncAudioDecodecExtractor(TuSdkMediaExtractor extractor, MediaCodec decoder)
    {
        return TuSdkMediaUtils.putBufferToCoderUntilEnd(extractor, decoder);
    }
}
