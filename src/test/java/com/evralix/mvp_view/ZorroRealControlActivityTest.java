package com.evralix.mvp_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.mainActivity.DeviceFragment;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.server.FlightLogRecordService;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneFlight;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The flight screen opened from the Device tab, connected to the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZorroRealControlActivityTest {
    private BackEnd backEnd;
    private Drone drone;
    private ActivityController<MainActivity> main;
    private ZorroRealControlActivity flight;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new Drone();
        drone.pointAppAtThis();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        GlobalVariable.SN = "";
        GlobalVariable.frame_contentBC = null;
        GlobalVariable.frame_contentBD = null;
        AppStart.newProcess();
    }

    @After
    public void tearDown() throws Exception {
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
    }

    private void openFlightScreen() throws Exception {
        AppStart.joinWifi("\"DAY_O2_5G\"");
        main = AppStart.mainScreen();
        AppStart.waitFor(() -> GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && GlobalVariable.planType == PlanType.O2Plan_Plus);
        main.get().findViewById(R.id.btn_device_begin).performClick();
        AppStart.idle(300);
        Dialog select = ShadowDialog.getLatestDialog();
        select.findViewById(R.id.btn_intoClassic).performClick();
        flight = AppStart.follow(main, ZorroRealControlActivity.class).get();
        AppStart.idle(2000);
    }

    private boolean started(Class<?> service) {
        for (Intent intent = shadowOf(flight).getNextStartedService(); intent != null;
                intent = shadowOf(flight).getNextStartedService()) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the given toast shows, and says whether it did. */
    private static boolean toastShows(String text) {
        AppStart.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takesOffPhotographsRecordsAndLands() throws Exception {
        openFlightScreen();
        TextView height = (TextView) flight.findViewById(R.id.tv_hight);
        View chronometer = flight.findViewById(R.id.chronometer);
        AppStart.waitFor(() -> GlobalVariable.droneFlyState == DroneFlight.ON_GROUND);

        flight.findViewById(R.id.iv_landOrLock).performClick();
        assertEquals(View.VISIBLE, flight.findViewById(R.id.re_zorro_bounced).getVisibility());
        flight.findViewById(R.id.but_take_off).performClick();
        AppStart.waitFor(() -> "10.0".equals(height.getText().toString()) && ZorroRealControlActivity.isUnLocked);
        assertEquals(DroneFlight.FLYING, drone.get(DroneFlight.FLIGHT)[1]);
        assertEquals("10.0", height.getText().toString());
        assertEquals(R.drawable.bg_main_left_vertical_landing,
                shadowOf(((ImageView) flight.findViewById(R.id.iv_landOrLock)).getDrawable()).getCreatedFromResId());
        assertTrue(started(FlightLogRecordService.class));

        flight.findViewById(R.id.iv_video).performClick();
        assertTrue(toastShows(flight.getString(R.string.Label_TakePhotoSuccess)));

        flight.findViewById(R.id.icon_switch).performClick();
        AppStart.idle(2000);
        assertEquals(2, ZorroRealControlActivity.tag);
        flight.findViewById(R.id.iv_video).performClick();
        assertTrue(toastShows(flight.getString(R.string.Label_BeginRecord)));
        assertEquals(1, drone.get(DroneFlight.RECORDING)[0]);
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        flight.findViewById(R.id.iv_video).performClick();
        assertTrue(toastShows(flight.getString(R.string.Label_EndRecord)));
        assertEquals(0, drone.get(DroneFlight.RECORDING)[0]);
        assertEquals(View.INVISIBLE, chronometer.getVisibility());

        flight.findViewById(R.id.iv_landOrLock).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppStart.button(confirm, flight.getString(R.string.Dialog_ZorroRealControl_ConfirmButton_Vertical_landing)).performClick();
        AppStart.waitFor(() -> !ZorroRealControlActivity.isUnLocked && "0.0".equals(height.getText().toString()));
        assertEquals(DroneFlight.ON_GROUND, GlobalVariable.droneFlyState);
        assertEquals("0.0", height.getText().toString());
        assertEquals(R.drawable.bg_main_left_vertical_takeoff,
                shadowOf(((ImageView) flight.findViewById(R.id.iv_landOrLock)).getDrawable()).getCreatedFromResId());
    }
}
