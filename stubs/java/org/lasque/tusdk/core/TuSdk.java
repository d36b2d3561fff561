/* Stand-in for the TuSDK video SDK (not served by any registry): the SDK's temp folder for intermediate media files. */
package org.lasque.tusdk.core;

import android.content.Context;

import java.io.File;

public class TuSdk {
    public static File getAppTempPath() {
        Context ctx = TuSdkContext.context();
        File dir = ctx == null ? new File(System.getProperty("java.io.tmpdir")) : ctx.getExternalCacheDir();
        if (dir == null) dir = ctx.getCacheDir();
        dir = new File(dir, "TuSdkTemp");
        dir.mkdirs();
        return dir;
    }
}
