/* Stand-in for the TuSDK video SDK (not served by any registry): takes decoded frames from a SurfaceTexture into the GL chain; without the engine it has no texture and no frames arrive. */
package org.lasque.tusdk.core.seles.sources;

import android.graphics.SurfaceTexture;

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

    public void initInGLThread() {
    }

    public void updateSurfaceTexImage() {
    }

    public void updateSurfaceTexImage(long timestampNs) {
    }

    public void newFrameReadyInGLThread(long timestampNs) {
    }
}
