/* Stand-in for the TuSDK video SDK (not served by any registry): decodes a file's video into the GL engine's surface; without the engine it does not start. */
package org.lasque.tusdk.core.media.codec.decoder;

import org.lasque.tusdk.core.media.codec.sync.TuSdkVideoDecodecSync;
import org.lasque.tusdk.core.seles.sources.SelesSurfaceReceiver;
import org.lasque.tusdk.core.utils.TLog;

public class TuSdkVideoFileSurfaceDecoder {
    public void setFilePath(String filePath) {
    }

    public void setListener(TuSdkDecoderListener listener) {
    }

    public void setSurfaceReceiver(SelesSurfaceReceiver receiver) {
    }

    public void setMediaSync(TuSdkVideoDecodecSync sync) {
    }

    /** False: there is no GL surface to decode into. */
    public boolean start() {
        TLog.w("%s: the TuSDK GL engine is not available.", "TuSdkVideoFileSurfaceDecoder");
        return false;
    }

    public void pause() {
    }

    public void resume() {
    }

    /** mode as MediaExtractor's SEEK_TO_* values. */
    public void seekTo(long timeUs, int mode) {
    }

    public void release() {
    }
}
