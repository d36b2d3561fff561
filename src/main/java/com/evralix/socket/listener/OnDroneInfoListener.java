package com.evralix.socket.listener;

/**
 * Told about one decoded drone value; mapKey is a DroneInfoType key.
 */
public interface OnDroneInfoListener {
    void onInfoGot(int mapKey, Object value);
}
