/*
 * Binds a mail address to the account on an AsyncTask through PersonDetailBiz.bindEmail. Unlike
 * the other profile screens, there is no start callback. The view only hears bindResult with the
 * returned code on the main thread.
 */
package com.evralix.mvp_presenter.login2register;

import android.os.AsyncTask;

import com.evralix.mvp_biz.PersonDetailBiz;
import com.evralix.mvp_view.iview.login2register.IBindEmailView;

/**
 * Binds a mail address to the signed-in account.
 */
public class BindEmailPresenter {

    private final IBindEmailView view;
    private final PersonDetailBiz personDetailBiz = new PersonDetailBiz();

    public BindEmailPresenter(IBindEmailView view) {
        this.view = view;
    }

    public void startBindEmail(final String email) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // The address is passed on unchanged; nothing here checks its form.
                return personDetailBiz.bindEmail(email);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.bindResult(code);
            }
        }.execute();
    }
}
