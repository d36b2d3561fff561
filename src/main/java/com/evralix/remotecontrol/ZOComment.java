package com.evralix.remotecontrol;

import com.evralix.server.WifiConnConfig;

/**
 * Addresses of the ZO remote controller reached through its USB accessory link.
 */
public class ZOComment {
    /** The accessory model name the ZO remote controller reports. */
    public static final String ACCESSORY_MODEL = "demo";
    /** Its FTP server (AP12 firmware files), on the USB-path address. */
    public static final String ftpIp = WifiConnConfig.ipAddr_MG03_USB;
    public static final int ftpPort = 2121;
}
