/* Stand-in for the TuSDK video SDK (not served by any registry): what a media file player reports. */
package org.lasque.tusdk.core.api.extend;

public interface TuSdkMediaPlayerListener extends TuSdkMediaProgress {
    /** A decoded frame is ready to draw. */
    void onFrameAvailable();

    /** -1 stopped, 0 playing, 1 paused. */
    void onStateChanged(int state);
}
