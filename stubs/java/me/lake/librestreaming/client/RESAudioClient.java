/* Stand-in for librestreaming (RTMP push library, not served by any registry): the RTMP server is not here, so nothing is pushed. */
package me.lake.librestreaming.client;

import me.lake.librestreaming.model.RESConfig;
import me.lake.librestreaming.model.RESCoreParameters;
import me.lake.librestreaming.rtmp.RESFlvDataCollecter;

/** Microphone client: with no stream to push to it captures nothing and reports no volume. */
public class RESAudioClient {

    public interface OnAudioListener {
        void onVolume(double volume);
    }

    private final RESCoreParameters coreParameters;

    public RESAudioClient(RESCoreParameters coreParameters) {
        this.coreParameters = coreParameters;
    }

    public boolean prepare(RESConfig config) {
        coreParameters.audioSampleRate = config.audioSampleRate;
        coreParameters.audioBitrate = config.audioBitrate;
        return true;
    }

    public void setOnAudioListener(OnAudioListener listener) {
    }

    public boolean start(RESFlvDataCollecter collecter) {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public boolean destroy() {
        return true;
    }
}
