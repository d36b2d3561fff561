/*
 * Covers the two steps of replacing the account's phone number. Each step runs its PersonDetailBiz
 * call on its own AsyncTask. Both steps report through the same bind2replaceResult on the main
 * thread, so the view must track which step it started in order to read a code. Nothing here
 * enforces that VerifyMobile comes before BindMobile.
 */
package com.evralix.mvp_presenter.login2register;

import android.os.AsyncTask;

import com.evralix.mvp_biz.PersonDetailBiz;
import com.evralix.mvp_view.iview.login2register.IReplace2BindMobileView;

/**
 * Replacing the account's phone number: first VerifyMobile checks the code sent to the present
 * number, then BindMobile binds the new number with its own code.
 */
public class Replace2BindMobilePresenter {

    private final IReplace2BindMobileView view;
    private final PersonDetailBiz personDetailBiz = new PersonDetailBiz();

    public Replace2BindMobilePresenter(IReplace2BindMobileView view) {
        this.view = view;
    }

    public void BindMobile(final String phone, final String verifyCode) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // The new number goes as given, with the code sent to that new number.
                return personDetailBiz.bindMobile(phone, verifyCode);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.bind2replaceResult(code);
            }
        }.execute();
    }

    public void VerifyMobile(final String mobile, final String verifyCode) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // The number and code are checked for the present number before the change.
                return personDetailBiz.verifyMobile(mobile, verifyCode);
            }

            @Override
            protected void onPostExecute(Integer code) {
                // This is the same callback BindMobile uses; the code alone does not say which
                // step it came from.
                view.bind2replaceResult(code);
            }
        }.execute();
    }
}
