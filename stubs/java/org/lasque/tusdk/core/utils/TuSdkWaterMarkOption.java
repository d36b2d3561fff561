/* Stand-in for the TuSDK video SDK (not served by any registry): where a watermark goes on the output video. */
package org.lasque.tusdk.core.utils;

public class TuSdkWaterMarkOption {
    public enum WaterMarkPosition {
        TopLeft, TopRight, BottomLeft, BottomRight
    }
}
