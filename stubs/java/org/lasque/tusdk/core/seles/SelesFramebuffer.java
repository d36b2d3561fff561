/* Stand-in for the TuSDK video SDK (not served by any registry): a GL framebuffer of the engine; here it only keeps its size. */
package org.lasque.tusdk.core.seles;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class SelesFramebuffer {
    private final TuSdkSize size;

    SelesFramebuffer(TuSdkSize size) {
        this.size = size;
    }

    public void disableReferenceCounting() {
    }

    /** Would bind the framebuffer for drawing; there is no GL engine here. */
    public void activateFramebuffer() {
    }
}
