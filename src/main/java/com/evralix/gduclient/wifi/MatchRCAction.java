/*
 * Builds the matchRC request, where Action.getUrl appends ssid and then pwd as query parameters,
 * each URL-encoded in UTF-8.
 */
package com.evralix.gduclient.wifi;

import com.evralix.gduclient.base.Action;

import java.util.Map;

/** Pairs the remote controller's Wi-Fi module with a network; answer {"result":"success"}. */
public class MatchRCAction extends Action {
    private final String ssid;
    private final String pwd;

    public MatchRCAction(String ssid, String pwd) {
        this.ssid = ssid;
        this.pwd = pwd;
    }

    @Override
    protected String getName() {
        return "matchRC";
    }

    @Override
    protected Map<String, String> getParams() {
        // super.getParams returns a new LinkedHashMap, so put order fixes the URL order, for
        // example ssid "My Net" and pwd "abc" give matchRC?ssid=My+Net&pwd=abc.
        Map<String, String> params = super.getParams();
        params.put("ssid", ssid);
        params.put("pwd", pwd);
        return params;
    }
}
