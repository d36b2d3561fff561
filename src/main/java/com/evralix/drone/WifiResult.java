package com.evralix.drone;

import java.util.List;

/**
 * The Wi-Fi module's scan answer: names and signal strengths at the same index.
 */
public class WifiResult {
    private List<String> wifi;
    private List<String> signal;

    public List<String> getWifi() {
        return wifi;
    }

    public void setWifi(List<String> wifi) {
        this.wifi = wifi;
    }

    public List<String> getSignal() {
        return signal;
    }

    public void setSignal(List<String> signal) {
        this.signal = signal;
    }
}
