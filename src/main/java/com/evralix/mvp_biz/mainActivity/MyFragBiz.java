package com.evralix.mvp_biz.mainActivity;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.TokenDao;
import com.evralix.dao.UserInfoDao;
import com.evralix.mvp_biz.ServerApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Profile of the signed-in user (My tab).
 */
public class MyFragBiz {

    /**
     * Reads the profile for the token into bean and keeps it in UserInfoDao and TokenDao. Runs on
     * the calling thread.
     *
     * @return 0 on success, else the server's error code or -1
     */
    public int getUserInfoBean(String token, UserInfoBean bean) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(WebUrlConfig.access_token, token);
        JSONObject answer = ServerApi.post(WebUrlConfig.GetUserInfoURL, params);
        int error = ServerApi.errorOf(answer);
        if (error != 0) {
            return error;
        }
        JSONObject data = answer.optJSONObject("data");
        if (data == null) {
            return ServerApi.NO_ANSWER;
        }
        bean.nickname = data.optString("nickname");
        bean.avatar = data.optString("avatar");
        bean.codeCountry = data.optString("country");
        bean.productNum = data.optString("product_num", "0");
        bean.myProductNum = bean.productNum;
        bean.collectNum = data.optString("collect_num", "0");

        UserInfoDao userInfoDao = new UserInfoDao();
        userInfoDao.saveUserInfo(bean);
        // "country" holds the name part of "code|name", as ChangedCountryActivity stores it.
        String[] country = bean.codeCountry.split("\\|");
        userInfoDao.saveUserInfo_property("country", country.length > 1 ? country[1] : "");
        userInfoDao.saveUserInfo_property("email", data.optString("email"));
        userInfoDao.saveUserInfo_property("mobile", data.optString("mobile"));

        TokenDao tokenDao = new TokenDao();
        if (data.has("uid")) {
            tokenDao.saveUID(data.optInt("uid"));
        }
        tokenDao.saveEmail(data.optString("email"));
        tokenDao.saveMobile(data.optString("mobile"));
        return 0;
    }
}
