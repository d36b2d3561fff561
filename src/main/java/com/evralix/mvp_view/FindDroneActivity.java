/*
 * Reads the stored "lat;lon" string from shared preferences, shows it as text, and places a marker
 * and the camera on an AMap map view. Before drawing, the coordinates are converted with
 * GPSTranslateGuide.AmapTransform. The MapView gets the activity's onCreate, onResume, onPause,
 * onSaveInstanceState and onDestroy forwarded by the overrides. lastPosition is package-visible
 * and is also used by FindDroneWithGoogleActivity.
 */
package com.evralix.mvp_view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.flightRouteplan.helper.GPSTranslateGuide;
import com.evralix.phonedrone.R;
import com.evralix.util.SPUtils;

/**
 * Find the drone (AMap): the drone's last position, saved as "lat;lon" under
 * LAST_DRONE_POSITION when the link was lost, marked on the map.
 */
public class FindDroneActivity extends BaseActivity {

    /**
     * Preference key also read by FindDroneWithGoogleActivity, so both map screens show the same
     * stored position.
     */
    public static final String LAST_DRONE_POSITION = "LAST_DRONE_POSITION";
    /**
     * Zoom level applied when the camera centres on the marker.
     */
    private static final float ZOOM = 17;

    private MapView mapView;
    private TextView tv_position;

    @Override
    public int getContentView() {
        return R.layout.activity_find_drone;
    }

    @Override
    public void findViews() {
        mapView = (MapView) findViewById(R.id.map_find_drone);
        tv_position = (TextView) findViewById(R.id.tv_find_drone_position);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_FindDrone));
    }

    @Override
    public void initLisenter() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView is assigned only in findViews; if it is still null here, all map work is
        // skipped, and every lifecycle override checks the same case.
        if (mapView == null) {
            return;
        }
        // The MapView needs its onCreate with the saved state before getMap is used below.
        mapView.onCreate(savedInstanceState);
        double[] position = lastPosition(SPUtils.getString(this, LAST_DRONE_POSITION));
        // With nothing stored, the text says so and no marker or camera move is made, so the map
        // keeps its default view.
        if (position == null) {
            tv_position.setText(R.string.find_drone_no_position);
            return;
        }
        // The text shows the stored coordinates as read, not the converted ones used for the
        // marker.
        tv_position.setText(getString(R.string.find_drone_position, position[0], position[1]));
        // The drone reports GPS coordinates; AMap draws in its own datum.
        LatLng latLng = GPSTranslateGuide.AmapTransform(position[0], position[1]);
        AMap aMap = mapView.getMap();
        aMap.addMarker(new MarkerOptions().position(latLng).title(getString(R.string.Label_FindDrone)));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
    }

    /** {lat, lon} of a saved "lat;lon", or null when none is saved. */
    static double[] lastPosition(String saved) {
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        // Splits on ';' and reads the first two parts as latitude then longitude. For example,
        // "22.5431;113.9345" gives {22.5431, 113.9345}. Parts after the second are ignored.
        String[] parts = saved.split(";");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        // The MapView is torn down before the base class runs its own onDestroy.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
