package com.evralix.socket;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a received frame to the callback of the command it answers (found by serial and command)
 * and to the cycle callback registered for its command (reports the drone sends by itself). Both
 * get code 0: the frame arrived. What the drone says about the command is in the content (most
 * replies start with a status byte, 0 = done).
 */
public class FrameParseUtil {

    private final Map<Byte, SocketCallBack> cycleAcks = new HashMap<>();

    public void addCycleAck(byte frame_CMD, SocketCallBack cb) {
        synchronized (cycleAcks) {
            if (cb == null) {
                cycleAcks.remove(frame_CMD);
            } else {
                cycleAcks.put(frame_CMD, cb);
            }
        }
    }

    public void removeCycleAck(byte frame_CMD) {
        synchronized (cycleAcks) {
            cycleAcks.remove(frame_CMD);
        }
    }

    public void parse(GduFrame frame, CacheCommUtils cacheCommUtils) {
        SocketCallBack cb = cacheCommUtils.takeCache(frame.frame_Serial, frame.frame_CMD);
        if (cb != null) {
            cb.callBack((byte) 0, frame);
        }
        SocketCallBack cycle;
        synchronized (cycleAcks) {
            cycle = cycleAcks.get(frame.frame_CMD);
        }
        if (cycle != null) {
            cycle.callBack((byte) 0, frame);
        }
    }
}
