/* Stand-in for the TuSDK video SDK (not served by any registry): what a video decoder reports to its sync. */
package org.lasque.tusdk.core.media.codec.sync;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import org.lasque.tusdk.core.media.codec.TuSdkMediaExtractor;
import org.lasque.tusdk.core.media.codec.video.TuSdkVideoInfo;

public interface TuSdkVideoDecodecSync {
    /** Feeds the decoder from the extractor; true at the end of the stream. */
    boolean syncVideoDecodecExtractor(TuSdkMediaExtractor extractor, MediaCodec decoder);

    void syncVideoDecodecInfo(TuSdkVideoInfo info);

    void syncVideoDecodecOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, TuSdkVideoInfo info);

    void syncVideoDecodecUpdated(MediaCodec.BufferInfo bufferInfo);

    void syncVideoDecodeCompleted();

    boolean isVideoDecodeCompleted();

    void release();
}
