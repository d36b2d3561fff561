/*
 * Builds the setWifiChannel request, whose only query parameter is the channel written as decimal
 * text.
 */
package com.evralix.gduclient.wifi;

import com.evralix.gduclient.base.Action;

import java.util.Map;

/** Sets the Wi-Fi module's channel (0 = automatic); answer {"result":"success"}. */
public class SetWifiChannelAction extends Action {
    private final int channel;

    public SetWifiChannelAction(int channel) {
        this.channel = channel;
    }

    @Override
    protected String getName() {
        return "setWifiChannel";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("channel", String.valueOf(channel));
        return params;
    }
}
