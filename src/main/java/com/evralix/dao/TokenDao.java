package com.evralix.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.evralix.mvp_view.application.GduApplication;

/**
 * The signed-in account: its access token, user id, mail and phone number.
 */
public class TokenDao {

    private static final String TOKEN = "token";
    private static final String UID = "uid";
    private static final String EMAIL = "email";
    private static final String MOBILE = "mobile";

    private final SharedPreferences sp;

    public TokenDao() {
        sp = GduApplication.context.getSharedPreferences("token", Context.MODE_PRIVATE);
    }

    /** The access token, "" when nobody is signed in. */
    public String getToken() {
        return sp.getString(TOKEN, "");
    }

    public void saveToken(String token) {
        sp.edit().putString(TOKEN, token).apply();
    }

    /** The user id, 0 when nobody is signed in. */
    public int getUID() {
        return sp.getInt(UID, 0);
    }

    public void saveUID(int uid) {
        sp.edit().putInt(UID, uid).apply();
    }

    public void saveEmail(String email) {
        sp.edit().putString(EMAIL, email).apply();
    }

    public void saveMobile(String mobile) {
        sp.edit().putString(MOBILE, mobile).apply();
    }
}
