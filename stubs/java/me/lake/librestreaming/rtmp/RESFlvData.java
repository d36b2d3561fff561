/* Stand-in for librestreaming (RTMP push library, not served by any registry): the RTMP server is not here, so nothing is pushed. */
package me.lake.librestreaming.rtmp;

/** One FLV tag body: byteBuffer holds size bytes of audio or video data. */
public class RESFlvData {
    public byte[] byteBuffer;
    public int size;
    public long dts;

    public RESFlvData(byte[] byteBuffer, int size, long dts) {
        this.byteBuffer = byteBuffer;
        this.size = size;
        this.dts = dts;
    }
}
