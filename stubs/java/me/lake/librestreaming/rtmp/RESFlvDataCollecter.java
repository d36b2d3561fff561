/* Stand-in for librestreaming (RTMP push library, not served by any registry): the RTMP server is not here, so nothing is pushed. */
package me.lake.librestreaming.rtmp;

public interface RESFlvDataCollecter {
    void collect(RESFlvData flvData, int type);
}
