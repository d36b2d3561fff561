package com.evralix.event;

/**
 * Posted when the drone is connected through the remote control.
 */
public class DroneHadConnRCEvent {
}
