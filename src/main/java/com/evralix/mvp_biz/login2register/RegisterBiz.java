package com.evralix.mvp_biz.login2register;

import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_biz.ServerApi;
import com.evralix.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates an account by mail address or by phone number (with the SMS code). Runs on the calling
 * thread.
 */
public class RegisterBiz {

    /**
     * @return 0 registered, else the server's error code or -1
     */
    public int register(String account, String verCode, String password, String version, String installationId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(WebUrlConfig.password, MD5Util.encrypt(password));
        params.put(WebUrlConfig.project, "3");
        params.put(WebUrlConfig.lang, UavStaticVar.LanguageType);
        params.put(WebUrlConfig.os, "1");
        params.put(WebUrlConfig.version, version);
        params.put(WebUrlConfig.installation_id, installationId);
        if (account.contains("@")) {
            params.put(WebUrlConfig.email, account);
            return ServerApi.postForCode(WebUrlConfig.EMAIL_REGISTERURL, params);
        }
        params.put(WebUrlConfig.mobile, ServerApi.fullMobile(account));
        params.put(WebUrlConfig.ver_code, verCode);
        return ServerApi.postForCode(WebUrlConfig.MOBILE_REGISTERURL, params);
    }
}
