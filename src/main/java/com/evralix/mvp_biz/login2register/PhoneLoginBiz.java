/*
 * Logs a user in with a mobile number and password, and on success stores the returned session
 * data and starts loading the user's profile. The one method builds the form, posts it, reads the
 * JSON reply and returns the server's error code. Empty replies, IO failures and JSON failures all
 * come back as -1.
 */
package com.evralix.mvp_biz.login2register;

import android.text.TextUtils;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_biz.mainActivity.MyFragBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.HttpUtil;
import com.evralix.util.MD5Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *Description: 手机登陆相关Biz
 */
public class PhoneLoginBiz {
    /**
     * 手机登陆
     */
    public int mobilelogin(String phoneNumber , String password ) {
        // The number is sent with a 0086 prefix, so callers pass the bare number. Language,
        // version and installation id are read from static config at call time.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", "0086" + phoneNumber);
        params.put("password", MD5Util.encrypt(password));
        params.put("project", "3");
        params.put("lang",UavStaticVar.LanguageType);
        params.put("os", "1");
        params.put("version", UavStaticVar.AppVersions);
        params.put("installation_id",UavStaticVar.Device_id);

        String result = "";
        try {
            result = HttpUtil.sendPost(WebUrlConfig.BASEURL
                    + "/api/user/login/mob", params);
            if(TextUtils.isEmpty(result)){
                return -1;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                // Only error 0 touches stored state; any other code is returned unchanged.
                int error = jsonObject.getInt("error");
                if (error == 0) {
                    String access_token = jsonObject.getJSONObject("data").getString("access_token");
                    // uid arrives as a JSON string and is parsed to an int before saving.
                    int uid = Integer.parseInt(jsonObject.getJSONObject("data").getString("uid"));
                    String mobileNumber = jsonObject.getJSONObject("data").getString("mobile");

                    TokenDao tokenDao = new TokenDao();
                    // The token goes to the application singleton, while uid and the trimmed
                    // mobile go through TokenDao. The profile fetch below reuses the same token.
                    GduApplication.getSingleApp().setToken(access_token);
                    tokenDao.saveUID(uid);
                    tokenDao.saveMobile(mobileNumber.toString().trim());
    
                    //获取用户信息UserInfo
                    new MyFragBiz().getUserInfoBean(access_token, new UserInfoBean());
                }
                return error;
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
    
}
