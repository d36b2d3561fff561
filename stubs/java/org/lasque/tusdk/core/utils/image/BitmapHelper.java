/* Stand-in for the TuSDK video SDK (not served by any registry): decodes a bitmap from a raw resource. */
package org.lasque.tusdk.core.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {
    public static Bitmap getBitmapFormRaw(Context context, int rawId) {
        if (context == null) return null;
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawId);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) try { in.close(); } catch (IOException ignored) { }
        }
    }
}
