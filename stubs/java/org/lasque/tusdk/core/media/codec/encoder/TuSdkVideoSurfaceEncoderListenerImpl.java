/* Stand-in for the TuSDK video SDK (not served by any registry): base for anonymous surface encoder listeners. */
package org.lasque.tusdk.core.media.codec.encoder;

public abstract class TuSdkVideoSurfaceEncoderListenerImpl implements TuSdkVideoSurfaceEncoderListener {
}
