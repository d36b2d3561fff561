package com.evralix.usb_lib;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * The remote controller attached as a USB accessory ("AccessoryPassthrough"): opens it and
 * carries the drone link over it (UsbUdpRelay). With nothing attached it reports NoAccessory.
 */
public class AccessoryEngine {
    /** Id of the remote controller's HTTP link; 0 or less while there is none. */
    public static int linked_ID_HTTP = 0;
    /** Local port that link serves. */
    public static int linked_port_HTTP = 0;

    private final Context context;
    private final IAccessoryEngineCallBack callBack;
    private final UsbManager usbManager;
    private ParcelFileDescriptor fileDescriptor;
    private UsbUdpRelay relay;

    public AccessoryEngine(Context context, IAccessoryEngineCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    private void report(IAccessoryEngineCallBack.AccessoryConnType type) {
        if (callBack != null) {
            callBack.onConnDeviceErr(type);
        }
    }

    /** Opens the attached accessory (the intent is not needed, the list is read). */
    public void onNewIntent(Intent intent) {
        if (relay != null) {
            return;
        }
        UsbAccessory[] accessories = usbManager == null ? null : usbManager.getAccessoryList();
        if (accessories == null || accessories.length == 0) {
            report(IAccessoryEngineCallBack.AccessoryConnType.NoAccessory);
            return;
        }
        UsbAccessory accessory = accessories[0];
        if (!usbManager.hasPermission(accessory)) {
            report(IAccessoryEngineCallBack.AccessoryConnType.NoPermission);
            return;
        }
        fileDescriptor = usbManager.openAccessory(accessory);
        if (fileDescriptor == null) {
            report(IAccessoryEngineCallBack.AccessoryConnType.OpenAccessoryFail);
            return;
        }
        relay = new UsbUdpRelay(UsbUdpRelay.streamPipe(fileDescriptor), new Runnable() {
            @Override
            public void run() {
                relay = null;
                linked_ID_HTTP = 0;
                report(IAccessoryEngineCallBack.AccessoryConnType.AccessoryBreak);
            }
        });
        if (relay.start()) {
            report(IAccessoryEngineCallBack.AccessoryConnType.ConnAccessorySuccess);
        } else {
            relay = null;
            closeDescriptor();
            report(IAccessoryEngineCallBack.AccessoryConnType.OpenAccessoryFail);
        }
    }

    /**
     * Marks the link with this id to the local port as open; it needs an open accessory.
     */
    public boolean createTcpLink(byte linkId, short port) {
        if (relay == null) {
            return false;
        }
        linked_ID_HTTP = linkId & 0xFF;
        linked_port_HTTP = port & 0xFFFF;
        return true;
    }

    public void onDestory() {
        if (relay != null) {
            UsbUdpRelay r = relay;
            relay = null;
            r.stop();
        }
        closeDescriptor();
        linked_ID_HTTP = 0;
    }

    private void closeDescriptor() {
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileDescriptor = null;
        }
    }
}
