package com.evralix.gduclient.util;

import com.evralix.gduclient.base.Action;

/**
 * Chooses which Wi-Fi module the next actions go to.
 */
public class ActionUtil {

    public static void setUrlAndPort(String ip, int port) {
        Action.AP_STA_IP = ip;
        Action.AP_STA_PORT = port;
    }
}
