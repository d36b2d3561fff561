package com.evralix.mvp_view.flightRouteplan.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drone's GPS (WGS-84) and the AMap map (GCJ-02): a waypoint tapped on the map goes back to the drone's datum. */
@RunWith(RobolectricTestRunner.class)
public class GPSTranslateGuideTest {
    @Test
    public void mapPointsGoBackToTheDronesCoordinatesAndStayAsTheyAreOutsideChina() {
        LatLng onMap = GPSTranslateGuide.transform2Mars(22.5410, 114.0610);
        // in Shenzhen the map's datum lies some hundreds of metres off
        assertTrue(Math.abs(onMap.latitude - 22.5410) > 0.001 && Math.abs(onMap.longitude - 114.0610) > 0.003);
        LatLng back = GPSTranslateGuide.gcj2wgs(onMap.longitude, onMap.latitude);
        assertEquals(22.5410, back.latitude, 1e-7);
        assertEquals(114.0610, back.longitude, 1e-7);

        LatLng paris = GPSTranslateGuide.transform2Mars(48.8566, 2.3522);
        assertEquals(48.8566, paris.latitude, 0);
        assertEquals(2.3522, paris.longitude, 0);
    }
}
