/* Replacement for librestreaming (RTMP push library, not served by any registry): the members the app calls; FlvSender pushes. */
package me.lake.librestreaming.model;

/** Parameters the audio client fills in when prepared. */
public class RESCoreParameters {
    public int audioSampleRate;
    public int audioBitrate;
}
