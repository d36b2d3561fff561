package com.evralix.event;

/**
 * Result of uploading the no-fly zone file to the drone: 1 success, 0 failure.
 */
public class EventNoFlyZoneUpload {
    public int status;

    public EventNoFlyZoneUpload(int status) {
        this.status = status;
    }
}
