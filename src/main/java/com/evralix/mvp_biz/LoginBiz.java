/*
 * Logs a user in on a new worker thread per call, choosing mail or phone login by whether the
 * account field contains "@". The phone path is handed to PhoneLoginBiz.mobilelogin. The mail path
 * posts an MD5-hashed password and, only on error 0, stores the token in the application, saves
 * the uid and mail address through TokenDao, then requests the profile. The resulting code is
 * posted through a main-looper Handler, so the listener always runs on the main thread.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Looper;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.TokenDao;
import com.evralix.mini.GduUser;
import com.evralix.mvp_biz.login2register.PhoneLoginBiz;
import com.evralix.mvp_biz.mainActivity.MyFragBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs a user in by mail address or phone number on a worker thread. On success the token, uid
 * and profile are stored; the code goes to the listener on the main thread.
 */
public class LoginBiz {

    public interface OnLoginListener {
        /** 0 logged in, else the server's error code or -1 */
        void onLogin(int code);
    }

    /**
     * Bound to the main looper when the object is built, so a LoginBiz made on any thread still
     * delivers to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void login(final GduUser user, final OnLoginListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code;
                // The account field holds a phone number or a mail address.
                if (user.getEmail().contains("@")) {
                    code = emailLogin(user);
                } else {
                    code = new PhoneLoginBiz().mobilelogin(user.getEmail(), user.getPassword());
                }
                // The code is final so this Runnable can capture it across threads.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLogin(code);
                    }
                });
            }
        }).start();
    }

    private int emailLogin(GduUser user) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(WebUrlConfig.email, user.getEmail());
        // The password is sent as its MD5 hash, as in the other password calls of this package.
        params.put(WebUrlConfig.password, MD5Util.encrypt(user.getPassword()));
        params.put(WebUrlConfig.project, "3");
        params.put(WebUrlConfig.lang, UavStaticVar.LanguageType);
        params.put(WebUrlConfig.os, "1");
        params.put(WebUrlConfig.version, user.getVersion());
        params.put(WebUrlConfig.installation_id, user.getInstallation_id());
        JSONObject answer = ServerApi.post(WebUrlConfig.EMAIL_LOGINURL, params);
        int error = ServerApi.errorOf(answer);
        if (error == 0) {
            JSONObject data = answer.optJSONObject("data");
            // A success without a data object is reported as -1, so the caller does not treat it
            // as a login without a token.
            if (data == null) {
                return ServerApi.NO_ANSWER;
            }
            String token = data.optString("access_token");
            GduApplication.getSingleApp().setToken(token);
            TokenDao tokenDao = new TokenDao();
            tokenDao.saveUID(data.optInt("uid"));
            // Falls back to the typed address when the answer carries no email field.
            tokenDao.saveEmail(data.optString("email", user.getEmail()));
            // Called on the worker thread before the code is returned, so the profile request is
            // made before the listener hears of the login.
            new MyFragBiz().getUserInfoBean(token, new UserInfoBean());
        }
        return error;
    }
}
