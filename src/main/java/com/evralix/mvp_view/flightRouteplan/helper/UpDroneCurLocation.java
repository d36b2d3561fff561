package com.evralix.mvp_view.flightRouteplan.helper;

import android.os.Handler;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.flightRouteplan.GoogleMapMarkerTool;
import com.evralix.mvp_view.flightRouteplan.GuideMapMarkerTool;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;

/**
 * Keeps the drone on the flight map: moves its marker, draws its track and, every 200 ms until
 * stopThread, posts message 1 with the drone heading (arg1) so the map's handler can turn the
 * marker.
 */
public class UpDroneCurLocation {

    private static final int MSG_PLANE_ANGLE = 1;

    private final Handler handler;
    private GuideMapMarkerTool amapMarkerTool;
    private ArrayList<Polyline> amapTrack;
    private LatLng lastAmapPoint;
    private volatile boolean running = true;

    public UpDroneCurLocation(Handler handler, AMap aMap, TextureMapView mapView, GuideMapMarkerTool markerTool,
                              ArrayList<Polyline> receivePolylineList) {
        this.handler = handler;
        this.amapMarkerTool = markerTool;
        this.amapTrack = receivePolylineList;
        startThread();
    }

    /** The Google map moves its own drone marker and track; this only feeds it the heading. */
    public UpDroneCurLocation(Handler handler, MapView mapView, GoogleMap googleMap, GoogleMapMarkerTool markerTool,
                              ArrayList<com.google.android.gms.maps.model.Polyline> receivePolylineList) {
        this.handler = handler;
        startThread();
    }

    private void startThread() {
        new Thread("UpDroneCurLocation") {
            @Override
            public void run() {
                while (running) {
                    handler.obtainMessage(MSG_PLANE_ANGLE, (int) GlobalVariable.planeAngle, 0).sendToTarget();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    /** Adds a track segment from the last drone position, when the track is shown and the drone moved. */
    public void drawRecievePolyLine(LatLng latLng) {
        if (UavStaticVar.isDisplayFlightTrack && lastAmapPoint != null && !lastAmapPoint.equals(latLng)) {
            amapTrack.add(amapMarkerTool.addPolySolidLine(lastAmapPoint, latLng));
        }
        lastAmapPoint = latLng;
    }

    public void refreshDroneLocation(LatLng latLng, boolean isCompassMode) {
        amapMarkerTool.addPlaneMarker(latLng, isCompassMode);
    }

    public void stopThread() {
        running = false;
    }
}
