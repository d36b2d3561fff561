package com.evralix.mvp_view.flightRouteplan.helper;

import java.util.List;

/**
 * Turns fence corners into the integer arrays the fence check (DroneWallUtil.wallIsOk) works on:
 * each corner's north (Lat) or east (Lng) offset in metres from a reference position, the drone
 * or else the phone. The reference itself is the origin.
 */
public class LatLng2ArrayDataUtil {

    private static final double EARTH_RADIUS = 6378137.0;

    public int[] AmapLat(List<com.amap.api.maps.model.LatLng> points, com.amap.api.maps.model.LatLng ref) {
        int[] result = new int[points.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = northMetres(points.get(i).latitude, ref.latitude);
        }
        return result;
    }

    public int[] AmapLng(List<com.amap.api.maps.model.LatLng> points, com.amap.api.maps.model.LatLng ref) {
        int[] result = new int[points.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = eastMetres(points.get(i).longitude, ref.longitude, ref.latitude);
        }
        return result;
    }

    public int[] GoogleLat(List<com.google.android.gms.maps.model.LatLng> points, com.google.android.gms.maps.model.LatLng ref) {
        int[] result = new int[points.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = northMetres(points.get(i).latitude, ref.latitude);
        }
        return result;
    }

    public int[] GoogleLng(List<com.google.android.gms.maps.model.LatLng> points, com.google.android.gms.maps.model.LatLng ref) {
        int[] result = new int[points.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = eastMetres(points.get(i).longitude, ref.longitude, ref.latitude);
        }
        return result;
    }

    private static int northMetres(double lat, double refLat) {
        return (int) Math.round(Math.toRadians(lat - refLat) * EARTH_RADIUS);
    }

    private static int eastMetres(double lon, double refLon, double refLat) {
        return (int) Math.round(Math.toRadians(lon - refLon) * EARTH_RADIUS * Math.cos(Math.toRadians(refLat)));
    }
}
