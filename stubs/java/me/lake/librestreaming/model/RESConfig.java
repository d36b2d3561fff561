/* Stand-in for librestreaming (RTMP push library, not served by any registry): the RTMP server is not here, so nothing is pushed. */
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
