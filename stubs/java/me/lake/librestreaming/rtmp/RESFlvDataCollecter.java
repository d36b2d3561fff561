/* Replacement for librestreaming (RTMP push library, not served by any registry): the members the app calls; FlvSender pushes. */
package me.lake.librestreaming.rtmp;

public interface RESFlvDataCollecter {
    void collect(RESFlvData flvData, int type);
}
