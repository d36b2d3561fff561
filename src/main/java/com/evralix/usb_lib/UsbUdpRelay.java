/*
 * Bridges a USB pipe and a local UDP socket bound to the USB-path address, using two threads. The
 * out thread receives each datagram on that socket and writes it to the pipe. The in thread reads
 * the pipe and sends each chunk to the same address at the app's data port. start must succeed
 * before the threads exist. The first thread to fail calls broke, which stops both sides and runs
 * onBreak; a stop called by the owner does not run onBreak.
 */
package com.evralix.usb_lib;

import android.os.ParcelFileDescriptor;

import com.evralix.config.GlobalVariable;
import com.evralix.server.WifiConnConfig;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Carries the drone link over a USB pipe: the app's frames sent to the USB-path address
 * (WifiConnConfig.ipAddr_MG03_USB : port_MG03_USB) go out on the pipe, and what comes in on the
 * pipe goes to the app's data port (GlobalVariable.UDPSOCKETPORT).
 */
public class UsbUdpRelay {

    /** One USB connection: a read returns one frame (or less than 0 when closed). */
    public interface UsbPipe {
        /**
         * Blocks until data arrives. A result below 0 means the pipe is closed, and 0 means
         * nothing this time, which the in thread skips.
         */
        int read(byte[] buffer) throws IOException;

        void write(byte[] data, int len) throws IOException;

        void close();
    }

    private final UsbPipe pipe;
    private final Runnable onBreak;
    private DatagramSocket socket;
    /**
     * Volatile so that a stop made on one thread is seen by both relay threads. It also keeps stop
     * and broke from acting once the relay is already stopped.
     */
    private volatile boolean running;

    public UsbUdpRelay(UsbPipe pipe, Runnable onBreak) {
        this.pipe = pipe;
        this.onBreak = onBreak;
    }

    public boolean start() {
        try {
            // If the port is in use or the address is not local, binding fails and start returns
            // false without starting any thread.
            socket = new DatagramSocket(WifiConnConfig.port_MG03_USB, InetAddress.getByName(WifiConnConfig.ipAddr_MG03_USB));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        running = true;
        new Thread(toUsb, "UsbRelay-out").start();
        new Thread(fromUsb, "UsbRelay-in").start();
        return true;
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        // Closing the socket and the pipe unblocks receive and read in the two threads. They then
        // fail or return and reach broke, where running is already false, so onBreak does not run.
        socket.close();
        pipe.close();
    }

    private void broke() {
        if (running) {
            stop();
            if (onBreak != null) {
                onBreak.run();
            }
        }
    }

    private final Runnable toUsb = new Runnable() {
        @Override
        public void run() {
            // receive cuts a datagram longer than 2048 bytes down to this buffer.
            byte[] buf = new byte[2048];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                while (running) {
                    socket.receive(packet);
                    // Writes only this datagram's bytes, not the whole buffer.
                    pipe.write(packet.getData(), packet.getLength());
                }
            } catch (IOException e) {
                broke();
            }
        }
    };

    private final Runnable fromUsb = new Runnable() {
        @Override
        public void run() {
            byte[] buf = new byte[16384];
            try {
                // Chunks from USB leave the bound socket for the same address at UDPSOCKETPORT.
                InetAddress app = InetAddress.getByName(WifiConnConfig.ipAddr_MG03_USB);
                while (running) {
                    int len = pipe.read(buf);
                    if (len < 0) {
                        break;
                    }
                    if (len > 0) {
                        socket.send(new DatagramPacket(buf, 0, len, app, GlobalVariable.UDPSOCKETPORT));
                    }
                }
            } catch (IOException e) {
                // falls through to broke()
            }
            // Reached on end of pipe or on an error. It does nothing if stop already ran.
            broke();
        }
    };

    /** A pipe on an accessory's file descriptor. */
    public static UsbPipe streamPipe(final ParcelFileDescriptor pfd) {
        // Both streams share the accessory's single descriptor, one for reading and one for
        // writing.
        FileDescriptor fd = pfd.getFileDescriptor();
        final FileInputStream in = new FileInputStream(fd);
        final FileOutputStream out = new FileOutputStream(fd);
        return new UsbPipe() {
            @Override
            public int read(byte[] buffer) throws IOException {
                return in.read(buffer);
            }

            @Override
            public void write(byte[] data, int len) throws IOException {
                out.write(data, 0, len);
            }

            @Override
            public void close() {
                try {
                    in.close();
                    out.close();
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
