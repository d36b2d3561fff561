package com.evralix.event;

/**
 * Asks the aircraft settings screen to show the header of a page (0 fly, 1 gimbal, 2 battery,
 * 3 OTA update, 4 fly info, 5 custom Wi-Fi, 6 image channel, 8 live platform).
 */
public class TitleUpdateEvent {
    private byte isFly;

    public TitleUpdateEvent(byte isFly) {
        this.isFly = isFly;
    }

    public byte getIsFly() {
        return isFly;
    }
}
