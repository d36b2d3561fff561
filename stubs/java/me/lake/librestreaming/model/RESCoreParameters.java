/* Stand-in for librestreaming (RTMP push library, not served by any registry): the RTMP server is not here, so nothing is pushed. */
package me.lake.librestreaming.model;

/** Parameters the audio client fills in when prepared. */
public class RESCoreParameters {
    public int audioSampleRate;
    public int audioBitrate;
}
