package com.evralix.mvp_view.flightrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneFlight;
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
        drone.set(DroneFlight.FLIGHT, (byte) 1, DroneFlight.FLYING, (byte) 1, (byte) 0);
        drone.set(Drone.HEIGHT, (byte) 100, (byte) 0);
        AppStart.waitFor(() -> GlobalVariable.droneFlyState == DroneFlight.FLYING);
        // the main screen takes the greatest height while the flight is recorded
        AppStart.waitFor(() -> UavStaticVar.MaxHeight == 1000);
        drone.set(Drone.HEIGHT, (byte) 0, (byte) 0);
        drone.set(DroneFlight.FLIGHT, (byte) 0, DroneFlight.ON_GROUND, (byte) 1, (byte) 0);

        int uid = backEnd.accounts.userOf(GduApplication.getSingleApp().getToken()).uid;
        AppStart.waitFor(() -> !backEnd.flightRecords.of(uid).isEmpty()
                && GetFlightData.readRecords().get(0).optBoolean(GetFlightData.UPLOADED));
        // the newest flight on the phone is this one, uploaded as it was recorded (main screens of earlier tests in
        // this JVM may still be polling and record it too)
        JSONObject newest = GetFlightData.readRecords().get(0);
        String started = newest.optString(WebUrlConfig.started_at);
        FlightRecords.Record stored = null;
        for (FlightRecords.Record record : backEnd.flightRecords.of(uid)) {
            stored = started.equals(record.fields.get(WebUrlConfig.started_at)) ? record : stored;
        }
        assertNotNull(stored);
        // the greatest height the drone reported, in cm
        assertEquals("1000", stored.fields.get(WebUrlConfig.height));

        FlightRecordActivity records = openRecords();
        ListView list = (ListView) records.findViewById(R.id.lv_flightRecord);
        AppStart.idle(300);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row).getText().toString().startsWith(started + "  " + records.getString(R.string.flight_record_uploaded)));

        list.performItemClick(row, 0, 0);
        AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(started, shadowTitle(detail));
        assertTrue(((TextView) detail.findViewById(android.R.id.message)).getText().toString().contains("10.0 m"));
    }

    @Test
    public void noRecordsShowsTheEmptyList() throws Exception {
        main = AppStart.mainScreen().get();
        FlightRecordActivity records = openRecords();
        assertEquals(View.VISIBLE, records.findViewById(R.id.tv_flightRecord_empty).getVisibility());
        assertEquals(records.getString(R.string.flight_record_total, 0, "00:00"),
                ((TextView) records.findViewById(R.id.tv_flightRecord_total)).getText().toString());
    }

    private static String shadowTitle(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }
}
