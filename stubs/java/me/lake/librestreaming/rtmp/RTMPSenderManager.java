/* Replacement for librestreaming (RTMP push library, not served by any registry): see FlvSender. */
package me.lake.librestreaming.rtmp;

import me.lake.librestreaming.model.LiveType;

/** Hands out one sender per live type: each pushes FLV to the address it is given (FlvSender). */
public class RTMPSenderManager {

    public IRTMPSender getRTMPSender(LiveType liveType) {
        return new FlvSender();
    }
}
