/*
 * Runs the no-fly-zone flow end to end under Robolectric against BackEnd, Drone and DroneHttp,
 * each of which the app is pointed at through pointAppAtThis in setUp. The test adds one zone on
 * BackEnd, opens the main screen and waits for the NFZ_HAS_NEW preference to turn true. It then
 * joins the drone's Wi-Fi, waits for that preference to turn false, and compares the phone's
 * temporary nfz file byte for byte with the one DroneHttp wrote into the temporary folder. near
 * asks NoFlyZoneHelper for zones around a point until it gets a non-empty list.
 */
package com.evralix.mvp_view.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.amap.api.maps.model.LatLng;
import com.evralix.AppStart;
import com.evralix.beans.NoFlyZoneBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneHttp;
import com.evralix.util.SPUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The no-fly zones: the server's newer zone file is loaded, uploaded to the drone when it links, and then in force. */
@RunWith(RobolectricTestRunner.class)
public class NoFlyZoneHelperTest {
    /**
     * TemporaryFolder gives each test a fresh directory, handed to DroneHttp as the place its nfz
     * file lands, and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    private BackEnd backEnd;
    private Drone drone;
    private DroneHttp droneHttp;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
        droneHttp = new DroneHttp(card.getRoot());
        droneHttp.pointAppAtThis();
        // The connection state is a static field, so it is set to Conn_None here rather than left
        // at whatever an earlier test reached.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        AppStart.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        AppStart.endLink();
        for (Object subscriber : new Object[] {main, DeviceFragment.deviceFragment}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // The downloaded zone file lies outside the TemporaryFolder, so it is removed by hand; the
        // three services then stop in the reverse of their start order.
        new File(GduConfig.BaseDirectory + "/" + GduConfig.TempFileName, "nfz").delete();
        droneHttp.stop();
        drone.stop();
        backEnd.stop();
    }

    @Test
    public void newZonesAreDownloadedUploadedToTheDroneAndInForce() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // now is in epoch seconds, so the last two arguments lie an hour before and an hour after
        // it; the test later reads 22.55 back as the latitude and 500 as the radius.
        backEnd.noFlyZones.add(22.55, 114.07, 500, now - 3600, now + 3600);
        main = AppStart.mainScreen().get();
        AppStart.waitFor(() -> SPUtils.getBoolean(main, NoFlyZoneHelper.NFZ_HAS_NEW));

        // the phone joins the drone's Wi-Fi: on the link the zones go to the drone
        AppStart.joinWifi("\"DAY_O2_5G\"");
        AppStart.waitFor(() -> !SPUtils.getBoolean(main, NoFlyZoneHelper.NFZ_HAS_NEW));
        File onDrone = new File(card.getRoot(), "nfz");
        assertArrayEquals(Files.readAllBytes(new File(GduConfig.BaseDirectory + "/" + GduConfig.TempFileName, "nfz").toPath()),
                Files.readAllBytes(onDrone.toPath()));
        // After this one upload the stored version code reads "1".
        assertEquals("1", SPUtils.getString(main, GduConfig.NFZ_VERSION_CODE));

        List<NoFlyZoneBean> zones = near(new LatLng(22.54, 114.06));
        assertEquals(1, zones.size());
        assertEquals(22.55, zones.get(0).getLatitude(), 1e-6);
        assertEquals(500, zones.get(0).getRadius());
    }

    /**
     * Calls loadNoFlyZones up to 50 times, each time waiting at most 5 seconds for the listener to
     * put a list into the one-slot queue and pausing 100 ms after an empty one; the first
     * non-empty list is returned, and null after all 50 tries.
     */
    private static List<NoFlyZoneBean> near(LatLng place) throws InterruptedException {
        BlockingQueue<List<NoFlyZoneBean>> loaded = new ArrayBlockingQueue<>(1);
        for (int i = 0; i < 50; i++) {
            NoFlyZoneHelper.getInstance().loadNoFlyZones(place, new NoFlyZoneHelper.OnNFZListener() {
                @Override
                public void loadSuccess(List<NoFlyZoneBean> data) {
                    loaded.add(data);
                }

                @Override
                public void loadFailed() {
                }
            });
            List<NoFlyZoneBean> zones = loaded.poll(5, TimeUnit.SECONDS);
            if (!zones.isEmpty()) {
                return zones;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
