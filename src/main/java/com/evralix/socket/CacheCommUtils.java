package com.evralix.socket;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps the callback of each sent command until its reply (same serial and command) arrives.
 * A command left unanswered is sent again up to MAX_RETRY times, then its callback gets
 * CODE_TIMEOUT with no frame.
 */
public class CacheCommUtils {
    public static final byte CODE_TIMEOUT = -1;
    /** Time to wait for a reply before sending again, in ms. */
    public static final long WAIT_TIME = 1500;
    public static final int MAX_RETRY = 2;

    private final GduBaseUdp udp;
    private final ConcurrentMap<Integer, CacheItem> cache = new ConcurrentHashMap<>();
    private Thread checkThread;
    private volatile boolean working;

    private static class CacheItem {
        SocketCallBack cb;
        GduFrame frame;
        int retryTimes;
        long sendTime;
    }

    public CacheCommUtils(GduBaseUdp udp) {
        this.udp = udp;
    }

    private static int key(byte serial, byte cmd) {
        return ((serial & 0xFF) << 8) | (cmd & 0xFF);
    }

    /** retryTimes: how many times the frame was already sent again (0 for a new command). */
    public void putCache(byte serial, byte cmd, byte retryTimes, SocketCallBack cb, GduFrame frame) {
        CacheItem item = new CacheItem();
        item.cb = cb;
        item.frame = frame;
        item.retryTimes = retryTimes;
        item.sendTime = System.currentTimeMillis();
        cache.put(key(serial, cmd), item);
    }

    /** Removes and returns the callback waiting for this serial and command, or null. */
    public SocketCallBack takeCache(byte serial, byte cmd) {
        CacheItem item = cache.remove(key(serial, cmd));
        return item == null ? null : item.cb;
    }

    public synchronized void startWork() {
        working = true;
        if (checkThread != null && checkThread.isAlive()) {
            return;
        }
        checkThread = new Thread(checkRun, "CacheCommUtils");
        checkThread.start();
    }

    public synchronized void finishCache() {
        working = false;
        if (checkThread != null) {
            checkThread.interrupt();
            checkThread = null;
        }
        cache.clear();
    }

    private final Runnable checkRun = new Runnable() {
        @Override
        public void run() {
            while (working) {
                long now = System.currentTimeMillis();
                Iterator<Map.Entry<Integer, CacheItem>> it = cache.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, CacheItem> entry = it.next();
                    CacheItem item = entry.getValue();
                    if (now - item.sendTime < WAIT_TIME) {
                        continue;
                    }
                    if (item.retryTimes < MAX_RETRY) {
                        item.retryTimes++;
                        item.sendTime = now;
                        udp.addRetryMsg(item.frame);
                    } else {
                        if (cache.remove(entry.getKey(), item)) {
                            item.cb.callBack(CODE_TIMEOUT, null);
                        }
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };
}
