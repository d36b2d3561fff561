package com.evralix.gduclient.wifi;

import com.evralix.gduclient.base.Action;

/** Restarts the Wi-Fi module so a new channel takes effect; answer {"result":"success"}. */
public class ReStartWifiAction extends Action {
    @Override
    protected String getName() {
        return "restartWifi";
    }
}
