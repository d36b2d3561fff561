/*
 * Static JNI bindings to the native CRtp library, loaded at class initialization, for starting,
 * pausing, resuming and stopping a UDP receiver on a port.
 */
package com.evralix.library;

public class UdpSocket {

    static {
        System.loadLibrary("CRtp");
    }

    public static native int getReceiverData();

    public static native void start(CBUdpSocket cb, int port);

    public static native void onPause();

    public static native void onResume();

    public static native void stop();

    public static native void droneType(byte type);

    public static native void showLog(byte byEanable);
}
