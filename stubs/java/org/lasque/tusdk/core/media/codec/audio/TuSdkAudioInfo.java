/* Stand-in for the TuSDK video SDK (not served by any registry): the PCM audio format a codec works on. */
package org.lasque.tusdk.core.media.codec.audio;

public class TuSdkAudioInfo {
    public int sampleRate = 44100;
    public int channelCount = 2;
}
