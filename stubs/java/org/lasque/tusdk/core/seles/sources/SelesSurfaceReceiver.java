/* Stand-in for the TuSDK video SDK (not served by any registry): takes decoded frames from a SurfaceTexture into the GL chain; without the engine a stand-in decoder hands it each frame as a sample, which it announces to its listener and passes to its targets when the chain asks for it. */
package org.lasque.tusdk.core.seles.sources;

import android.graphics.SurfaceTexture;

import org.lasque.tusdk.core.seles.SelesFramebuffer;
import org.lasque.tusdk.core.seles.extend.SelesVerticeCoordinateCropBuilder;

public class SelesSurfaceReceiver extends SelesOutput {
    private SurfaceTexture.OnFrameAvailableListener surfaceTextureListener;
    private SelesVerticeCoordinateCropBuilder coordinateBuilder;

    public void setSurfaceTextureListener(SurfaceTexture.OnFrameAvailableListener listener) {
        this.surfaceTextureListener = listener;
    }

    public void setTextureCoordinateBuilder(SelesVerticeCoordinateCropBuilder builder) {
        this.coordinateBuilder = builder;
    }

    /** Where a decoder puts a frame, as it would render it onto the surface: the listener is told at once. */
    public void drawFrame(SelesFramebuffer frame) {
        mOutputFramebuffer = frame;
        if (surfaceTextureListener != null) surfaceTextureListener.onFrameAvailable(null);
    }

    public void initInGLThread() {
    }

    public void updateSurfaceTexImage() {
    }

    public void updateSurfaceTexImage(long timestampNs) {
    }

    /** Hands the current frame to every target. */
    public void newFrameReadyInGLThread(long timestampNs) {
        for (int i = 0; i < mTargets.size(); i++) {
            mTargets.get(i).setInputFramebuffer(mOutputFramebuffer, mTargetTextureIndices.get(i));
            mTargets.get(i).newFrameReady(timestampNs, mTargetTextureIndices.get(i));
        }
    }
}
