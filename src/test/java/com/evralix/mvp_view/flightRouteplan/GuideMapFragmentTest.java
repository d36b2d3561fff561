package com.evralix.mvp_view.flightRouteplan;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.amap.api.maps.model.LatLng;
import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.flightRouteplan.helper.GPSTranslateGuide;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneFlight;
import com.evralix.standin.DroneRoute;
import com.evralix.util.ByteUtilsLowBefore;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The route plan on the flight screen's map (AMap): waypoints tapped on the map are sent to the drone and flown. */
@RunWith(RobolectricTestRunner.class)
public class GuideMapFragmentTest {
    private BackEnd backEnd;
    private Drone drone;
    private ActivityController<MainActivity> main;
    private ActivityController<ZorroRealControlActivity> flightScreen;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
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
        drone.stop();
        backEnd.stop();
    }

    @Test
    public void routeTappedOnTheMapIsSentToTheDroneAndFlown() throws Exception {
        AppStart.joinWifi("\"DAY_O2_5G\"");
        main = AppStart.mainScreen();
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

        AppStart.waitFor(() -> {
            if (!GlobalVariable.isOpenFlightRoutePlan) {
                map.getView().findViewById(R.id.iv_flightplan_on2off).performClick();
            }
            return GlobalVariable.isOpenFlightRoutePlan;
        });
        // the map hands its taps to the fragment: two waypoints near the drone, one 3 km off, which is refused (2 km at most)
        LatLng first = GPSTranslateGuide.transform2Mars(22.5410, 114.0610);
        LatLng second = GPSTranslateGuide.transform2Mars(22.5420, 114.0600);
        map.onMapClick(first);
        map.onMapClick(second);
        map.onMapClick(GPSTranslateGuide.transform2Mars(22.5700, 114.0600));

        map.getView().findViewById(R.id.iv_flightplan_state).performClick();
        AppStart.idle(300);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_btn_sure) != null) {
                // keep the height shown
                dialog.findViewById(R.id.dialog_btn_sure).performClick();
            }
        }
        // the drone takes the points; the app checks 3 s later that the drone reports holding them. The main looper's
        // clock runs ahead of real time here, so it waits while the drone's next report comes in.
        for (int i = 0; i < 50 && drone.get(DroneRoute.WAYPOINTS).length == 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1200);
        byte[] points = drone.get(DroneRoute.WAYPOINTS);
        assertEquals(2 * 8, points.length);
        assertEquals(114.0610, ByteUtilsLowBefore.byte2Int(points, 0) / 1e7, 1e-6);
        assertEquals(22.5410, ByteUtilsLowBefore.byte2Int(points, 4) / 1e7, 1e-6);
        assertEquals(22.5420, ByteUtilsLowBefore.byte2Int(points, 12) / 1e7, 1e-6);
        // the drone is at 10 m: the route keeps the lowest route height, 20 m
        assertEquals(20, ByteUtilsLowBefore.byte2short(drone.get(DroneRoute.ROUTE_HEIGHT), 0));

        // the upload counts (the drone reports the points it holds), then the app starts the route: the drone flies
        // to the last waypoint and reports its position there
        AppStart.waitFor(() -> Math.abs(GlobalVariable.GPS_Lat - 22.5420) < 1e-6);
        assertEquals(22.5420, GlobalVariable.GPS_Lat, 1e-6);
        assertEquals(114.0600, GlobalVariable.GPS_Lon, 1e-6);
    }
}
