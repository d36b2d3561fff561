package com.evralix.mvp_view.flightrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.map.PathPlanBean;
import com.evralix.mvp_view.flightRouteplan.helper.GPSTranslateGuide;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduCommunication;
import com.evralix.socket.GduMapComm;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneFlight;
import com.evralix.standin.DroneRoute;
import com.evralix.standin.FlightRecords;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;


/** The flight records of the My tab: a flight the drone reports is recorded, uploaded, listed and opened. */
@RunWith(RobolectricTestRunner.class)
public class FlightRecordActivityTest {
    private BackEnd backEnd;
    private Drone drone;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        SpUtils.getInstance().putString(SpUtils.getInstance().Json, "[]");
        AppStart.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            // the main screen's check each second (it records the flights) ends with the process, as when the screen
            // is destroyed; else it would record the next test's flight too
            Field check = MainActivity.class.getDeclaredField("thread");
            check.setAccessible(true);
            ((Thread) check.get(main)).interrupt();
        }
        AppStart.endLink();
        for (Object subscriber : new Object[] {main, DeviceFragment.deviceFragment}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        GduApplication.getSingleApp().setToken("");
        SpUtils.getInstance().putString(SpUtils.getInstance().Json, "[]");
        drone.stop();
        backEnd.stop();
    }

    private FlightRecordActivity openRecords() throws Exception {
        main.findViewById(R.id.close_video_imageview).performClick();
        main.findViewById(R.id.ll_mainBottom_My).performClick();
        AppStart.idle(300);
        TextView label = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.ll_fly_record)).getChildAt(0);
        assertEquals(main.getString(R.string.Label_FlightRecord), label.getText().toString());
        return (FlightRecordActivity) AppStart.open(main.findViewById(R.id.ll_fly_record));
    }

    @Test
    public void flightIsRecordedUploadedListedAndOpened() throws Exception {
        AppStart.logIn(backEnd, "pilot@example.com", "secret1");
        main = AppStart.mainScreenLinked().get();
        GduCommunication link = GduApplication.getSingleApp().gduCommunication;
        link.oneKeyFly(null);
        AppStart.waitFor(() -> GlobalVariable.droneFlyState == DroneFlight.FLYING);
        // the main screen takes the greatest height while the flight is recorded, and the track from the home point on
        AppStart.waitFor(() -> UavStaticVar.MaxHeight == 1000 && !track().isEmpty());
        // a route flown as the route plan sends it: 100 m, then 200 m north of the take-off place
        GduMapComm route = new GduMapComm(link.getGduSocket());
        route.updatePlanPath(Arrays.asList(point(22.5409), point(22.5418)), null);
        AppStart.waitFor(() -> drone.get(DroneRoute.WAYPOINTS).length == 16);
        route.controlPathPlan((byte) 1, null);
        AppStart.waitFor(() -> UavStaticVar.MaxDistance > 190);
        link.verticalLanding(null);

        int uid = backEnd.accounts.userOf(GduApplication.getSingleApp().getToken()).uid;
        AppStart.waitFor(() -> !backEnd.flightRecords.of(uid).isEmpty()
                && GetFlightData.readRecords().get(0).optBoolean(GetFlightData.UPLOADED));
        // the newest flight on the phone is this one, uploaded as it was recorded
        JSONObject newest = GetFlightData.readRecords().get(0);
        String started = newest.optString(WebUrlConfig.started_at);
        FlightRecords.Record stored = null;
        for (FlightRecords.Record record : backEnd.flightRecords.of(uid)) {
            stored = started.equals(record.fields.get(WebUrlConfig.started_at)) ? record : stored;
        }
        assertNotNull(stored);
        // the greatest height the drone reported, in cm
        assertEquals("1000", stored.fields.get(WebUrlConfig.height));
        // the greatest distance from home, in cm: the route's far end, 200 m off
        int distance = Integer.parseInt(stored.fields.get(WebUrlConfig.distance));
        assertEquals(20000, distance, 300);
        // the track starts at the take-off place (in the map's coordinates) and follows the route
        String[] track = stored.fields.get(WebUrlConfig.flight_path).split("\\|");
        assertTrue(track.length > 1);
        String location = stored.fields.get(WebUrlConfig.location);
        assertEquals(track[0], location);
        LatLng home = GPSTranslateGuide.AmapTransform(22.54, 114.06);
        assertEquals(home.latitude, Double.parseDouble(location.split(";")[0]), 1e-6);
        assertEquals(home.longitude, Double.parseDouble(location.split(";")[1]), 1e-6);

        FlightRecordActivity records = openRecords();
        ListView list = (ListView) records.findViewById(R.id.lv_flightRecord);
        AppStart.idle(300);
        View row = list.getAdapter().getView(0, null, list);
        String text = ((TextView) row).getText().toString();
        assertTrue(text.startsWith(started + "  " + records.getString(R.string.flight_record_uploaded)));
        assertTrue(text.endsWith(String.format("%.1f m", distance / 100f)));

        list.performItemClick(row, 0, 0);
        AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(started, shadowTitle(detail));
        String message = ((TextView) detail.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains("10.0 m"));
        assertTrue(message.endsWith(location));
    }

    @Test
    public void noRecordsShowsTheEmptyList() throws Exception {
        main = AppStart.mainScreen().get();
        FlightRecordActivity records = openRecords();
        assertEquals(View.VISIBLE, records.findViewById(R.id.tv_flightRecord_empty).getVisibility());
        assertEquals(records.getString(R.string.flight_record_total, 0, "00:00"),
                ((TextView) records.findViewById(R.id.tv_flightRecord_total)).getText().toString());
    }

    /** A waypoint at this latitude, on the take-off place's longitude, as the route plan sends it (1e-7 degrees). */
    private static PathPlanBean point(double latitude) {
        PathPlanBean point = new PathPlanBean();
        point.latitude = (int) Math.round(latitude * 1e7);
        point.longitude = 1140600000;
        return point;
    }

    /** The track the main screen keeps of the flight being recorded. */
    @SuppressWarnings("unchecked")
    private List<String> track() {
        try {
            Field track = MainActivity.class.getDeclaredField("mWaypoint");
            track.setAccessible(true);
            return (List<String>) track.get(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String shadowTitle(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }
}
