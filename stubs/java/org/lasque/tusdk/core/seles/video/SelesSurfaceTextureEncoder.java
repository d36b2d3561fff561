/* Stand-in for the TuSDK video SDK (not served by any registry): encodes the GL chain's frames; without the engine nothing is drawn or re-encoded (no filter, effect or watermark): from the start of a recording it takes the frames put on the preview view whose render thread started it, and hands each to its delegate as the encoded sample, the first one after the track's format. */
package org.lasque.tusdk.core.seles.video;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

import org.lasque.tusdk.core.encoder.TuSDKVideoDataEncoderDelegate;
import org.lasque.tusdk.core.encoder.video.TuSDKHardVideoDataEncoder;
import org.lasque.tusdk.core.encoder.video.TuSDKVideoEncoderSetting;
import org.lasque.tusdk.core.seles.SelesFramebuffer;
import org.lasque.tusdk.core.seles.output.SelesView;
import org.lasque.tusdk.core.seles.sources.SelesOutInput;
import org.lasque.tusdk.core.sticker.LiveStickerPlayController;
import org.lasque.tusdk.core.utils.TuSdkWaterMarkOption;

public abstract class SelesSurfaceTextureEncoder extends SelesOutInput implements SelesSurfaceEncoderInterface {
    protected TuSDKHardVideoDataEncoder mVideoEncoder;
    private TuSDKVideoEncoderSetting encoderSetting;
    private TuSDKVideoDataEncoderDelegate delegate;
    private SelesView view;
    private SelesFramebuffer frame;
    private boolean started;

    /** Creates mVideoEncoder for the setting. */
    protected abstract void prepareEncoder(TuSDKVideoEncoderSetting setting);

    public void setVideoEncoderSetting(TuSDKVideoEncoderSetting setting) {
        this.encoderSetting = setting;
    }

    public void setCropRegion(RectF cropRegion) {
    }

    public void setWaterMarkImage(Bitmap waterMarkImage) {
    }

    public void setWaterMarkPosition(TuSdkWaterMarkOption.WaterMarkPosition waterMarkPosition) {
    }

    public void setDelegate(TuSDKVideoDataEncoderDelegate delegate) {
        this.delegate = delegate;
    }

    public void setWaterMarkStickerPlayController(LiveStickerPlayController controller) {
    }

    /** Called on the preview's render thread. */
    @Override
    public void startRecording(EGLContext eglContext, SurfaceTexture surfaceTexture) {
        prepareEncoder(encoderSetting);
        view = SelesView.rendering();
        if (view != null) view.setFrameTarget(this);
    }

    @Override
    public void setInputFramebuffer(SelesFramebuffer framebuffer, int textureIndex) {
        frame = framebuffer;
    }

    @Override
    public void newFrameReady(long frameTime, int textureIndex) {
        if (frame == null || delegate == null) return;
        if (!started) {
            started = true;
            delegate.onVideoEncoderStarted(frame.format);
        }
        delegate.onVideoEncoderFrameDataAvailable(frame.info.presentationTimeUs, frame.data, frame.info);
        frame = null;
    }

    @Override
    public void stopRecording() {
        if (view != null) view.setFrameTarget(null);
        view = null;
    }
}
