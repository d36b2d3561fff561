package com.evralix.mvp_view.flightRouteplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.flightRouteplan.helper.GPSTranslateGuide;
import com.evralix.mvp_view.helper.NoFlyZoneHelper;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneFlight;
import com.evralix.standin.DroneHttp;
import com.evralix.standin.DroneRoute;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.util.SPUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The flight screen's map (AMap): waypoints tapped on the map are sent to the drone and flown, the drone's marker
 * follows it; a route into a no-fly zone is refused by the drone; the electronic fence is sent and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideMapFragmentTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    private BackEnd backEnd;
    private Drone drone;
    private DroneHttp droneHttp;
    private ActivityController<MainActivity> main;
    private ActivityController<ZorroRealControlActivity> flightScreen;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
        droneHttp = new DroneHttp(card.getRoot());
        droneHttp.pointAppAtThis();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        ZorroRealControlActivity.isUnLocked = false;
        ZorroRealControlActivity.tag = 1;
        AppStart.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        if (flightScreen != null) {
            flightScreen.pause().stop().destroy();
        }
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        AppStart.endLink();
        for (Object subscriber : new Object[] {main == null ? null : main.get(), DeviceFragment.deviceFragment}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        GlobalVariable.isOpenFlightRoutePlan = false;
        UavStaticVar.isSwitchMap = false;
        GlobalVariable.isOpenElectronicRail = false;
        new File(GduConfig.BaseDirectory + "/" + GduConfig.TempFileName, "nfz").delete();
        droneHttp.stop();
        drone.stop();
        backEnd.stop();
    }

    @Test
    public void routeTappedOnTheMapIsSentToTheDroneAndFlown() throws Exception {
        main = AppStart.mainScreen();
        GuideMapFragment map = routePlan();
        // the map hands its taps to the fragment: two waypoints near the drone, one 3 km off, which is refused (2 km at most)
        send(map, GPSTranslateGuide.transform2Mars(22.5410, 114.0610), GPSTranslateGuide.transform2Mars(22.5420, 114.0600),
                GPSTranslateGuide.transform2Mars(22.5700, 114.0600));
        // the drone takes the points; the app checks 3 s later that the drone reports holding them. The main looper's
        // clock runs ahead of real time here, so it waits while the drone's next report comes in.
        for (int i = 0; i < 50 && drone.get(DroneRoute.WAYPOINTS).length == 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1200);
        byte[] points = drone.get(DroneRoute.WAYPOINTS);
        assertEquals(2 * 8, points.length);
        assertEquals(114.0610, ByteUtilsLittleEndian.byte2Int(points, 0) / 1e7, 1e-6);
        assertEquals(22.5410, ByteUtilsLittleEndian.byte2Int(points, 4) / 1e7, 1e-6);
        assertEquals(22.5420, ByteUtilsLittleEndian.byte2Int(points, 12) / 1e7, 1e-6);
        // the drone is at 10 m: the route keeps the lowest route height, 20 m
        assertEquals(20, ByteUtilsLittleEndian.byte2short(drone.get(DroneRoute.ROUTE_HEIGHT), 0));

        // the upload counts (the drone reports the points it holds), then the app starts the route: the drone flies
        // to the last waypoint and reports its position there, where the map moves the drone's marker
        LatLng last = GPSTranslateGuide.transform2Mars(22.5420, 114.0600);
        AppStart.waitFor(() -> droneMarker(map).getPosition().equals(last));
        assertEquals(22.5420, GlobalVariable.GPS_Lat, 1e-6);
        assertEquals(114.0600, GlobalVariable.GPS_Lon, 1e-6);
        assertEquals(last, droneMarker(map).getPosition());
        // a second later the drone reports the route done, and the map says so
        assertTrue(toastShown(map.getString(R.string.route_complete)));
    }

    @Test
    public void routeIntoANoFlyZoneIsRefusedByTheDrone() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        backEnd.noFlyZones.add(22.5450, 114.0600, 200, now - 3600, now + 3600);
        main = AppStart.mainScreen();
        AppStart.waitFor(() -> SPUtils.getBoolean(main.get(), NoFlyZoneHelper.NFZ_HAS_NEW));
        GuideMapFragment map = routePlan();
        // the zones went to the drone when it linked
        AppStart.waitFor(() -> !SPUtils.getBoolean(main.get(), NoFlyZoneHelper.NFZ_HAS_NEW));

        // the second waypoint lies 25 m from the zone's centre
        send(map, GPSTranslateGuide.transform2Mars(22.5410, 114.0610),
                GPSTranslateGuide.transform2Mars(22.5452, 114.0601));
        assertTrue(toastShown(map.getString(R.string.route_upload_faile)));
        assertFalse(GlobalVariable.isOpenFlightRoutePlan);
        assertEquals(0, drone.get(DroneRoute.WAYPOINTS).length);
        // the route closed, the drone reports that it has none
        assertTrue(toastShown(map.getString(R.string.no_route)));
    }

    @Test
    public void fenceDrawnOnTheMapIsKeptByTheDroneAndCleared() throws Exception {
        main = AppStart.mainScreen();
        GuideMapFragment map = flightMap();
        map.getView().findViewById(R.id.iv_electronic_rail).performClick();
        assertTrue(GlobalVariable.isOpenElectronicRail);
        // four corners about the drone, which must be inside the fence
        LatLng at = map.droneRealTimeLatLng;
        for (double[] corner : new double[][] {{-0.002, -0.002}, {-0.002, 0.002}, {0.002, 0.002}, {0.002, -0.002}}) {
            map.onMapClick(new LatLng(at.latitude + corner[0], at.longitude + corner[1]));
        }
        map.getView().findViewById(R.id.iv_ElectronicRail_state).performClick();
        assertTrue(toastShown(map.getString(R.string.wall_upload_success)));
        byte[] corners = drone.get(DroneRoute.FENCE);
        assertEquals(4 * 8, corners.length);
        LatLng first = GPSTranslateGuide.gcj2wgs(at.longitude - 0.002, at.latitude - 0.002);
        assertEquals(first.latitude, ByteUtilsLittleEndian.byte2Int(corners, 4) / 1e7, 1e-6);

        // tapped again, the fence is closed and cleared on the drone
        map.getView().findViewById(R.id.iv_ElectronicRail_state).performClick();
        assertTrue(toastShown(map.getString(R.string.clear_wall)));
        assertFalse(GlobalVariable.isOpenElectronicRail);
        assertEquals(0, drone.get(DroneRoute.FENCE).length);
    }

    /** Links the drone on Wi-Fi, opens the flight screen from the Device tab, takes off and shows the map. */
    private GuideMapFragment flightMap() {
        AppStart.joinWifi("\"DAY_O2_5G\"");
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && GlobalVariable.planType == PlanType.O2Plan_Plus);
        main.get().findViewById(R.id.btn_device_begin).performClick();
        AppStart.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_intoClassic).performClick();
        flightScreen = AppStart.follow(main, ZorroRealControlActivity.class);
        ZorroRealControlActivity flight = flightScreen.get();
        AppStart.idle(2000);
        // the route is flown in the air: take-off confirmed on the screen
        AppStart.waitFor(() -> GlobalVariable.droneFlyState == DroneFlight.ON_GROUND);
        flight.findViewById(R.id.iv_landOrLock).performClick();
        flight.findViewById(R.id.but_take_off).performClick();
        AppStart.waitFor(() -> GlobalVariable.droneFlyState == DroneFlight.FLYING && ZorroRealControlActivity.isUnLocked);
        flight.findViewById(R.id.iv_Video2Map_Switch).performClick();
        AppStart.idle(1000);
        GuideMapFragment map = (GuideMapFragment) flight.getFragmentManager().findFragmentById(R.id.frame_map_content);
        AppStart.waitFor(() -> map.droneRealTimeLatLng != null);
        return map;
    }

    /** The flight map with the route plan open. */
    private GuideMapFragment routePlan() {
        GuideMapFragment map = flightMap();
        AppStart.waitFor(() -> {
            if (!GlobalVariable.isOpenFlightRoutePlan) {
                map.getView().findViewById(R.id.iv_flightplan_on2off).performClick();
            }
            return GlobalVariable.isOpenFlightRoutePlan;
        });
        return map;
    }

    /** Taps the waypoints on the map and starts the route at the height shown. */
    private static void send(GuideMapFragment map, LatLng... waypoints) {
        for (LatLng waypoint : waypoints) {
            map.onMapClick(waypoint);
        }
        map.getView().findViewById(R.id.iv_flightplan_state).performClick();
        AppStart.idle(300);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_btn_sure) != null) {
                dialog.findViewById(R.id.dialog_btn_sure).performClick();
            }
        }
    }

    /** Runs the main looper task by task (the app shows one toast, its text set each time) until it shows the text. */
    private static boolean toastShown(String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(2);
            if (text.equals(ShadowToast.getTextOfLatestToast())) {
                return true;
            }
        }
        return false;
    }

    /** The drone's marker on the map, as the map's marker tool keeps it. */
    private static Marker droneMarker(GuideMapFragment map) {
        try {
            Field tool = GuideMapFragment.class.getDeclaredField("mapMarkerTool");
            tool.setAccessible(true);
            Field marker = GuideMapMarkerTool.class.getDeclaredField("mPlaneMarker");
            marker.setAccessible(true);
            return (Marker) marker.get(tool.get(map));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
