/* Stand-in for the TuSDK video SDK (not served by any registry): the link from decoded frames to the GL filter chain; without the engine it draws nothing and keeps the last frame it was given, for the encoder that owns it. */
package org.lasque.tusdk.core.api.extend;

import org.lasque.tusdk.core.seles.SelesFramebuffer;
import org.lasque.tusdk.core.seles.sources.SelesOutInput;

public class TuSdkFilterBridge extends SelesOutInput {
    private TuSdkSurfaceDraw surfaceDraw;
    private SelesFramebuffer framebuffer;

    public void setSurfaceDraw(TuSdkSurfaceDraw surfaceDraw) {
        this.surfaceDraw = surfaceDraw;
    }

    @Override
    public void setInputFramebuffer(SelesFramebuffer framebuffer, int textureIndex) {
        this.framebuffer = framebuffer;
    }

    /** The frame last handed in, or null. */
    public SelesFramebuffer getInputFramebuffer() {
        return framebuffer;
    }
}
