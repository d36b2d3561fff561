package com.evralix.mvp_view.findPassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.views.GduEditTextView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Finding a lost password from the login screen, by phone and by mail, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
    /**
     * Pointed at before the app process starts so the app's requests reach it; stopped in
     * tearDown.
     */
    private BackEnd backEnd;
    private ActivityController<MainActivity> main;
    private ActivityController<LoginAndRegisterActivity> login;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        AppStart.newProcess();
        main = AppStart.mainScreen();
        main.get().findViewById(R.id.close_video_imageview).performClick();
        main.get().findViewById(R.id.ll_mainBottom_My).performClick();
        // Gives the tab switch 300 ms before the head name on the My tab is tapped.
        AppStart.idle(300);
        main.get().findViewById(R.id.tv_my_head_name).performClick();
        login = AppStart.follow(main, LoginAndRegisterActivity.class);
    }

    @After
    public void tearDown() {
        // The default EventBus lives for the whole process, so the activity is unregistered here;
        // otherwise later tests' events would still reach it.
        EventBus.getDefault().unregister(main.get());
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        backEnd.stop();
    }

    @Test
    public void byPhoneTheSmsCodeSetsTheNewPassword() {
        ActivityController<FindPasswordByPhoneActivity> reset = openByPhone();
        // The number is looked up in its 0086-prefixed form; openByPhone has already waited for a
        // newer code, so this is the reset code rather than the registration one.
        confirm(reset, backEnd.accounts.lastSent("008613900139000"), "secret9");
        AppStart.waitFor(reset.get()::isFinishing);
        assertTrue(reset.get().isFinishing());
        assertEquals(reset.get().getString(R.string.Label_LoginAgain), AppStart.toast());

        logInAgain("secret9");
        // The head name shows the account's number only after a successful login, so it confirms
        // the new password was accepted.
        AppStart.waitFor(() -> "13900139000".equals(myName()));
        assertEquals("13900139000", myName());
    }

    @Test
    public void aWrongPhoneCodeIsToldAndTheOldPasswordStays() {
        ActivityController<FindPasswordByPhoneActivity> reset = openByPhone();
        // Chooses a code certain to differ from the one sent: 111111 if the sent code happens to
        // be 000000, otherwise 000000.
        String wrongCode = "000000".equals(backEnd.accounts.lastSent("008613900139000")) ? "111111" : "000000";
        confirm(reset, wrongCode, "secret9");
        AppStart.waitFor(() -> reset.get().getString(R.string.Error_100003).equals(AppStart.toast()));
        assertEquals(reset.get().getString(R.string.Error_100003), AppStart.toast());
        assertFalse(reset.get().isFinishing());
        // Leaves the reset screen so the following login acts on the login screen.
        reset.get().onBackPressed();

        // The original password must still work, since the rejected code changed nothing.
        logInAgain("secret1");
        AppStart.waitFor(() -> "13900139000".equals(myName()));
        assertEquals("13900139000", myName());
    }

    /** Registers 13900139000 and opens its password reset by phone, with a new SMS code sent. */
    private ActivityController<FindPasswordByPhoneActivity> openByPhone() {
        AppStart.register(backEnd, "13900139000", "secret1");
        // Registering already sent a code; it is kept so the newer reset code can be told apart
        // from it.
        String registerCode = backEnd.accounts.lastSent("008613900139000");
        AppStart.type(login.get(), R.id.et_login_account, "13900139000");
        login.get().findViewById(R.id.tv_login_forgetPwd).performClick();
        ActivityController<FindPasswordByPhoneActivity> reset = AppStart.follow(login, FindPasswordByPhoneActivity.class);
        type(reset.get(), R.id.phone_edit_text, "13900139000");
        ((GduEditTextView) reset.get().findViewById(R.id.verification_code_edittext)).getChildAt(1).performClick();
        AppStart.waitFor(() -> !registerCode.equals(backEnd.accounts.lastSent("008613900139000")));
        assertNotEquals(registerCode, backEnd.accounts.lastSent("008613900139000"));
        return reset;
    }

    private static void confirm(ActivityController<FindPasswordByPhoneActivity> reset, String code, String password) {
        type(reset.get(), R.id.verification_code_edittext, code);
        type(reset.get(), R.id.password_edit, password);
        reset.get().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void byMailTheMailedPasswordLogsIn() {
        AppStart.register(backEnd, "lost@example.com", "secret1");
        ActivityController<FindPasswordByEmailActivity> reset = openByMail("lost@example.com");
        // The hint only becomes visible once the back end has accepted the address.
        AppStart.waitFor(() -> reset.get().findViewById(R.id.hint_textview).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reset.get().findViewById(R.id.hint_textview).getVisibility());
        reset.get().onBackPressed();

        // The back end mails a password instead of a code, and lastSent returns it.
        logInAgain(backEnd.accounts.lastSent("lost@example.com"));
        // For this mail account the head name shows "lost", the part of the address before the @.
        AppStart.waitFor(() -> "lost".equals(myName()));
        assertEquals("lost", myName());
    }

    @Test
    public void anUnknownMailIsTold() {
        ActivityController<FindPasswordByEmailActivity> reset = openByMail("ghost@example.com");
        AppStart.waitFor(() -> reset.get().getString(R.string.Error_100005).equals(AppStart.toast()));
        assertEquals(reset.get().getString(R.string.Error_100005), AppStart.toast());
        // With an unknown address the hint stays GONE and only the error toast appears.
        assertEquals(View.GONE, reset.get().findViewById(R.id.hint_textview).getVisibility());
    }

    private ActivityController<FindPasswordByEmailActivity> openByMail(String email) {
        AppStart.type(login.get(), R.id.et_login_account, email);
        login.get().findViewById(R.id.tv_login_forgetPwd).performClick();
        ActivityController<FindPasswordByEmailActivity> reset = AppStart.follow(login, FindPasswordByEmailActivity.class);
        reset.get().findViewById(R.id.send_to_email_button).performClick();
        return reset;
    }

    /** Back on the login screen, logs in with the account typed there and the given password. */
    private void logInAgain(String password) {
        // The login controller was paused behind the reset screen, so it is resumed before the
        // password is typed into it.
        login.resume();
        AppStart.type(login.get(), R.id.et_login_password, password);
        login.get().findViewById(R.id.btn_login_submit).performClick();
        // Login finishes its activity on success; only then does AppStart.back return to the main
        // screen.
        AppStart.waitFor(login.get()::isFinishing);
        AppStart.back(main, login.get());
    }

    /**
     * The reset screen's fields are GduEditTextViews, so the text goes into their child 0, an
     * EditText.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) ((GduEditTextView) activity.findViewById(id)).getChildAt(0)).setText(text);
    }

    private String myName() {
        return ((TextView) main.get().findViewById(R.id.tv_my_head_name)).getText().toString();
    }
}
