/* Stand-in for the TuSDK video SDK (not served by any registry): a render chain node that takes and sends frames; without the GL engine it ignores what it gets. */
package org.lasque.tusdk.core.seles.sources;

import org.lasque.tusdk.core.seles.SelesContext;
import org.lasque.tusdk.core.seles.SelesFramebuffer;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.image.ImageOrientation;

public abstract class SelesOutInput extends SelesOutput implements SelesContext.SelesInput {
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setInputRotation(ImageOrientation rotation, int textureIndex) {
    }

    @Override
    public void setInputSize(TuSdkSize size, int textureIndex) {
        mInputTextureSize = size;
    }

    @Override
    public boolean wantsMonochromeInput() {
        return false;
    }

    @Override
    public void setCurrentlyReceivingMonochromeInput(boolean monochrome) {
    }

    @Override
    public void setInputFramebuffer(SelesFramebuffer framebuffer, int textureIndex) {
    }

    @Override
    public void newFrameReady(long frameTime, int textureIndex) {
    }
}
