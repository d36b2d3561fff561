package com.evralix.mvp_view.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.host.ShadowUdpSocketRtp;
import com.evralix.library.UdpSocket;
import com.evralix.mvp_view.PlaneSetActivity;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.standin.LiveService;

import cn.sharesdk.framework.Platform;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Live streaming from the flight screen, connected to the drone stand-in, to the live service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUdpSocketRtp.class, instrumentedPackages = "com.evralix.library")
public class LiveStreamingTest {
    private BackEnd backEnd;
    private Drone drone;
    private LiveService liveService;
    private ActivityController<MainActivity> main;
    private ActivityController<ZorroRealControlActivity> flightScreen;
    private ZorroRealControlActivity flight;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
        liveService = new LiveService();
        liveService.pointAppAtThis();
        Platform.chooseAccount(null, null, null);
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.SN = "";
        GlobalVariable.frame_contentBC = null;
        GlobalVariable.frame_contentBD = null;
        ZorroRealControlActivity.isUnLocked = false;
        ZorroRealControlActivity.tag = 1;
        AppStart.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        if (flightScreen != null) {
            flightScreen.pause().stop().destroy();
        }
        UdpSocket.stop();
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        GduApplication.getSingleApp().getWifiConnServer().onDestroy();
        Thread.sleep(600);
        AppStart.idle(200);
        for (Object subscriber : new Object[] {main == null ? null : main.get(), DeviceFragment.deviceFragment, flight}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        drone.stop();
        backEnd.stop();
        liveService.stop();
    }

    /** The flight screen, then its settings' camera page: live streaming, the platform picked; back on the flight screen. */
    private View pickPlatform(int platform) throws Exception {
        AppStart.joinWifi("\"DAY_O2_5G\"");
        main = AppStart.mainScreen();
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && GlobalVariable.planType == PlanType.O2Plan_Plus);
        main.get().findViewById(R.id.btn_device_begin).performClick();
        AppStart.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_intoClassic).performClick();
        flightScreen = AppStart.follow(main, ZorroRealControlActivity.class);
        flight = flightScreen.get();
        AppStart.idle(2000);
        flight.findViewById(R.id.iv_zorroRealcontrol_set).performClick();
        ActivityController<PlaneSetActivity> settings = AppStart.follow(flightScreen, PlaneSetActivity.class);
        settings.get().findViewById(R.id.video_live_layout).performClick();
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.live_choose_view).getVisibility());
        settings.get().findViewById(platform).performClick();
        AppStart.idle(500);
        AppStart.back(flightScreen, settings.get());
        View auth = flight.findViewById(R.id.wb_auth_view);
        assertEquals(View.VISIBLE, auth.getVisibility());
        return auth;
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signed in, the summary typed and the live started on the summary page. */
    private void signInAndStart(View auth, String summary) {
        auth.findViewById(R.id.obtain_token_via_signature).performClick();
        AppStart.waitFor(() -> auth.findViewById(R.id.start_live_layout).getVisibility() == View.VISIBLE);
        auth.findViewById(R.id.start_live_button).performClick();
        View summaryView = auth.findViewById(R.id.summary_view);
        assertEquals(View.VISIBLE, summaryView.getVisibility());
        ((EditText) ((ViewGroup) summaryView).getChildAt(1)).setText(summary);
        button(summaryView, flight.getString(R.string.Label_Live_Start)).performClick();
    }

    private TextView status() {
        return (TextView) flight.findViewById(R.id.live_status_textview);
    }

    @Test
    public void pushesTheDronesVideoToTheRoomOfTheSignedInAccountAndStops() throws Exception {
        String[] account = liveService.signUp("Pilot Lin");
        Platform.chooseAccount(account[0], account[1], account[2]);
        View auth = pickPlatform(R.id.facebook_live_layout);
        signInAndStart(auth, "Over the lake");
        assertEquals("Pilot Lin", ((TextView) auth.findViewById(R.id.user_name_textview)).getText().toString());
        AppStart.waitFor(() -> flight.getString(R.string.Label_Living).contentEquals(status().getText()));
        assertEquals(flight.getString(R.string.Label_Living), status().getText().toString());
        File[] pushed = new File(Environment.getExternalStorageDirectory(), "live").listFiles();
        assertEquals(1, pushed.length);
        assertTrue(pushed[0].getName().startsWith("Facebook_"));
        AppStart.waitFor(() -> pushed[0].length() > 2000 && liveService.received() > 2000);
        AppStart.idle(1500);
        assertTrue(((TextView) flight.findViewById(R.id.rate_text_view)).getText().toString().endsWith("kb/s"));

        // stopped from the settings panel: a tap, then a second tap to confirm
        flight.findViewById(R.id.live_signal_imageview).performClick();
        flight.findViewById(R.id.stop_live_button).performClick();
        flight.findViewById(R.id.stop_live_button).performClick();
        AppStart.idle(500);
        assertEquals(View.GONE, flight.findViewById(R.id.live_info_view).getVisibility());
        long size = pushed[0].length();
        AppStart.idle(500);
        assertEquals(size, pushed[0].length());

        byte[] flv = Files.readAllBytes(pushed[0].toPath());
        assertArrayEquals(new byte[] {'F', 'L', 'V', 1}, Arrays.copyOf(flv, 4));
        int keyFrames = 0;
        int frames = 0;
        for (int at = 13; at + 11 < flv.length; ) {
            int size2 = (flv[at + 1] & 0xFF) << 16 | (flv[at + 2] & 0xFF) << 8 | (flv[at + 3] & 0xFF);
            if (flv[at] == 9 && flv[at + 12] == 1) {
                frames++;
                // the drone's slices with a 4-byte length: an IDR (0x65) in a key frame, P slices (0x41) otherwise
                int nal = flv[at + 11 + 9] & 0x1F;
                assertEquals(flv[at + 11] == 0x17 ? 5 : 1, nal);
                keyFrames += flv[at + 11] == 0x17 ? 1 : 0;
            }
            at += 11 + size2 + 4;
        }
        assertTrue(frames > 10);
        assertTrue(keyFrames >= 1);
    }
}
