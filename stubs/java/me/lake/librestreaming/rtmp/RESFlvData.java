/* Replacement for librestreaming (RTMP push library, not served by any registry): the members the app calls; FlvSender pushes. */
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
