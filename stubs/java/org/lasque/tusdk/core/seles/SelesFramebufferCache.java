/* Stand-in for the TuSDK video SDK (not served by any registry): hands out framebuffers; without the GL engine they hold no texture. */
package org.lasque.tusdk.core.seles;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class SelesFramebufferCache {
    public SelesFramebuffer fetchFramebuffer(TuSdkSize size, boolean onlyTexture) {
        return new SelesFramebuffer(size);
    }
}
