/*
 * Changes the password on an AsyncTask through PersonDetailBiz.changePassword, which gets both the
 * old and the new password. The view hears onPreChange before the task starts, then onChangeResult
 * with the returned code on the main thread.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.PersonDetailBiz;
import com.evralix.mvp_view.iview.IChangePwdView;

/**
 * Changes the signed-in user's password.
 */
public class ChangePwdPresenter {

    private final IChangePwdView view;
    private final PersonDetailBiz personDetailBiz = new PersonDetailBiz();

    public ChangePwdPresenter(IChangePwdView view) {
        this.view = view;
    }

    public void changePwd(final String oldPwd, final String newPwd) {
        view.onPreChange();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Both strings go on as typed; no hashing is done in this class.
                return personDetailBiz.changePassword(oldPwd, newPwd);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.onChangeResult(code);
            }
        }.execute();
    }
}
