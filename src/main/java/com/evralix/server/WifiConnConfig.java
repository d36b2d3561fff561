/*
 * Holds connection settings shared across the app: fixed endpoints for the drone's Wi-Fi, the
 * remote controller and a loopback endpoint, plus mutable static fields that
 * WifiConnServer.canConnDrone rewrites whenever the phone's SSID matches.
 */
package com.evralix.server;

public class WifiConnConfig {
    public static final String Action_DronConnBreak = "Action_DronConnBreak";
    public static final String Intent_Data_TSMControlRight = "Intent_Data_TSMControlRight";
    //开启wifi连接服务
    public static final String Action_StartConnServer = "com.evralix.server.WifiConnServer";
    public static final String ipAddr_drone = "192.168.1.1";
    public static final int port_drone = 7088;
    public static final String ipAddr_MG03_USB = "127.0.0.1";
    public static final int port_MG03_USB = 2345;

    /**
     * Current target pair; it starts as the drone pair, and canConnDrone switches it between the
     * drone and remote controller pairs.
     */
    public static String ipAddr="192.168.1.1";
    public static int port=7088;

    //心跳时间
    public static final int HeartSleepSpace = 1000;

    /** The Wi-Fi modules' HTTP actions on Wi-Fi (port 8001): the drone's and the remote controller's. */
    public static volatile String ipAddr_droneWifiModule = "192.168.1.123";
    public static volatile String ipAddr_rcWifiModule = "192.168.100.1";

    public static final String ipAddr_RC    = "192.168.2.1";
    public static final int    port_RC      = 5013;
    public static int IS_LINK_DRONE_TYPE02 = 0;
    /**
     * Written by canConnDrone: 0 for the DAY SSID branch, 1 for either of the other two branches.
     */
    public static int IS_LINK_DRONEWIFI_TYPE02 = 0;
}
