package com.evralix.drone;

/**
 * The gimbal camera the aircraft carries, as reported in byte 7 of the gimbal frame.
 */
public enum GimbalType {
    O2Plan,
    ByrdT_4k,
    ByrdT_Zoom,
    ByrdT_GTIR800
}
