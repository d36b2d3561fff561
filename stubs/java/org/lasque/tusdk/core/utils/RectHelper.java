/* Stand-in for the TuSDK video SDK (not served by any registry): fits a size of a given aspect ratio to an input size. */
package org.lasque.tusdk.core.utils;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class RectHelper {
    /**
     * The size with width / height == ratio that fits inside the input (fitInside) or that
     * covers it (otherwise). 1080x1920 with ratio 1 gives 1080x1080 inside, 1920x1920 covering.
     */
    public static TuSdkSize computerOutSize(TuSdkSize input, float ratio, boolean fitInside) {
        if (input == null || ratio <= 0) return input;
        float inputRatio = input.getRatioFloat();
        boolean byWidth = fitInside ? ratio >= inputRatio : ratio < inputRatio;
        if (byWidth) return TuSdkSize.create(input.width, (int) (input.width / ratio));
        return TuSdkSize.create((int) (input.height * ratio), input.height);
    }
}
