package com.evralix.drone;

/**
 * The firmware parts of the aircraft. The key is the server's firmware "type" (the gimbal is asked
 * for as 11, see FirmwareUpgrade) and the bean's type; the value is the name shown to the user;
 * the English value names the part in preference keys and file names.
 */
public enum FirmwareType {
    FLY_FIRMWARE(1, "Flight controller", "fly"),
    CLOUD_FIRMWARE(2, "Gimbal", "cloud"),
    BATTER_FIRMWARE(3, "Smart battery", "battery"),
    OTA_FIRMWARE(7, "OTA", "ota"),
    AP12_FIRMWARE(8, "AP12", "ap12");

    private final int key;
    private final String value;
    private final String enValue;

    FirmwareType(int key, String value, String enValue) {
        this.key = key;
        this.value = value;
        this.enValue = enValue;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getEnValue() {
        return enValue;
    }

    /** The type with this key; unknown keys give FLY_FIRMWARE. */
    public static FirmwareType get(int key) {
        for (FirmwareType type : values()) {
            if (type.key == key) {
                return type;
            }
        }
        return FLY_FIRMWARE;
    }
}
