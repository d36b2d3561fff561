/* Stand-in for the TuSDK video SDK (not served by any registry): an audio processing hook; the stand-in decoders take it but call nothing on it. */
package org.lasque.tusdk.core.api.extend;

public interface TuSdkAudioRender {
}
