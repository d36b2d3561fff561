/* Stand-in for the TuSDK video SDK (not served by any registry): the audio decode cache worker; the editor only creates it. */
package org.lasque.tusdk.core.decoder;

public class TuSDKAudioDecoderTaskManagaer {
}
