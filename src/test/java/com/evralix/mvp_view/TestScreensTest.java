package com.evralix.mvp_view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduCommunication;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneFlight;
import com.evralix.standin.DroneHttp;
import com.evralix.standin.DroneSettings;
import com.evralix.test.DialogShowDroneInfo;
import com.evralix.test.TestDialog;
import com.evralix.test.TestDialog_SeekBar;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;

/** The test screens the code holds, against the drone stand-in (its link, and its HTTP server on the USB path). */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards; it serves as the
     * drone's storage card, which the USB-path server lists.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    private BackEnd backEnd;
    private Drone drone;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
        // The connection state and SN are static and are cleared before the new process starts, so
        // setUp's wait passes only once this run's drone has connected and reported a non-empty
        // serial.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.SN = "";
        AppStart.newProcess();
        // The SSID is written with its double quotes, the form in which Android's WifiInfo reports
        // a network name.
        AppStart.joinWifi("\"DAY_O2_5G\"");
        main = AppStart.mainScreen().get();
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && !GlobalVariable.SN.isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        GduApplication.getSingleApp().getWifiConnServer().onDestroy();
        Thread.sleep(600);
        AppStart.idle(200);
        // EventBus's default instance is process-wide, so subscribers left registered would
        // receive the next test's events; the static deviceFragment may be null, and null or
        // unregistered entries are skipped.
        for (Object subscriber : new Object[] {main, DeviceFragment.deviceFragment}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // Cleared again here so the next test's setUp starts from a disconnected state.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        drone.stop();
        backEnd.stop();
    }

    @Test
    public void testScreensListPhotosAndSendTheirSettingsToTheDrone() throws Exception {
        // A tiny file named DCIM_0001.jpg under pic/ is the photo the listing button has to show.
        File pic = card.newFolder("pic");
        Files.write(new File(pic, "DCIM_0001.jpg").toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        DroneHttp usbPath = null;
        // the USB path's fixed port may still be held by another run on this machine: it is waited for
        for (long end = System.currentTimeMillis() + 60000; usbPath == null; Thread.sleep(500)) {
            try {
                usbPath = new DroneHttp(card.getRoot(), 7068);
            } catch (BindException e) {
                // Only a BindException is retried, every 500 ms; once 60 s have passed it is
                // rethrown and fails the test.
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        // The finally stops the HTTP server even when an assertion fails, so port 7068 is free for
        // the next run.
        try {
            Activity test = Robolectric.buildActivity(TestActivtiy.class).setup().get();
            TextView text = (TextView) test.findViewById(R.id.text);
            // btn_01 fills the text view with the card's file list; the wait is needed because the
            // listing arrives asynchronously over HTTP.
            test.findViewById(R.id.btn_01).performClick();
            AppStart.waitFor(() -> text.getText().toString().contains("DCIM_0001.jpg"));
            assertTrue(text.getText().toString().contains("DCIM_0001.jpg"));
            // btn_02 empties the text at once, so it is checked without a wait.
            test.findViewById(R.id.btn_02).performClick();
            assertEquals("", text.getText().toString());
            test.findViewById(R.id.btn_04).performClick();
            AppStart.waitFor(() -> drone.get(DroneFlight.GIMBAL)[0] == -90);
            assertArrayEquals(new byte[] {-90}, drone.get(DroneFlight.GIMBAL));

            new TestDialog().showDialog(test);
            Dialog holder = ShadowDialog.getLatestDialog();
            ((EditText) holder.findViewById(R.id.editText)).setText("-25");
            // A valid number typed into the dialog is sent as the gimbal angle, so "-25" arrives
            // as the single byte -25.
            holder.findViewById(R.id.btn_sure).performClick();
            AppStart.waitFor(() -> drone.get(DroneFlight.GIMBAL)[0] == -25);
            assertArrayEquals(new byte[] {-25}, drone.get(DroneFlight.GIMBAL));
            new TestDialog().showDialog(test);
            Dialog typo = ShadowDialog.getLatestDialog();
            ((EditText) typo.findViewById(R.id.editText)).setText("abc");
            // Non-numeric input such as "abc" leaves the dialog showing after the confirm tap.
            typo.findViewById(R.id.btn_sure).performClick();
            assertTrue(typo.isShowing());
            new TestDialog_SeekBar().showDialog(test);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_RoomTest).performClick();
            // The wait only checks that the stored image-power value is non-empty; its exact
            // content, the single byte -20, is asserted afterwards.
            AppStart.waitFor(() -> drone.get(DroneSettings.key(GduCommunication.CMD_SET_IMG_POWER)).length > 0);
            assertArrayEquals(new byte[] {-20}, drone.get(DroneSettings.key(GduCommunication.CMD_SET_IMG_POWER)));

            new DialogShowDroneInfo().showDialog(test);
            // The battery changes after the dialog is already open, so the dialog has to follow
            // the drone's live reports and not only show the value it had when it opened.
            drone.set(Drone.BATTERY, (byte) 52);
            AppStart.waitFor(() -> shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("drone battery: 52"));
            String info = shown(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(info, info.contains("SN: " + GlobalVariable.SN) && info.contains("drone battery: 52"));
        } finally {
            usbPath.stop();
        }

        // This runs after the USB server has stopped and needs only an empty Intent; the handler
        // is called directly with a null view, and after 300 ms of idle the position text reads "3
        // ", trailing space included.
        TestCameraActivity camera = Robolectric.buildActivity(TestCameraActivity.class, new Intent()).setup().get();
        camera.test(null);
        AppStart.idle(300);
        assertEquals("3 ", ((TextView) camera.findViewById(R.id.position_textview)).getText().toString());
    }

    @Test
    public void aircraftStateAndCompassCalibrationFollowTheDrone() throws Exception {
        // The battery is set only after the screen is open, so the 66% text can only come from a
        // live report; the SN shown must equal the one read at connect.
        Activity state = Robolectric.buildActivity(PlaneStateActivity.class).setup().get();
        drone.set(Drone.BATTERY, (byte) 66);
        AppStart.waitFor(() -> shown(state.getWindow().getDecorView()).contains("66%"));
        String shown = shown(state.getWindow().getDecorView());
        assertTrue(shown, shown.contains(GlobalVariable.SN) && shown.contains("66%"));

        Activity compass = Robolectric.buildActivity(RectifyMagnetometerActivity.class).setup().get();
        // The step texts are read from resources, so the checks follow the strings of whatever
        // locale the test runs in.
        String level = compass.getString(R.string.Label_rectify_step_horizontal);
        String noseDown = compass.getString(R.string.Label_rectify_step_vertical);
        String done = compass.getString(R.string.Label_rectify_success);
        assertTrue(shown(compass.getWindow().getDecorView()).contains(level));
        // Two passes: after the first the screen must show the nose-down step, and after the
        // second the success text.
        for (String next : new String[] {noseDown, done}) {
            // the drone turned once round: the calibration goes to its next step
            for (int heading = 0; heading < 360; heading += 90) {
                // The four headings 0, 90, 180 and 270 are set 300 ms apart, so each is held long
                // enough to be reported before the next replaces it.
                drone.set(Drone.ATTITUDE, Drone.le(heading));
                Thread.sleep(300);
            }
            AppStart.waitFor(() -> shown(compass.getWindow().getDecorView()).contains(next));
            assertTrue(shown(compass.getWindow().getDecorView()).contains(next));
        }
    }

    /** All the texts the view shows. */
    private static String shown(View view) {
        // A TextView, including Buttons and EditTexts, gives its text plus a newline and is not
        // looked into further; a ViewGroup gives its children's texts depth first in child order;
        // any other view gives an empty string. Visibility is not checked, so texts of hidden
        // views are included too.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
