/*
 * Opens PlaneSetActivity the way the flight screen does and checks that each tab's choices reach
 * the Drone and show again on a reopened screen. setUp starts a BackEnd, a Drone and the Wi-Fi
 * module hooks, resets the connection globals and makes a new process. Each test then links over
 * Wi-Fi or through the remote controller's USB relay, waits with settle for the drone's reports
 * and works one tab. Drone.get returns the bytes the drone kept for a setting, so assertions
 * compare raw stored values. tearDown stops the relay, the log writer and the Wi-Fi server,
 * unregisters EventBus subscribers and resets the globals every test shares.
 */
package com.evralix.mvp_view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.ControlHand;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduCommunication;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneFlight;
import com.evralix.standin.DroneSettings;
import com.evralix.standin.WifiModule;
import com.evralix.usb_lib.UsbUdpRelay;
import com.evralix.util.SPUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

/** The aircraft settings, opened as the flight screen opens them, set the drone stand-in and read it back. */
@RunWith(RobolectricTestRunner.class)
public class PlaneSetActivityTest {
    private BackEnd backEnd;
    private Drone drone;
    private MainActivity main;
    /**
     * Set only by connectOverUsb; tearDown treats null as a run with no USB link to close.
     */
    private UsbUdpRelay relay;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
        WifiModule.pointAppAtThis();
        // The connection state and serial number are static fields that outlive a test in the same
        // JVM, so they are reset before the new process starts.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.SN = "";
        AppStart.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        if (relay != null) {
            relay.stop();
            // Once the relay is stopped, the app is told the USB link is gone.
            GduApplication.getSingleApp().zoOnUsbListener.onUsbDisconnected();
        }
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        GduApplication.getSingleApp().getWifiConnServer().onDestroy();
        // A real-time pause lets work on other threads end, then idle(200) runs what it posted to
        // the main looper.
        Thread.sleep(600);
        AppStart.idle(200);
        // main is null when a test never connected, and the static DeviceFragment.deviceFragment
        // may be null too; each is unregistered only if EventBus still holds it.
        for (Object subscriber : new Object[] {main, DeviceFragment.deviceFragment}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // Returns the shared connection globals to their starting values: no connection, Wi-Fi
        // type and RC_usb_hadConn 0.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_WIFI;
        GlobalVariable.RC_usb_hadConn = 0;
        drone.stop();
        backEnd.stop();
    }

    /** The phone on the drone's Wi-Fi, the link up and the drone's reports in. */
    private void connectOverWifi() throws Exception {
        AppStart.joinWifi("\"DAY_O2_5G\"");
        main = AppStart.mainScreen().get();
        // Ready only when the link succeeds and the drone's reports have set DroneFlyMode to 1.
        settle(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.DroneFlyMode == 1);
    }

    /** The remote controller on the phone's USB, carrying the link to the drone (as DeviceLinkTest does). */
    private void connectOverUsb() throws Exception {
        main = AppStart.mainScreen().get();
        // The relay carries the app's USB traffic to the drone over AppStart.radioTo(drone); the
        // second argument is null.
        relay = new UsbUdpRelay(AppStart.radioTo(drone), null);
        // the USB path's fixed port may still be held by another run on this machine: it is waited for
        boolean started = relay.start();
        // Retries every 500 ms for up to 60 s; if start still fails, assertTrue stops the test.
        for (long end = System.currentTimeMillis() + 60000; !started && System.currentTimeMillis() < end; ) {
            Thread.sleep(500);
            started = relay.start();
        }
        assertTrue(started);
        // The USB connection is announced only after the relay has started.
        GduApplication.getSingleApp().zoOnUsbListener.onUsbConnected();
        // The connection type must also be MGP03_RC_USB, so a link made over Wi-Fi cannot pass
        // this check.
        settle(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB && GlobalVariable.DroneFlyMode == 1);
    }

