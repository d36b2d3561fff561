/* Stand-in for the TuSDK video SDK (not served by any registry): encodes frames drawn by the GL engine; without the engine no frame is drawn, and at the end of input it reports that nothing could be encoded. */
package org.lasque.tusdk.core.media.codec.encoder;

import android.media.MediaFormat;
import android.opengl.EGLContext;

import org.lasque.tusdk.core.api.extend.TuSdkFilterBridge;
import org.lasque.tusdk.core.api.extend.TuSdkSurfaceRender;
import org.lasque.tusdk.core.media.codec.sync.TuSdkVideoEncodecSync;
import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSdkVideoSurfaceEncoder {
    private final TuSdkFilterBridge filterBridge = new TuSdkFilterBridge();
    private TuSdkSize outputSize;
    private TuSdkVideoSurfaceEncoderListener listener;

    /** An error code, 0 for success: the format must give a width and a height. */
    public int setOutputFormat(MediaFormat format) {
        if (format == null || !format.containsKey(MediaFormat.KEY_WIDTH) || !format.containsKey(MediaFormat.KEY_HEIGHT)) return 1;
        outputSize = TuSdkSize.create(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
        return outputSize.isSize() ? 0 : 1;
    }

    public TuSdkSize getOutputSize() {
        return outputSize;
    }

    public void setSurfaceRender(TuSdkSurfaceRender render) {
    }

    public void setListener(TuSdkVideoSurfaceEncoderListener listener) {
        this.listener = listener;
    }

    public void setMediaSync(TuSdkVideoEncodecSync sync) {
    }

    /** Where the render chain hands frames to the encoder. */
    public TuSdkFilterBridge getFilterBridge() {
        return filterBridge;
    }

    /** Would create the encoder's GL surface sharing this context; there is no GL engine here. */
    public void prepare(EGLContext shareContext) {
    }

    /** What the file muxer takes the video track from. */
    public TuSdkVideoSurfaceEncoder getOperation() {
        return this;
    }

    public void requestKeyFrame() {
    }

    public void requestRender(long timestampNs) {
    }

    public void newFrameReadyInGLThread(long timestampNs) {
    }

    public void swapBuffers(long timestampNs) {
    }

    /** The end of the input: with no frame encoded, the encoder ends with an error. */
    public void signalEndOfInputStream() {
        if (listener == null) return;
        listener.onEncoderCompleted(new Exception("TuSdkVideoSurfaceEncoder: no frame was encoded, the TuSDK GL engine is not available."));
    }

    public void release() {
        listener = null;
    }
}
