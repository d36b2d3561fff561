/* Stand-in for the TuSDK video SDK (not served by any registry): the result of an image editing component. */
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

public class TuSdkResult {
    public Bitmap image;
}
