/* Stand-in for the TuSDK video SDK (not served by any registry): decodes a file's audio for the engine's audio chain; without the engine it does not start. */
package org.lasque.tusdk.core.media.codec.decoder;

import org.lasque.tusdk.core.api.extend.TuSdkAudioRender;
import org.lasque.tusdk.core.media.codec.sync.TuSdkAudioDecodecSync;
import org.lasque.tusdk.core.utils.TLog;

public class TuSdkAudioFileDecoder {
    public void setFilePath(String filePath) {
    }

    public void setAudioRender(TuSdkAudioRender render) {
    }

    public void setListener(TuSdkDecoderListener listener) {
    }

    public void setMediaSync(TuSdkAudioDecodecSync sync) {
    }

    /** False: the audio chain is part of the missing engine. */
    public boolean start() {
        TLog.w("%s: the TuSDK audio chain is not available.", "TuSdkAudioFileDecoder");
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
