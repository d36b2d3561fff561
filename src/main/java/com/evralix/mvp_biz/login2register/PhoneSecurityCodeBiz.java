/*
 * Asks the server to send an SMS verification code, posting the phone number and an
 * MD5Util-processed sign, and returns whatever HttpUtil.httpResultIsOk makes of the reply.
 */
package com.evralix.mvp_biz.login2register;

import com.evralix.config.WebUrlConfig;
import com.evralix.util.HttpUtil;
import com.evralix.util.MD5Util;
import com.evralix.util.logs.YhLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 *Description: 发送手机验证码接口
 */
public class PhoneSecurityCodeBiz {
    
    public int sendPhoneSecurityCode(String phoneNumber,String sign) throws IOException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        YhLog.LogE("mobil="+phoneNumber);
        params.put("mobile",phoneNumber);
        params.put("sign", MD5Util.encrypt(sign));
        // Unlike the login call, an IOException from this post is not caught and reaches the
        // caller.
        String result = HttpUtil.sendPost(WebUrlConfig.BASEURL
                + "/api/sms/ver_code", params);
        
        YhLog.LogE("result="+result);
        return HttpUtil.httpResultIsOk(result);
    }
    
}
