/* Stand-in for librestreaming (RTMP push library, not served by any registry): the RTMP server is not here, so nothing is pushed. */
package me.lake.librestreaming.decoder;

import me.lake.librestreaming.rtmp.RESFlvData;

/** Background music source for the push: with no stream to mix into it decodes nothing. */
public class AACCollector {

    public interface OnAACCollectorListener {
        void onAACRead(RESFlvData flvData);

        void onAACEnd();
    }

    public void setAACPath(String path) {
    }

    public void setOnAACCollectorListener(OnAACCollectorListener listener) {
    }

    public void start(String musicPath) {
    }

    public void onStop() {
    }
}
