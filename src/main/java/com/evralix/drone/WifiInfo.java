/*
 * Plain holder of one network's name and signal strength, set and read only through its accessors;
 * being Serializable it can be written with Java serialization.
 */
package com.evralix.drone;

import java.io.Serializable;

/**
 * A Wi-Fi network the remote controller sees.
 */
public class WifiInfo implements Serializable {
    private String wifiSSID;
    private int wifiRSSI;

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public int getWifiRSSI() {
        return wifiRSSI;
    }

    public void setWifiRSSI(int wifiRSSI) {
        this.wifiRSSI = wifiRSSI;
    }
}
