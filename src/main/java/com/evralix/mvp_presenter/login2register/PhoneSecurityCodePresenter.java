package com.evralix.mvp_presenter.login2register;

import android.os.AsyncTask;

import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_biz.ServerApi;
import com.evralix.mvp_biz.login2register.PhoneSecurityCodeBiz;
import com.evralix.mvp_view.iview.login2register.IPhoneSecurityCode;

import java.io.IOException;

import org.json.JSONException;

/**
 * Asks the back end to send an SMS verification code to a phone number.
 */
public class PhoneSecurityCodePresenter {

    private final IPhoneSecurityCode view;

    public PhoneSecurityCodePresenter(IPhoneSecurityCode view) {
        this.view = view;
    }

    public void sendSecurityCodRequest(final String phone) {
        view.securitybeginSubmit();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return requestCode(phone);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.GetPhoneVerificationCode(code);
            }
        }.execute();
    }

    /**
     * Sends the request on the calling thread. The request is signed with the number followed by
     * WebUrlConfig.FIXED (PhoneSecurityCodeBiz sends the MD5 of it).
     *
     * @return 0 sent, else the server's error code or -1
     */
    public static int requestCode(String phone) {
        String mobile = ServerApi.fullMobile(phone);
        try {
            return new PhoneSecurityCodeBiz().sendPhoneSecurityCode(mobile, mobile + WebUrlConfig.FIXED);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerApi.NO_ANSWER;
    }
}
