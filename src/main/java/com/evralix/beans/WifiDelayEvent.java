package com.evralix.beans;

/**
 * Posted when the Wi-Fi link to the drone lags.
 */
public class WifiDelayEvent {
}
