/*
 * Builds the setWifiCountry request, with the country code as its only query parameter.
 */
package com.evralix.gduclient.wifi;

import com.evralix.gduclient.base.Action;

import java.util.Map;

/** Sets the Wi-Fi module's country code (for example "US"); answer {"result":"success"}. */
public class SetWifiCountryAction extends Action {
    private final String country;

    public SetWifiCountryAction(String country) {
        this.country = country;
    }

    @Override
    protected String getName() {
        return "setWifiCountry";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // A null country is sent as country= with an empty value, because Action.encode replaces
        // null with "".
        params.put("country", country);
        return params;
    }
}
