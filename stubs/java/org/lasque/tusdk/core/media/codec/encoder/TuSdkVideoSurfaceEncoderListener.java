/* Stand-in for the TuSDK video SDK (not served by any registry): told about a GL surface encoder's surface and frames. */
package org.lasque.tusdk.core.media.codec.encoder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface TuSdkVideoSurfaceEncoderListener extends TuSdkEncoderListener {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    /** draw false: draw the frame at this time; true: nothing new to draw. */
    void onEncoderDrawFrame(long loopsUs, boolean draw);
}
