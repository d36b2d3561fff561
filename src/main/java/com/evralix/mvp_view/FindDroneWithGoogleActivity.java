/*
 * Works like the AMap screen, but on a Google Maps MapView. The string stored under
 * FindDroneActivity.LAST_DRONE_POSITION is parsed with FindDroneActivity.lastPosition and shown as
 * text. It is drawn once the map is ready through getMapAsync. Coordinates go through
 * GPSTranslateGuide.GoogleTransform instead of the AMap conversion. This MapView also needs
 * onStart and onStop forwarded, besides the calls the AMap screen forwards.
 */
package com.evralix.mvp_view;

import android.os.Bundle;
import android.widget.TextView;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.flightRouteplan.helper.GPSTranslateGuide;
import com.evralix.phonedrone.R;
import com.evralix.util.SPUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Find the drone (Google Maps): the same as FindDroneActivity, for phones with Google services
 * outside China.
 */
public class FindDroneWithGoogleActivity extends BaseActivity {

    private static final float ZOOM = 17;

    private MapView mapView;
    private TextView tv_position;

    @Override
    public int getContentView() {
        return R.layout.activity_find_drone_google;
    }

    @Override
    public void findViews() {
        mapView = (MapView) findViewById(R.id.map_find_drone_google);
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
        if (mapView == null) {
            return;
        }
        mapView.onCreate(savedInstanceState);
        // The array is final so that the map-ready callback can still read it after onCreate
        // returns.
        final double[] position = FindDroneActivity.lastPosition(
                SPUtils.getString(this, FindDroneActivity.LAST_DRONE_POSITION));
        // With nothing stored, only the text is set and getMapAsync is never called, so the map
        // shows no marker.
        if (position == null) {
            tv_position.setText(R.string.find_drone_no_position);
            return;
        }
        tv_position.setText(getString(R.string.find_drone_position, position[0], position[1]));
        // The GoogleMap is only handed over asynchronously, so the marker and the camera move wait
        // for onMapReady, which may run after onCreate has returned.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng latLng = GPSTranslateGuide.GoogleTransform(position[0], position[1]);
                googleMap.addMarker(new MarkerOptions().position(latLng).title(getString(R.string.Label_FindDrone)));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * Pause and stop forward to the MapView before calling super, the mirror of onStart and
     * onResume, which call super first.
     */
    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
        super.onStop();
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
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
