/*
 * Drives the main screen under Robolectric. Each test starts a BackEnd, resets the global
 * connection state to none, starts a new app process and takes the main activity from
 * AppStart.mainScreen. The tests then click views, post events or call the activity's own
 * callbacks, and check the bottom bar's tabs, the weather row, the welcome guide and the
 * start-flying button. The tap, text and assertShown helpers do the clicking, reading and fragment
 * lookup for every test, and tearDown undoes what setUp set up.
 */
package com.evralix.mvp_view.mainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.event.EventConnState;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.ExploreFragment.ExploreFragment;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackEnd backEnd;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        // The connection state is a static shared by the whole app, so it is reset before the
        // process starts; the guide tests rely on starting unconnected.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        AppStart.newProcess();
        // get() takes the activity out of the controller AppStart.mainScreen returns, and every
        // test works on this one instance.
        main = AppStart.mainScreen().get();
    }

    @After
    public void tearDown() {
        // leaving the main screen ends the app's process (System.exit): here only its link and events stop
        EventBus.getDefault().unregister(main);
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        // Reset again because the guide test leaves the static at Conn_Sucess, and it outlives the
        // test.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        backEnd.stop();
    }

    @Test
    public void bottomBarSwitchesAmongTheFourTabs() throws Exception {
        // close_video_imageview is clicked before the first check; after it the Device tab is the
        // one in the main container.
        main.findViewById(R.id.close_video_imageview).performClick();
        assertShown(main, DeviceFragment.class);
        tap(main, R.id.ll_mainBottom_Media);
        assertShown(main, MultiMediaFragment.class);
        tap(main, R.id.ll_mainBottom_Explore);
        assertShown(main, ExploreFragment.class);
        tap(main, R.id.ll_mainBottom_My);
        assertShown(main, MyFragment.class);
        tap(main, R.id.ll_mainBottom_Device);
        assertShown(main, DeviceFragment.class);
        // Besides the fragment, the Device entry of the bar must be marked selected, so the
        // highlight follows the last tap.
        assertTrue(main.findViewById(R.id.ll_mainBottom_Device).isSelected());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void deviceTabShowsTheWeatherOfTheLocatedCity() throws Exception {
        // The location is handed straight to the activity's callback; the weather request is
        // asynchronous, so the test waits for the temperature field to fill.
        main.onLocationChanged(location("\u6df1\u5733"));
        AppStart.waitFor(() -> !text(main, R.id.tv_temp).isEmpty());
        // The city shown is the one from the location; temperature must be an optional minus and
        // digits (e.g. -3 or 27), wind digits only.
        assertEquals("\u6df1\u5733", text(main, R.id.tv_location));
        assertTrue(text(main, R.id.tv_temp).matches("-?\\d+"));
        assertTrue(text(main, R.id.tv_wind).matches("\\d+"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void failedWeatherRequestShowsLocatingFailed() throws Exception {
        // Binding port 0 gets a free port, and closing it right away leaves an address where
        // nothing listens, so the weather request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            WebUrlConfig.Weather_map = "http://127.0.0.1:" + closed.getLocalPort() + "/nothing?";
        }
        main.onLocationChanged(location("\u6df1\u5733"));
        // The failure path runs asynchronously too; the wait ends when the location row shows the
        // LocatingFailed string.
        AppStart.waitFor(() -> main.getString(R.string.LocatingFailed).equals(text(main, R.id.tv_location)));
        assertEquals(main.getString(R.string.LocatingFailed), text(main, R.id.tv_location));
        // On failure the temperature is emptied and the location row is clickable.
        assertEquals("", text(main, R.id.tv_temp));
        assertTrue(main.findViewById(R.id.tv_location).isClickable());
    }

    @Test
    public void welcomeGuideShowsOnlyUntilTheFirstConnection() throws Exception {
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_helper).getVisibility());
        // The static state is set before the event is posted, so both say connected when the
        // activity handles the event; idle(500) lets that handling run.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_Sucess;
        EventBus.getDefault().post(new EventConnState(ConnStateEnum.Conn_Sucess));
        AppStart.idle(500);
        assertEquals(View.GONE, main.findViewById(R.id.fragment_helper).getVisibility());
        // what the next start does
        main.showConnHelper();
        // With the state still Conn_Sucess, showConnHelper leaves the guide hidden.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_helper).getVisibility());
    }

    @Test
    public void startFlyingWithoutDroneOpensExploreOnlyWhenNoTabWasPicked() throws Exception {
        // With no tab picked yet, the start button switches to Explore, selects its bar entry and
        // hides the guide.
        tap(main, R.id.bt_mainactivity_open_o2);
        assertShown(main, ExploreFragment.class);
        assertTrue(main.findViewById(R.id.ll_mainBottom_Explore).isSelected());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_helper).getVisibility());

        // once a tab is picked, the guide (shown again by the Device tab) leaves that tab in place
        tap(main, R.id.ll_mainBottom_Media);
        tap(main, R.id.ll_mainBottom_Device);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_helper).getVisibility());
        // This time the button keeps Media, the tab picked before Device, rather than switching to
        // Explore.
        tap(main, R.id.bt_mainactivity_open_o2);
        assertShown(main, MultiMediaFragment.class);
    }

    /**
     * Builds a location with a provider name, fixed coordinates and the given city; the tests only
     * check the city.
     */
    private static AMapLocation location(String city) {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(22.54);
        location.setLongitude(114.06);
        location.setCity(city);
        return location;
    }

    /**
     * Clicks and lets the main looper run 300 ms, so fragment changes posted by the click are done
     * before the next check.
     */
    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        AppStart.idle(300);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Idles, then takes the first visible fragment in the fragment_main container and compares its
     * exact class, so a subclass fails; hidden tabs and other containers are skipped, and none
     * visible fails with "no tab shown".
     */
    private static void assertShown(MainActivity main, Class<?> type) {
        AppStart.idle(300);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getId() == R.id.fragment_main) {
                assertEquals(type, fragment.getClass());
                return;
            }
        }
        throw new AssertionError("no tab shown");
    }
}
