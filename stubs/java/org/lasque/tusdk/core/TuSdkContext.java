/* Stand-in for the TuSDK video SDK (not served by any registry): screen metrics and app resources looked up by name. */
package org.lasque.tusdk.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSdkContext {
    private static Context context;

    /** The application; the app never initialises the SDK, so it is taken from the running process. */
    public static synchronized Context context() {
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) context = ((Context) app).getApplicationContext();
            } catch (Exception e) {
                context = null;
            }
        }
        return context;
    }

    private static DisplayMetrics metrics() {
        Context ctx = context();
        return ctx != null ? ctx.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dip2px(float dip) {
        return (int) (dip * metrics().density + 0.5f);
    }

    public static TuSdkSize getScreenSize() {
        DisplayMetrics dm = metrics();
        return TuSdkSize.create(dm.widthPixels, dm.heightPixels);
    }

    private static int resId(String name, String type) {
        Context ctx = context();
        if (ctx == null || name == null) return 0;
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /** The app string with this resource name; the name itself when there is none. */
    public static String getString(String name) {
        int id = resId(name, "string");
        return id == 0 ? name : context().getString(id);
    }

    public static int getColorResId(String name) {
        return resId(name, "color");
    }

    public static int getColor(int colorResId) {
        if (colorResId == 0) return 0;
        return context().getResources().getColor(colorResId);
    }

    /** The bitmap of the raw resource with this name; null when there is none. */
    public static Bitmap getRawBitmap(String name) {
        int id = resId(name, "raw");
        if (id == 0) return null;
        return BitmapFactory.decodeResource(context().getResources(), id);
    }
}
