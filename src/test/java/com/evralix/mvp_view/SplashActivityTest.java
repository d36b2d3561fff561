package com.evralix.mvp_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.evralix.AppStart;
import com.evralix.config.GlobalVariable;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.standin.BackEnd;
import com.evralix.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.DatagramSocket;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Created fresh for each test and stopped in tearDown; the boot test compares the app's base
     * URL with its url().
     */
    private BackEnd backEnd;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        // Runs before any test boots the app, so a boot finds this back end's address.
        backEnd.pointAppAtThis();
        app = RuntimeEnvironment.getApplication();
        // The port is a static shared by every test in the process, so it is set back to 0 here;
        // the port test reads whatever the probe writes into it, and the boot test's port would
        // otherwise carry over.
        GlobalVariable.UDPSOCKETPORT = 0;
    }

    @After
    public void tearDown() {
        // The communication object may still be null when a test never booted the app, so its
        // socket is closed only when one exists.
        if (GduApplication.getSingleApp().gduCommunication != null) {
            GduApplication.getSingleApp().gduCommunication.disconnSocket();
        }
        backEnd.stop();
    }

    @Test
    public void firstAndLaterBootOpenTheMainScreen_firmwareClearedOnlyOnFirstBoot() throws Exception {
        // A dummy firmware file in the upgrade folder shows whether a boot deletes it; mkdirs
        // creates the folder when it is missing, and createNewFile returning true proves the file
        // was not left over from an earlier run.
        File firmware = new File(UpgradeUtils.UpgradePackagePath_Base, "fly.bin");
        firmware.getParentFile().mkdirs();
        assertTrue(firmware.createNewFile());

        // No is_not_first_boot flag is stored yet, so this boot is the first one: afterwards the
        // flag is true and the firmware file is gone.
        Intent first = AppStart.bootSplash();
        assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(SPUtils.getBoolean(app, "is_not_first_boot"));
        assertFalse(firmware.exists());
        assertNotNull(GduApplication.getSingleApp().gduCommunication);
        assertNotNull(GduApplication.getSingleApp().getWifiConnServer());
        assertTrue(new File(com.evralix.config.GduConfig.BaseDirectory).isDirectory());
        // not in test-server mode: the app stays on the normal back end
        assertEquals(backEnd.url(), com.evralix.config.WebUrlConfig.BASEURL);

        // The folder is made again in case the first boot removed it along with the file.
        firmware.getParentFile().mkdirs();
        assertTrue(firmware.createNewFile());
        // Second boot, with the flag now true: it still opens MainActivity but leaves the firmware
        // file in place.
        Intent later = AppStart.bootSplash();
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
        assertTrue(firmware.exists());
    }

    @Test
    public void portProbeSkipsBusyPortsAndAFoundPortIsKept() throws Exception {
        // Built but not set up, because only the object is needed to call getSocketPort directly
        // without running the activity lifecycle.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        splash.getSocketPort();
        // The first probe found a free port; binding a DatagramSocket to it makes that port busy
        // for the second probe, and try-with-resources frees it again when the block ends.
        int free = GlobalVariable.UDPSOCKETPORT;
        try (DatagramSocket busy = new DatagramSocket(free)) {
            splash.getSocketPort();
            assertNotEquals(free, GlobalVariable.UDPSOCKETPORT);
            // Only lower bounds are checked, 3000 for the command port and 7078 for the image
            // port, because which ports are free depends on the machine.
            assertTrue(GlobalVariable.UDPSOCKETPORT >= 3000);
            assertTrue(GlobalVariable.UDPSocketIMGPort >= 7078);
        }
        // A port that is already set, here 4321, survives a later boot, so the boot does not probe
        // over it.
        GlobalVariable.UDPSOCKETPORT = 4321;
        AppStart.bootSplash();
        assertEquals(4321, GlobalVariable.UDPSOCKETPORT);
    }

    @Test
    public void refusedPermissionsNeverOpenTheMainScreen() throws Exception {
        // Every permission is granted first and then fine location alone is denied, so that is the
        // only one left for the splash screen to request.
        AppStart.grantPermissions();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The idle lets the splash screen's delayed start-up run far enough to send its permission
        // request.
        AppStart.idle(600);
        // the system's permission screen answers: refused
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(splash).getNextStartedActivityForResult();
        // The system's reply is built by hand with the extras the permission activity returns; -1
        // in the results array is PackageManager.PERMISSION_DENIED.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {-1});
        shadowOf(splash).receiveResult(request.intent, android.app.Activity.RESULT_OK, answer);
        AppStart.idle(2500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the only screen started is the system's permission request
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // A second null read proves that no MainActivity start was recorded after the permission
        // request.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The first-boot flag stays unset while the permission is refused.
        assertFalse(SPUtils.getBoolean(app, "is_not_first_boot"));
        // "Settings" opens the app's system settings; coming back asks again
        AppStart.button(dialog, app.getString(com.evralix.phonedrone.R.string.Label_Permission_Setting)).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings screen is opened for a result with request code 300, and its return is what
        // makes the splash screen ask again.
        assertEquals(300, settings.requestCode);
        // The permission is granted while the user is away in settings, and the result comes back
        // as RESULT_CANCELED with no data, so the main screen can open only because the splash
        // screen checks the permission again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(splash).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        AppStart.idle(2500);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SPUtils.getBoolean(app, "is_not_first_boot"));
    }
}
