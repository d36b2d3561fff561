/* Stand-in for the TuSDK video SDK (not served by any registry): the input side of an audio encoder. */
package org.lasque.tusdk.core.media.codec.audio;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface TuSdkAudioEncodecOperation {
    /** Writes PCM; 0 means the encoder had no room yet and the call should be repeated. */
    int writeBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info, TuSdkAudioInfo audioInfo);

    /** Fills silence from startUs up to endUs. */
    void autoFillMuteDataWithinEnd(long startUs, long endUs);
}
