/* Stand-in for the TuSDK video SDK (not served by any registry): what a video encoder reports to its sync. */
package org.lasque.tusdk.core.media.codec.sync;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import org.lasque.tusdk.core.media.codec.TuSdkMediaMuxer;
import org.lasque.tusdk.core.media.codec.video.TuSdkVideoInfo;

public interface TuSdkVideoEncodecSync {
    void syncEncodecVideoInfo(TuSdkVideoInfo info);

    void syncVideoEncodecOutputBuffer(TuSdkMediaMuxer muxer, int trackIndex, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);

    void syncVideoEncodecUpdated(MediaCodec.BufferInfo bufferInfo);

    void syncVideoEncodecCompleted();
}
