/* Stand-in for the TuSDK video SDK (not served by any registry): told when a decoder has finished. */
package org.lasque.tusdk.core.media.codec.decoder;

public interface TuSdkDecoderListener {
    /** e is null at a normal end of the stream. */
    void onDecoderCompleted(Exception e);
}
