/* Stand-in for the TuSDK video SDK (not served by any registry): builds encoder MediaFormats (H.264 from a surface, AAC). */
package org.lasque.tusdk.core.media.codec.extend;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.lasque.tusdk.core.media.codec.video.TuSdkVideoQuality;
import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSdkMediaFormat {
    /**
     * H.264 fed from a surface, at the size and quality, a key frame each second. With
     * alignTo16 both sides are rounded down to a multiple of 16, which every encoder accepts.
     */
    public static MediaFormat buildSafeVideoSurfaceEncodecFormat(TuSdkSize size, TuSdkVideoQuality quality, boolean alignTo16) {
        int width = size.width;
        int height = size.height;
        if (alignTo16) {
            width = width / 16 * 16;
            height = height / 16 * 16;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, quality.getBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, quality.getFps());
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    /** AAC-LC, 44.1 kHz stereo at 128 kbit/s. */
    public static MediaFormat buildSafeAudioEncodecFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1000);
        return format;
    }
}
