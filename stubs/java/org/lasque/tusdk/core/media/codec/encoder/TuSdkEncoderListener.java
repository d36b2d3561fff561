/* Stand-in for the TuSDK video SDK (not served by any registry): told about an encoder's output and end. */
package org.lasque.tusdk.core.media.codec.encoder;

import android.media.MediaCodec;

public interface TuSdkEncoderListener {
    void onEncoderUpdated(MediaCodec.BufferInfo bufferInfo);

    /** e is null when the encoder reached the end of its stream normally. */
    void onEncoderCompleted(Exception e);
}
