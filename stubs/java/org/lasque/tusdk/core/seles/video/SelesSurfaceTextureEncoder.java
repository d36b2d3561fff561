/* Stand-in for the TuSDK video SDK (not served by any registry): encodes the GL chain's frames; without the engine no frame reaches the encoder, so its output settings are not kept. */
package org.lasque.tusdk.core.seles.video;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

import org.lasque.tusdk.core.encoder.TuSDKVideoDataEncoderDelegate;
import org.lasque.tusdk.core.encoder.video.TuSDKHardVideoDataEncoder;
import org.lasque.tusdk.core.encoder.video.TuSDKVideoEncoderSetting;
import org.lasque.tusdk.core.seles.sources.SelesOutInput;
import org.lasque.tusdk.core.sticker.LiveStickerPlayController;
import org.lasque.tusdk.core.utils.TuSdkWaterMarkOption;

public abstract class SelesSurfaceTextureEncoder extends SelesOutInput implements SelesSurfaceEncoderInterface {
    protected TuSDKHardVideoDataEncoder mVideoEncoder;
    private TuSDKVideoEncoderSetting encoderSetting;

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
    }

    public void setWaterMarkStickerPlayController(LiveStickerPlayController controller) {
    }

    @Override
    public void startRecording(EGLContext eglContext, SurfaceTexture surfaceTexture) {
        prepareEncoder(encoderSetting);
    }

    @Override
    public void stopRecording() {
    }
}
