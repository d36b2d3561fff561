package com.evralix.mvp_biz;

import com.evralix.config.WebUrlConfig;
import com.evralix.util.MD5Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Account details of the signed-in user: profile fields, password, head picture, mail and phone
 * binding, and finding a lost password. Every call runs on the calling thread and returns 0 on
 * success, else the server's error code or -1.
 */
public class PersonDetailBiz {

    /** Profile field: nickname, country ("code|name") or avatar (an uploaded file key). */
    public int updateProfile(String field, String value) {
        Map<String, String> params = ServerApi.tokenParams();
        params.put(field, value);
        return ServerApi.postForCode(WebUrlConfig.UpdateUserInfoURL, params);
    }

    public int changePassword(String oldPwd, String newPwd) {
        Map<String, String> params = ServerApi.tokenParams();
        params.put("old_password", MD5Util.encrypt(oldPwd));
        params.put(WebUrlConfig.password, MD5Util.encrypt(newPwd));
        return ServerApi.postForCode(WebUrlConfig.ChangePWDURL, params);
    }

    /** Last uploaded head picture key, set by uploadHead. */
    public String headKey;

    /** Uploads a picture and makes it the user's avatar. */
    public int uploadHead(String filePath) {
        Map<String, String> params = ServerApi.tokenParams();
        params.put(WebUrlConfig.type, "avatar");
        JSONObject answer = FileUploadBiz.upload(WebUrlConfig.UploadFile, params, new File(filePath));
        int error = ServerApi.errorOf(answer);
        if (error != 0) {
            return error;
        }
        JSONObject data = answer.optJSONObject("data");
        if (data == null) {
            return ServerApi.NO_ANSWER;
        }
        headKey = data.optString("key");
        return updateProfile("avatar", headKey);
    }

    /** Binds a mail address to an account made with a phone number. */
    public int bindEmail(String email) {
        Map<String, String> params = ServerApi.tokenParams();
        params.put(WebUrlConfig.email, email);
        return ServerApi.postForCode(WebUrlConfig.PHONE_BIND_EMAIL, params);
    }

    /** Binds a phone number (checked with its SMS code) to the account. */
    public int bindMobile(String mobile, String verCode) {
        Map<String, String> params = ServerApi.tokenParams();
        params.put(WebUrlConfig.mobile, ServerApi.fullMobile(mobile));
        params.put(WebUrlConfig.ver_code, verCode);
        return ServerApi.postForCode(WebUrlConfig.EMAIL_BIND_PHONE, params);
    }

    /** Checks the SMS code sent to the account's present phone number before it is replaced. */
    public int verifyMobile(String mobile, String verCode) {
        Map<String, String> params = ServerApi.tokenParams();
        params.put(WebUrlConfig.mobile, ServerApi.fullMobile(mobile));
        params.put(WebUrlConfig.ver_code, verCode);
        return ServerApi.postForCode(WebUrlConfig.VERIFY_USER_MOBILE, params);
    }

    /** Asks the server to mail a password reset to the address; lang "cn" or "en". */
    public int findPwdByEmail(String email, String lang) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(WebUrlConfig.email, email);
        params.put(WebUrlConfig.lang, lang);
        return ServerApi.postForCode(WebUrlConfig.EMAIL_RESETPSW, params);
    }

    /** Sets a new password for a phone account, checked with its SMS code. */
    public int resetPwdByPhone(String mobile, String verCode, String newPwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(WebUrlConfig.mobile, ServerApi.fullMobile(mobile));
        params.put(WebUrlConfig.ver_code, verCode);
        params.put(WebUrlConfig.password, MD5Util.encrypt(newPwd));
        return ServerApi.postForCode(WebUrlConfig.MOBILE_RESETPSW, params);
    }
}
