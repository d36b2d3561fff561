/*
 * Keeps a single process-wide link to the remote controller over Android's USB accessory API.
 * initAccessor must run first to fetch the UsbManager. onResume then scans the attached
 * accessories, opens the first one whose model matches and that already has permission, and wraps
 * its file descriptor in a UsbUdpRelay. The relay field doubles as the connected state: it is set
 * while the relay runs, and it is cleared by closeAccessory, by the relay's end callback, or by a
 * failed start.
 */
package com.evralix.remotecontrol;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.evralix.usb_lib.UsbUdpRelay;

import java.io.IOException;

/**
 * The ZO remote controller attached as a USB accessory (model "demo"): onResume opens it and
 * carries the drone link over it; the listener hears when the link comes and goes. With nothing
 * attached it finds nothing.
 */
public class ZOUsbAccessor {

    public interface OnUsbListener {
        void onUsbConnected();

        void onUsbDisconnected();
    }

    /**
     * Created lazily under the class lock in getInstance, so all callers share one relay and one
     * listener.
     */
    private static ZOUsbAccessor instance;

    private OnUsbListener listener;
    private UsbManager usbManager;
    private UsbUdpRelay relay;

    public static synchronized ZOUsbAccessor getInstance() {
        if (instance == null) {
            instance = new ZOUsbAccessor();
        }
        return instance;
    }

    public void setOnUsbListener(OnUsbListener listener) {
        this.listener = listener;
    }

    public void initAccessor(Context context) {
        usbManager = (UsbManager) context.getApplicationContext().getSystemService(Context.USB_SERVICE);
    }

    /** Opens the ZO accessory when one is attached and allowed. */
    public void onResume() {
        // Does nothing while a relay runs or before initAccessor has set usbManager, so repeated
        // resumes never open a second link.
        if (relay != null || usbManager == null) {
            return;
        }
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories == null) {
            return;
        }
        for (UsbAccessory accessory : accessories) {
            // Permission is only checked, never requested here, so an accessory the user has not
            // allowed is skipped.
            if (ZOComment.ACCESSORY_MODEL.equals(accessory.getModel()) && usbManager.hasPermission(accessory)) {
                open(accessory);
                return;
            }
        }
    }

    private void open(UsbAccessory accessory) {
        final ParcelFileDescriptor pfd = usbManager.openAccessory(accessory);
        if (pfd == null) {
            return;
        }
        // The end callback clears relay so the next onResume can reopen the accessory.
        relay = new UsbUdpRelay(UsbUdpRelay.streamPipe(pfd), new Runnable() {
            @Override
            public void run() {
                relay = null;
                if (listener != null) {
                    listener.onUsbDisconnected();
                }
            }
        });
        // On a failed start the descriptor is closed here, and the listener is not called.
        if (!relay.start()) {
            relay = null;
            try {
                pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        if (listener != null) {
            listener.onUsbConnected();
        }
    }

    public void closeAccessory() {
        if (relay == null) {
            return;
        }
        UsbUdpRelay r = relay;
        // Cleared before stop, so onResume no longer sees a link once closing has begun.
        relay = null;
        r.stop();
        if (listener != null) {
            listener.onUsbDisconnected();
        }
    }
}
