package com.evralix.mvp_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.util.SPUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Find the drone from the My tab: the last place the drone reported before its link was lost. */
@RunWith(RobolectricTestRunner.class)
public class FindDroneActivityTest {
    private BackEnd backEnd;
    private Drone drone;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        AppStart.newProcess();
    }

    /**
     * The link is ended first; main and the device fragment are unregistered only if they exist
     * and are still registered, since main stays null when the test fails before the screen
     * starts.
     */
    @After
    public void tearDown() throws Exception {
        AppStart.endLink();
        for (Object subscriber : new Object[] {main, DeviceFragment.deviceFragment}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        drone.stop();
        backEnd.stop();
    }

    @Test
    public void findDroneShowsWhereTheLostDroneWasLast() throws Exception {
        main = AppStart.mainScreenLinked().get();
        // the drone reports 22.54, 114.06; then it is heard no more
        drone.set(Drone.POSITION, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(225412340).putInt(1140612340).array());
        // The report holds two little-endian ints in ten-millionths of a degree: 225412340 and
        // 1140612340 are 22.541234 and 114.061234, the values the screen must show. A latitude
        // past 22.5412 shows the app has taken the report.
        AppStart.waitFor(() -> GlobalVariable.GPS_Lat_valid > 22.5412);
        // Turning the drone off drops the link; the app is expected to save the last position and
        // fall back to no link.
        drone.setOn(false);
        AppStart.waitFor(() -> !SPUtils.getString(main, FindDroneActivity.LAST_DRONE_POSITION).isEmpty());
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_None);

        main.findViewById(R.id.close_video_imageview).performClick();
        main.findViewById(R.id.ll_mainBottom_My).performClick();
        AppStart.idle(300);
        // The find row's first child is its label, checked before the row is opened.
        TextView label = (TextView) ((ViewGroup) main.findViewById(R.id.ll_find_plane)).getChildAt(0);
        assertEquals(main.getString(R.string.Label_FindDrone), label.getText().toString());
        FindDroneActivity find = (FindDroneActivity) AppStart.open(main.findViewById(R.id.ll_find_plane));
        String shown = ((TextView) find.findViewById(R.id.tv_find_drone_position)).getText().toString();
        assertEquals(find.getString(R.string.find_drone_position, 22.541234, 114.061234), shown);
    }
}
