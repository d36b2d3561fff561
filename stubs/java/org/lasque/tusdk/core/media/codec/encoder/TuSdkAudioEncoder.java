/* Stand-in for the TuSDK video SDK (not served by any registry): the engine's audio encoder; it is not available, so it refuses every output format and transcoding goes on without audio. */
package org.lasque.tusdk.core.media.codec.encoder;

import android.media.MediaFormat;

import org.lasque.tusdk.core.api.extend.TuSdkAudioRender;
import org.lasque.tusdk.core.media.codec.audio.TuSdkAudioEncodecOperation;
import org.lasque.tusdk.core.media.codec.sync.TuSdkAudioEncodecSync;

public class TuSdkAudioEncoder {
    /** An error code, 0 for success: always -1, the encoder is not available. */
    public int setOutputFormat(MediaFormat format) {
        return -1;
    }

    public void setAudioRender(TuSdkAudioRender render) {
    }

    public void setListener(TuSdkEncoderListener listener) {
    }

    public void setMediaSync(TuSdkAudioEncodecSync sync) {
    }

    public void prepare() {
    }

    /** None: no encoder was set up. */
    public TuSdkAudioEncodecOperation getOperation() {
        return null;
    }

    public void autoFillMuteData(long startUs, long endUs, boolean isLast) {
    }

    public void signalEndOfInputStream(long endUs) {
    }

    public void release() {
    }
}
