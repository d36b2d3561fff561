/* Stand-in for the TuSDK video SDK (not served by any registry): logs codec buffer details. */
package org.lasque.tusdk.core.media.codec.extend;

import android.media.MediaCodec;

import org.lasque.tusdk.core.utils.TLog;

public class TuSdkCodecCapabilities {
    public static void logBufferInfo(String tag, MediaCodec.BufferInfo info) {
        if (info == null) return;
        TLog.d("%s: offset %d, size %d, time %d us, flags %d", tag, info.offset, info.size, info.presentationTimeUs, info.flags);
    }
}
