package com.evralix.mvp_biz;

import android.text.TextUtils;

import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.HttpUtil;
import com.evralix.util.logs.YhLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app back end's answer convention, shared by the biz classes: a POST form to
 * BASEURL + path, answered with JSON {"error": code, "data": ...} where error 0 is success.
 * Runs on the calling thread.
 */
public class ServerApi {

    /** No answer or an answer that is not JSON. */
    public static final int NO_ANSWER = -1;

    /** Posts the form and returns the parsed answer, or null when there is none. */
    public static JSONObject post(String path, Map<String, String> params) {
        try {
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + path, params);
            YhLog.LogE(path + " result=" + result);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            return new JSONObject(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Error code of an answer: its "error" field, or NO_ANSWER. */
    public static int errorOf(JSONObject answer) {
        if (answer == null) {
            return NO_ANSWER;
        }
        return answer.optInt("error", NO_ANSWER);
    }

    /** Posts and returns only the error code. */
    public static int postForCode(String path, Map<String, String> params) {
        return errorOf(post(path, params));
    }

    /** A form holding the signed-in user's token. */
    public static Map<String, String> tokenParams() {
        Map<String, String> params = new HashMap<String, String>();
        String token = GduApplication.getSingleApp().getToken();
        params.put(WebUrlConfig.access_token, token == null ? "" : token);
        return params;
    }

    /** Phone numbers travel with the area code in front, as the phone login sends them. */
    public static String fullMobile(String phone) {
        if (phone == null || phone.startsWith(WebUrlConfig.AREA_CODE)) {
            return phone;
        }
        return WebUrlConfig.AREA_CODE + phone;
    }
}
