package com.evralix.mvp_view.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;

import com.evralix.config.GduConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the picture editor: saving the edited picture into the album, the place a photo was
 * taken (for the location watermark) and whether Google Play services can be used.
 */
public class PictureProcessHelper {

    /** Place name of the last photo given to setLocationInfo; "" while unknown. */
    public static String mLocation = "";

    /** Counts the calls of setLocationInfo; only the lookup of the latest call sets mLocation. */
    private static int sLocationRequest;

    /**
     * Saves bmp as a JPEG in the app's photo folder, named after the source picture at path with
     * "_edit" and the time added, e.g. DJI_0001.jpg gives DJI_0001_edit1500000000000.jpg.
     * Returns the new file's path, or null if it could not be written.
     */
    public static String saveBmp(String path, Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        File dir = new File(GduConfig.BaseDirectory + File.separator + GduConfig.ImageFileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String base = "Gdu";
        if (path != null) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            base = dot > 0 ? name.substring(0, dot) : name;
        }
        File out = new File(dir, base + "_edit" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return null;
            }
            fos.flush();
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads the GPS position from the photo's EXIF data and looks up its place name in the
     * background; mLocation holds it when found and "" otherwise.
     */
    public static void setLocationInfo(final String imgPath, final Context context) {
        final int request;
        synchronized (PictureProcessHelper.class) {
            request = ++sLocationRequest;
            mLocation = "";
        }
        if (imgPath == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    float[] latLong = new float[2];
                    if (!new ExifInterface(imgPath).getLatLong(latLong)) {
                        return;
                    }
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(latLong[0], latLong[1], 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        String place = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                        if (place != null) {
                            synchronized (PictureProcessHelper.class) {
                                if (request == sLocationRequest) {
                                    mLocation = place;
                                }
                            }
                        }
                    }
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** True when Google Play services are installed and usable (Google maps and geocoding). */
    public static boolean servicesOk(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
