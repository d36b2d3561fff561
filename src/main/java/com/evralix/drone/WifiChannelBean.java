package com.evralix.drone;

/**
 * WiFi 连接 + WiFi 能量 + WiFi 信号值
 */
@Deprecated
public class WifiChannelBean {

    /**
     * WiFi 是否连接
     */
    public boolean isDroneWifi;

    /**
     * 频道 Id
     */
    public byte wifiChannel;

    /**
     * 能量
     */
    public int wifiChannelPower = 100;

    /**
     * 信号值质量
     */
    public int wifiChannelQuality;

    public WifiChannelBean() {
    }

    /**
     * 扣除能量值，最低为 1
     *
     * @param lossPower 扣除的能量
     */
    public void addWifiChannelPower(int lossPower) {
        // Despite the name, this subtracts and then clamps to at least 1; 100 minus 150 gives 1.
        wifiChannelPower -= lossPower;
        if (wifiChannelPower < 1) {
            wifiChannelPower = 1;
        }
    }

    /**
     * 恢复状态
     */
    public void clear() {
        // wifiChannel is left unchanged.
        isDroneWifi = false;
        wifiChannelPower = 100;
        wifiChannelQuality = 0;
    }
}
