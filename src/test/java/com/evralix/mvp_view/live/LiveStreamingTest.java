/*
 * Drives a live stream through the real screens. setUp points the app at BackEnd, Drone and
 * LiveService and resets the static flags the flight screen reads. pickPlatform walks from the
 * main screen through ZorroRealControlActivity and PlaneSetActivity to the platform's sign-in
 * view, and signInAndStart signs in and fills the summary page. The tests then read the status
 * text, the files in the external storage's live folder and LiveService.received, and parse those
 * files as FLV tags. The config instruments com.evralix.library so Robolectric can apply
 * ShadowUdpSocketRtp to its classes, and tearDown unregisters every EventBus subscriber a test
 * leaves behind.
 */
package com.evralix.mvp_view.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import cn.sharesdk.framework.ShareSDK;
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
        // nobody is signed in to the platform, and the user would cancel its sign-in page
        ShareSDK.getPlatform("Facebook").removeAccount(true);
        Platform.chooseAccount(null, null, null);
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        // These statics carry over from one test to the next, so each is put back to a known
        // starting value before the app starts.
        GlobalVariable.SN = "";
        GlobalVariable.frame_contentBC = null;
        GlobalVariable.frame_contentBD = null;
        ZorroRealControlActivity.isUnLocked = false;
        ZorroRealControlActivity.tag = 1;
        AppStart.newProcess();
        // Files left by an earlier test are deleted, so the pushedFiles counts in the tests cover
        // only this one.
        for (File earlier : pushedFiles()) {
            earlier.delete();
        }
    }

    /** The streams the sender wrote on the phone's storage. */
    private static File[] pushedFiles() {
        // listFiles returns null when the live folder does not exist yet; that becomes an empty
        // array so callers can read length.
        File[] files = new File(Environment.getExternalStorageDirectory(), "live").listFiles();
        return files == null ? new File[0] : files;
    }

    @After
    public void tearDown() throws Exception {
        // flightScreen is null when a test stopped before reaching the flight screen.
        if (flightScreen != null) {
            flightScreen.pause().stop().destroy();
        }
        // The socket, the log writer and the Wi-Fi connection server are stopped first; the sleep
        // and the idle then give their pending work time to run before the subscribers are removed
        // and the services stop.
        UdpSocket.stop();
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        GduApplication.getSingleApp().getWifiConnServer().onDestroy();
        Thread.sleep(600);
        AppStart.idle(200);
        // EventBus.getDefault is shared across tests, so the main activity, the static
        // DeviceFragment.deviceFragment and the flight screen are each unregistered if still
        // registered; the null entries come from tests that stopped early.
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
        // The Wi-Fi is joined before the main screen opens, and the wait needs both a successful
        // link and the plan type O2Plan_Plus before the device button is tapped.
        AppStart.joinWifi("\"DAY_O2_5G\"");
        main = AppStart.mainScreen();
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && GlobalVariable.planType == PlanType.O2Plan_Plus);
        main.get().findViewById(R.id.btn_device_begin).performClick();
        AppStart.idle(300);
        // The device button opens a dialog, and its classic button starts
        // ZorroRealControlActivity, which AppStart.follow then builds from main.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_intoClassic).performClick();
        flightScreen = AppStart.follow(main, ZorroRealControlActivity.class);
        flight = flightScreen.get();
        AppStart.idle(2000);
        flight.findViewById(R.id.iv_zorroRealcontrol_set).performClick();
        ActivityController<PlaneSetActivity> settings = AppStart.follow(flightScreen, PlaneSetActivity.class);
        settings.get().findViewById(R.id.video_live_layout).performClick();
        // Tapping the video live row must show the platform chooser before a platform id can be
        // clicked.
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.live_choose_view).getVisibility());
        settings.get().findViewById(platform).performClick();
        AppStart.idle(500);
        // Back on the flight screen, the chosen platform's sign-in view must be visible; it is
        // returned for the sign-in steps.
        AppStart.back(flightScreen, settings.get());
        View auth = flight.findViewById(R.id.wb_auth_view);
        assertEquals(View.VISIBLE, auth.getVisibility());
        return auth;
    }

    /**
     * Searches depth-first, in child order, for the first Button whose text equals text, and
     * returns null when the tree has none; contentEquals compares the String with the Button's
     * CharSequence.
     */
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
        // The token tap completes later, so the method waits until the start-live layout shows
        // before tapping start.
        auth.findViewById(R.id.obtain_token_via_signature).performClick();
        AppStart.waitFor(() -> auth.findViewById(R.id.start_live_layout).getVisibility() == View.VISIBLE);
        auth.findViewById(R.id.start_live_button).performClick();
        View summaryView = auth.findViewById(R.id.summary_view);
        assertEquals(View.VISIBLE, summaryView.getVisibility());
        ((EditText) ((ViewGroup) summaryView).getChildAt(1)).setText(summary);
        // The summary's text field is taken to be the summary view's second child, and the start
        // button is found by its label rather than by an id.
        button(summaryView, flight.getString(R.string.Label_Live_Start)).performClick();
    }

    private TextView status() {
        return (TextView) flight.findViewById(R.id.live_status_textview);
    }

    @Test
    public void pushesTheDronesVideoToTheRoomOfTheSignedInAccountAndStops() throws Exception {
        // The three strings signUp returns go to Platform.chooseAccount, so the sign-in picks up
        // this account, whose name is then shown.
        String[] account = liveService.signUp("Pilot Lin");
        Platform.chooseAccount(account[0], account[1], account[2]);
        View auth = pickPlatform(R.id.facebook_live_layout);
        signInAndStart(auth, "Over the lake");
        assertEquals("Pilot Lin", ((TextView) auth.findViewById(R.id.user_name_textview)).getText().toString());
        AppStart.waitFor(() -> flight.getString(R.string.Label_Living).contentEquals(status().getText()));
        assertEquals(flight.getString(R.string.Label_Living), status().getText().toString());
        // Exactly one stream file exists, and its name begins with the platform, Facebook_.
        File[] pushed = pushedFiles();
        assertEquals(1, pushed.length);
        assertTrue(pushed[0].getName().startsWith("Facebook_"));
        // Both the file on the phone and the bytes LiveService received must pass 2000 before the
        // rate is read.
        AppStart.waitFor(() -> pushed[0].length() > 2000 && liveService.received() > 2000);
        // the screen shows the rate the sender reports each second
        TextView rate = (TextView) flight.findViewById(R.id.rate_text_view);
        // The pattern takes a positive whole number with no leading zero followed by kb/s, so a
        // rate of 0kb/s does not count.
        AppStart.waitFor(() -> rate.getText().toString().matches("[1-9][0-9]*kb/s"));
        assertTrue(rate.getText().toString(), rate.getText().toString().matches("[1-9][0-9]*kb/s"));

        // stopped from the settings panel: a tap, then a second tap to confirm
        flight.findViewById(R.id.live_signal_imageview).performClick();
        flight.findViewById(R.id.stop_live_button).performClick();
        flight.findViewById(R.id.stop_live_button).performClick();
        AppStart.idle(500);
        assertEquals(View.GONE, flight.findViewById(R.id.live_info_layout).getVisibility());
        // The size taken 300 ms after the stop must be unchanged 500 ms later, showing the sender
        // wrote nothing more.
        Thread.sleep(300);
        long size = pushed[0].length();
        Thread.sleep(500);
        assertEquals(size, pushed[0].length());

        // The file must open with the FLV signature and version 1.
        byte[] flv = Files.readAllBytes(pushed[0].toPath());
        assertArrayEquals(new byte[] {'F', 'L', 'V', 1}, Arrays.copyOf(flv, 4));
        int keyFrames = 0;
        int frames = 0;
        // Tags start at 13, after the 9-byte FLV header and the 4-byte size of the tag before the
        // first. Each tag is an 11-byte header, size2 bytes of data and a 4-byte trailing size,
        // which is how at advances; for example a tag with size2 of 1000 at 13 moves at to 13 + 11
        // + 1000 + 4 = 1028.
        for (int at = 13; at + 11 < flv.length; ) {
            int size2 = (flv[at + 1] & 0xFF) << 16 | (flv[at + 2] & 0xFF) << 8 | (flv[at + 3] & 0xFF);
            // Type 9 is a video tag, and a packet-type byte of 1 after the frame byte marks AVC
            // NAL units rather than a sequence header. The first NAL header then sits 9 bytes into
            // the data, after the frame byte, the packet type, 3 bytes of composition time and the
            // 4-byte length.
            if (flv[at] == 9 && flv[at + 12] == 1) {
                frames++;
                // the drone's slices with a 4-byte length: an IDR (0x65) in a key frame, P slices (0x41) otherwise
                int nal = flv[at + 11 + 9] & 0x1F;
                // A frame byte of 0x17 is an AVC key frame, whose slice type must be 5; any other
                // frame must carry type 1.
                assertEquals(flv[at + 11] == 0x17 ? 5 : 1, nal);
                keyFrames += flv[at + 11] == 0x17 ? 1 : 0;
            }
            at += 11 + size2 + 4;
        }
        assertTrue(frames > 10);
        assertTrue(keyFrames >= 1);
    }

    /** The FLV audio tags of AAC data (0xAF 0x01) in the file so far. */
    private static int aacTags(File flv) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(flv.toPath());
        } catch (java.io.IOException e) {
            // A read failure is rethrown unchecked as an AssertionError, which fails the test.
            throw new AssertionError(e);
        }
        int count = 0;
        // Walks the tags the same way the video check does. Type 8 is audio, 0xAF is the AAC sound
        // byte, and a 1 after it marks raw AAC data, so the AAC sequence header, which carries 0
        // there, is not counted.
        for (int at = 13; at + 12 < bytes.length; ) {
            int size = (bytes[at + 1] & 0xFF) << 16 | (bytes[at + 2] & 0xFF) << 8 | (bytes[at + 3] & 0xFF);
            if (bytes[at] == 8 && (bytes[at + 11] & 0xFF) == 0xAF && bytes[at + 12] == 1) {
                count++;
            }
            at += 11 + size + 4;
        }
        return count;
    }

    @Test
    public void backgroundMusicIsPushedWhileSwitchedOnInsteadOfTheMicrophone() throws Exception {
        String[] account = liveService.signUp("Pilot Lin");
        Platform.chooseAccount(account[0], account[1], account[2]);
        signInAndStart(pickPlatform(R.id.facebook_live_layout), "");
        AppStart.waitFor(() -> flight.getString(R.string.Label_Living).contentEquals(status().getText()));
        File pushed = pushedFiles()[0];
        // the live starts with the microphone off and the first track as its background music
        AppStart.waitFor(() -> aacTags(pushed) > 5);
        assertTrue(aacTags(pushed) > 5);

        // the microphone switched on in the settings panel: the music stops
        flight.findViewById(R.id.live_signal_imageview).performClick();
        flight.findViewById(R.id.microphone_toggle_imageview).performClick();
        View music = flight.findViewById(R.id.live_back_music_view);
        // With the microphone on, the music list is hidden at once, before the panel closes.
        assertEquals(View.GONE, music.getVisibility());
        flight.findViewById(R.id.cancel_live_set_imageview).performClick();
        Thread.sleep(300);
        AppStart.idle(200);
        // The AAC tag count taken after the panel closes must not grow over the next 700 ms.
        int stoppedAt = aacTags(pushed);
        Thread.sleep(700);
        AppStart.idle(200);
        assertEquals(stoppedAt, aacTags(pushed));

        // switched off again: the music list shows, another track is picked and pushed when the panel closes
        flight.findViewById(R.id.live_signal_imageview).performClick();
        flight.findViewById(R.id.microphone_toggle_imageview).performClick();
        assertEquals(View.VISIBLE, music.getVisibility());
        ((AdapterView<?>) music.findViewById(R.id.live_back_music_name)).performItemClick(null, 2, 2);
        // Picking the third track, at position 2, adds no audio while the panel is still open;
        // pushing starts only on cancel, and the count must then pass its stopped value by more
        // than 5.
        assertEquals(stoppedAt, aacTags(pushed));
        flight.findViewById(R.id.cancel_live_set_imageview).performClick();
        AppStart.waitFor(() -> aacTags(pushed) > stoppedAt + 5);
        assertTrue(aacTags(pushed) > stoppedAt + 5);
    }

    @Test
    public void aSignInTheUserCancelsLeavesTheLoginPage() throws Exception {
        // No account is chosen here, so this is the sign-in that setUp's null chooseAccount has
        // the user cancel.
        View auth = pickPlatform(R.id.facebook_live_layout);
        auth.findViewById(R.id.obtain_token_via_signature).performClick();
        // While the sign-in runs the token button is not clickable. After the cancel it is
        // clickable again, the login layout stays and the start layout never shows.
        assertFalse(auth.findViewById(R.id.obtain_token_via_signature).isClickable());
        AppStart.idle(500);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.start_live_layout).getVisibility());
        assertTrue(auth.findViewById(R.id.obtain_token_via_signature).isClickable());
    }

    @Test
    public void aRoomTheServiceRefusesEndsInConnectFailedWithNothingPushed() throws Exception {
        // The token is not one LiveService issued, so the room is refused.
        Platform.chooseAccount("4242", "Someone", "a token the service never issued");
        signInAndStart(pickPlatform(R.id.facebook_live_layout), "");
        AppStart.waitFor(() -> flight.getString(R.string.Label_Connect_Failed).contentEquals(status().getText()));
        assertEquals(flight.getString(R.string.Label_Connect_Failed), status().getText().toString());
        assertEquals(flight.getString(R.string.Label_Reconnect),
                ((TextView) flight.findViewById(R.id.live_operate_textview)).getText().toString());
        // A refused room leaves no file on the phone and nothing received by LiveService.
        assertEquals(0, pushedFiles().length);
        assertEquals(0, liveService.received());
    }

    @Test
    public void noLiveStartsWithoutTheDroneLink() throws Exception {
        String[] account = liveService.signUp("Pilot Lin");
        Platform.chooseAccount(account[0], account[1], account[2]);
        View auth = pickPlatform(R.id.facebook_live_layout);
        // The drone is switched off after the sign-in view is reached, and the test waits for the
        // app to see the link drop before starting.
        drone.setOn(false);
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_None);
        signInAndStart(auth, "");
        // AppStart.toast gives the latest toast text, here the connection error.
        assertEquals(flight.getString(R.string.update_conn_err1), AppStart.toast());
        AppStart.idle(1000);
        assertEquals(View.GONE, flight.findViewById(R.id.live_info_layout).getVisibility());
        assertEquals(0, pushedFiles().length);
    }
}
