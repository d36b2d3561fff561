/* Stand-in for the TuSDK video SDK (not served by any registry): moves samples from an extractor into a codec and from a codec into a muxer, and reads the samples of a file's track (MediaExtractor) for the stand-in decoders. */
package org.lasque.tusdk.core.media.codec.extend;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.lasque.tusdk.core.media.codec.TuSdkMediaExtractor;
import org.lasque.tusdk.core.media.codec.TuSdkMediaMuxer;

public class TuSdkMediaUtils {
    /**
     * Queues the next sample of the extractor into a free input buffer of the codec. At the end
     * of the stream it queues the end-of-stream flag and returns true; otherwise false.
     */
    public static boolean putBufferToCoderUntilEnd(TuSdkMediaExtractor extractor, MediaCodec codec) {
        int index = codec.dequeueInputBuffer(10000);
        if (index < 0) return false;
        ByteBuffer buffer = codec.getInputBuffer(index);
        int size = extractor.readSampleData(buffer, 0);
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
        extractor.advance();
        return false;
    }

    /** Writes an encoded sample to the muxer track; codec config and empty buffers are skipped. */
    public static void processOutputBuffer(TuSdkMediaMuxer muxer, int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (muxer == null || data == null || info == null || info.size < 1) return;
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) return;
        data.position(info.offset);
        data.limit(info.offset + info.size);
        muxer.writeSampleData(trackIndex, data, info);
    }

    /**
     * Opens the file and selects its first track whose mime type starts with mimePrefix
     * ("video/", "audio/"); -1 when there is none or the file can not be read.
     */
    public static int openTrack(MediaExtractor extractor, String path, String mimePrefix) {
        try {
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /** A buffer size that holds every sample of the track. */
    public static int maxSampleSize(MediaFormat format) {
        int size = 1024 * 1024;
        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) size = Math.max(size, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        return size;
    }

    /**
     * Reads the extractor's current sample into the buffer (position 0, limit its size) and
     * returns its size, time and key-frame flag; null at the end of the track.
     */
    public static MediaCodec.BufferInfo readSample(MediaExtractor extractor, ByteBuffer buffer) {
        buffer.clear();
        int size = extractor.readSampleData(buffer, 0);
        if (size < 0) return null;
        buffer.position(0);
        buffer.limit(size);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        info.set(0, size, extractor.getSampleTime(), flags);
        return info;
    }
}
