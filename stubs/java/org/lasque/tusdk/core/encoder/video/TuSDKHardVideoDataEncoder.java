/* Stand-in for the TuSDK video SDK (not served by any registry): the engine's hardware encoder fed from GL; without the engine it does not start. */
package org.lasque.tusdk.core.encoder.video;

import org.lasque.tusdk.core.utils.TLog;

public class TuSDKHardVideoDataEncoder {
    public boolean initCodec(TuSDKVideoEncoderSetting setting) {
        TLog.w("%s: the TuSDK GL encoder is not available.", "TuSDKHardVideoDataEncoder");
        return false;
    }
}
