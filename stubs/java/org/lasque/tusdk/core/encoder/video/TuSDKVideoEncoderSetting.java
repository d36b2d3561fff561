/* Stand-in for the TuSDK video SDK (not served by any registry): the size and quality a video is encoded with. */
package org.lasque.tusdk.core.encoder.video;

import org.lasque.tusdk.core.media.codec.video.TuSdkVideoQuality;
import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSDKVideoEncoderSetting {
    public TuSdkSize videoSize;
    public TuSdkVideoQuality videoQuality;
    /** Seconds between key frames. */
    public int mediacodecAVCIFrameInterval;

    /** A new setting: 720x1280 at the medium recording quality, a key frame each second. */
    public static TuSDKVideoEncoderSetting getDefaultRecordSetting() {
        TuSDKVideoEncoderSetting setting = new TuSDKVideoEncoderSetting();
        setting.videoSize = TuSdkSize.create(720, 1280);
        setting.videoQuality = new TuSdkVideoQuality(TuSdkVideoQuality.RECORD_MEDIUM2.getFps(),
                TuSdkVideoQuality.RECORD_MEDIUM2.getBitrate());
        setting.mediacodecAVCIFrameInterval = 1;
        return setting;
    }
}
