/*
 * Registers an account on an AsyncTask through RegisterBiz. The view gets registerFinished with
 * the code on the main thread. The app version and device code come from the Context held since
 * construction.
 */
package com.evralix.mvp_presenter.login2register;

import android.content.Context;
import android.os.AsyncTask;

import com.evralix.mvp_biz.login2register.RegisterBiz;
import com.evralix.mvp_view.iview.login2register.IRegisterView;
import com.evralix.util.AppCodeUtils;

/**
 * Creates an account by mail address or phone number.
 */
public class RegisterPresenter {

    private final IRegisterView view;
    private final Context context;
    private final RegisterBiz registerBiz = new RegisterBiz();

    public RegisterPresenter(IRegisterView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /** verifyCode is the SMS code for a phone number and ignored for a mail address. */
    public void register(final String account, final String verifyCode, final String password) {
        // Both values are read once on the calling thread, so the background step works only with
        // strings.
        final String version = AppCodeUtils.getVersion(context);
        final String installationId = AppCodeUtils.getDeviceCode(context);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // An account containing "@" registers by mail and drops verifyCode. Any other
                // account registers as a phone number, completed by ServerApi.fullMobile, together
                // with the code. In both cases the password is sent as its MD5. The result is 0
                // when registered, otherwise the server's code.
                return registerBiz.register(account, verifyCode, password, version, installationId);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.registerFinished(code);
            }
        }.execute();
    }
}
