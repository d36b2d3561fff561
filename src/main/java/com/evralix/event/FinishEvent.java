package com.evralix.event;

/**
 * Posted when a firmware update ended; carries whether it succeeded and the firmware type
 * (-1 when not given).
 */
public class FinishEvent {
    private boolean isUpdateOk;
    private byte updateType = -1;

    public FinishEvent(boolean isUpdateOk) {
        this.isUpdateOk = isUpdateOk;
    }

    public boolean isUpdateOk() {
        return isUpdateOk;
    }

    public byte getUpdateType() {
        return updateType;
    }

    public void setUpdateType(byte updateType) {
        this.updateType = updateType;
    }
}
