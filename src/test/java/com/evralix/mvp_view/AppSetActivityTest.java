package com.evralix.mvp_view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.GlobalVariableTest;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The settings screen, opened from the My tab of the started app. */
@RunWith(RobolectricTestRunner.class)
public class AppSetActivityTest {
    private BackEnd backEnd;
    /**
     * Main screen of the freshly started app; every settings visit is opened from it.
     */
    private MainActivity main;

    /**
     * Order matters here: the back end exists and the app points at it before the process starts,
     * so the app's first requests reach it. The link state is static, so it is reset to none
     * before each start. Closing the video and tapping My puts the tab's settings icon on screen,
     * and the idle lets the tab switch settle.
     */
    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        AppStart.newProcess();
        main = AppStart.mainScreen().get();
        main.findViewById(R.id.close_video_imageview).performClick();
        main.findViewById(R.id.ll_mainBottom_My).performClick();
        AppStart.idle(300);
    }

    /**
     * The default EventBus is process-wide, so the main screen is unregistered to keep it from
     * receiving a later test's events; then the app's socket is dropped and the server stopped.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(main);
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        backEnd.stop();
    }

    /**
     * The server offers 2.0 with a 300000-byte random APK; seed 7 gives the same bytes on every
     * run. Once the app has stored "2.0" as the last seen version, the update mark shows while the
     * installed version still reads V1.0.
     */
    @Test
    public void updateCheckFindsNewerVersionAndDownloadsItsApk() throws Exception {
        byte[] apk = new byte[300000];
        new Random(7).nextBytes(apk);
        backEnd.appSupport.offerVersion("2.0", 2, "Smoother video", "PhoneDrone_2.0.apk", apk);
        AppSetActivity settings = openSettings();
        AppStart.waitFor(() -> "2.0".equals(SPUtils.getString(settings, "sf_Version")));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_updataApp_point).getVisibility());
        assertEquals("V1.0", text(settings, R.id.tv_appset_appVersion));

        // Tapping the update row shows a dialog naming the new version and its notes; the first
        // Sure confirms the update.
        settings.findViewById(R.id.ll_updata_app_layout).performClick();
        assertTrue(dialogText().contains("2.0"));
        assertTrue(dialogText().contains("Smoother video"));
        AppStart.button(ShadowDialog.getLatestDialog(), settings.getString(R.string.Label_Sure)).performClick();
        // on mobile data the app asks before it downloads
        AppStart.button(ShadowDialog.getLatestDialog(), settings.getString(R.string.Label_Sure)).performClick();

        // Where the app is expected to save the downloaded APK, under its base directory.
        File downloaded = new File(GduConfig.BaseDirectory + File.separator + "Apk" + "PhoneDrone_2.0.apk");
        // The download ends by starting a view intent with the package-archive type, and the saved
        // file must match the served bytes exactly.
        Intent install = waitForStarted();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    /**
     * The server offers the same version, 1.0, so the version is still stored but the mark must
     * stay GONE; the extra idle gives the screen time to react before the check.
     */
    @Test
    public void noNewerVersionLeavesTheUpdateMarkHidden() throws Exception {
        backEnd.appSupport.offerVersion("1.0", 1, "", "PhoneDrone_1.0.apk", new byte[10]);
        AppSetActivity settings = openSettings();
        AppStart.waitFor(() -> "1.0".equals(SPUtils.getString(settings, "sf_Version")));
        AppStart.idle(300);
        assertEquals(View.GONE, settings.findViewById(R.id.iv_updataApp_point).getVisibility());
    }

    /**
     * A first visit with network stores 2.0 as last seen; then the network is removed. The next
     * visit shows the mark from the stored version alone, and both the update row and the manual
     * row answer with the no-connection toast instead of downloading, leaving the manual's
     * download label visible.
     */
    @Test
    public void withoutNetworkTheLastSeenVersionMarksTheUpdateAndNothingDownloads() throws Exception {
        backEnd.appSupport.offerVersion("2.0", 2, "", "PhoneDrone_2.0.apk", new byte[10]);
        AppSetActivity online = openSettings();
        AppStart.waitFor(() -> "2.0".equals(SPUtils.getString(online, "sf_Version")));
        online.finish();

        // Passing null makes the connectivity manager report no active network for the rest of the
        // test.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppSetActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_updataApp_point).getVisibility());
        settings.findViewById(R.id.ll_updata_app_layout).performClick();
        AppStart.idle(300);
        assertEquals(settings.getString(R.string.no_conn), ShadowToast.getTextOfLatestToast());
        // Cleared so the next check cannot pass on the toast left by the update row.
        ShadowToast.reset();
        settings.findViewById(R.id.ll_appset_user).performClick();
        AppStart.idle(300);
        assertEquals(settings.getString(R.string.no_conn), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_download).getVisibility());
    }

    /**
     * Tapping the manual row downloads the manual and opens it with a PDF view intent, after which
     * the download label is hidden.
     */
    @Test
    public void manualIsDownloadedFromTheServerAndOpened() throws Exception {
        AppSetActivity settings = openSettings();
        settings.findViewById(R.id.ll_appset_user).performClick();
        Intent view = waitForStarted();
        assertNotNull(view);
        assertEquals("application/pdf", view.getType());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_download).getVisibility());
        // The cached file is named after the document URL with each slash made an underscore, so a
        // path such as "doc/en.pdf" is stored as "doc_en.pdf"; its content must begin with the PDF
        // signature.
        File manual = new File(GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName, WebUrlConfig.DOC_EN.replaceAll("/", "_"));
        assertTrue(new String(Files.readAllBytes(manual.toPath()), "US-ASCII").startsWith("%PDF"));
    }

    /**
     * Puts 3 MiB (3145728 bytes) in the app's cache folder and 10 bytes in the HTTP cache folder;
     * the size label is expected to read "3.0M".
     */
    @Test
    public void cacheSizeIsShownAndClearingEmptiesTheCaches() throws Exception {
        File cache = new File(GduConfig.BaseDirectory, GduConfig.CacheFileName);
        cache.mkdirs();
        Files.write(new File(cache, "picture.jpg").toPath(), new byte[3 * 1024 * 1024]);
        File httpCache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "NoHttpCache");
        httpCache.mkdirs();
        Files.write(new File(httpCache, "answer").toPath(), new byte[10]);
        AppSetActivity settings = openSettings();
        AppStart.waitFor(() -> "3.0M".equals(text(settings, R.id.tv_cacheSize)));
        assertEquals("3.0M", text(settings, R.id.tv_cacheSize));

        // Confirming the clear dialog must remove the cache folder itself and the HTTP cache
        // folder, and the label must fall to "0.0M".
        settings.findViewById(R.id.ll_appset_clearCache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        AppStart.waitFor(() -> !cache.exists());
        AppStart.idle(300);
        assertEquals("0.0M", text(settings, R.id.tv_cacheSize));
        assertFalse(httpCache.exists());
    }

    /**
     * The defaults are metric and no flip. Choosing list index 1 in the unit dialog gives inches,
     * and tapping the flip label turns it on; both survive finishing the screen, show on the next
     * visit, and leave isRotate180 true as read through GlobalVariableTest.
     */
    @Test
    public void unitsAndScreenFlipAreKeptForTheNextVisit() throws Exception {
        AppSetActivity settings = openSettings();
        assertEquals(settings.getString(R.string.Unit_metric), text(settings, R.id.tv_unit));
        assertEquals(settings.getString(R.string.Label_No), text(settings, R.id.tv_screenRotate_onOff));
        settings.findViewById(R.id.ll_appset_Unit).performClick();
        // The unit dialog's list is found by type, walking the dialog window's views.
        shadowOf(first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(1);
        settings.findViewById(R.id.tv_screenRotate_onOff).performClick();
        settings.finish();

        AppSetActivity again = openSettings();
        assertEquals(again.getString(R.string.Unit_Inch), text(again, R.id.tv_unit));
        assertEquals(again.getString(R.string.Label_Yes), text(again, R.id.tv_screenRotate_onOff));
        assertTrue(GlobalVariableTest.isRotate180);
    }

    @Test
    public void serverSwitchPointsTheAppAtTheTestServerAndBack() throws Exception {
        BackEnd testServer = new BackEnd();
        try {
            testServer.appSupport.offerVersion("2.0", 2, "", "PhoneDrone_2.0.apk", new byte[10]);
            ToolManager.testServerUrl = testServer.url();
            // five taps on the Device tab's link state open the test environment
            for (int i = 0; i < 5; i++) {
                // Each tap counts toward the five that reveal the test-environment label on the
                // settings screen.
                main.findViewById(R.id.tv_deviceFrag_connState).performClick();
            }
            AppSetActivity settings = openSettings();
            TextView server = (TextView) settings.findViewById(R.id.tv_cur_environment);
            assertTrue(server.isShown());
            // One tap makes BASEURL the test server's; a later visit then checks for updates there
            // and shows the mark, and a second tap returns BASEURL to the normal back end.
            server.performClick();
            assertEquals(testServer.url(), WebUrlConfig.BASEURL);
            settings.finish();

            AppSetActivity onTestServer = openSettings();
            AppStart.waitFor(() -> "2.0".equals(SPUtils.getString(onTestServer, "sf_Version")));
            assertEquals(View.VISIBLE, onTestServer.findViewById(R.id.iv_updataApp_point).getVisibility());
            onTestServer.findViewById(R.id.tv_cur_environment).performClick();
            assertEquals(backEnd.url(), WebUrlConfig.BASEURL);
        } finally {
            ToolManager.testServerUrl = null;
            testServer.stop();
        }
    }

    /**
     * The result is cast, so if the icon opens any other screen the test fails with a
     * ClassCastException.
     */
    private AppSetActivity openSettings() throws Exception {
        return (AppSetActivity) AppStart.open(main.findViewById(R.id.iv_my_head_set));
    }

    /** Runs the main looper until the app starts another screen (or ten seconds pass). */
    private static Intent waitForStarted() {
        // A one-slot array lets the lambda hand back what it found, as a lambda may only capture
        // effectively final locals. getNextStartedActivity removes the intent it returns from the
        // queue, so the intent is kept rather than asked for again.
        Intent[] started = new Intent[1];
        AppStart.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Joins the text of every TextView in the latest dialog, one per line, so checks can find
     * words anywhere in it.
     */
    private static String dialogText() {
        StringBuilder texts = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /**
     * Depth-first: a view's own text comes before its children's, in child order.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Depth-first search that returns the first view of the type, the root itself included, or
     * null when there is none.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no view with that id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
