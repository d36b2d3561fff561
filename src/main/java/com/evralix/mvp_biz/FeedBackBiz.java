package com.evralix.mvp_biz;

import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;

import java.util.Map;

/**
 * Sends the user's feedback to the back end. Runs on the calling thread.
 */
public class FeedBackBiz {

    /**
     * @param contact mail address or phone number to answer to, may be empty
     * @return 0 sent, else the server's error code or -1
     */
    public int sendFeedBack(String content, String contact) {
        Map<String, String> params = ServerApi.tokenParams();
        params.put("content", content);
        params.put("contact", contact);
        params.put(WebUrlConfig.os, "1");
        params.put(WebUrlConfig.version, UavStaticVar.AppVersions == null ? "" : UavStaticVar.AppVersions);
        return ServerApi.postForCode(WebUrlConfig.FeedBack, params);
    }
}
