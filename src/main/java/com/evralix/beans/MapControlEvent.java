package com.evralix.beans;

/**
 * Tells the flight-screen map what happened to the drone: 1 it returns home, 2 the link is gone,
 * 3 it landed. The map then leaves route planning and the fence.
 */
public class MapControlEvent {
    public byte controlIndex;

    public MapControlEvent(byte controlIndex) {
        this.controlIndex = controlIndex;
    }
}
