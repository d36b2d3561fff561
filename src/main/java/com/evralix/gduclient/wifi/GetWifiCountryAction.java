package com.evralix.gduclient.wifi;

import com.evralix.gduclient.base.Action;

/** Asks the Wi-Fi module for its country code; answer {"result":"<code>"}. */
public class GetWifiCountryAction extends Action {
    @Override
    protected String getName() {
        return "getWifiCountry";
    }
}
