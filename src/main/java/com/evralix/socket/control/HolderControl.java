/*
 * Once started, this thread resends the latest orientation and pitch over the UDP socket with
 * command 0x2D/0x03 every 200 ms. update() sets the values it reads on its next pass, and stopping
 * sends an empty payload.
 */
package com.evralix.socket.control;

import com.evralix.socket.GduUDPSocket;
import com.evralix.util.logs.RonLog;

public class HolderControl extends Thread {

    GduUDPSocket gduSocket;
    private boolean isRun;
    private byte orientation;
    private byte pitchValue;
    private byte rollValue;
    public HolderControl(GduUDPSocket gduSocket) {

        this.gduSocket = gduSocket;
    }

    public void startThread(){

        // Set before start() so the loop's first check sees true.
        isRun = true;
        start();
    }

    public void stopThread(){

        // The catch block below may send this empty payload again when the interrupt arrives.
        gduSocket.sendMsg(null,(byte)0x2D,(byte)0x03, new byte[]{ });
        isRun = false;
        // Wakes the loop from its sleep rather than waiting out the 200 ms.
        interrupt();
    }

    public void update(byte roll,byte pitch,byte orientation){
        this.rollValue = roll;
        this.pitchValue = pitch;
        this.orientation = orientation;
    }

    @Override
    public void run() {
        super.run();
        while (isRun){
            //发送三轴控制信息
            gduSocket.sendMsg(null,(byte)0x2D, (byte)0x03, new byte[]{0x00,orientation,pitchValue});
            RonLog.LogE(""+orientation+","+pitchValue);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Reached when stopThread interrupts the sleep; the loop then rechecks isRun and
                // exits.
                e.printStackTrace();
                //下发不转动信息
                gduSocket.sendMsg(null,(byte)0x2D, (byte)0x03, new byte[]{});
            }

        }

    }
}
