/* Stand-in for the TuSDK video SDK (not served by any registry): crops the GL texture to the output size; here it only keeps the size. */
package org.lasque.tusdk.core.seles.extend;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class SelesVerticeCoordinateCropBuilder {
    private TuSdkSize outputSize;

    public void setOutputSize(TuSdkSize outputSize) {
        this.outputSize = outputSize;
    }
}
