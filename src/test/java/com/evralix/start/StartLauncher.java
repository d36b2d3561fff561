package com.evralix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.evralix.AppStart;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneHttp;
import com.evralix.standin.LiveService;
import com.evralix.host.ShadowUdpSocketRtp;
import com.evralix.mvp_view.PlaneSetActivity;
import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (mvn -Pstart test): boots the app from its manifest's launcher under Robolectric, the way a
 * phone starts it, follows each activity the app opens by itself, and prints and saves each screen. Not a test: the
 * normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-port-mdpi", shadows = ShadowUdpSocketRtp.class, instrumentedPackages = "com.evralix.library")
public class StartLauncher {
    private static final File SCREENS = new File("target/screens");
    private int screenNumber;

    @Test
    public void start() throws Exception {
        BackEnd backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        // the drone stand-in, and the phone on its Wi-Fi as the host reports it: the app connects by itself
        Drone drone = new Drone();
        drone.pointAppAtThis();
        AppStart.joinWifi("\"DAY_O2_5G\"");
        DroneHttp droneHttp = new DroneHttp(new File("target/drone-card"));
        droneHttp.pointAppAtThis();
        // the live platforms' service, and the account the user signs in with on the platform's sign-in page
        LiveService liveService = new LiveService();
        liveService.pointAppAtThis();
        String[] account = liveService.signUp("Pilot Lin");
        Platform.chooseAccount(account[0], account[1], account[2]);
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        AppStart.grantPermissions();
        SCREENS.mkdirs();
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            show(activity);
            if (activity instanceof MainActivity) {
                showTabs((MainActivity) activity);
                registerOnMyTab(controller, backEnd);
                flyFromDeviceTab(controller);
            }
            intent = nextStarted(app);
            if (intent != null && intent.getComponent() == null) {
                System.out.println("the app sends " + intent);
                intent = null;
            }
        }
        drone.stop();
        backEnd.stop();
        droneHttp.stop();
        liveService.stop();
    }

    /**
     * The main screen: the phone's location arrives as the AMap location client would report it (the host's part),
     * then the welcome guide is closed and each tab of the bottom bar is tapped in turn.
     */
    private void showTabs(MainActivity main) throws Exception {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(22.54);
        location.setLongitude(114.06);
        location.setCountry("China");
        location.setCity("\u6df1\u5733");
        main.onLocationChanged(location);
        final TextView temperature = (TextView) main.findViewById(R.id.tv_temp);
        AppStart.waitFor(() -> temperature.getText().length() > 0);
        show(main);
        // the welcome guide covers the tabs until it is closed (or the drone first connects)
        main.findViewById(R.id.close_video_imageview).performClick();
        AppStart.idle(500);
        show(main);
        for (int tab : new int[] {R.id.ll_mainBottom_Media, R.id.ll_mainBottom_Explore, R.id.ll_mainBottom_My,
                R.id.ll_mainBottom_Device}) {
            main.findViewById(tab).performClick();
            AppStart.idle(1000);
            show(main);
        }
    }

    /**
     * The My tab's name opens the login screen, where a user registers by phone with the SMS code that the back end
     * sent (read from it as the phone would) and is logged in; back on the My tab, the tab shows the user.
     */
    private void registerOnMyTab(ActivityController<? extends Activity> main, BackEnd backEnd) throws Exception {
        main.get().findViewById(R.id.ll_mainBottom_My).performClick();
        main.get().findViewById(R.id.tv_my_head_name).performClick();
        Activity login = AppStart.follow(main, LoginAndRegisterActivity.class).get();
        login.findViewById(R.id.tv_register_tab).performClick();
        AppStart.type(login, R.id.et_login_account, "13800138000");
        AppStart.type(login, R.id.et_login_password, "secret1");
        login.findViewById(R.id.tv_login_getVerifyCode).performClick();
        AppStart.waitFor(() -> backEnd.accounts.lastSent("008613800138000") != null);
        AppStart.type(login, R.id.et_login_verifyCode, backEnd.accounts.lastSent("008613800138000"));
        show(login);
        login.findViewById(R.id.btn_login_submit).performClick();
        AppStart.waitFor(login::isFinishing);
        AppStart.back(main, login);
        AppStart.idle(1000);
        show(main.get());
    }

    /**
     * The Device tab's "Start flying" (classic mode) opens the flight screen on the connected drone stand-in; the
     * user takes off there, and the screen shows what the drone reports; back on the main screen afterwards.
     */
    private void flyFromDeviceTab(ActivityController<? extends Activity> main) throws Exception {
        main.get().findViewById(R.id.ll_mainBottom_Device).performClick();
        main.get().findViewById(R.id.btn_device_begin).performClick();
        AppStart.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_intoClassic).performClick();
        ActivityController<ZorroRealControlActivity> flight = AppStart.follow(main, ZorroRealControlActivity.class);
        AppStart.idle(2000);
        show(flight.get());
        flight.get().findViewById(R.id.iv_landOrLock).performClick();
        flight.get().findViewById(R.id.but_take_off).performClick();
        AppStart.waitFor(() -> ZorroRealControlActivity.isUnLocked);
        AppStart.idle(1000);
        show(flight.get());
        liveFromFlightScreen(flight);
        flight.pause().stop().destroy();
        main.resume();
    }

    /**
     * Live streaming from the flight screen: its settings' camera page, live streaming, Facebook; signed in with the
     * chosen account, the live starts from the summary page and pushes the drone's video; then it is stopped.
     */
    private void liveFromFlightScreen(ActivityController<ZorroRealControlActivity> flight) throws Exception {
        ZorroRealControlActivity screen = flight.get();
        screen.findViewById(R.id.iv_zorroRealcontrol_set).performClick();
        ActivityController<PlaneSetActivity> settings = AppStart.follow(flight, PlaneSetActivity.class);
        settings.get().findViewById(R.id.video_live_layout).performClick();
        show(settings.get());
        settings.get().findViewById(R.id.facebook_live_layout).performClick();
        AppStart.idle(500);
        AppStart.back(flight, settings.get());
        View auth = screen.findViewById(R.id.wb_auth_view);
        auth.findViewById(R.id.obtain_token_via_signature).performClick();
        AppStart.waitFor(() -> auth.findViewById(R.id.start_live_layout).getVisibility() == View.VISIBLE);
        show(screen);
        auth.findViewById(R.id.start_live_button).performClick();
        show(screen);
        ViewGroup summary = (ViewGroup) auth.findViewById(R.id.summary_view);
        summary.getChildAt(summary.getChildCount() - 1).performClick();
        TextView status = (TextView) screen.findViewById(R.id.live_status_textview);
        AppStart.waitFor(() -> screen.getString(R.string.Label_Living).contentEquals(status.getText()));
        TextView rate = (TextView) screen.findViewById(R.id.rate_text_view);
        AppStart.waitFor(() -> rate.getText().toString().matches("[1-9][0-9]*kb/s"));
        show(screen);
        screen.findViewById(R.id.live_signal_imageview).performClick();
        screen.findViewById(R.id.stop_live_button).performClick();
        screen.findViewById(R.id.stop_live_button).performClick();
        AppStart.idle(500);
        show(screen);
    }

    /** Runs the main looper as a device would, for up to ten seconds, until the app starts another activity. */
    private Intent nextStarted(Application app) {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + (++screenNumber) + ": " + activity.getClass().getName()
                + " \"" + activity.getTitle() + "\"");
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(SCREENS, String.format("%02d-%s.png", screenNumber, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
