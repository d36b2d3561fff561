package com.evralix.mvp_view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.util.SPUtils;
import com.evralix.standin.BackEnd;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.server.FlightLogRecordService;
import com.evralix.server.WifiConnServer;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneFlight;
import com.evralix.standin.DroneSettings;
import com.evralix.standin.DroneSmart;
import com.evralix.views.ArcScrollMenuView;
import com.evralix.views.CompassView;
import com.evralix.views.RoundProgressBarButton;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.VoiceWakeuper;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The flight screen opened from the Device tab, connected to the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZorroRealControlActivityTest {
    private BackEnd backEnd;
    private Drone drone;
    /**
     * Controllers are kept rather than bare activities, so tearDown can run the flight screen's
     * pause, stop and destroy and reach the main screen; both stay null when a test fails before
     * opening the screen, which tearDown checks.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<ZorroRealControlActivity> flightScreen;
    /**
     * The controller's activity, kept for the many view lookups and as one of the EventBus
     * subscribers dropped in tearDown.
     */
    private ZorroRealControlActivity flight;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.SN = "";
        // Cleared so nothing from an earlier test's link is left in these globals.
        GlobalVariable.frame_contentBC = null;
        GlobalVariable.frame_contentBD = null;
        // the flight screen's static state starts again with the process
        ZorroRealControlActivity.isUnLocked = false;
        // 1 is the value tag starts from; the photo and video test expects 2 after the camera
        // switch, so a leftover 2 would hide whether the switch worked.
        ZorroRealControlActivity.tag = 1;
        AppStart.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        // the flight screen closes as the user leaves it: its polling and decoding end with it
        if (flightScreen != null) {
            // Only the flight screen is run down through its lifecycle; the main screen stays as
            // it is, and only its subscriber is dropped below.
            flightScreen.pause().stop().destroy();
        }
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        GduApplication.getSingleApp().getWifiConnServer().onDestroy();
        Thread.sleep(600);
        AppStart.idle(200);
        // The main screen is read only when its controller exists, and each candidate is checked
        // for null and for registration before it is unregistered.
        for (Object subscriber : new Object[] {main == null ? null : main.get(), DeviceFragment.deviceFragment, flight}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        // Statics outlive a single test, so every global some test switches on is put back: inch
        // units, the running algorithm, obstacle avoidance, voice control and the map view.
        GlobalVariable.showAsInch = false;
        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
        GlobalVariable.obstacleIsOpen = false;
        UavStaticVar.isOpenVoiceControl = false;
        UavStaticVar.isSwitchMap = false;
        drone.stop();
        backEnd.stop();
    }

    private void openFlightScreen() throws Exception {
        // Classic mode is the default entry; only the stick test passes btn_intoSmart.
        openFlightScreen(R.id.btn_intoClassic);
    }

    /** Opens the flight screen from the Device tab in the chosen mode (classic or the beginners' smart mode). */
    private void openFlightScreen(int mode) throws Exception {
        // The wait also needs planType to read O2Plan_Plus, so the drone's model is known before
        // the Device button is tapped.
        AppStart.joinWifi("\"DAY_O2_5G\"");
        main = AppStart.mainScreen();
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && GlobalVariable.planType == PlanType.O2Plan_Plus);
        main.get().findViewById(R.id.btn_device_begin).performClick();
        AppStart.idle(300);
        // The Device button opens a mode-selection dialog, and the mode id is a button inside it.
        Dialog select = ShadowDialog.getLatestDialog();
        select.findViewById(mode).performClick();
        flightScreen = AppStart.follow(main, ZorroRealControlActivity.class);
        flight = flightScreen.get();
        // The two-second idle lets the new screen finish its start-up work before any test looks
        // at it.
        AppStart.idle(2000);
    }

    /** Take-off confirmed on the screen; the drone answers, climbs to 10 m and unlocks. */
    private void takeOff() {
        // Take-off has to wait for the drone's on-ground report, so that state is waited for
        // before the tap.
        TextView height = (TextView) flight.findViewById(R.id.tv_hight);
        AppStart.waitFor(() -> GlobalVariable.droneFlyState == DroneFlight.ON_GROUND);
        flight.findViewById(R.id.iv_landOrLock).performClick();
        // The first tap only opens the re_zorro_bounced confirm panel; but_take_off inside it is
        // what sends the command.
        assertEquals(View.VISIBLE, flight.findViewById(R.id.re_zorro_bounced).getVisibility());
        flight.findViewById(R.id.but_take_off).performClick();
        // The wait needs both the displayed height and the screen's static unlock flag, since each
        // is updated from a separate report.
        AppStart.waitFor(() -> "10.0".equals(height.getText().toString()) && ZorroRealControlActivity.isUnLocked);
    }

    /** Landing confirmed on the screen; waits until the drone has locked. */
    private void land() {
        flight.findViewById(R.id.iv_landOrLock).performClick();
        // While flying, the same button opens a confirm dialog instead, and the vertical-landing
        // button in it is found by its label.
        AppStart.button(ShadowDialog.getLatestDialog(),
                flight.getString(R.string.Dialog_ZorroRealControl_ConfirmButton_Vertical_landing)).performClick();
        AppStart.waitFor(() -> !ZorroRealControlActivity.isUnLocked);
    }

    /** The drawable the take-off / landing button shows. */
    private int landOrLockIcon() {
        // getCreatedFromResId gives the resource id the drawable came from, so the icon can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) flight.findViewById(R.id.iv_landOrLock)).getDrawable()).getCreatedFromResId();
    }

    /** The intent with which the screen started the service, or null. */
    private Intent started(Class<?> service) {
        // getNextStartedService takes each recorded start off a queue, so services passed over
        // here are gone, and a second call for the same service returns null.
        for (Intent intent = shadowOf(flight).getNextStartedService(); intent != null;
                intent = shadowOf(flight).getNextStartedService()) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The flight logs written since the given time, newest last. */
    private static String flightLog(long since) throws IOException {
        // Only files named flight_ whose modification time is at most one second before since are
        // counted; that second is a margin on the file time.
        File[] logs = new File(GduConfig.BaseDirectory, GduConfig.DroneFlogFile).listFiles(
                file -> file.getName().startsWith("flight_") && file.lastModified() >= since - 1000);
        // A missing folder (null) or no matching file gives an empty string, so the poll in the
        // test needs no null check.
        return logs == null || logs.length == 0 ? "" : new String(Files.readAllBytes(logs[logs.length - 1].toPath()));
    }

    /** Taps the view and waits until the given toast shows; says whether it did. */
    private static boolean tapShows(View view, String text) {
        // The toast record is cleared first, so an earlier toast with the same text cannot pass
        // the check.
        ShadowToast.reset();
        view.performClick();
        AppStart.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The condition is checked again after the wait, so the answer is false if the toast never
        // appeared.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takesOffPhotographsRecordsAndLands() throws Exception {
        openFlightScreen();
        TextView height = (TextView) flight.findViewById(R.id.tv_hight);
        View chronometer = flight.findViewById(R.id.chronometer);
        // the screen has the camera stream its picture
        AppStart.waitFor(() -> drone.get(DroneFlight.PREVIEW)[0] == 1);
        // PREVIEW index 0 reads 1 once the screen has asked for the stream, before any take-off.
        assertEquals(1, drone.get(DroneFlight.PREVIEW)[0]);

        takeOff();
        assertEquals(DroneFlight.FLYING, drone.get(DroneFlight.FLIGHT)[1]);
        assertEquals("10.0", height.getText().toString());
        AppStart.waitFor(() -> landOrLockIcon() == R.drawable.bg_main_left_vertical_landing);
        assertEquals(R.drawable.bg_main_left_vertical_landing, landOrLockIcon());
        // The screen must have asked to start FlightLogRecordService; the recorded intent is
        // reused to run it.
        Intent log = started(FlightLogRecordService.class);
        assertNotNull(log);
        // the host runs the service that the screen started, as Android does
        long since = System.currentTimeMillis();
        // since is taken just before the service runs, so only logs written by this run are read;
        // startCommand gets flags 0 and start id 1.
        Robolectric.buildService(FlightLogRecordService.class, log).create().startCommand(0, 1);
        AppStart.waitFor(() -> {
            try {
                // An IOException becomes false, so a failed read just keeps the wait going.
                return flightLog(since).contains(",1000,");
            } catch (IOException e) {
                return false;
            }
        });
        assertTrue(flightLog(since).contains(",1000,"));

        // the gimbal slider pushed down, then let go: the gimbal turns and reports its pitch
        ZorroRealControlListenerHelper.onZorroSeekBarChangeListener.onProgressChange(-100);
        // The listener is called directly with -100 instead of dragging the view, and cancel is
        // its release; the gimbal pitch has to reach -20 or lower.
        AppStart.waitFor(() -> GlobalVariable.HolderPitch <= -20);
        ZorroRealControlListenerHelper.onZorroSeekBarChangeListener.cancel();
        assertTrue(GlobalVariable.HolderPitch <= -20);

        // In photo mode a tap on iv_video takes a photo, which shows the success toast.
        assertTrue(tapShows(flight.findViewById(R.id.iv_video), flight.getString(R.string.Label_TakePhotoSuccess)));

        // the photo report also puts the camera switch to photo; then the switch goes to video
        AppStart.idle(500);
        // The half-second idle before the switch lets the photo report set the camera switch
        // first, so this tap starts from photo mode.
        flight.findViewById(R.id.icon_switch).performClick();
        AppStart.idle(2000);
        // After the switch the static tag reads 2, and from then on the same iv_video button
        // starts and stops recording.
        assertEquals(2, ZorroRealControlActivity.tag);
        assertTrue(tapShows(flight.findViewById(R.id.iv_video), flight.getString(R.string.Label_BeginRecord)));
        // RECORDING index 0 is 1 while recording and 0 after; the chronometer goes from VISIBLE to
        // INVISIBLE, not GONE.
        assertEquals(1, drone.get(DroneFlight.RECORDING)[0]);
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        assertTrue(tapShows(flight.findViewById(R.id.iv_video), flight.getString(R.string.Label_EndRecord)));
        assertEquals(0, drone.get(DroneFlight.RECORDING)[0]);
        assertEquals(View.INVISIBLE, chronometer.getVisibility());

        land();
        // Landing is confirmed by three signals: height 0.0, the on-ground state and the take-off
        // icon back on the button.
        AppStart.waitFor(() -> "0.0".equals(height.getText().toString()));
        assertEquals(DroneFlight.ON_GROUND, GlobalVariable.droneFlyState);
        assertEquals("0.0", height.getText().toString());
        AppStart.waitFor(() -> landOrLockIcon() == R.drawable.bg_main_left_vertical_takeoff);
        assertEquals(R.drawable.bg_main_left_vertical_takeoff, landOrLockIcon());
    }

    @Test
    public void returnsHomeWithItsWarningsAndLands() throws Exception {
        openFlightScreen();
        takeOff();
        // The Wi-Fi service also plays the voice prompts; its currentPlayIndex is read to see
        // which prompt is playing.
        WifiConnServer sounds = GduApplication.getSingleApp().getWifiConnServer();
        flight.findViewById(R.id.iv_returnOrFlyByOneKey).performClick();
        AppStart.button(ShadowDialog.getLatestDialog(),
                flight.getString(R.string.Dialog_ZorroRealControl_ConfirmButton_Auto_return)).performClick();
        View brake = flight.findViewById(R.id.but_breakBackModel);
        // The wait ends only when the return-home prompt is playing and the brake button is
        // visible; backState must then read RETURNING.
        AppStart.waitFor(() -> sounds.currentPlayIndex == WifiConnServer.SELF_MOTION_REVERSAL && brake.getVisibility() == View.VISIBLE);
        assertEquals(DroneFlight.RETURNING, GlobalVariable.backState);
        assertEquals(WifiConnServer.SELF_MOTION_REVERSAL, sounds.currentPlayIndex);
        assertEquals(View.VISIBLE, brake.getVisibility());

        // The landing prompt follows without any further tap once the drone ends its return.
        AppStart.waitFor(() -> sounds.currentPlayIndex == WifiConnServer.SELF_MOTION_LANDING);
        assertEquals(WifiConnServer.SELF_MOTION_LANDING, sounds.currentPlayIndex);
        TextView height = (TextView) flight.findViewById(R.id.tv_hight);
        // The flow ends with the drone locked and at height 0.0, as after a manual landing.
        AppStart.waitFor(() -> !ZorroRealControlActivity.isUnLocked && "0.0".equals(height.getText().toString()));
        assertEquals(DroneFlight.ON_GROUND, GlobalVariable.droneFlyState);
        assertEquals("0.0", height.getText().toString());
    }

    @Test
    public void takeOffIsRefusedOnALowBatteryAndWithoutALink() throws Exception {
        openFlightScreen();
        AppStart.waitFor(() -> GlobalVariable.droneFlyState == DroneFlight.ON_GROUND);
        WifiConnServer sounds = GduApplication.getSingleApp().getWifiConnServer();
        TextView battery = (TextView) flight.findViewById(R.id.tv_aircraft);
        // 15% is set only after the drone is on the ground, so both the battery text and the
        // badly-low prompt have to come from the live report.
        drone.set(Drone.BATTERY, (byte) 15);
        AppStart.waitFor(() -> "15%".contentEquals(battery.getText()) && sounds.currentPlayIndex == WifiConnServer.O2_Low_Badly_Battery);
        assertEquals("15%", battery.getText().toString());
        assertEquals(WifiConnServer.O2_Low_Badly_Battery, sounds.currentPlayIndex);
        flight.findViewById(R.id.iv_landOrLock).performClick();
        // With the battery that low, the take-off tap shows a refusal dialog instead of the
        // confirm panel, which stays GONE.
        assertTrue(dialogShows(flight.getString(R.string.Lable_DronePowerIsLowCanNotFly)));
        assertEquals(View.GONE, flight.findViewById(R.id.re_zorro_bounced).getVisibility());

        drone.setOn(false);
        // the app gives the drone 8 seconds of silence before it says the link is gone
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_None);
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_None);
        // Without a link the same tap only toasts DeviceNoConn, and the confirm panel stays GONE.
        assertTrue(tapShows(flight.findViewById(R.id.iv_landOrLock), flight.getString(R.string.DeviceNoConn)));
        assertEquals(View.GONE, flight.findViewById(R.id.re_zorro_bounced).getVisibility());
        assertEquals(DroneFlight.ON_GROUND, drone.get(DroneFlight.FLIGHT)[1]);
    }

    @Test
    public void heightFollowsTheUnitChosenInTheSettings() throws Exception {
        openFlightScreen();
        takeOff();
        flight.findViewById(R.id.iv_zorroRealcontrol_set).performClick();
        // The settings screen opens from the flight screen, but the flight screen's own height
        // text is checked: tv_unit_inch turns 10 m into 32.8 (10 × 3.28 feet per metre, one
        // decimal), and tv_unit_metric restores 10.0.
        Activity settings = AppStart.follow(flightScreen, PlaneSetActivity.class).get();
        settings.findViewById(R.id.tv_unit_inch).performClick();
        AppStart.idle(200);
        assertEquals("32.8", ((TextView) flight.findViewById(R.id.tv_hight)).getText().toString());
        settings.findViewById(R.id.tv_unit_metric).performClick();
        AppStart.idle(200);
        assertEquals("10.0", ((TextView) flight.findViewById(R.id.tv_hight)).getText().toString());
    }

    @Test
    public void obstacleWarningLevelsFollowTheDistance() throws Exception {
        openFlightScreen();
        takeOff();
        // obstacle avoidance and its radar switched on as the vision settings do
        SPUtils.put(flight, "isShowRocker", true);
        // Called directly on the app's communication object with no callback, after the rocker
        // flag is stored.
        GduApplication.getSingleApp().gduCommunication.obstacleALG(true, null);
        TextView distance = (TextView) flight.findViewById(R.id.tv_showBarrier);
        WifiConnServer sounds = GduApplication.getSingleApp().getWifiConnServer();
        // The distances set, 600, 400, 300 and 150, show as the safe label, 4.0, 3.0 and 1.5, so
        // the displayed value is the stored one divided by 100, with the largest shown as text
        // only.
        drone.set(DroneFlight.OBSTACLE, Drone.le(600));
        String safe = flight.getString(R.string.Label_ObstacleSafe);
        AppStart.waitFor(() -> GlobalVariable.obstacleIsOpen && distance.isShown() && safe.contentEquals(distance.getText()));
        assertEquals(safe, distance.getText().toString());
        assertTrue(distance.isShown());

        drone.set(DroneFlight.OBSTACLE, Drone.le(400));
        AppStart.waitFor(() -> "4.0".contentEquals(distance.getText()));
        // At 4.0 the text is green and no yellow warning sound is set (-1).
        assertEquals(color(R.color.obstacle_green), distance.getCurrentTextColor());
        assertEquals(-1, sounds.obstacleYellowSourdPlay);

        drone.set(DroneFlight.OBSTACLE, Drone.le(300));
        AppStart.waitFor(() -> "3.0".contentEquals(distance.getText()));
        // At 3.0 the text turns yellow, the yellow sound gets an id and the radar is shown.
        assertEquals(color(R.color.obstacle_yellow), distance.getCurrentTextColor());
        assertTrue(sounds.obstacleYellowSourdPlay != -1);
        assertTrue(flight.findViewById(R.id.fl_contentRadar).isShown());

        drone.set(DroneFlight.OBSTACLE, Drone.le(150));
        AppStart.waitFor(() -> "1.5".contentEquals(distance.getText()));
        // At 1.5 the text turns red and the red sound plays, while the yellow one goes back to -1,
        // so only one warning sound runs.
        assertEquals(color(R.color.obstacle_red), distance.getCurrentTextColor());
        assertTrue(sounds.obstacleRedSourdPlay != -1);
        assertEquals(-1, sounds.obstacleYellowSourdPlay);
    }

    @Test
    public void smartModesWaitForTheFlightAndRunOneAtATime() throws Exception {
        openFlightScreen();
        AppStart.waitFor(() -> GlobalVariable.droneFlyState == DroneFlight.ON_GROUND);
        flight.findViewById(R.id.iv_smart_icon).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // the menu opens on its middle entry, the vertical pull-up
        assertEquals(flight.getString(R.string.Label_VelticalPullUp), ((TextView) menu.findViewById(R.id.tv_alg_name)).getText().toString());
        // On the ground, confirming the mode only toasts the take-off hint, and the menu is closed
        // by hand.
        assertTrue(tapShows(menu.findViewById(R.id.btn_sure), flight.getString(R.string.Tip_FirstTakeOff)));
        menu.findViewById(R.id.iv_close).performClick();

        takeOff();
        flight.findViewById(R.id.iv_smart_icon).performClick();
        // After take-off, confirming opens the pull-up guide dialog, whose btn_smartPull starts
        // the mode and sets algorithmType to Vertical_pull.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        AppStart.idle(200);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(dialogShows(flight.getString(R.string.Label_VelticalPullUp_Mode)));
        assertTrue(tapShows(guide.findViewById(R.id.btn_smartPull), flight.getString(R.string.Toast_beginVerticalFly)));
        assertEquals(AlgorithmMark.AlgorithmType.Vertical_pull, GlobalVariable.algorithmType);

        // While the mode runs, a tap on the smart icon only toasts a hint, and the latest dialog
        // is still the same object, so no second menu opened.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(tapShows(flight.findViewById(R.id.iv_smart_icon), flight.getString(R.string.Toast_Smart_Mode_Smart_VerticalTensile_hint)));
        assertEquals(shown, ShadowDialog.getLatestDialog());
        // the drone climbs the 30 m chosen, comes back and reports the pull-up done, which ends the mode
        TextView height = (TextView) flight.findViewById(R.id.tv_hight);
        // A one-element array lets the lambda keep the highest height seen across polls; the check
        // uses 25 because the polls may not sample the very top of the 30 m climb.
        float[] highest = {0};
        AppStart.waitFor(() -> (highest[0] = Math.max(highest[0], Float.parseFloat(height.getText().toString()))) >= 25);
        assertTrue(highest[0] >= 25);
        assertTrue(sawToast(flight.getString(R.string.Toast_StopVerticalFly)));
        assertEquals(AlgorithmMark.AlgorithmType.NONE, GlobalVariable.algorithmType);
        // The height comes back to the 10.0 that take-off left it at.
        AppStart.waitFor(() -> "10.0".contentEquals(height.getText()));
        assertEquals("10.0", height.getText().toString());
    }

    @Test
    public void smartModesFlyAsTheDroneReports() throws Exception {
        openFlightScreen();
        takeOff();
        View stop = flight.findViewById(R.id.but_stop);
        View quit = flight.findViewById(R.id.but_quitOut);

        // video tracking: the mode starts on the drone, the boxed target is tracked until it leaves the picture
        startSmartMode(R.string.Label_Visition_Track);
        // The mode's bit must be set in ALGORITHMS index 0; masking with & ignores any other bits.
        assertTrue(sawToast(flight.getString(R.string.Label_PleaseSelectTarget)));
        assertEquals(DroneSmart.TRACKING, drone.get(DroneFlight.ALGORITHMS)[0] & DroneSmart.TRACKING);
        // The drag boxes (40,40) to (200,200) on the target view, and the target the drone
        // receives is 8 bytes long.
        drag(flight.findViewById(R.id.view_selectTargetView), 40, 40, 200, 200);
        AppStart.waitFor(() -> stop.getVisibility() == View.VISIBLE);
        assertEquals(8, drone.get(DroneSmart.TARGET).length);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // IN_SIGHT set to 0 reports that the drone lost the target; the stop button then hides and
        // quit shows.
        drone.set(DroneSmart.IN_SIGHT, (byte) 0);
        assertTrue(sawToast(flight.getString(R.string.Label_margetLoss_stop_track)));
        AppStart.waitFor(() -> quit.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, stop.getVisibility());
        // the quit is sent to the drone only once its heartbeat has told the screen that tracking runs
        AppStart.waitFor(() -> GlobalVariable.AlgOpenType == DroneSmart.TRACKING);
        // The tracking bit must be clear once quit is confirmed and algorithmType is back to NONE.
        quit.performClick();
        AppStart.waitFor(() -> GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE);
        assertEquals(AlgorithmMark.AlgorithmType.NONE, GlobalVariable.algorithmType);
        assertEquals(0, drone.get(DroneFlight.ALGORITHMS)[0] & DroneSmart.TRACKING);

        // GPS surround: the drone circles where it was and reports it
        startSmartMode(R.string.Label_GPSSurrond);
        // Choosing the mode only opens it; btn_SurrondGPS is what starts the circling.
        flight.findViewById(R.id.btn_SurrondGPS).performClick();
        assertTrue(sawToast(flight.getString(R.string.Label_GPSSurronding)));
        AppStart.waitFor(() -> GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS);
        assertEquals(AlgorithmMark.AlgorithmType.Surrond_GPS, GlobalVariable.algorithmType);
        assertTrue(drone.get(DroneSmart.SURROUND).length > 0);
        quit.performClick();
        assertTrue(sawToast(flight.getString(R.string.Label_HadStopGPSSurrond)));
        assertEquals(0, drone.get(DroneSmart.SURROUND).length);
        AppStart.waitFor(() -> GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE);
        // the compass pointer shows the heading the drone turned to, against the phone's own (north)
        int heading = ByteUtilsLittleEndian.byte2Int(drone.get(Drone.ATTITUDE), 0);
        // The heading is read back from the drone's attitude bytes with the app's little-endian
        // reader, and the app's planeAngle has to match it within a degree.
        AppStart.waitFor(() -> Math.abs(GlobalVariable.planeAngle - heading) <= 1);
        // Calling onSensorChanged directly sets the phone's heading to 0, and after the idle the
        // pointer must match the drone's heading within 2 degrees.
        flight.onSensorChanged(0f);
        AppStart.idle(1000);
        assertEquals(heading, ((CompassView) flight.findViewById(R.id.iv_compass_pointer)).getCurrentAngle(), 2);

        // picture surround: once the drone has the target, the screen's slider turns it about it
        startSmartMode(R.string.Label_Visition_Round);
        drag(flight.findViewById(R.id.view_selectTargetView), 40, 40, 200, 200);
        View slider = flight.findViewById(R.id.ll_surrond_img);
        AppStart.waitFor(() -> slider.getVisibility() == View.VISIBLE && drone.get(DroneSmart.SURROUND_SPEED)[1] == (byte) 200);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The (byte) cast matters because 200 is stored as the signed byte -56, so both sides of
        // the comparison hold -56.
        assertEquals((byte) 200, drone.get(DroneSmart.SURROUND_SPEED)[1]);
        // the drone's heartbeat tells the screen which algorithm runs
        AppStart.waitFor(() -> GlobalVariable.AlgOpenType == DroneSmart.SURROUND_IMG);
        // The heartbeat has to report the running algorithm first; stop then clears the target and
        // hides the slider, and quit ends the mode with its bit cleared.
        stop.performClick();
        AppStart.waitFor(() -> quit.getVisibility() == View.VISIBLE);
        assertEquals(0, drone.get(DroneSmart.TARGET).length);
        assertEquals(View.GONE, slider.getVisibility());
        quit.performClick();
        AppStart.waitFor(() -> GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE);
        assertEquals(0, drone.get(DroneFlight.ALGORITHMS)[0] & DroneSmart.SURROUND_IMG);

        // inclined flight: the drone waits for a target, then flies out at 45 degrees and back and says it is done
        startSmartMode(R.string.Label_inverted);
        // Like tracking, the inclined flight first asks for a target, and its guide dialog appears
        // only after the drag.
        assertTrue(sawToast(flight.getString(R.string.Label_PleaseSelectTarget)));
        drag(flight.findViewById(R.id.view_selectTargetView), 40, 40, 200, 200);
        AppStart.waitFor(() -> dialogShows(flight.getString(R.string.Label_inverted_Mode)));
        assertTrue(dialogShows(flight.getString(R.string.Label_inverted_Mode)));
        // Cleared before the start tap, so the begin toast can only come from it.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_smartPull).performClick();
        assertTrue(sawToast(flight.getString(R.string.Toast_beginInverted)));
        // height_drone rising above 2000 shows that the drone actually flew out, not only that the
        // toasts appeared.
        AppStart.waitFor(() -> GlobalVariable.height_drone > 2000);
        assertTrue(GlobalVariable.height_drone > 2000);
        assertTrue(sawToast(flight.getString(R.string.Toast_stopInverted)));
        assertEquals(AlgorithmMark.AlgorithmType.NONE, GlobalVariable.algorithmType);
        // An empty BIAS value shows the drone's inclined-flight setting was cleared when the mode
        // ended on its own.
        assertEquals(0, drone.get(DroneSmart.BIAS).length);

        // gestures: a hand sign the drone sees takes a photo
        startSmartMode(R.string.Label_Visition_Gesture);
        assertTrue(sawToast(flight.getString(R.string.Toast_HadOpenGesture)));
        drone.set(DroneSmart.GESTURE, DroneSmart.PHOTO_SIGN);
        assertTrue(sawToast(flight.getString(R.string.Label_TakePhotoSuccess)));
        AppStart.waitFor(() -> GlobalVariable.AlgOpenType == DroneSmart.GESTURES);
        // As with tracking, quit is tapped only after the heartbeat has reported the gesture
        // algorithm.
        quit.performClick();
        assertTrue(sawToast(flight.getString(R.string.Toast_stopGesture)));
        assertEquals(0, drone.get(DroneFlight.ALGORITHMS)[0] & DroneSmart.GESTURES);

        // panorama, chosen in the camera settings: the drone turns a full circle, its progress shown on the shutter
        flight.findViewById(R.id.icon_camera).performClick();
        AppStart.idle(300);
        // The three taps open the panorama slide, pick the horizontal 180 option and confirm it.
        for (int control : new int[] {R.id.rl_all_view_slide, R.id.tv_horizontal_180, R.id.tv_zorro_camear_set_confirm}) {
            flight.findViewById(control).performClick();
        }
        RoundProgressBarButton shutter = (RoundProgressBarButton) flight.findViewById(R.id.rbb_all_view);
        // A one-element array lets the lambda keep the highest progress seen; the shutter passes
        // 50 on the way, then hides when the turn ends.
        int[] progress = {0};
        shutter.performClick();
        AppStart.waitFor(() -> (progress[0] = Math.max(progress[0], shutter.getProgress())) >= 50);
        assertTrue(progress[0] >= 50);
        AppStart.waitFor(() -> shutter.getVisibility() == View.GONE);
        assertEquals(View.GONE, shutter.getVisibility());
        // AllViewPhoto back at 0 and an empty panorama value on the drone mark the panorama as
        // finished.
        assertEquals(0, GlobalVariable.AllViewPhoto);
        assertEquals(0, drone.get(DroneSmart.PANORAMA).length);
    }

    @Test
    public void gestureModeDropsAPanoramaChosenBefore() throws Exception {
        openFlightScreen();
        takeOff();
        flight.findViewById(R.id.icon_camera).performClick();
        AppStart.idle(300);
        for (int control : new int[] {R.id.rl_all_view_slide, R.id.tv_horizontal_180, R.id.tv_zorro_camear_set_confirm}) {
            flight.findViewById(control).performClick();
        }
        AppStart.idle(1000);
        // After the panorama is confirmed, AllViewPhoto is 1: a panorama is chosen but not yet
        // taken.
        assertEquals(1, GlobalVariable.AllViewPhoto);
        startSmartMode(R.string.Label_Visition_Gesture);
        assertTrue(sawToast(flight.getString(R.string.Toast_HadOpenGesture)));
        // Starting gesture mode puts it back to 0.
        assertEquals(0, GlobalVariable.AllViewPhoto);
    }

    @Test
    public void zoomAndFocusReachTheZoomCamera() throws Exception {
        // the drone carries the zoom camera
        drone.set(DroneSettings.GIMBAL, (byte) 0x06);
        openFlightScreen();
        View zoom = flight.findViewById(R.id.zoom_view);
        TextView level = (TextView) flight.findViewById(R.id.camera_zoom_textview);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        // Each press is a down and an up 100 ms apart; the first shows 1X, the second 2X, and the
        // drone's ZOOM byte then reads 2.
        press(zoom.findViewById(R.id.rl_camera_zoom_up));
        AppStart.waitFor(() -> "1X".contentEquals(level.getText()));
        press(zoom.findViewById(R.id.rl_camera_zoom_up));
        AppStart.waitFor(() -> "2X".contentEquals(level.getText()));
        assertEquals("2X", level.getText().toString());
        assertTrue(level.isShown());
        assertEquals(2, drone.get(DroneSmart.ZOOM)[0]);
        // The focus control has the same layout as the zoom control, so the same rl_camera_zoom_up
        // id is looked up inside focus_view; FOCUS index 1 becomes 1.
        press(flight.findViewById(R.id.focus_view).findViewById(R.id.rl_camera_zoom_up));
        AppStart.waitFor(() -> drone.get(DroneSmart.FOCUS)[1] == 1);
        assertEquals(1, drone.get(DroneSmart.FOCUS)[1]);
    }

    @Test
    public void cameraExposureIsoAndWhiteBalanceReachTheDrone() throws Exception {
        // the drone's camera at EV -2, white balance 3 and ISO 200: the settings panel opens on them
        drone.set(DroneFlight.CAMERA + 1, (byte) 2);
        drone.set(DroneFlight.CAMERA + 2, (byte) 3);
        drone.set(DroneFlight.CAMERA + 3, (byte) 2);
        openFlightScreen();
        flight.findViewById(R.id.icon_camera).performClick();
        Gallery ev = (Gallery) flight.findViewById(R.id.ev_setting_view).findViewById(R.id.setting_gallery);
        Gallery iso = (Gallery) flight.findViewById(R.id.iso_setting_view).findViewById(R.id.setting_gallery);
        Gallery wb = (Gallery) flight.findViewById(R.id.wb_setting_view).findViewById(R.id.setting_gallery);
        AppStart.waitFor(() -> ev.getSelectedItemPosition() == 1 && iso.getSelectedItemPosition() == 2 && wb.getSelectedItemPosition() == 3);
        // The three positions are compared as one array, so a failure shows all of them.
        assertArrayEquals(new int[] {1, 2, 3}, new int[] {ev.getSelectedItemPosition(), iso.getSelectedItemPosition(), wb.getSelectedItemPosition()});
        // EV +2, ISO 800 and the second white balance picked in their galleries reach the drone
        ev.setSelection(5);
        iso.setSelection(4);
        wb.setSelection(1);
        // The wait ends only when all three stored bytes hold their new values.
        AppStart.waitFor(() -> drone.get(DroneFlight.CAMERA + 1)[0] == 5 && drone.get(DroneFlight.CAMERA + 2)[0] == 1 && drone.get(DroneFlight.CAMERA + 3)[0] == 4);
        assertArrayEquals(new byte[] {5, 1, 4}, new byte[] {drone.get(DroneFlight.CAMERA + 1)[0], drone.get(DroneFlight.CAMERA + 2)[0], drone.get(DroneFlight.CAMERA + 3)[0]});
    }

    @Test
    public void smartModeSticksFlyTheDrone() throws Exception {
        // Entered through btn_intoSmart, whose sticks are the left_panel_smart and
        // right_panel_smart views.
        openFlightScreen(R.id.btn_intoSmart);
        takeOff();
        // once the drone flies, the screen offers its sticks
        View sticks = flight.findViewById(R.id.iv_controlview_on2off);
        // The sticks button appears only once the drone flies, so it is waited for after take-off.
        AppStart.waitFor(() -> sticks.getVisibility() == View.VISIBLE);
        sticks.performClick();
        AppStart.idle(300);
        View left = flight.findViewById(R.id.left_panel_smart);
        assertTrue(left.isShown());
        TextView height = (TextView) flight.findViewById(R.id.tv_hight);
        // the left stick pushed up: the drone climbs while it is held
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left.getWidth() / 2f, 0, 0));
        // The down event sits at the panel's top edge, halfway across (x = width / 2, y = 0), and
        // there are no move events, so the press alone has to keep the drone climbing to 15 or
        // more.
        AppStart.waitFor(() -> Float.parseFloat(height.getText().toString()) >= 15);
        assertTrue(Float.parseFloat(height.getText().toString()) >= 15);
        // let go, the drone holds its height
        left.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, left.getWidth() / 2f, 0, 0));
        // After the release, 500 ms let the last climb report settle, and the stored HEIGHT then
        // has to stay the same for one more second.
        Thread.sleep(500);
        byte[] held = drone.get(Drone.HEIGHT);
        Thread.sleep(1000);
        assertArrayEquals(held, drone.get(Drone.HEIGHT));
        // the right stick pushed ahead: the drone flies off from where it took off, the screen shows how far
        View right = flight.findViewById(R.id.right_panel_smart);
        TextView distance = (TextView) flight.findViewById(R.id.tv_dis);
        // The regex keeps parseFloat away from a distance text that is not yet a number.
        BooleanSupplier fiveMetresOff = () -> distance.getText().toString().matches("[0-9.]+")
                && Float.parseFloat(distance.getText().toString()) >= 5;
        // The right stick is pressed the same way, at its top edge halfway across, and released
        // only after the distance reaches 5.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right.getWidth() / 2f, 0, 0));
        AppStart.waitFor(fiveMetresOff);
        right.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, right.getWidth() / 2f, 0, 0));
        assertTrue(fiveMetresOff.getAsBoolean());
    }

    /** A finger pressed on the view and let go. */
    private static void press(View view) {
        // A down and an up at (5, 5) with event times 0 and 100 ms; the idle lets the click's work
        // run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 5, 0));
        AppStart.idle(300);
    }

    /** Opens the smart menu, turns it to the mode and confirms it. */
    private void startSmartMode(int name) {
        // The 200 ms idle lets the menu dialog show before it is fetched.
        flight.findViewById(R.id.iv_smart_icon).performClick();
        AppStart.idle(200);
        Dialog menu = ShadowDialog.getLatestDialog();
        TextView shown = (TextView) menu.findViewById(R.id.tv_alg_name);
        // The menu is stepped at most six times, 1 s apart, until the wanted name is in the
        // middle; the assert after the loop fails if six steps did not reach it.
        for (int turn = 0; turn < 6 && !flight.getString(name).contentEquals(shown.getText()); turn++) {
            ((ArcScrollMenuView) menu.findViewById(R.id.cv_View)).move2Next();
            AppStart.idle(1000);
        }
        assertEquals(flight.getString(name), shown.getText().toString());
        // Toasts are cleared before the confirm tap, so sawToast sees only what this mode shows.
        ShadowToast.reset();
        menu.findViewById(R.id.btn_sure).performClick();
        AppStart.idle(300);
    }

    /** Waits until the text was toasted; says whether it was. */
    private static boolean sawToast(String text) {
        // showedToast looks at every toast since the last reset, not only the latest one as
        // tapShows does.
        AppStart.waitFor(() -> ShadowToast.showedToast(text));
        return ShadowToast.showedToast(text);
    }

    /** A finger drawn across the view from one corner to the other. */
    private static void drag(View view, int x1, int y1, int x2, int y2) {
        // A single move straight to the end point, with event times 0, 50 and 100 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x2, y2, 0));
        AppStart.idle(300);
    }

    /**
     * Gives the packed ARGB int of a colour resource, for comparison with getCurrentTextColor.
     */
    private int color(int id) {
        return flight.getResources().getColor(id);
    }

    @Test
    public void spokenCommandsReachTheDrone() throws Exception {
        // voice control switched on in the control settings
        UavStaticVar.isOpenVoiceControl = true;
        openFlightScreen();
        AppStart.waitFor(() -> GlobalVariable.droneFlyState == DroneFlight.ON_GROUND);
        // Each spoken command follows the wake phrase, and both calls' results are asserted.
        assertTrue(VoiceWakeuper.wake("xiao o xiao o"));
        AppStart.idle(100);
        assertTrue(SpeechRecognizer.hear("take off"));
        AppStart.idle(100);
        // A spoken take-off only opens the same confirm panel, and the tap on but_take_off still
        // sends the command.
        assertEquals(View.VISIBLE, flight.findViewById(R.id.re_zorro_bounced).getVisibility());
        flight.findViewById(R.id.but_take_off).performClick();
        AppStart.waitFor(() -> ZorroRealControlActivity.isUnLocked);
        assertEquals(DroneFlight.FLYING, drone.get(DroneFlight.FLIGHT)[1]);

        assertTrue(VoiceWakeuper.wake("xiao o xiao o"));
        AppStart.idle(100);
        ShadowToast.reset();
        // The photo command, given as escaped text, must lead to the photo toast.
        assertTrue(SpeechRecognizer.hear("\u62cd\u7167"));
        AppStart.waitFor(() -> flight.getString(R.string.Label_TakePhotoSuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(flight.getString(R.string.Label_TakePhotoSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapButtonShowsTheMapInPlaceOfTheVideo() throws Exception {
        openFlightScreen();
        flight.findViewById(R.id.iv_Video2Map_Switch).performClick();
        AppStart.idle(500);
        // isSwitchMap is static and is reset in tearDown; the map fragment must be attached to
        // frame_content.
        assertTrue(UavStaticVar.isSwitchMap);
        assertEquals(View.VISIBLE, flight.findViewById(R.id.frame_map_content).getVisibility());
        assertNotNull(flight.getFragmentManager().findFragmentById(R.id.frame_map_content));

        // the video back in place of the map: unlocking shows the target frame over it
        flight.findViewById(R.id.iv_Video2Map_Switch).performClick();
        // Looked up before take-off, and its visibility is checked once the drone has unlocked.
        View target = flight.findViewById(R.id.view_selectTargetView);
        takeOff();
        assertEquals(View.VISIBLE, target.getVisibility());
        land();
        // the map shown again: unlocking keeps the target frame off it
        flight.findViewById(R.id.iv_Video2Map_Switch).performClick();
        takeOff();
        assertEquals(View.GONE, target.getVisibility());
    }

    /** Whether a shown dialog carries the text. */
    private static boolean dialogShows(String text) {
        // The 100 ms idle lets a dialog posted by the last action show before it is looked up.
        AppStart.idle(100);
        return AppStart.shownDialog(text) != null;
    }
}
