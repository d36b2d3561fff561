/* Stand-in for the TuSDK video SDK (not served by any registry): the link from decoded frames to the GL filter chain; without the engine it passes nothing on. */
package org.lasque.tusdk.core.api.extend;

import org.lasque.tusdk.core.seles.sources.SelesOutInput;

public class TuSdkFilterBridge extends SelesOutInput {
    private TuSdkSurfaceDraw surfaceDraw;

    public void setSurfaceDraw(TuSdkSurfaceDraw surfaceDraw) {
        this.surfaceDraw = surfaceDraw;
    }
}
