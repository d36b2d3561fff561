/* Replacement for librestreaming (RTMP push library, not served by any registry): the members the app calls; FlvSender pushes. */
package me.lake.librestreaming.model;

/** Audio capture settings. */
public class RESConfig {

    public int audioSampleRate = 44100;
    public int audioBitrate = 32 * 1024;

    private RESConfig() {
    }

    public static RESConfig obtain() {
        return new RESConfig();
    }
}
