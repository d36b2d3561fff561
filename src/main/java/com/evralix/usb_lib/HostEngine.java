/*
 * Picks the first attached USB device, opens the first interface that has both a bulk IN and a
 * bulk OUT endpoint, and hands those endpoints to a UsbUdpRelay as a pipe. connectDevice sets
 * connection, usbInterface, mUsbDevice and relay together, and closeDevice clears them all. The
 * relay's break callback also calls closeDevice, so a broken link leaves the engine ready for a
 * new connectDevice.
 */
package com.evralix.usb_lib;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Iterator;

/**
 * The remote controller attached as a USB device (the phone is the host): opens its bulk
 * endpoints and carries the drone link over them (UsbUdpRelay). With nothing attached it does
 * nothing.
 */
public class HostEngine {
    /**
     * Milliseconds that each bulk transfer may wait. read also uses half of this value to tell a
     * failure from a timeout.
     */
    private static final int TIMEOUT = 1000;

    /** The opened device, null while none is open. */
    public UsbDevice mUsbDevice;

    private final UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbUdpRelay relay;

    public HostEngine(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public boolean connectDevice() {
        // When a device is already open it returns true without reopening it. With no UsbManager
        // it returns false.
        if (mUsbDevice != null || usbManager == null) {
            return mUsbDevice != null;
        }
        // Only the first device in the list is tried. If that device lacks permission or suitable
        // endpoints, no other device is looked at.
        Iterator<UsbDevice> devices = usbManager.getDeviceList().values().iterator();
        if (!devices.hasNext()) {
            return false;
        }
        UsbDevice device = devices.next();
        if (!usbManager.hasPermission(device)) {
            return false;
        }
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        UsbInterface found = null;
        for (int i = 0; i < device.getInterfaceCount() && found == null; i++) {
            UsbInterface intf = device.getInterface(i);
            in = null;
            out = null;
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                // When an interface has several bulk endpoints in the same direction, the last one
                // listed is used.
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = ep;
                } else {
                    out = ep;
                }
            }
            if (in != null && out != null) {
                found = intf;
            }
        }
        if (found == null) {
            return false;
        }
        connection = usbManager.openDevice(device);
        // Passing true forces the claim even if a kernel driver holds the interface. On failure,
        // closeDevice closes the connection.
        if (connection == null || !connection.claimInterface(found, true)) {
            closeDevice();
            return false;
        }
        usbInterface = found;
        mUsbDevice = device;
        // The callback clears relay before it calls closeDevice, so closeDevice does not stop a
        // relay that has already stopped itself.
        relay = new UsbUdpRelay(bulkPipe(connection, in, out), new Runnable() {
            @Override
            public void run() {
                relay = null;
                closeDevice();
            }
        });
        if (!relay.start()) {
            relay = null;
            closeDevice();
            return false;
        }
        return true;
    }

    public void closeDevice() {
        if (relay != null) {
            UsbUdpRelay r = relay;
            relay = null;
            r.stop();
        }
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
        }
        connection = null;
        usbInterface = null;
        mUsbDevice = null;
    }

    private static UsbUdpRelay.UsbPipe bulkPipe(final UsbDeviceConnection conn, final UsbEndpoint in, final UsbEndpoint out) {
        return new UsbUdpRelay.UsbPipe() {
            private volatile boolean closed;

            @Override
            public int read(byte[] buffer) throws IOException {
                // A transfer that returns 0 or times out just loops again. Because the closed flag
                // is checked between transfers, close ends the loop within about one timeout.
                while (!closed) {
                    long start = SystemClock.elapsedRealtime();
                    int len = conn.bulkTransfer(in, buffer, buffer.length, TIMEOUT);
                    if (len > 0) {
                        return len;
                    }
                    // A failure within 500 ms counts as a lost device, while a failure near the
                    // 1000 ms limit counts as a timeout and is retried. For example, -1 after 20
                    // ms returns -1, but -1 after 1000 ms loops again.
                    if (len < 0 && SystemClock.elapsedRealtime() - start < TIMEOUT / 2) {
                        // failed before the timeout ran out: the device is gone
                        return -1;
                    }
                }
                return -1;
            }

            @Override
            public void write(byte[] data, int len) throws IOException {
                // Turning a failed write into an IOException makes the relay's out thread break
                // the link.
                if (conn.bulkTransfer(out, data, len, TIMEOUT) < 0) {
                    throw new IOException("USB write failed");
                }
            }

            @Override
            public void close() {
                // Only ends read's loop. The connection itself is closed by closeDevice.
                closed = true;
            }
        };
    }
}
