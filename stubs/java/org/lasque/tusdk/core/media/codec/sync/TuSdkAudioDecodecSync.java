/* Stand-in for the TuSDK video SDK (not served by any registry): what an audio decoder reports to its sync. */
package org.lasque.tusdk.core.media.codec.sync;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import org.lasque.tusdk.core.media.codec.TuSdkMediaExtractor;
import org.lasque.tusdk.core.media.codec.audio.TuSdkAudioInfo;

public interface TuSdkAudioDecodecSync {
    /** Feeds the decoder from the extractor; true at the end of the stream. */
    boolean syncAudioDecodecExtractor(TuSdkMediaExtractor extractor, MediaCodec decoder);

    void syncAudioDecodecInfo(TuSdkAudioInfo info);

    void syncAudioDecodecOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, TuSdkAudioInfo info);

    void syncAudioDecodecUpdated(MediaCodec.BufferInfo bufferInfo);

    void syncAudioDecodeCompleted();

    void syncAudioDecodeCrashed(boolean crashed);

    boolean isAudioDecodeCompleted();

    boolean isAudioDecodeCrashed();

    void release();
}
