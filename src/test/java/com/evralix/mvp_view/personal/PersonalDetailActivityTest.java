/*
 * Each test starts with openDetails, which starts a BackEnd and a new process, logs in a fresh
 * account and follows the My tab's name to PersonalDetailActivity. The bind tests click a row,
 * follow to the bind screen, type into its fields, read SMS codes from backEnd.accounts.lastSent,
 * and once the screen finishes hand its result back with AppStart.back, then wait for the detail
 * row to show the new value. The head-picture test answers the gallery request with a file and
 * downloads the uploaded avatar to compare bytes. There is no @Before: backEnd and main are set in
 * openDetails, so it must run first in each test because tearDown uses both.
 */
package com.evralix.mvp_view.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.util.RonStringUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Binding a mail address or a phone number, and the head picture, from the My tab's personal details against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailActivityTest {
    private BackEnd backEnd;
    /**
     * The controller is kept rather than the activity, so openDetails can pause and resume it and
     * AppStart.follow can take what it started.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(main.get());
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        backEnd.stop();
    }

    @Test
    public void aPhoneAccountBindsAMailAddress() throws Exception {
        ActivityController<PersonalDetailActivity> details = openDetails("13700137000");
        // A number as account gives a phone account, whose mail row still reads the bind label.
        assertEquals(details.get().getString(R.string.bind), text(details.get(), R.id.tv_personal_email));
        details.get().findViewById(R.id.rl_personal_email).performClick();
        BindEmailActivity bind = AppStart.follow(details, BindEmailActivity.class).get();
        AppStart.type(bind, R.id.email_edit_text, "bound@example.com");
        bind.findViewById(R.id.bind_textview).performClick();
        // The bind screen finishes on success; AppStart.back then returns its result to details
        // before the row is read.
        AppStart.waitFor(bind::isFinishing);
        AppStart.back(details, bind);
        AppStart.waitFor(() -> "bound@example.com".equals(text(details.get(), R.id.tv_personal_email)));
        assertEquals("bound@example.com", text(details.get(), R.id.tv_personal_email));
    }

    @Test
    public void aMailAccountBindsAPhoneNumberWithItsSmsCode() throws Exception {
        ActivityController<PersonalDetailActivity> details = openDetails("pilot@example.com");
        details.get().findViewById(R.id.rl_personal_phone).performClick();
        BindPhoneActivity bind = AppStart.follow(details, BindPhoneActivity.class).get();
        AppStart.type(bind, R.id.et_replace2bind_mobile_accounts, "13600136000");
        bind.findViewById(R.id.bt_replace2bind_mobile_send_verifyCode).performClick();
        // Codes are recorded under the number with a 0086 prefix: the typed 13600136000 becomes
        // 008613600136000, the same form the phone row shows.
        AppStart.waitFor(() -> backEnd.accounts.lastSent("008613600136000") != null);
        AppStart.type(bind, R.id.et_replace2bind_mobile_receive_verifyCode, backEnd.accounts.lastSent("008613600136000"));
        bind.findViewById(R.id.tv_replace2bind_mobile).performClick();
        AppStart.waitFor(bind::isFinishing);
        AppStart.back(details, bind);
        AppStart.waitFor(() -> "008613600136000".equals(text(details.get(), R.id.tv_personal_phone)));
        assertEquals("008613600136000", text(details.get(), R.id.tv_personal_phone));
    }

    @Test
    public void aPhoneAccountReplacesItsNumberAfterTheOldOneIsVerified() throws Exception {
        ActivityController<PersonalDetailActivity> details = openDetails("13500135000");
        details.get().findViewById(R.id.rl_personal_phone).performClick();
        BindPhoneActivity bind = AppStart.follow(details, BindPhoneActivity.class).get();
        // A code for the old number is already recorded here (the equals call needs it non-null);
        // keeping it lets the wait spot the new code the button sends.
        String oldCode = backEnd.accounts.lastSent("008613500135000");
        bind.findViewById(R.id.bt_replace2bind_mobile_send_verifyCode).performClick();
        AppStart.waitFor(() -> !oldCode.equals(backEnd.accounts.lastSent("008613500135000")));
        AppStart.type(bind, R.id.et_replace2bind_mobile_receive_verifyCode, backEnd.accounts.lastSent("008613500135000"));
        bind.findViewById(R.id.tv_replace2bind_mobile).performClick();
        // Once the old number is verified the account field shows, the stage where the new number
        // is typed.
        AppStart.waitFor(() -> bind.findViewById(R.id.et_replace2bind_mobile_accounts).isShown());

        AppStart.type(bind, R.id.et_replace2bind_mobile_accounts, "13500135001");
        bind.findViewById(R.id.bt_replace2bind_mobile_send_verifyCode).performClick();
        // The new number's code is looked up under its own 0086 key.
        AppStart.waitFor(() -> backEnd.accounts.lastSent("008613500135001") != null);
        AppStart.type(bind, R.id.et_replace2bind_mobile_receive_verifyCode, backEnd.accounts.lastSent("008613500135001"));
        bind.findViewById(R.id.tv_replace2bind_mobile).performClick();
        AppStart.waitFor(bind::isFinishing);
        AppStart.back(details, bind);
        AppStart.waitFor(() -> "008613500135001".equals(text(details.get(), R.id.tv_personal_phone)));
        assertEquals("008613500135001", text(details.get(), R.id.tv_personal_phone));
    }

    @Test
    public void aPickedPictureIsUploadedAsTheHeadPictureAndServedBack() throws Exception {
        ActivityController<PersonalDetailActivity> details = openDetails("head@example.com");
        File picture = new File(details.get().getCacheDir(), "picked.jpg");
        // Seven bytes opening with the JPEG start marker FF D8 and closing with the end marker FF
        // D9; the final comparison needs exactly these bytes served back.
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        details.get().findViewById(R.id.rl_personal_head).performClick();
        // the gallery (the host's part) hands back the picture the user picked
        Intent pick = shadowOf(details.get()).getNextStartedActivityForResult().intent;
        // Answers the head row's pick request with RESULT_OK and the file's Uri as data.
        shadowOf(details.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload counts as done once the user behind the app's token has a non-empty avatar.
        AppStart.waitFor(() -> !backEnd.accounts.userOf(GduApplication.getSingleApp().getToken()).avatar.isEmpty());

        String avatar = backEnd.accounts.userOf(GduApplication.getSingleApp().getToken()).avatar;
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // The stored avatar goes through RonStringUtils.append2URl to get the URL opened here; the
        // loop copies it a byte at a time until -1.
        try (InputStream in = new URL(RonStringUtils.append2URl(avatar)).openStream()) {
            for (int b; (b = in.read()) != -1; ) {
                served.write(b);
            }
        }
        assertArrayEquals(Files.readAllBytes(picture.toPath()), served.toByteArray());
    }

    /** Logs in with a new account, then opens the personal details from the My tab. */
    private ActivityController<PersonalDetailActivity> openDetails(String account) throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        AppStart.newProcess();
        main = AppStart.mainScreen();
        main.get().findViewById(R.id.close_video_imageview).performClick();
        AppStart.logIn(backEnd, account, "secret1");
        main.get().findViewById(R.id.ll_mainBottom_My).performClick();
        // Pause and resume let the My tab's resume code run after the login; the wait then checks
        // the name no longer reads Label_noLogin.
        main.pause().resume();
        AppStart.waitFor(() -> !main.get().getString(R.string.Label_noLogin).equals(text(main.get(), R.id.tv_my_head_name)));
        main.get().findViewById(R.id.tv_my_head_name).performClick();
        ActivityController<PersonalDetailActivity> details = AppStart.follow(main, PersonalDetailActivity.class);
        // Gives the details screen 500 ms to load the account before a test reads it.
        AppStart.idle(500);
        return details;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