    /** The Wi-Fi module at the fixed port the app names, once no other run on this machine holds it. */
    private static WifiModule module(int port) throws Exception {
        // The loop header sleeps 500 ms after each failed bind; only BindException is retried, and
        // it is rethrown once 60 s have passed.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(500)) {
            try {
                return new WifiModule(port);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /** The settings as the flight screen's set button opens them, on the given tab. */
    private PlaneSetActivity openSettings(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneSetActivity.class).putExtra(PlaneSetActivity.TAG, 1);
        // setup drives the activity through create, start and resume so its views exist before the
        // tab is clicked; idle(800) then lets the tab's first work run.
        PlaneSetActivity settings = Robolectric.buildActivity(PlaneSetActivity.class, intent).setup().get();
        settings.findViewById(tab).performClick();
        AppStart.idle(800);
        return settings;
    }

    private static String text(PlaneSetActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** The user drags the slider to this progress and lets go. */
    private static void drag(PlaneSetActivity settings, int id, int progress) {
        SeekBar bar = (SeekBar) settings.findViewById(id);
        // The shadow's listener is called around setProgress so the code that runs on press and
        // release runs as on a real drag; setProgress clamps to the bar's range.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** Waits for the condition longer than AppStart.waitFor: several runs may share the machine. */
    private static void settle(BooleanSupplier condition) {
        // At most three waitFor rounds, and none when the condition already holds; it does not
        // fail by itself, so the assertion after it does.
        for (int i = 0; i < 3 && !condition.getAsBoolean(); i++) {
            AppStart.waitFor(condition);
        }
    }

    private String waitForToast(int resId) {
        String expected = RuntimeEnvironment.getApplication().getString(resId);
        settle(() -> expected.equals(AppStart.toast()));
        // Returns the toast actually shown, so the caller's assertEquals reports a different toast
        // when the expected one never came.
        return AppStart.toast();
    }

    private int[] limits() {
        // The drone keeps the CMD_SET_LIMIT payload as two little-endian ints: height at byte 0,
        // distance at byte 4.
        ByteBuffer stored = ByteBuffer.wrap(drone.get(DroneSettings.key(GduCommunication.CMD_SET_LIMIT))).order(ByteOrder.LITTLE_ENDIAN);
        return new int[] {stored.getInt(0), stored.getInt(4)};
    }

    @Test
    public void flyTabSetsTheLimitsAndReturnHeightTheDroneKeeps() throws Exception {
        connectOverWifi();
        PlaneSetActivity settings = openSettings(R.id.rl_set_fly);
        // The first values are the drone's current limits, 120 m high and 1000 m far.
        settle(() -> "120m".equals(text(settings, R.id.tv_limit_height)));
        assertEquals("120m", text(settings, R.id.tv_limit_height));
        assertEquals("1000m", text(settings, R.id.tv_limit_distance));

        // Progress counts from 30 m, so progress 20 is 50 m; the drone stores 50 * 100 + 2000 =
        // 7000, with the distance left at 1000 * 100 + 2000 = 102000.
        drag(settings, R.id.sb_limit_height, 50 - 30);
        assertEquals(settings.getString(R.string.Label_SettingSuccess), waitForToast(R.string.Label_SettingSuccess));
        assertArrayEquals(new int[] {50 * 100 + 2000, 1000 * 100 + 2000}, limits());
        // Progress 15 is a 45 m return height, which the app keeps in backHeight as 45 * 10 + 200
        // = 650.
        drag(settings, R.id.sb_back_height, 45 - 30);
        settle(() -> GlobalVariable.backHeight == 45 * 10 + 200);

        // A fresh screen reads the stored values back from the drone: 50m, 1000m and 45m.
        PlaneSetActivity again = openSettings(R.id.rl_set_fly);
        settle(() -> "50m".equals(text(again, R.id.tv_limit_height)));
        assertEquals("50m", text(again, R.id.tv_limit_height));
        assertEquals("1000m", text(again, R.id.tv_limit_distance));
        assertEquals("45m", text(again, R.id.tv_back_height));
    }

    @Test
    public void limitsStayInTheirRangesAndTheSwitchLiftsThem() throws Exception {
        connectOverWifi();
        PlaneSetActivity settings = openSettings(R.id.rl_set_fly);
        settle(() -> settings.findViewById(R.id.iv_limit_switch).isSelected());
        // a slider cannot go past its ends: 30..120 m high, 30..1000 m far
        drag(settings, R.id.sb_limit_height, 500);
        assertEquals("120m", text(settings, R.id.tv_limit_height));
        // -40 clamps to progress 0, the 30 m end; the drone then stores 30 * 100 + 2000 = 5000,
        // with height at its top, 120 * 100 + 2000 = 14000.
        drag(settings, R.id.sb_limit_distance, -40);
        assertEquals("30m", text(settings, R.id.tv_limit_distance));
        settle(() -> limits()[1] == 30 * 100 + 2000);
        assertArrayEquals(new int[] {120 * 100 + 2000, 30 * 100 + 2000}, limits());

        // Clicking the switch from its selected state makes the drone store 200000 and 2000000; a
        // reopened screen shows the switch off and both sliders disabled.
        settings.findViewById(R.id.iv_limit_switch).performClick();
        settle(() -> limits()[0] == 200000);
        assertArrayEquals(new int[] {200000, 2000000}, limits());
        PlaneSetActivity again = openSettings(R.id.rl_set_fly);
        settle(() -> !again.findViewById(R.id.sb_limit_height).isEnabled());
        assertFalse(again.findViewById(R.id.iv_limit_switch).isSelected());
        assertFalse(again.findViewById(R.id.sb_limit_distance).isEnabled());
    }

    @Test
    public void controlTabSetsC1AndTheStickModeOnTheRemoteController() throws Exception {
        connectOverUsb();
        PlaneSetActivity settings = openSettings(R.id.rl_set_control);
        // The C1/C2 labels come from this array; C1 shows index 0 before the change.
        String[] c1c2 = settings.getResources().getStringArray(R.array.PlanSet_C1C2_Parameter);
        settle(() -> c1c2[0].equals(text(settings, R.id.tv_define_c1)));
        settings.findViewById(R.id.tv_define_c1).performClick();
        ListView list = (ListView) settings.findViewById(R.id.lv_planset_control_C1);
        // A null view is enough here; C1 is set to the third choice, so RC_C1_C2 holds 2 for C1
        // and 0 for C2.
        list.performItemClick(null, 2, 2);
        waitForToast(R.string.Label_SettingSuccess);
        assertArrayEquals(new byte[] {2, 0}, drone.get(DroneSettings.RC_C1_C2));

        settings.findViewById(R.id.iv_japan_control).performClick();
        // The stick-mode change asks for confirmation; the remote controller then stores
        // HAND_JAPAN's key in RC_HAND.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        settle(() -> GlobalVariable.controlHand == ControlHand.HAND_JAPAN);
        assertArrayEquals(new byte[] {ControlHand.HAND_JAPAN.getKey()}, drone.get(DroneSettings.RC_HAND));
        assertTrue(settings.findViewById(R.id.iv_japan_control).isSelected());

        PlaneSetActivity again = openSettings(R.id.rl_set_control);
        // Reopened, C1 shows the third label and C2 still the first.
        settle(() -> c1c2[2].equals(text(again, R.id.tv_define_c1)));
        assertEquals(c1c2[2], text(again, R.id.tv_define_c1));
        assertEquals(c1c2[0], text(again, R.id.tv_define_c2));
    }

    @Test
    public void controlTabPairsTheRemoteControllersWifiWithANetworkItSees() throws Exception {
        // Bound before connecting, with two networks it sees at the given signal levels; finally
        // stops it whatever the outcome.
        WifiModule remote = module(WifiModule.RC_PORT);
        try {
            remote.seeNetwork("EVX_O2_5G_631B", -48);
            remote.seeNetwork("Cafe", -81);
            connectOverUsb();
            PlaneSetActivity settings = openSettings(R.id.rl_set_control);
            settings.findViewById(R.id.tv_rc_match).performClick();
            // The confirm button is found by its Label_Sure text.
            AppStart.button(ShadowDialog.getLatestDialog(), settings.getString(R.string.Label_Sure)).performClick();
            // the pairing is dropped and the module restarted, then it scans (first after 3 s)
            ListView networks = (ListView) settings.findViewById(R.id.wifi_info_listview);
            settle(() -> networks.getAdapter().getCount() == 2);
            assertEquals(2, networks.getAdapter().getCount());
            // In each row, child 0 holds the network name and child 2 is clicked to pair with it.
            ViewGroup first = (ViewGroup) networks.getAdapter().getView(0, null, networks);
            assertEquals("EVX_O2_5G_631B", ((TextView) first.getChildAt(0)).getText().toString());
            first.getChildAt(2).performClick();
            assertEquals(settings.getString(R.string.match_success), waitForToast(R.string.match_success));
            assertEquals("EVX_O2_5G_631B", remote.paired());
            // By the end the module must have restarted twice and the pairing layout must be
            // hidden.
            assertEquals(2, remote.restarts());
            assertFalse(settings.findViewById(R.id.in_rc_match_layout).isShown());
        } finally {
            remote.stop();
        }
    }

    @Test
    public void imageChannelTabShowsTheCountrysChannelsAndSwitchesTheModule() throws Exception {
        WifiModule module = module(WifiModule.DRONE_PORT);
        try {
            // The drone's plane type byte and the phone's stored CODE_COUNTRY are set before
            // connecting, as the channel list depends on them.
            drone.set(Drone.PLANE_TYPE, (byte) 3);
            SPUtils.put(RuntimeEnvironment.getApplication(), GduConfig.CODE_COUNTRY, "US|1");
            connectOverUsb();
            PlaneSetActivity settings = openSettings(R.id.rl_set_imgChannel);
            String label = settings.getString(R.string.Label_channel);
            ListView channels = (ListView) settings.findViewById(R.id.lv_img_channel);
            // For this setup the list has nine channels starting at 36, and the module's current
            // channel is 149.
            settle(() -> channels.getAdapter().getCount() == 9 && text(settings, R.id.iv_switch_img_channel).endsWith("149"));
            assertEquals(9, channels.getAdapter().getCount());
            assertEquals(label + "36", channels.getAdapter().getItem(0));
            assertEquals(label + "149", text(settings, R.id.iv_switch_img_channel));

            // Manual selection is turned on before the channel button opens the list.
            settings.findViewById(R.id.iv_select_manual).performClick();
            settings.findViewById(R.id.iv_switch_img_channel).performClick();
            // the module is still set for China, where channel 40 is not allowed: it refuses
            channels.performItemClick(null, 1, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
            waitForToast(R.string.Label_SettingFail);
            // The refused change leaves both the module and the label at 149.
            assertEquals(149, module.channel());
            assertEquals(label + "149", text(settings, R.id.iv_switch_img_channel));

            settings.findViewById(R.id.iv_switch_img_channel).performClick();
            // Position 6 in this list is channel 157; the module accepts it and restarts once.
            channels.performItemClick(null, 6, 6);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
            settle(() -> module.channel() == 157 && module.restarts() == 1);
            assertEquals(label + "157", text(settings, R.id.iv_switch_img_channel));

            PlaneSetActivity again = openSettings(R.id.rl_set_imgChannel);
            // A reopened screen reads 157 back from the module.
            settle(() -> text(again, R.id.iv_switch_img_channel).endsWith("157"));
            assertEquals(label + "157", text(again, R.id.iv_switch_img_channel));
        } finally {
            module.stop();
        }
    }

    @Test
    public void channelListFollowsThePhonesCountry() throws Exception {
        drone.set(Drone.PLANE_TYPE, (byte) 3);
        SPUtils.put(RuntimeEnvironment.getApplication(), GduConfig.CODE_COUNTRY, "JP|81");
        connectOverWifi();
        PlaneSetActivity settings = openSettings(R.id.rl_set_imgChannel);
        ListView channels = (ListView) settings.findViewById(R.id.lv_img_channel);
        settle(() -> channels.getAdapter().getCount() > 0);
        String label = settings.getString(R.string.Label_channel);
        // With JP stored, four channels show, 36 + 4 * i: 36, 40, 44 and 48.
        assertEquals(4, channels.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(label + (36 + 4 * i), channels.getAdapter().getItem(i));
        }
    }

    @Test
    public void cameraTabSetsThePhotoSizeAndSaveFormat() throws Exception {
        connectOverWifi();
        PlaneSetActivity settings = openSettings(R.id.rl_set_camera);
        String[] formats = settings.getResources().getStringArray(R.array.save_format_arry);
        settle(() -> formats[0].equals(text(settings, R.id.tv_save_format_click)));
        assertEquals(formats[0], text(settings, R.id.tv_save_format_click));
        ((ViewGroup) settings.findViewById(R.id.photo_size_listview)).getChildAt(1).performClick();
        ((ViewGroup) settings.findViewById(R.id.photo_save_format_listview)).getChildAt(1).performClick();
        // The second photo size and second save format are clicked as child views; waiting on
        // SAVE_FORMAT, the later click, then both drone bytes read 1.
        settle(() -> drone.get(DroneSettings.SAVE_FORMAT)[0] == 1);
        assertArrayEquals(new byte[] {1}, drone.get(DroneSettings.PHOTO_SIZE));

        PlaneSetActivity again = openSettings(R.id.rl_set_camera);
        settle(() -> formats[1].equals(text(again, R.id.tv_save_format_click)));
        assertEquals(formats[1], text(again, R.id.tv_save_format_click));
        // Reopened, the size label shows stored size 1 as 4000x2250 16:9, and the format label
        // shows formats[1].
        assertEquals("4000x2250 16:9", text(again, R.id.tv_photo_size_click));
    }

    @Test
    public void clearingTheCardShowsItAllFree() throws Exception {
        connectOverWifi();
        PlaneSetActivity settings = openSettings(R.id.rl_set_camera);
        // Clearing asks for confirmation; afterwards the free and total sizes read the same,
        // 291.0G/291.0G.
        settings.findViewById(R.id.tv_clear_data).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        settle(() -> "291.0G/291.0G".equals(text(settings, R.id.SD_size)));
        assertEquals("291.0G/291.0G", text(settings, R.id.SD_size));
    }
    @Test
    public void infraredCameraTabSetsTheVideoStoreAndMeasureArea() throws Exception {
        drone.set(Drone.PLANE_TYPE, (byte) 4);
        // The drone reports plane type 4 and gimbal 0x0A; settle below waits until the app holds
        // O2Plan_ByrdT and ByrdT_GTIR800 from its heartbeat.
        drone.set(DroneSettings.GIMBAL, (byte) 0x0A);
        connectOverWifi();
        // the main screen reads the last plane type kept when it starts: the drone's next heartbeat gives its own again
        settle(() -> GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800 && GlobalVariable.planType == PlanType.O2Plan_ByrdT);
        PlaneSetActivity settings = openSettings(R.id.rl_set_camera);
        String[] videoStores = settings.getResources().getStringArray(R.array.IrDA_Camera_setting_video_store);
        String[] areas = settings.getResources().getStringArray(R.array.IrDA_Camera_setting_measure_area);
        assertTrue(settings.findViewById(R.id.layout_ll_set_ir_camera).isShown());
        // Each setting opens a choice list from its label; video store option 03 is stored as 2 in
        // IR[2], and measure area option 02 as 1 in IR[3].
        settings.findViewById(R.id.tv_video_store).performClick();
        settings.findViewById(R.id.tv_video_store_03).performClick();
        settings.findViewById(R.id.tv_measure_area).performClick();
        settings.findViewById(R.id.tv_measure_area_02).performClick();
        settle(() -> drone.get(DroneSettings.IR)[3] == 1);
        assertEquals(2, drone.get(DroneSettings.IR)[2]);
        assertEquals(1, drone.get(DroneSettings.IR)[3]);

        PlaneSetActivity again = openSettings(R.id.rl_set_camera);
        // Reopened, the labels are videoStores[2] and areas[1], the same zero-based indexes the
        // drone stored.
        settle(() -> videoStores[2].equals(text(again, R.id.tv_video_store)));
        assertEquals(videoStores[2], text(again, R.id.tv_video_store));
        assertEquals(areas[1], text(again, R.id.tv_measure_area));
    }

    @Test
    public void visionTabSwitchesObstacleAvoidanceOnTheDrone() throws Exception {
        connectOverWifi();
        PlaneSetActivity settings = openSettings(R.id.rl_set_vision);
        settings.findViewById(R.id.iv_switch_vision_obstacle).performClick();
        // Both the switch's selected state and bit 0 of the drone's first ALGORITHMS byte must
        // change.
        settle(() -> settings.findViewById(R.id.iv_switch_vision_obstacle).isSelected()
                && (drone.get(DroneFlight.ALGORITHMS)[0] & 1) == 1);
        assertTrue(settings.findViewById(R.id.iv_switch_vision_obstacle).isSelected());
        assertEquals(1, drone.get(DroneFlight.ALGORITHMS)[0] & 1);
    }

    @Test
    public void commonTabSetsTheUnitsAndStartsTheCompassCalibration() throws Exception {
        connectOverWifi();
        PlaneSetActivity settings = openSettings(R.id.rl_set_common);
        settings.findViewById(R.id.tv_unit).performClick();
        settings.findViewById(R.id.tv_unit_inch).performClick();
        // The unit is a global set at once, so no waiting is needed; a reopened screen shows
        // Unit_Inch.
        assertTrue(GlobalVariable.showAsInch);
        PlaneSetActivity again = openSettings(R.id.rl_set_common);
        assertEquals(again.getString(R.string.Unit_Inch), text(again, R.id.tv_unit));

        again.findViewById(R.id.tv_check_magnetic).performClick();
        // Starting the compass calibration shows ll_rectify after 300 ms of looper time.
        AppStart.idle(300);
        assertTrue(again.findViewById(R.id.ll_rectify).isShown());
    }
}
