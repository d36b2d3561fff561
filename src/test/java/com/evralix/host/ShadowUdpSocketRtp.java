package com.evralix.host;

import com.evralix.library.CBUdpSocket;
import com.evralix.library.UdpSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Host fidelity: the app's image receiver, UdpSocket, is native code (the CRtp library) that this host cannot load.
 * This shadow does its work on JDK sockets: it takes the RTP packets (one NAL unit each) arriving at the image port and
 * hands each NAL unit, after a start code, to the app's callback. Set per test with instrumentedPackages.
 */
@Implements(UdpSocket.class)
public class ShadowUdpSocketRtp {
    private static DatagramSocket socket;

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    @Implementation
    protected static synchronized void start(final CBUdpSocket cb, int port) {
        try {
            socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            return;
        }
        final DatagramSocket receiving = socket;
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[65536];
            while (!receiving.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    receiving.receive(packet);
                } catch (IOException e) {
                    return;
                }
                if (packet.getLength() > 12) {
                    byte[] nal = new byte[4 + packet.getLength() - 12];
                    nal[3] = 1;
                    System.arraycopy(buffer, 12, nal, 4, packet.getLength() - 12);
                    cb.dataCB(nal, nal.length);
                }
            }
        }, "CRtp receiver");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected static synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
