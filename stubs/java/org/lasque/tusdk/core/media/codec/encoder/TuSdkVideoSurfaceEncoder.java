/* Stand-in for the TuSDK video SDK (not served by any registry): encodes frames drawn by the GL engine; without the engine nothing is drawn or re-encoded: each frame that reaches its filter bridge goes as the sample it came as to the file muxer, through the sync, and the listener hears of it as of an encoded frame. */
package org.lasque.tusdk.core.media.codec.encoder;

import android.media.MediaFormat;
import android.opengl.EGLContext;

import org.lasque.tusdk.core.api.extend.TuSdkFilterBridge;
import org.lasque.tusdk.core.api.extend.TuSdkSurfaceRender;
import org.lasque.tusdk.core.media.codec.sync.TuSdkVideoEncodecSync;
import org.lasque.tusdk.core.seles.SelesFramebuffer;
import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSdkVideoSurfaceEncoder {
    private final TuSdkFilterBridge filterBridge = new TuSdkFilterBridge();
    private TuSdkSize outputSize;
    private TuSdkVideoSurfaceEncoderListener listener;
    private TuSdkVideoEncodecSync sync;
    /** Set by the file muxer that takes this encoder's track. */
    TuSdkMediaFileMuxer muxer;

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
        this.sync = sync;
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

    /** Asks the listener to draw the frame of this time, at once on the calling thread. */
    public void requestRender(long timestampNs) {
        if (listener != null) listener.onEncoderDrawFrame(timestampNs, false);
    }

    public void newFrameReadyInGLThread(long timestampNs) {
    }

    /** Sends the frame now on the filter bridge to the muxer. */
    public void swapBuffers(long timestampNs) {
        SelesFramebuffer frame = filterBridge.getInputFramebuffer();
        if (frame == null || muxer == null || sync == null) return;
        filterBridge.setInputFramebuffer(null, 0);
        int track = muxer.videoTrack(frame.format);
        sync.syncVideoEncodecOutputBuffer(muxer.output(), track, frame.data, frame.info);
        sync.syncVideoEncodecUpdated(frame.info);
        if (listener != null) listener.onEncoderUpdated(frame.info);
    }

    /** The end of the input: the file is finished, and an error is reported if no frame came. */
    public void signalEndOfInputStream() {
        boolean written = muxer != null && muxer.finish();
        if (sync != null) sync.syncVideoEncodecCompleted();
        if (listener == null) return;
        listener.onEncoderCompleted(written ? null : new Exception("TuSdkVideoSurfaceEncoder: no frame was encoded."));
    }

    public void release() {
        listener = null;
    }
}
