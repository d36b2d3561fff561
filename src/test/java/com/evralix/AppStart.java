package com.evralix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Button;
import android.widget.EditText;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.firmware.FirmwareUpgrade;
import com.evralix.firmware.FirmwareVersion;
import com.evralix.mini.GduUser;
import com.evralix.mvp_biz.LoginBiz;
import com.evralix.mvp_biz.login2register.RegisterBiz;
import com.evralix.mvp_presenter.login2register.PhoneSecurityCodePresenter;
import com.evralix.mvp_view.SplashActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.flightRouteplan.GuideMapFragment;
import com.evralix.mvp_view.helper.NoFlyZoneHelper;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.ExploreFragment.ExploreFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.mvp_view.mainActivity.MultiMediaFragment;
import com.evralix.mvp_view.mainActivity.MyFragment;
import com.evralix.mvp_view.welcome.WelComeFragment;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.usb_lib.UsbUdpRelay;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does: the splash with the manifest's permissions granted, then what it opens. */
public final class AppStart {
    private AppStart() {
    }

    /**
     * A phone starts the app in a new process, while the tests share one JVM: the main screen's tab fragments and the
     * firmware check, the obstacle switches (AlgorithmMark), the no-fly zone helper and the flight screen's AMap map
     * fragment, kept in static fields, are dropped with the process here (the helper stops its events).
     */
    public static void newProcess() throws Exception {
        if (EventBus.getDefault().isRegistered(NoFlyZoneHelper.getInstance())) {
            NoFlyZoneHelper.getInstance().onDestory();
        }
        // a phone's external storage stays in one place, while Robolectric gives each test a new one: it is kept where
        // the app's folder (GduConfig.BaseDirectory, fixed when the class loads) lies
        ShadowEnvironment.setExternalStorageDirectory(new File(GduConfig.BaseDirectory).getParentFile().getParentFile().toPath());
        for (Class<?> type : new Class<?>[] {DeviceFragment.class, MultiMediaFragment.class, MyFragment.class,
                ExploreFragment.class, WelComeFragment.class, FirmwareUpgrade.class, AlgorithmMark.class,
                NoFlyZoneHelper.class, GuideMapFragment.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    if (field.get(null) != null && EventBus.getDefault().isRegistered(field.get(null))) {
                        EventBus.getDefault().unregister(field.get(null));
                    }
                    field.set(null, null);
                }
            }
        }
        // the flight mode the drone last reported (the flight screen sets it when the link drops) starts unknown, as
        // in a new process: a test waits for the drone's own report of it
        GlobalVariable.DroneFlyMode = 0;
        // the previous process's threads that ask the drone for its firmware versions each second end with it
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(FirmwareVersion.class.getName())) {
                    thread.getKey().interrupt();
                }
            }
        }
    }

    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** The splash runs until it sends the user on; returns the intent it sent (null if none). */
    public static Intent bootSplash() throws Exception {
        grantPermissions();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(2500);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static ActivityController<MainActivity> mainScreen() throws Exception {
        return Robolectric.buildActivity(MainActivity.class, bootSplash()).setup();
    }

    /** Taps the view and builds the screen that the tap starts, as Android would start it. */
    public static Activity open(View tapped) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapped.performClick();
        idle(300);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The button of a shown dialog that carries the given text. */
    public static Button button(Dialog dialog, String text) {
        return button(dialog.getWindow().getDecorView(), text);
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

    /** The showing dialog that shows the given text on screen, or null. */
    public static Dialog shownDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Whether the view, or one inside it, is a text view showing the text on screen. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for up to twenty seconds of real time. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
        }
    }

    /** Runs the main looper for the given time, letting background threads post to it. */
    public static void idle(long millis) {
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Sets up the activity the app started last (of the given class), as a phone opens it over the paused one. */
    public static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + " to start, got " + intent);
        }
        from.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Back from a screen that has finished: its result reaches the screen that started it, which resumes. */
    public static void back(ActivityController<?> to, Activity from) {
        if (!from.isFinishing()) {
            throw new AssertionError(from.getClass().getName() + " has not finished");
        }
        if (shadowOf(to.get()).getNextStartedActivityForResult() != null) {
            shadowOf(to.get()).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        }
        to.resume();
        idle(300);
    }

    /** Types the text into the edit text of the given id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the last toast shown. */
    public static String toast() {
        idle(100);
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /** Registers an account (a phone number with the code the server sent it) through the app's biz classes. */
    public static void register(BackEnd backEnd, String account, String password) {
        String code = "";
        if (!account.contains("@")) {
            PhoneSecurityCodePresenter.requestCode(account);
            code = backEnd.accounts.lastSent("0086" + account);
        }
        if (new RegisterBiz().register(account, code, password, "1.0", "test") != 0) {
            throw new AssertionError("cannot register " + account);
        }
    }

    /** Registers an account and logs the app in with it, as the login screen does. */
    public static void logIn(BackEnd backEnd, String account, String password) {
        register(backEnd, account, password);
        GduUser user = new GduUser();
        user.setEmail(account);
        user.setPassword(password);
        user.setVersion("1.0");
        user.setInstallation_id("test");
        new LoginBiz().login(user, code -> { });
        waitFor(() -> !GduApplication.getSingleApp().getToken().isEmpty());
    }

    /** The host reports the phone joined to the Wi-Fi network of this name, as a device does. */
    public static void joinWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The main screen of the app started on the drone's Wi-Fi (as the host reports it), once it has linked by itself. */
    public static ActivityController<MainActivity> mainScreenLinked() throws Exception {
        joinWifi("\"DAY_O2_5G\"");
        ActivityController<MainActivity> main = mainScreen();
        waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess);
        return main;
    }

    /** The drone link ends as when the app's process ends: what is on its way is delivered, the link state is reset. */
    public static void endLink() throws Exception {
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        GduApplication.getSingleApp().getWifiConnServer().onDestroy();
        Thread.sleep(600);
        idle(200);
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_WIFI;
        GlobalVariable.RC_usb_hadConn = 0;
    }

    /** The remote controller's end of the USB cable: it passes the frames to the drone and back by radio. */
    public static UsbUdpRelay.UsbPipe radioTo(Drone drone) throws IOException {
        final DatagramSocket radio = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        return new UsbUdpRelay.UsbPipe() {
            @Override
            public int read(byte[] buffer) throws IOException {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                radio.receive(packet);
                return packet.getLength();
            }

            @Override
            public void write(byte[] data, int len) throws IOException {
                radio.send(new DatagramPacket(data, len, InetAddress.getLoopbackAddress(), drone.port()));
            }

            @Override
            public void close() {
                radio.close();
            }
        };
    }
}
