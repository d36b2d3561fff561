package com.evralix.mvp_view.flightRouteplan.helper;

import com.amap.api.maps.model.LatLng;

/**
 * Conversion between WGS-84 (what the drone's GPS reports) and GCJ-02 (the offset datum of maps
 * in mainland China, used by AMap). Outside China both datums are the same.
 */
public class GPSTranslateGuide {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** WGS-84 to GCJ-02. */
    public static LatLng transform2Mars(double wgsLat, double wgsLon) {
        if (outOfChina(wgsLat, wgsLon)) {
            return new LatLng(wgsLat, wgsLon);
        }
        double[] d = delta(wgsLat, wgsLon);
        return new LatLng(wgsLat + d[0], wgsLon + d[1]);
    }

    /**
     * GCJ-02 to WGS-84; note the longitude comes first. The offset is taken again at each guess
     * until it maps back onto the given point (well under a centimetre after a few rounds).
     */
    public static LatLng gcj2wgs(double gcjLon, double gcjLat) {
        if (outOfChina(gcjLat, gcjLon)) {
            return new LatLng(gcjLat, gcjLon);
        }
        double lat = gcjLat;
        double lon = gcjLon;
        for (int i = 0; i < 5; i++) {
            double[] d = delta(lat, lon);
            lat = gcjLat - d[0];
            lon = gcjLon - d[1];
        }
        return new LatLng(lat, lon);
    }

    /** A drone fix for the AMap map: WGS-84 to GCJ-02. */
    public static LatLng AmapTransform(double wgsLat, double wgsLon) {
        return transform2Mars(wgsLat, wgsLon);
    }

    /** A drone fix for the Google map, which shows WGS-84 as it is. */
    public static com.google.android.gms.maps.model.LatLng GoogleTransform(double wgsLat, double wgsLon) {
        return new com.google.android.gms.maps.model.LatLng(wgsLat, wgsLon);
    }

    public static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /** GCJ-02 minus WGS-84 at a point, in degrees: {dLat, dLon}. */
    private static double[] delta(double lat, double lon) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
