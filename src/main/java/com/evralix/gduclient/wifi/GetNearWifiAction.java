package com.evralix.gduclient.wifi;

import com.evralix.gduclient.base.Action;

/**
 * Asks the Wi-Fi module which networks it sees; answer
 * {"result":{"wifi":["name",...],"signal":["-40",...]}} (see WifiResult).
 */
public class GetNearWifiAction extends Action {
    @Override
    protected String getName() {
        return "getNearWifi";
    }
}
