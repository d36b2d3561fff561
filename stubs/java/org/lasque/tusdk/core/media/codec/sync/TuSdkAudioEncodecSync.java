/* Stand-in for the TuSDK video SDK (not served by any registry): what an audio encoder reports to its sync. */
package org.lasque.tusdk.core.media.codec.sync;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import org.lasque.tusdk.core.media.codec.TuSdkMediaMuxer;
import org.lasque.tusdk.core.media.codec.audio.TuSdkAudioInfo;

public interface TuSdkAudioEncodecSync {
    void syncAudioEncodecInfo(TuSdkAudioInfo info);

    void syncAudioEncodecOutputBuffer(TuSdkMediaMuxer muxer, int trackIndex, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);

    void syncAudioEncodecUpdated(MediaCodec.BufferInfo bufferInfo);

    void syncAudioEncodecCompleted();
}
