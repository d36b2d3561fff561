package com.evralix.event;

/**
 * Result of looking the drone's serial number up in the real-name registry.
 */
public class SNCodeIsExistEvent {
    private boolean isExist;

    public SNCodeIsExistEvent(boolean isExist) {
        this.isExist = isExist;
    }

    public boolean isExist() {
        return isExist;
    }
}
