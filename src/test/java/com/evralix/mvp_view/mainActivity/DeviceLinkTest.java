/*
 * Drives the started app against a BackEnd and a Drone set up in setUp, then checks over Wi-Fi and
 * over USB how the link comes up, what the Device tab and the GlobalVariable statics show, the
 * exported drone log file, the registration reminder, and how the link drops and returns. Each
 * test starts from globals reset in setUp before AppStart.newProcess(). tearDown ends the link,
 * lets late events arrive and unregisters the EventBus subscribers before stopping both servers,
 * since the statics and the default EventBus outlive a test in the same JVM.
 */
package com.evralix.mvp_view.mainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.usb_lib.UsbUdpRelay;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The started app finds the drone stand-in on the phone's Wi-Fi, keeps the link and shows it on the Device tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    /**
     * The serial the app is expected to read from the Drone; connect() and the USB test wait until
     * GlobalVariable.SN equals it.
     */
    private static final String SERIAL = "EVX20A1B2C3D4E5F6";
    private BackEnd backEnd;
    private Drone drone;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
        // These fields are static and keep their values from the last test, so they are cleared
        // before AppStart.newProcess() starts the app from no link.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.SN = "";
        GlobalVariable.frame_contentBC = null;
        GlobalVariable.frame_contentBD = null;
        AppStart.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        // the link ends as when the app closes; events still on their way are delivered, then nobody listens
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        // The Wi-Fi connection server is closed after the log run ends and before the drone stops;
        // the sleep and idle then give its threads and queued main-thread work time to finish.
        GduApplication.getSingleApp().getWifiConnServer().onDestroy();
        Thread.sleep(600);
        AppStart.idle(200);
        // main stays null when a test never opens the main screen, and
        // DeviceFragment.deviceFragment is a static field, so each is checked before it is
        // unregistered from the process-wide default EventBus.
        for (Object subscriber : new Object[] {main, DeviceFragment.deviceFragment}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // The connection type is reset too, since the USB test switches it to MGP03_RC_USB.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_WIFI;
        GlobalVariable.RC_usb_hadConn = 0;
        drone.stop();
        backEnd.stop();
    }

    /**
     * Joins the quoted network name, as Android writes SSIDs, then opens the main screen and waits
     * until three things agree: the Device tab reads the Wi-Fi connected string, the serial is
     * known and the plan type is O2Plan_Plus.
     */
    private void connect() throws Exception {
        AppStart.joinWifi("\"DAY_O2_5G\"");
        main = AppStart.mainScreen().get();
        String wifi = main.getString(R.string.DeviceConn_WIFI);
        AppStart.waitFor(() -> wifi.equals(connState()) && SERIAL.equals(GlobalVariable.SN)
                && GlobalVariable.planType == PlanType.O2Plan_Plus);
    }

    private String connState() {
        return ((TextView) main.findViewById(R.id.tv_deviceFrag_connState)).getText().toString();
    }

    @Test
    public void connectsOverWifiAndDeviceTabShowsTheDrone() throws Exception {
        connect();
        assertEquals(ConnStateEnum.Conn_Sucess, GlobalVariable.connStateEnum);
        assertEquals(main.getString(R.string.DeviceConn_WIFI), connState());
        assertEquals(PlanType.O2Plan_Plus, GlobalVariable.planType);
        assertEquals(SERIAL, GlobalVariable.SN);
        // This is the battery level the app reads first, before the test sets any; the next lines
        // change it on the drone and wait for the app to pick up 41.
        assertEquals(87, GlobalVariable.power_drone);
        drone.set(Drone.BATTERY, (byte) 41);
        AppStart.waitFor(() -> GlobalVariable.power_drone == 41);
        assertEquals(41, GlobalVariable.power_drone);
    }

    @Test
    public void droneInformationIsExportedToAFile() throws Exception {
        File dir = new File(GduConfig.BaseDirectory, GduConfig.DroneFlogFile);
        // Old exports are deleted so that files[0] can only be the file this run writes; a missing
        // directory gives an empty array.
        for (File old : dir.exists() ? dir.listFiles() : new File[0]) {
            old.delete();
        }
        // Set before connecting so that the first report the app logs already carries 63.
        drone.set(Drone.BATTERY, (byte) 63);
        connect();
        // 196 bytes is two 98-byte records, enough for both reads below.
        AppStart.waitFor(() -> dir.listFiles() != null && dir.listFiles().length > 0 && dir.listFiles()[0].length() >= 196);
        File[] files = dir.listFiles();
        assertNotNull(files);
        assertTrue(files[0].getName().startsWith("Android_" + SERIAL + "_"));
        byte[] data = Files.readAllBytes(files[0].toPath());
        // 98-byte records: 0x0a 0x62, type (0x01: the 0xBC report, 0x48: the 0xBD report), content, sum
        assertEquals(0x0a, data[0]);
        assertEquals(0x62, data[1]);
        assertEquals(0x01, data[2]);
        // Content starts at offset 3, after the two marker bytes and the type byte, so content
        // offset 49 of the first record is index 52, where the battery set above is expected.
        assertEquals(63, data[3 + 49]);
        // Index 100 is the type byte of the second record, at offset 98 + 2.
        assertEquals(0x48, data[98 + 2]);
    }

    @Test
    public void unregisteredDroneGetsTheRealNameReminder() throws Exception {
        // Only another serial is registered, so SERIAL counts as unregistered.
        backEnd.uavRegistry.register("EVX20REGISTERED01");
        // The drone stays off until the app has a location, so the link comes up only after the
        // city is known.
        drone.setOn(false);
        AppStart.joinWifi("\"DAY_O2_5G\"");
        main = AppStart.mainScreen().get();
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(22.54);
        location.setLongitude(114.06);
        location.setCity("Shenzhen");
        // Feeds the location straight to the activity's listener, not through a location service.
        main.onLocationChanged(location);
        drone.setOn(true);
        String title = main.getString(R.string.uav_register_title);
        AppStart.waitFor(() -> AppStart.shownDialog(title) != null);
        Dialog dialog = AppStart.shownDialog(title);
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void linkDropsWhenTheDroneGoesAndComesBack() throws Exception {
        connect();
        drone.setOn(false);
        String noConn = main.getString(R.string.DeviceNoConn);
        // the app gives the drone 8 seconds of silence before it says the link is gone
        AppStart.waitFor(() -> noConn.equals(connState()));
        AppStart.waitFor(() -> noConn.equals(connState()));
        assertEquals(ConnStateEnum.Conn_None, GlobalVariable.connStateEnum);
        assertEquals(noConn, connState());
        drone.setOn(true);
        String wifi = main.getString(R.string.DeviceConn_WIFI);
        AppStart.waitFor(() -> wifi.equals(connState()));
        assertEquals(ConnStateEnum.Conn_Sucess, GlobalVariable.connStateEnum);
        assertEquals(wifi, connState());
    }

    @Test
    public void remoteControllerUsbPathReachesTheSameDrone() throws Exception {
        main = AppStart.mainScreen().get();
        // the remote controller attached as an accessory: its link carried over USB as ZOUsbAccessor opens it
        UsbUdpRelay relay = new UsbUdpRelay(AppStart.radioTo(drone), null);
        assertTrue(relay.start());
        GduApplication.getSingleApp().zoOnUsbListener.onUsbConnected();
        String usb = main.getString(R.string.DeviceConn_USB);
        AppStart.waitFor(() -> usb.equals(connState()) && SERIAL.equals(GlobalVariable.SN));
        assertEquals(GlobalVariable.ConnType.MGP03_RC_USB, GlobalVariable.connType);
        assertEquals(ConnStateEnum.Conn_Sucess, GlobalVariable.connStateEnum);
        assertEquals(usb, connState());
        assertEquals(SERIAL, GlobalVariable.SN);
        // Stopping the relay and reporting the disconnect returns the app to no USB link; tearDown
        // also resets connType and RC_usb_hadConn.
        relay.stop();
        GduApplication.getSingleApp().zoOnUsbListener.onUsbDisconnected();
    }
}
