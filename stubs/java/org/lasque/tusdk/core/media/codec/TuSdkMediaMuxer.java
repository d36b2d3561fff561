/* Stand-in for the TuSDK video SDK (not served by any registry): a thin wrapper of android.media.MediaMuxer. */
package org.lasque.tusdk.core.media.codec;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public class TuSdkMediaMuxer {
    private final MediaMuxer muxer;

    public TuSdkMediaMuxer(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    public void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        muxer.writeSampleData(trackIndex, data, info);
    }
}
