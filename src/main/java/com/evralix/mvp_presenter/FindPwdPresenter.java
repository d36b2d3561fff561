package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.PersonDetailBiz;
import com.evralix.mvp_presenter.login2register.PhoneSecurityCodePresenter;
import com.evralix.mvp_view.iview.IFindPwdView;

/**
 * Finds a lost password: by mail (the server mails a reset) or by phone (SMS code, then a new
 * password). Results reach the view (beginSubmit, submitResult) and the listeners on the main
 * thread.
 */
public class FindPwdPresenter {

    public interface OnVerifyCodeGetListener {
        void onVerifyCodeGet();
    }

    public interface OnUpdatePasswordListener {
        void onUpdatePassword();
    }

    private final IFindPwdView view;
    private final PersonDetailBiz personDetailBiz = new PersonDetailBiz();

    public FindPwdPresenter(IFindPwdView view) {
        this.view = view;
    }

    /** lang "cn" or "en" picks the language of the mail. */
    public void sendFindPwd(final String email, final String lang) {
        view.beginSubmit();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return personDetailBiz.findPwdByEmail(email, lang);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.submitResult(code);
            }
        }.execute();
    }

    /**
     * Without a number there is nothing to send; the listener is told at once.
     * getVerifyCode(String, ...) sends the code.
     */
    public void getVerifyCode(OnVerifyCodeGetListener listener) {
        listener.onVerifyCodeGet();
    }

    /** Sends an SMS code to the phone; a failure goes to submitResult. */
    public void getVerifyCode(final String phone, final OnVerifyCodeGetListener listener) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return PhoneSecurityCodePresenter.requestCode(phone);
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (code == 0) {
                    listener.onVerifyCodeGet();
                } else {
                    view.submitResult(code);
                }
            }
        }.execute();
    }

    /**
     * Without the fields there is nothing to send; the listener is told at once.
     * updatePassword(String, String, String, ...) resets the password.
     */
    public void updatePassword(OnUpdatePasswordListener listener) {
        listener.onUpdatePassword();
    }

    /** Sets a new password for the phone account; the result goes to submitResult. */
    public void updatePassword(final String phone, final String verifyCode, final String newPassword,
                               final OnUpdatePasswordListener listener) {
        view.beginSubmit();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return personDetailBiz.resetPwdByPhone(phone, verifyCode, newPassword);
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (code == 0) {
                    listener.onUpdatePassword();
                }
                view.submitResult(code);
            }
        }.execute();
    }
}
