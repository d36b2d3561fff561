/*
 * Drives the login and register screens with real clicks on a Robolectric-hosted MainActivity,
 * with a BackEnd serving the accounts. Each test checks what the My tab, the latest toast and the
 * app's stored token show afterwards. setUp makes a fresh process, opens the main screen, closes
 * the video and switches to the My tab; tearDown undoes the EventBus registration, the socket and
 * the BackEnd. openRegister and submit carry most tests from the My tab's name to a finished
 * screen, and myName reads the result back.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.mvp_view.AppSetActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Register, log in and log out from the My tab against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterActivityTest {
    /**
     * Created anew in each setUp; its accounts record the codes sent and give the token lifetime
     * the app's logins receive.
     */
    private BackEnd backEnd;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        AppStart.newProcess();
        main = AppStart.mainScreen();
        // The video overlay is closed before the bottom bar is clicked, and idle(300) lets the
        // switch to the My tab run on the main looper.
        main.get().findViewById(R.id.close_video_imageview).performClick();
        main.get().findViewById(R.id.ll_mainBottom_My).performClick();
        AppStart.idle(300);
    }

    @After
    public void tearDown() {
        // MainActivity is on the default EventBus, a process-wide singleton, so it is unregistered
        // here to keep later tests' events from reaching it.
        EventBus.getDefault().unregister(main.get());
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        backEnd.stop();
    }

    @Test
    public void registerByPhoneWithTheSentCodeThenTheMyTabShowsTheUser() {
        LoginAndRegisterActivity screen = openRegister("13800138000", "secret1");
        screen.findViewById(R.id.tv_login_getVerifyCode).performClick();
        // The code goes out asynchronously, so waitFor polls until the BackEnd has one recorded
        // for the number as it receives it: 0086 in front of the 11 typed digits.
        AppStart.waitFor(() -> backEnd.accounts.lastSent("008613800138000") != null);
        AppStart.type(screen, R.id.et_login_verifyCode, backEnd.accounts.lastSent("008613800138000"));
        submit(screen);
        // After submit the screen is finishing; back returns to main, and waitFor polls until the
        // My tab's name reads the phone number.
        AppStart.back(main, screen);
        AppStart.waitFor(() -> "13800138000".equals(myName()));
        assertEquals("13800138000", myName());
    }

    @Test
    public void aWrongCodeRegistersNobody() {
        LoginAndRegisterActivity screen = openRegister("13800138001", "secret1");
        screen.findViewById(R.id.tv_login_getVerifyCode).performClick();
        AppStart.waitFor(() -> backEnd.accounts.lastSent("008613800138001") != null);
        AppStart.type(screen, R.id.et_login_verifyCode, "wrong");
        // The button is clicked directly, not through submit, because a refused code leaves the
        // screen open and submit waits for it to finish.
        screen.findViewById(R.id.btn_login_submit).performClick();
        AppStart.waitFor(() -> screen.getString(R.string.Error_100003).equals(AppStart.toast()));
        assertEquals(screen.getString(R.string.Error_100003), AppStart.toast());
        assertFalse(screen.isFinishing());
        // An empty token shows that no login took place.
        assertEquals("", GduApplication.getSingleApp().getToken());
    }

    @Test
    public void theCodeButtonCountsDownFromTheFullTimeToOneSecondThenIsUsableAgain() {
        LoginAndRegisterActivity screen = openRegister("13800138002", "secret1");
        TextView button = (TextView) screen.findViewById(R.id.tv_login_getVerifyCode);
        button.performClick();
        // Time runs on Robolectric's paused main looper: 100 ms after the click the label reads
        // 120s, 119 s later it reads 1s and is still disabled, and one more second enables it.
        AppStart.idle(100);
        assertEquals("120s", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(119000));
        assertEquals("1s", button.getText().toString());
        assertFalse(button.isEnabled());
        AppStart.idle(1000);
        assertTrue(button.isEnabled());
    }

    @Test
    public void registerByMailLogOutThenLogInAgainWithTheRightPassword() {
        LoginAndRegisterActivity screen = openRegister("pilot@example.com", "secret1");
        // No verification code is requested for a mail account; the My tab then shows the part
        // before the @, here pilot.
        submit(screen);
        AppStart.back(main, screen);
        AppStart.waitFor(() -> "pilot".equals(myName()));
        assertEquals("pilot", myName());

        main.get().findViewById(R.id.iv_my_head_set).performClick();
        AppSetActivity settings = AppStart.follow(main, AppSetActivity.class).get();
        settings.findViewById(R.id.tv_loginOut).performClick();
        // Logging out asks for confirmation; getLatestDialog is the dialog just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_btn_sure).performClick();
        AppStart.back(main, settings);
        assertEquals(main.get().getString(R.string.Label_noLogin), myName());
        assertEquals("", GduApplication.getSingleApp().getToken());

        main.get().findViewById(R.id.tv_my_head_name).performClick();
        screen = AppStart.follow(main, LoginAndRegisterActivity.class).get();
        AppStart.type(screen, R.id.et_login_account, "pilot@example.com");
        AppStart.type(screen, R.id.et_login_password, "secret2");
        screen.findViewById(R.id.btn_login_submit).performClick();
        // A separate variable is needed because screen is reassigned, so the lambda cannot capture
        // it.
        LoginAndRegisterActivity login = screen;
        AppStart.waitFor(() -> login.getString(R.string.Error_100002).equals(AppStart.toast()));
        assertEquals(screen.getString(R.string.Error_100002), AppStart.toast());
        assertFalse(screen.isFinishing());

        // Only the password is retyped; the account field still holds the address.
        AppStart.type(screen, R.id.et_login_password, "secret1");
        submit(screen);
        AppStart.back(main, screen);
        AppStart.waitFor(() -> "pilot".equals(myName()));
        assertEquals("pilot", myName());
    }

    @Test
    public void anEmptyAccountIsAskedFor() {
        main.get().findViewById(R.id.tv_my_head_name).performClick();
        LoginAndRegisterActivity screen = AppStart.follow(main, LoginAndRegisterActivity.class).get();
        AppStart.type(screen, R.id.et_login_password, "secret1");
        screen.findViewById(R.id.btn_login_submit).performClick();
        // The toast is read at once, with no waitFor, so it must appear during the click itself.
        assertEquals(screen.getString(R.string.Error_100006), AppStart.toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anExpiredTokenSendsTheUserToLogInAgain() {
        // A lifetime of 0 makes the registration's token expire at once; the test waits for the
        // app to clear it, then expects the next started activity to be the login screen with
        // LOGIN_ANOTHER_DEVICE true.
        backEnd.accounts.tokenLifetimeMillis = 0;
        LoginAndRegisterActivity screen = openRegister("late@example.com", "secret1");
        submit(screen);
        AppStart.back(main, screen);
        AppStart.waitFor(() -> GduApplication.getSingleApp().getToken().isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginAndRegisterActivity.LOGIN_ANOTHER_DEVICE, false));
        assertEquals("", GduApplication.getSingleApp().getToken());
    }

    /** From the My tab's name to the login screen's register tab, with the account and password typed. */
    private LoginAndRegisterActivity openRegister(String account, String password) {
        main.get().findViewById(R.id.tv_my_head_name).performClick();
        LoginAndRegisterActivity screen = AppStart.follow(main, LoginAndRegisterActivity.class).get();
        screen.findViewById(R.id.tv_register_tab).performClick();
        AppStart.type(screen, R.id.et_login_account, account);
        AppStart.type(screen, R.id.et_login_password, password);
        return screen;
    }

    private static void submit(LoginAndRegisterActivity screen) {
        screen.findViewById(R.id.btn_login_submit).performClick();
        // Suitable only for input that succeeds, since a refused form never finishes; failing
        // cases click the button themselves.
        AppStart.waitFor(screen::isFinishing);
    }

    /**
     * Shows the user's name when logged in and the Label_noLogin text when not.
     */
    private String myName() {
        return ((TextView) main.get().findViewById(R.id.tv_my_head_name)).getText().toString();
    }
}
