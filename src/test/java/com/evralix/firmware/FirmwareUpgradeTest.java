package com.evralix.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.PlanType;
import com.evralix.firmware.presenter.IFlyVersionUpdateBiz;
import com.evralix.firmware.view.FirmwareUpdateActivity;
import com.evralix.mvp_biz.FlyVersionUpdateBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneFirmware;
import com.evralix.standin.DroneHttp;
import com.evralix.usb_lib.UsbUdpRelay;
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

import java.io.File;
import java.util.Arrays;

/**
 * The firmware upgrade from the Device tab: the app reads the drone's versions, the back end offers a newer flight
 * controller firmware, the app downloads it, checks its MD5, uploads it to the drone and has the drone install it.
 * The phone reaches the drone through the remote controller's USB, where it also reaches the back end.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    /**
     * Passed as the first two arguments of every offer, so all offers concern the same plane and
     * firmware kind.
     */
    private static final int O2_PLUS = 5;
    private static final int FLY = 1;
    private static final String PACKAGE = "GDUUpdate_1.25.tar.gz";

    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    /**
     * A 48 KiB package whose contents setUp fills the same way each run.
     */
    private final byte[] firmware = new byte[48 * 1024];
    private BackEnd backEnd;
    private Drone drone;
    private DroneHttp droneHttp;
    private UsbUdpRelay relay;
    private ActivityController<MainActivity> main;
    private ActivityController<FirmwareUpdateActivity> upgrade;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
        droneHttp = new DroneHttp(card.getRoot(), 7068);
        droneHttp.pointAppAtThis();
        // Reset before anything starts, so connect waits for a link made in this test.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        AppStart.newProcess();
        // Versions stored by an earlier test are cleared so they cannot satisfy connect's wait.
        UpgradeUtils.clearFirmwareInfo();
        for (int i = 0; i < firmware.length; i++) {
            // For example i = 7 gives 7 * 31 + 1 = 218, stored as the byte -38.
            firmware[i] = (byte) (i * 31 + i / 7);
        }
        // A 1.20 offer matching the drone's installed version {1, 20}, so a test that adds no
        // other offer finds nothing newer.
        backEnd.firmware.offer(O2_PLUS, FLY, "1.20", "Current", "GDUUpdate_1.20.tar.gz", new byte[1024]);
    }

    @After
    public void tearDown() throws Exception {
        // Only set when a test opened the upgrade screen.
        if (upgrade != null) {
            EventBus.getDefault().unregister(upgrade.get());
        }
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        if (relay != null) {
            relay.stop();
        }
        GduApplication.getSingleApp().zoOnUsbListener.onUsbDisconnected();
        GduApplication.getSingleApp().getWifiConnServer().onDestroy();
        Thread.sleep(600);
        AppStart.idle(200);
        // The main screen and the Device tab's static fragment would stay registered across tests
        // in one JVM unless removed here.
        for (Object subscriber : new Object[] {main.get(), DeviceFragment.deviceFragment}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        if (droneHttp != null) {
            droneHttp.stop();
        }
        drone.stop();
        backEnd.stop();
    }

    /** The main screen with the remote controller plugged in: the link runs over USB and the app reads the versions. */
    private void connect() throws Exception {
        main = AppStart.mainScreen();
        // The relay joins the app's USB side to a UDP socket toward the drone; a false start fails
        // the test before any link.
        relay = new UsbUdpRelay(AppStart.radioTo(drone), null);
        assertTrue(relay.start());
        GduApplication.getSingleApp().zoOnUsbListener.onUsbConnected();
        // the app opens its link every 6 seconds until it is up; the upgrade reads the version under the plane type kept
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && !flyVersion().isEmpty()
                && SPUtils.getInt(main.get(), "user_last_plantype") == PlanType.O2Plan_Plus.getKey());
        // each link-up the app reports clears the versions a second later and reads them again: let that pass
        Thread.sleep(2000);
        AppStart.idle(1500);
        AppStart.waitFor(() -> !flyVersion().isEmpty());
        // The drone's version bytes {1, 20} are stored by the app as "1.2".
        assertEquals("1.2", flyVersion());
    }

    /** The flight controller version the app read from the drone. */
    private String flyVersion() {
        // Must match the key the app writes, or connect waits the full twenty seconds and fails on
        // the empty value.
        return SPUtils.getString(main.get(), UpgradeUtils.getVersionKey("fly_type", 3, FirmwareType.FLY_FIRMWARE.getEnValue()));
    }

    private View banner() {
        return main.get().findViewById(R.id.fc_update_banner);
    }

    /** Taps the update banner, confirms, and opens the upgrade screen the app starts. */
    private void openUpgrade() {
        AppStart.waitFor(() -> banner().getVisibility() == View.VISIBLE && AppStart.shows(banner(), "V1.25"));
        assertTrue(AppStart.shows(banner(), "V1.25"));
        // The tap target is banner_rl inside the banner view.
        banner().findViewById(R.id.banner_rl).performClick();
        AppStart.idle(300);
        // The latest dialog is taken as the confirmation; its sure button starts
        // FirmwareUpdateActivity, which follow checks and builds after pausing main.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        upgrade = AppStart.follow(main, FirmwareUpdateActivity.class);
    }

    private void download() {
        upgrade.get().findViewById(R.id.download_textview).performClick();
        AppStart.idle(300);
        // The mobile-network warning may not appear; it is confirmed only when shown, so the
        // download goes on either way.
        Dialog mobile = dialog(R.string.net_mobile_title);
        if (mobile != null) {
            mobile.findViewById(R.id.dialog_btn_sure).performClick();
        }
    }

    private byte[] droneVersion() {
        return drone.get(DroneFirmware.FLY_VERSION);
    }

    private File downloaded() {
        // Its existence tells whether a download was kept or deleted.
        return new File(UpgradeUtils.getFirmwareFilePath(FLY, "1.25"));
    }

    @Test
    public void newerFlightControllerFirmwareIsDownloadedUploadedAndInstalled() throws Exception {
        backEnd.firmware.offer(O2_PLUS, FLY, "1.25", "Steadier hover", PACKAGE, firmware);
        connect();
        openUpgrade();
        download();
        AppStart.waitFor(() -> dialog(R.string.install_success) != null);
        assertArrayEquals(new byte[] {1, 25}, droneVersion());
        assertEquals(100, ((ProgressBar) upgrade.get().findViewById(R.id.pb_download_progress)).getProgress());
        // Closing the success dialog lets the upgrade screen finish, which back requires before
        // passing its result to main.
        dialog(R.string.install_success).findViewById(R.id.dialog_btn_sure).performClick();
        AppStart.idle(800);
        AppStart.back(main, upgrade.get());
        AppStart.waitFor(() -> "1.25".equals(flyVersion()) && banner().getVisibility() != View.VISIBLE);
        assertEquals("1.25", flyVersion());
        // INVISIBLE rather than GONE is what the app leaves.
        assertEquals(View.INVISIBLE, banner().getVisibility());
    }

    @Test
    public void batteryInstallTheDroneHasNoPackageForIsReportedAsFailed() throws Exception {
        connect();
        // An array so the anonymous callbacks can write the result; only the two install callbacks
        // set it.
        final String[] outcome = {null};
        new FlyVersionUpdateBiz(new IFlyVersionUpdateBiz() {
            public void uploadFaile() { }
            public void uploadSuccess() { }
            public void sendCommondFaile() { outcome[0] = "failed"; }
            public void sendCommonfSuccess() { outcome[0] = "installed"; }
            public void sendProgress(int progress, long total) { }
        }).startUpdateVersion((byte) FirmwareType.BATTER_FIRMWARE.getKey());
        AppStart.waitFor(() -> outcome[0] != null);
        assertEquals("failed", outcome[0]);
    }

    @Test
    public void noBannerWhenTheServerHasNothingNewer() throws Exception {
        connect();
        File checked = new File(UpgradeUtils.setPlayTypeFilePath(), "fly.firmware");
        // The file appears once the app has checked the server for flight firmware, so the banner
        // is asserted only after that check; the idle lets any banner update post.
        AppStart.waitFor(checked::exists);
        AppStart.idle(500);
        assertTrue(checked.exists());
        assertEquals(View.INVISIBLE, banner().getVisibility());
    }

    @Test
    public void downloadWhoseMd5IsWrongIsDeletedAndNotUploaded() throws Exception {
        backEnd.firmware.offer(O2_PLUS, FLY, "1.25", "Steadier hover", PACKAGE, firmware);
        byte[] damaged = firmware.clone();
        damaged[100] ^= 1;
        // The served package differs from the offered one by one bit at byte 100.
        backEnd.firmware.serve(PACKAGE, damaged);
        connect();
        openUpgrade();
        download();
        AppStart.waitFor(() -> dialog(R.string.install_faile) != null);
        assertNotNull(dialog(R.string.install_faile));
        assertFalse(downloaded().exists());
        // Idles past the drone's install time, so an install, had one started, would have finished
        // before the version is read.
        AppStart.idle(DroneFirmware.INSTALL_MILLIS + 500);
        assertArrayEquals(new byte[] {1, 20}, droneVersion());
    }

    @Test
    public void uploadTheDroneRefusesFailsAndKeepsItsVersion() throws Exception {
        backEnd.firmware.offer(O2_PLUS, FLY, "1.25", "Steadier hover", PACKAGE, firmware);
        // Room set to half the package, 49152 / 2 = 24576 bytes in little-endian, so the upload
        // cannot fit.
        drone.set(DroneFirmware.ROOM, Drone.le(firmware.length / 2));
        connect();
        openUpgrade();
        download();
        AppStart.waitFor(() -> dialog(R.string.install_faile) != null);
        assertNotNull(dialog(R.string.install_faile));
        // The package passed its MD5 check and stays on disk; only the upload failed.
        assertTrue(downloaded().exists());
        AppStart.idle(DroneFirmware.INSTALL_MILLIS + 500);
        assertArrayEquals(new byte[] {1, 20}, droneVersion());
        assertEquals("1.2", flyVersion());
    }

    @Test
    public void linkLostDuringTheUpgradeWaitsForTheDroneAndThenInstallsOverWifi() throws Exception {
        backEnd.firmware.offer(O2_PLUS, FLY, "1.25", "Steadier hover", PACKAGE, firmware);
        connect();
        openUpgrade();
        // the remote controller is unplugged: the link is gone, the download goes on over the phone's network
        if (relay != null) {
            relay.stop();
        }
        GduApplication.getSingleApp().zoOnUsbListener.onUsbDisconnected();
        download();
        View reconnect = upgrade.get().findViewById(R.id.re_connect_layout);
        AppStart.waitFor(() -> downloaded().exists() && reconnect.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        // Tapping reconnect with no link shows the drone_disconnet dialog and leaves the drone at
        // 1.20.
        upgrade.get().findViewById(R.id.re_connect_textview).performClick();
        AppStart.idle(300);
        assertNotNull(dialog(R.string.drone_disconnet));
        assertArrayEquals(new byte[] {1, 20}, droneVersion());
        // the phone joins the drone's Wi-Fi: the app connects there and the upload goes to the drone's Wi-Fi address
        AppStart.joinWifi("\"DAY_O2_5G\"");
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess);
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess);
        AppStart.idle(1500);
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && !flyVersion().isEmpty());
        // The link came back over Wi-Fi, not USB.
        assertEquals(GlobalVariable.ConnType.MGP03_WIFI, GlobalVariable.connType);
        // The second tap, now with a link, starts the upload and install.
        upgrade.get().findViewById(R.id.re_connect_textview).performClick();
        AppStart.waitFor(() -> dialog(R.string.install_success) != null);
        assertNotNull(dialog(R.string.install_success));
        assertArrayEquals(new byte[] {1, 25}, droneVersion());
    }

    /**
     * Compared as Arrays.toString strings, so a failure shows both contents, such as "[1, 20]"
     * against "[1, 25]".
     */
    private static void assertArrayEquals(byte[] expected, byte[] actual) {
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    /** The showing dialog whose title (or text) is that string, or null. */
    private Dialog dialog(int text) {
        // Resolved through main's resources so the text matches what the dialog shows.
        return AppStart.shownDialog(main.get().getString(text));
    }
}
