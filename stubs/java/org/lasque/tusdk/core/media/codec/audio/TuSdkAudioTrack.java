/* Stand-in for the TuSDK video SDK (not served by any registry): plays decoded PCM audio. */
package org.lasque.tusdk.core.media.codec.audio;

import java.nio.ByteBuffer;

public interface TuSdkAudioTrack {
    void play();

    /** Writes the buffer's remaining bytes. */
    void write(ByteBuffer buffer);

    void release();
}
