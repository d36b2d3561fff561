/* Stand-in for the TuSDK video SDK (not served by any registry): receives what a video encoder produces. */
package org.lasque.tusdk.core.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface TuSDKVideoDataEncoderDelegate {
    void onVideoEncoderStarted(MediaFormat outputFormat);

    void onVideoEncoderCodecConfig(long presentationTimeUs, ByteBuffer data, MediaCodec.BufferInfo info);

    void onVideoEncoderFrameDataAvailable(long presentationTimeUs, ByteBuffer data, MediaCodec.BufferInfo info);
}
