package com.evralix.usb_lib;

/**
 * Told how the USB link to the remote controller stands.
 */
public interface IAccessoryEngineCallBack {

    enum AccessoryConnType {
        /** The link to the remote controller works. */
        ConnAccessorySuccess,
        /** No remote controller is attached. */
        NoAccessory,
        /** The user has not allowed the app to use it. */
        NoPermission,
        /** It could not be opened. */
        OpenAccessoryFail,
        /** The open link broke. */
        AccessoryBreak
    }

    void onConnDeviceErr(AccessoryConnType type);
}
