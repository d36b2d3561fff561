package com.evralix.gduclient.wifi;

import com.evralix.gduclient.base.Action;

/** Asks the Wi-Fi module for its channel; answer {"result":"<channel>"}. */
public class GetWifiChannelAction extends Action {
    @Override
    protected String getName() {
        return "getWifiChannel";
    }
}
