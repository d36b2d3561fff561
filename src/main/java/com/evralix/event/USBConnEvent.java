package com.evralix.event;

/**
 * Posted when the remote control was plugged in or out over USB.
 */
public class USBConnEvent {
    private boolean isConnected;

    public USBConnEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
