package com.evralix.event;

/**
 * Posted by the media editing screens: type 1 the user is done and the editors close, type 2 an
 * edited video was saved at path.
 */
public class FiterVideoEvent {
    public byte type;
    public String path;

    public FiterVideoEvent(byte type, String path) {
        this.type = type;
        this.path = path;
    }
}
