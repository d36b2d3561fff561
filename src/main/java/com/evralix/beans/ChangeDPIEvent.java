package com.evralix.beans;

/**
 * Posted when the preview resolution of the video link was changed; carries its index.
 */
public class ChangeDPIEvent {
    public int dpiIndex;

    public ChangeDPIEvent(int dpiIndex) {
        this.dpiIndex = dpiIndex;
    }
}
