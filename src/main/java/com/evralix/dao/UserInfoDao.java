package com.evralix.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.evralix.beans.UserInfoBean;
import com.evralix.mvp_view.application.GduApplication;

/**
 * The signed-in user's profile, kept on the phone so the My tab can show it before the server
 * answers. Each property is stored under its field name ("nickname", "avatar", ...).
 */
public class UserInfoDao {

    private final SharedPreferences sp;

    public UserInfoDao() {
        sp = GduApplication.context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    public void saveUserInfo(UserInfoBean bean) {
        sp.edit()
                .putString("nickname", bean.nickname)
                .putString("avatar", bean.avatar)
                .putString("codeCountry", bean.codeCountry)
                .putString("productNum", bean.productNum)
                .putString("myProductNum", bean.myProductNum)
                .putString("collectNum", bean.collectNum)
                .apply();
    }

    public UserInfoBean getUserInfo() {
        UserInfoBean bean = new UserInfoBean();
        bean.nickname = sp.getString("nickname", "");
        bean.avatar = sp.getString("avatar", "");
        bean.codeCountry = sp.getString("codeCountry", "");
        bean.productNum = sp.getString("productNum", "0");
        bean.myProductNum = sp.getString("myProductNum", "0");
        bean.collectNum = sp.getString("collectNum", "0");
        return bean;
    }

    /** One stored property, "" when it was never saved. */
    public String getUserInfoproperty(String key) {
        return sp.getString(key, "");
    }

    public void saveUserInfo_property(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
