/*
 * Checks the personal detail edits a logged-in user makes from the My tab: each change must show
 * on the details screen, on the My tab and in the BackEnd's account. setUp logs in through
 * AppStart.logIn, pauses and resumes main, waits for the name and opens PersonalDetailActivity.
 * Every test starts from that details screen. Edit screens are followed from details and left with
 * AppStart.back, and details is then backed out to main. The password test ends by calling
 * LoginBiz directly to see which password the BackEnd accepts.
 */
package com.evralix.mvp_view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.AppStart;
import com.evralix.beans.CityInfo;
import com.evralix.mini.GduUser;
import com.evralix.mvp_biz.LoginBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.mvp_view.personal.PersonalDetailActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Nickname, country and password, edited from the My tab's personal details against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalEditTest {
    private BackEnd backEnd;
    private ActivityController<MainActivity> main;
    /**
     * Kept as a controller so AppStart.follow and AppStart.back can take it;
     * confirmingWithoutANewPickKeepsTheCountryChosenBefore replaces it when it opens details
     * again.
     */
    private ActivityController<PersonalDetailActivity> details;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        AppStart.newProcess();
        main = AppStart.mainScreen();
        main.get().findViewById(R.id.close_video_imageview).performClick();
        // The login goes through AppStart.logIn, not the UI, before the My tab is shown.
        AppStart.logIn(backEnd, "pilot@example.com", "secret1");
        main.get().findViewById(R.id.ll_mainBottom_My).performClick();
        // Main is paused and resumed after the login, and waitFor then polls until the My tab's
        // name reads pilot.
        main.pause().resume();
        AppStart.waitFor(() -> "pilot".equals(text(main.get(), R.id.tv_my_head_name)));
        main.get().findViewById(R.id.tv_my_head_name).performClick();
        details = AppStart.follow(main, PersonalDetailActivity.class);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(main.get());
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        backEnd.stop();
    }

    @Test
    public void aNewNicknameShowsInTheDetailsAndOnTheMyTab() {
        details.get().findViewById(R.id.rl_personal_nickname).performClick();
        ChangeNicknameActivity edit = AppStart.follow(details, ChangeNicknameActivity.class).get();
        AppStart.type(edit, R.id.et_change_nickname, "Skyler");
        edit.findViewById(R.id.tv_select).performClick();
        // The edit screen finishes once the BackEnd has taken the nickname; only then does back
        // return to details.
        AppStart.waitFor(edit::isFinishing);
        AppStart.back(details, edit);
        assertEquals("Skyler", text(details.get(), R.id.tv_personal_nickname));

        // Details is backed out to main, and after 500 ms of idle time the My tab shows the
        // nickname; the account read by the app's current token shows that the change reached the
        // BackEnd.
        details.get().onBackPressed();
        AppStart.back(main, details.get());
        AppStart.idle(500);
        assertEquals("Skyler", text(main.get(), R.id.tv_my_head_name));
        assertEquals("Skyler", backEnd.accounts.userOf(GduApplication.getSingleApp().getToken()).nickname);
    }

    @Test
    public void aCountryPickedFromTheRegionListShowsOnTheMyTab() {
        details.get().findViewById(R.id.rl_personal_country).performClick();
        ChangedCountryActivity pick = AppStart.follow(details, ChangedCountryActivity.class).get();
        ListView list = (ListView) pick.findViewById(R.id.listview_countrys);
        // The region list fills asynchronously; waitFor polls until the adapter exists and holds
        // over 200 entries.
        AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 200);
        ListAdapter adapter = list.getAdapter();
        int position = 0;
        // The adapter mixes CityInfo rows with other items, so each item's type is checked before
        // its name is compared; the loop has no bound and assumes Germany is listed.
        while (!(adapter.getItem(position) instanceof CityInfo) || !"Germany".equals(((CityInfo) adapter.getItem(position)).name)) {
            position++;
        }
        // A row view is built so that performItemClick gets the view, position and id a tap would
        // deliver.
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, adapter.getItemId(position));
        pick.findViewById(R.id.tv_sure).performClick();
        AppStart.waitFor(pick::isFinishing);
        AppStart.back(details, pick);
        assertEquals("Germany", text(details.get(), R.id.tv_personal_country));

        details.get().onBackPressed();
        AppStart.back(main, details.get());
        AppStart.waitFor(() -> "Germany".equals(text(main.get(), R.id.tv_country)));
        assertEquals("Germany", text(main.get(), R.id.tv_country));
    }

    @Test
    public void confirmingWithoutANewPickKeepsTheCountryChosenBefore() {
        // The previous test runs first, so the account's country is already Germany when the
        // picker opens again.
        aCountryPickedFromTheRegionListShowsOnTheMyTab();
        String chosen = backEnd.accounts.userOf(GduApplication.getSingleApp().getToken()).country;
        main.get().findViewById(R.id.tv_my_head_name).performClick();
        details = AppStart.follow(main, PersonalDetailActivity.class);
        details.get().findViewById(R.id.rl_personal_country).performClick();
        ChangedCountryActivity pick = AppStart.follow(details, ChangedCountryActivity.class).get();
        // tv_sure is pressed with no row clicked, so both the stored country and the details text
        // must stay Germany.
        pick.findViewById(R.id.tv_sure).performClick();
        AppStart.waitFor(pick::isFinishing);
        AppStart.back(details, pick);
        assertEquals(chosen, backEnd.accounts.userOf(GduApplication.getSingleApp().getToken()).country);
        assertEquals("Germany", text(details.get(), R.id.tv_personal_country));
    }
    @Test
    public void theOldPasswordMustBeRightThenTheNewOneLogsIn() {
        details.get().findViewById(R.id.rl_personal_changePwd).performClick();
        ChangePwdActivity change = AppStart.follow(details, ChangePwdActivity.class).get();
        // secret0 is not the current password: the Error_100002 toast is expected and the same
        // screen is then used again.
        AppStart.type(change, R.id.et_changpwd_currentPwd, "secret0");
        AppStart.type(change, R.id.et_changpwd_newPwd, "secret2");
        AppStart.type(change, R.id.et_changpwd_ConFirmNewPwd, "secret2");
        change.findViewById(R.id.tv_select).performClick();
        AppStart.waitFor(() -> change.getString(R.string.Error_100002).equals(AppStart.toast()));
        assertEquals(change.getString(R.string.Error_100002), AppStart.toast());

        // Only the current password is retyped; the new and confirm fields keep secret2.
        AppStart.type(change, R.id.et_changpwd_currentPwd, "secret1");
        change.findViewById(R.id.tv_select).performClick();
        AppStart.waitFor(change::isFinishing);
        // A successful change leaves the app with an empty token, and the My tab returns to
        // Label_noLogin.
        assertEquals("", GduApplication.getSingleApp().getToken());
        AppStart.back(details, change);
        details.get().onBackPressed();
        AppStart.back(main, details.get());
        assertEquals(main.get().getString(R.string.Label_noLogin), text(main.get(), R.id.tv_my_head_name));

        // LoginBiz answers 0 for the new password and 100002 for the old one.
        assertEquals(0, logIn("secret2"));
        assertEquals(100002, logIn("secret1"));
    }

    private static int logIn(String password) {
        GduUser user = new GduUser();
        user.setEmail("pilot@example.com");
        user.setPassword(password);
        // Integer.MIN_VALUE marks no answer yet, so waitFor can tell when the callback has run;
        // the array lets the lambda write the code.
        final int[] result = {Integer.MIN_VALUE};
        new LoginBiz().login(user, code -> result[0] = code);
        AppStart.waitFor(() -> result[0] != Integer.MIN_VALUE);
        return result[0];
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
