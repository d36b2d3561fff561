/* Stand-in for the TuSDK video SDK (not served by any registry): moves samples from an extractor into a codec and from a codec into a muxer. */
package org.lasque.tusdk.core.media.codec.extend;

import android.media.MediaCodec;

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
}
