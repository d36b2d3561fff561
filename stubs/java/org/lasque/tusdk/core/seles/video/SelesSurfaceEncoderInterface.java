/* Stand-in for the TuSDK video SDK (not served by any registry): a render chain target that encodes the frames it gets. */
package org.lasque.tusdk.core.seles.video;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

import org.lasque.tusdk.core.seles.SelesContext;

public interface SelesSurfaceEncoderInterface extends SelesContext.SelesInput {
    void startRecording(EGLContext eglContext, SurfaceTexture surfaceTexture);

    void stopRecording();

    void destroy();
}
