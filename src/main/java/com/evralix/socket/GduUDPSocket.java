/*
 * Runs a UDP link with one remote address. createSocket resolves the host and binds a local
 * datagram socket on GlobalVariable.UDPSOCKETPORT, then starts a read thread, a write thread and a
 * check thread that each loop while writeAndReadAble is true. Outgoing frames are built by
 * createFrame and pass through addSendFrame, which caches their callbacks in CacheCommUtils, into
 * a queue of at most 100 that the write thread sends to webPort, or to port_Update for update
 * frames. The read thread checks each packet's length, tail byte and check code and hands it to
 * parseFrame, which dispatches on the command byte and updates the shared GlobalVariable
 * connection state that the check thread ages out. closeConnSocket stops all three threads and
 * closes the socket; createSocket refuses to start again while the old read thread is alive.
 */
package com.evralix.socket;

import android.text.TextUtils;

import com.evralix.beans.UICallBack;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.DroneInfoType;
import com.evralix.gdulive.RonLog2File_2;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.GetDroneInfoHelper;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.socket.listener.OnDroneInfoListener;
import com.evralix.util.ByteUtils;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import me.lake.librestreaming.utils.RonLog2File_3;

/**
 * 描述：协议UDP的链路
 */

public class GduUDPSocket extends GduBaseUdp {
    /**
     * Destination port used instead of webPort for frames whose isUpdate flag is set, as chosen in
     * writeRun.
     */
    private   int port_Update;
    private String webIp;
    private int webPort;

    /**
     * Resolved in setIpAndPort or createSocket; every packet the write thread sends goes to this
     * address.
     */
    private InetAddress inetAdd;//服务端地址和端口号，用于发送UDP数据包
    private DatagramSocket socket;//socket

    private Thread readThread;
    private Thread writeThread;
    private Thread checkConnThread;
    /**
     * Loop condition shared by the three worker threads; clearing it in closeConnSocket lets each
     * loop end at its next check.
     */
    private boolean writeAndReadAble;//是否可以发送和接收

    /**
     * Cleared at the start of createSocket and set only after all threads have started; while
     * false, addSendFrame rejects frames with callback code -4.
     */
    private boolean serverHadConn;// 是否与服务端建立的链接
    /**
     * Becomes true at the first 0x19 frame and from then on lets the check thread count sendNUM;
     * nothing here resets it.
     */
    private boolean hadGetData;

    /**
     * Stores the reported value in shared preferences under user_last_plantype only for the
     * DRONE_TYPE key; other keys the helper reports are ignored.
     */
    private void initListener() {
        getDroneInfoHelper.setOnDroneInfoListener(new OnDroneInfoListener() {
            @Override
            public void onInfoGot(int mapKey, Object value) {
                if (mapKey == DroneInfoType.DRONE_TYPE.getKey()) {
                    SPUtils.put(GduApplication.context, "user_last_plantype", value);
                }
            }
        });
    }

    /**
     * Running serial for createFrame; it is incremented before use, so the first frame gets 1.
     */
    private byte socketSerial;

    private GetDroneInfoHelper getDroneInfoHelper;
    private UICallBack connCB;

    public void setConnCallBack(UICallBack conCB) {
        this.connCB = conCB;
    }

    public GduUDPSocket() {
        getDroneInfoHelper = new GetDroneInfoHelper();
        initListener();
    }

    /**
     * Last serial seen per command for frames reaching parseFrame's default branch, used to drop
     * an immediate repeat of the same frame.
     */
    private HashMap<Byte, Byte> cacheSerialMap = new HashMap<>();

    /**
     * FrameParseUtil gets frames from parseFrame for commands 0x26, 0x69, 0x6F and the default
     * branch.
     */
    public void addCycleAck(byte frame_CMD, SocketCallBack cb) {
        frameParseUtil.addCycleAck(frame_CMD, cb);
    }

    public void removeCycleAck(byte frame_CMD) {
        frameParseUtil.removeCycleAck(frame_CMD);
    }

    private GduFrameUtil frameUtil = new GduFrameUtil();
    private FrameParseUtil frameParseUtil = new FrameParseUtil();
    private CacheCommUtils cacheCommUtils = new CacheCommUtils(this);

    //创建必须的变量
    private byte[] buf = new byte[1024];
    /**
     * Reused by the read thread for every receive over the 1024-byte buf, so a longer datagram is
     * cut to 1024 bytes by DatagramSocket.
     */
    private DatagramPacket dp;
    /**
     * offer never blocks on this queue, so a full queue shows up as a false return in
     * addSendFrame, addRetryMsg and the check thread.
     */
    private BlockingQueue<GduFrame> sendFrame = new LinkedBlockingDeque<>(100);

    /**
     * Set in createSocket and on 0x17 and 0x19 frames; the check thread measures the link's
     * silence from it.
     */
    private int lastReceiverDataTime;//上次收到数据的时间=>秒

    /**
     * 设置IP和端口
     */
    public boolean setIpAndPort(String ip, int port, int port_Update) {
        // The ports and host are stored before the lookup, so on UnknownHostException they already
        // hold the new values while inetAdd keeps its previous address, and false is returned.
        try {
            //获取服务器地址
            //通过getByName方法设置主机名，获取InetAddress实例
            this.port_Update = port_Update;
            webIp = ip;
            webPort = port;
            inetAdd = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 1、初始化 2、创建线程，一个接收，一个发送 3、每隔一段时间，发送心跳包
     */
    public boolean createSocket(String ip, int port, int port_Update) throws IOException {
        // Returns false while the previous read thread is still alive (closeConnSocket ends it).
        if (readThread != null && readThread.isAlive()) {
            return false;
        }
        this.webIp = ip;
        this.webPort = port;
        this.port_Update = port_Update;

        serverHadConn = false;
        // A null or empty ip returns here after serverHadConn was cleared, so addSendFrame rejects
        // frames until a later call succeeds.
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        if (socket != null && socket.isConnected()) {
            socket.close();
        }

        // The receive packet is rebuilt over buf each time a link is created.
        dp = new DatagramPacket(buf, buf.length);

        try {
            //获取服务器地址
            //通过getByName方法设置主机名，获取InetAddress实例
            inetAdd = InetAddress.getByName(ip);
            // Binds the fixed local port; any failure here returns false before writeAndReadAble
            // is set or any thread starts.
            socket = new DatagramSocket(GlobalVariable.UDPSOCKETPORT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        writeAndReadAble = true;//发送和接收线程可以工作

        // The cache must be working before threads run, because addSendFrame and parseFrame use
        // it.
        cacheCommUtils.startWork();//开始缓存服务

        readThread = new Thread(readRun);
        readThread.start();

        writeThread = new Thread(writeRun);
        writeThread.start();

        // Starting the clock here gives the check thread a full timeout window before the first
        // answer arrives.
        lastReceiverDataTime = (int) (System.currentTimeMillis() / 1000);
        checkConnThread = new Thread(checkConnRun);
        checkConnThread.start();

        serverHadConn = true;
        return true;
    }

    private int testNum;

    /**
     * Feeds fixed byte arrays straight into parseFrame on a background thread, with no socket
     * involved: after 5 s the first array ten times at 1 s intervals, then the second, then both
     * again after 300 ms.
     */
    public void testRecording() {

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                byte[] data = {
                        (byte) 0x55, (byte) 0x10, (byte) 0x47, (byte) 0x26, (byte) 0xFF, (byte) 0x03, (byte) 0x0E, (byte) 0x00, (byte) 0x61, (byte) 0x69, (byte) 0xE0, (byte) 0x9B, (byte) 0x69, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x19, (byte) 0x00, (byte) 0x81, (byte) 0xF0
                };
                byte[] backData = {
                        (byte) 0x55, (byte) 0x10, (byte) 0x47, (byte) 0x26, (byte) 0x02, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x02, (byte) 0x02, (byte) 0xf1, (byte) 0x09, (byte) 0x09, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x01, (byte) 0x83, (byte) 0xf0
                };

                for (int j = 0; j < 10; j++) {
                    parseFrame(data, 0, data.length);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                parseFrame(backData, 0, backData.length);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                parseFrame(data, 0, data.length);
                parseFrame(backData, 0, backData.length);
            }
        }.start();

    }

    /**
     * Commands 0x17 and 0x19 refresh lastReceiverDataTime, which keeps the check thread from
     * marking the link lost; no other command does. Runs on the read thread, so the helpers and
     * GlobalVariable updates happen there.
     */
    private void parseFrame(byte[] arrays, int offset, int len) {
        GduFrame frame = GduFrameUtil.byteArray2GduFrame(arrays, offset, len);
        switch (frame.frame_CMD) {
            case (byte) 0x50:
                getDroneInfoHelper.getRCInfo(frame);
                break;
            case (byte) 0x17:
                lastReceiverDataTime = (int) (System.currentTimeMillis() / 1000);
                // 非USB连接时，标记为多台设备连接
                if (GlobalVariable.connType != GlobalVariable.ConnType.MGP03_RC_USB
                        && GlobalVariable.connStateEnum != ConnStateEnum.Conn_MoreOne) {
                    GlobalVariable.connStateEnum = ConnStateEnum.Conn_MoreOne;
                    GlobalVariable.planeHadLock = true;
                    GlobalVariable.ppsspsIndex = -1;
                    if (connCB != null) {
                        connCB.cb(1, GlobalVariable.connStateEnum);
                    }
                }
                break;
            case (byte) 0x19:
                hadGetData = true;//已经获取到飞机数据
                receiverNum++;
                lastReceiverDataTime = (int) (System.currentTimeMillis() / 1000);
                GlobalVariable.wifiDelay = false;
                getDroneInfoHelper.getDroneInfoC(frame);
                // The VDR log thread start and the callback with code 1 run only on the change to
                // Conn_Sucess, not on every 0x19 frame.
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                    GlobalVariable.connStateEnum = ConnStateEnum.Conn_Sucess;//设置连接状态为成功
                    OutPutDroneInfoFileHelper.getInstance().Start_VDRLOG_Thread();
                    if (connCB != null) {
                        connCB.cb(1, GlobalVariable.connStateEnum);
                    }//回调
                }
                break;
            case (byte) 0xBB:
                getDroneInfoHelper.getDroneInfo_B(frame);
                break;
            case (byte) 0xA2:
                getDroneInfoHelper.getGimbalInfo_A(frame);
                break;
            case (byte) 0xBA:
                getDroneInfoHelper.getDroneInfo_A(frame);
                break;
            case (byte) 0x8C:
                getDroneInfoHelper.getDroneInfoD(frame);
                break;
            case (byte) 0x26:
                frameParseUtil.parse(frame, cacheCommUtils);
                break;
            case (byte) 0x81:
                getDroneInfoHelper.getHolderInfo(frame);
                break;
            case (byte) 0x91:
                getDroneInfoHelper.getWifiQuality(frame);
                break;
            case (byte) 0x69:
                frameParseUtil.parse(frame, cacheCommUtils);
                break;
            case (byte) 0x6F:
                frameParseUtil.parse(frame, cacheCommUtils);
                break;
            // Command 0x80 is accepted and ignored, so it skips the duplicate filter and
            // FrameParseUtil.
            case (byte) 0x80:
                break;
            case (byte) 0xBC:
                // The raw content is kept in GlobalVariable before the helper parses it; 0xBD
                // below does the same.
                GlobalVariable.frame_contentBC = frame.frame_content;
                getDroneInfoHelper.getDroneInfoBC(frame);
                break;
            case (byte) 0xBD:
                GlobalVariable.frame_contentBD = frame.frame_content;
                getDroneInfoHelper.getDroneInfo_BD(frame);
                break;

            default:
                // A serial of -1 skips the filter. Otherwise a frame is dropped when its serial
                // equals the last one stored for its command; for example, two frames of one
                // command with serial 7 in a row are parsed once, while 7, 8, 7 parses all three.
                if (frame.frame_Serial != -0x01) {
                    Byte aByte = cacheSerialMap.get(frame.frame_CMD);
                    if (aByte != null && aByte == frame.frame_Serial) {
                        return;
                    }
                    cacheSerialMap.put(frame.frame_CMD, frame.frame_Serial);
                }
                frameParseUtil.parse(frame, cacheCommUtils);
                break;
        }
    }

    //主动断开连接
    public void closeConnSocket() {
        RonLog.LogE("主动断开连接");
        // Clearing the flags first makes every loop exit at its next check and makes addSendFrame
        // reject new frames; interrupt wakes the write and check threads from poll and sleep.
        writeAndReadAble = false;
        serverHadConn = false;

        if (readThread != null && readThread.isAlive()) {
            readThread.interrupt();
        }
        if (writeThread != null && writeThread.isAlive()) {
            writeThread.interrupt();
        }
        if (checkConnThread != null && checkConnThread.isAlive()) {
            checkConnThread.interrupt();
        }
        // Closing the socket ends the read thread's receive, so the port is free for the next link.
        if (socket != null) {
            socket.close();
        }
        if (cacheCommUtils != null) {
            // Ends the callback cache that createSocket started.
            cacheCommUtils.finishCache();
        }
        // 启动日志捕捉过滤的在断开时关闭
        if (UavStaticVar.isOpenTextEnvironment) {
            RonLog2File_2.getSingle().stopSave();
            RonLog2File_3.getSingle().stopSave();
        }
    }

    /**
     * socketSerial wraps as a signed byte: after 127 it becomes -128, which is below -5 and so is
     * reset to 0. The serial therefore runs 1 to 127, then 0, 1 and on, and never takes -1, the
     * value parseFrame treats as having no serial.
     */
    public GduFrame createFrame(byte frame_CMD, byte msgType, byte... frame_content) {
        socketSerial += 1;
        if (socketSerial < -5) {
            socketSerial = 0;
        }
        return createFrame(socketSerial, frame_CMD, msgType, frame_content);
    }

    /**
     * frame_To is 0x70 plus msgType, so msgType 5 gives 0x75. The check code is set last, from the
     * byte form of the frame with all other fields already filled in.
     */
    public GduFrame createFrame(byte frame_Serial, byte frame_CMD, byte msgType, byte... frame_content) {
        GduFrame msg = new GduFrame();
        msg.frame_CMD = frame_CMD;
        msg.frame_content = frame_content;
        msg.frame_To = (byte) (0x70 + msgType);
        msg.frame_Serial = frame_Serial;
        msg.getFrameLenght();
        msg.frame_CheckCode = XOR.xorCmd(GduFrameUtil.gduFrame2ByteArray(msg));
        return msg;
    }

    /**
     * isUpdate false sends the frame to webPort.
     */
    public void sendMsg(SocketCallBack cb, byte frame_CMD, byte msgType, byte... frame_content) {
        GduFrame frame = createFrame(frame_CMD, msgType, frame_content);
        frame.isUpdate = false;
        addSendFrame(frame, cb);
    }

    /**
     * isUpdate true routes the frame to port_Update instead of webPort.
     */
    public void sendMsg(boolean isUpdate, SocketCallBack cb, byte frame_CMD, byte msgType, byte... frame_content) {
        RonLog.LogE("开始获取版本号===================");
        GduFrame frame = createFrame(frame_CMD, msgType, frame_content);
        frame.isUpdate = isUpdate;
        addSendFrame(frame, cb);
    }

    public boolean addSendFrame(GduFrame frame, SocketCallBack cb) {
        // Callback code -4 means no connection; -2 means the queue already holds 100 frames. A
        // callback is cached by serial and command before the frame is queued, so that an answer
        // arriving at once finds it; it is taken back when the queue is full.
        if (!serverHadConn) {
            if (cb != null) {
                cb.callBack((byte) -4, null);
            }
            return false;
        }
        if (cb != null) {
            cacheCommUtils.putCache(frame.frame_Serial, frame.frame_CMD, (byte) 0, cb, frame);
        }
        boolean add = sendFrame.offer(frame);
        if (add) {
            return true;
        } else {
            if (cb != null) {
                cacheCommUtils.takeCache(frame.frame_Serial, frame.frame_CMD);
                cb.callBack((byte) -2, null);
            }
            return false;
        }
    }

    /**
     * Requeues a frame without checking serverHadConn or caching a callback; the result of offer
     * is ignored, so on a full queue the frame is not sent.
     */
    @Override
    public void addRetryMsg(GduFrame gduFrame) {
        sendFrame.offer(gduFrame);
    }

    /**
     * 发送队列中的帧
     */
    private Runnable writeRun = new Runnable() {
        @Override
        public void run() {
            try {
                while (writeAndReadAble) {
                    // The 1 s timeout lets the loop recheck writeAndReadAble even when nothing is
                    // queued.
                    GduFrame poll = sendFrame.poll(1, TimeUnit.SECONDS);
                    if (poll == null) {
                        continue;
                    }
                    // Unless RC_usb_hadConn is 1, a frame polled while the phone reports no
                    // network is discarded, not put back.
                    if (GlobalVariable.RC_usb_hadConn != 1 && !NetWorkUtils.isNetworkConnected(GduApplication.getSingleApp())) {
                        continue;
                    }

                    byte[] msg = GduFrameUtil.gduFrame2ByteArray(poll);
                    if (UavStaticVar.isOpenTextEnvironment) {
                        RonLog2File_3.getSingle().saveData2(msg, 0, msg.length);
                    }

                    DatagramPacket dp = null;
                    if (poll.isUpdate) {
                        dp = new DatagramPacket(msg, 0, msg.length, inetAdd, port_Update);
                    } else {
                        dp = new DatagramPacket(msg, 0, msg.length, inetAdd, webPort);
                    }
                    // A failed send is printed and the loop goes on with the next frame.
                    try {
                        socket.send(dp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * receiverNum counts 0x19 frames received and sendNUM counts position frames queued after the
     * first data; they are static and never reset here.
     */
    public static int receiverNum;
    public static int sendNUM;

    /**
     * Runs once per second: first ages the connection state, then queues the phone position frame,
     * which is sent whatever the state.
     */
    private Runnable checkConnRun = new Runnable() {
        @Override
        public void run() {
            try {
                while (writeAndReadAble) {
                    //检查连接
                    int timeStamp_now = (int) (System.currentTimeMillis() / 1000);
                    if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_None) {
                        // Values above 1000 mean the time was set from the clock. With no 0x17 or
                        // 0x19 frame for more than 8 s, say last at 100 and now 109, the state
                        // drops to Conn_None, the helper is told, the last valid GPS position and
                        // the current time are saved, and the callback gets code 1.
                        if (lastReceiverDataTime > 1000) {
                            if (timeStamp_now - lastReceiverDataTime > 8) {
                                GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
                                if (getDroneInfoHelper != null) {
                                    getDroneInfoHelper.hearHadBreak();
                                }
                                GlobalVariable.ppsspsIndex = -1;
                                GlobalVariable.planeHadLock = true;
                                if (GlobalVariable.GPS_Lat_valid != -1 && GlobalVariable.GPS_Lon_valid != -1) {
                                    if (GduApplication.getSingleApp().context != null) {
                                        SPUtils.put(GduApplication.getSingleApp().context, "LAST_DRONE_POSITION", GlobalVariable.GPS_Lat_valid + ";" + GlobalVariable.GPS_Lon_valid);
                                        SPUtils.put(GduApplication.getSingleApp().context, "LAST_DRONE_TIME", System.currentTimeMillis());
                                    }
                                }
                                if (connCB != null) {
                                    connCB.cb(1, GlobalVariable.connStateEnum);
                                }
                                YhLog.LogE("检查连接状态:连接失败了");
                            }
                        }
                        // In Conn_Sucess, a gap of more than 2 s sets wifiDelay and calls back
                        // with code 2 on every pass until a 0x19 frame clears it; once the 8 s
                        // branch above has run, the state no longer matches here.
                        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                            if (lastReceiverDataTime > 1000) {
                                if (timeStamp_now - lastReceiverDataTime > 2) {
                                    GlobalVariable.wifiDelay = true;
                                    if (connCB != null) {
                                        connCB.cb(2, GlobalVariable.connStateEnum);
                                    }
                                    RonLog.LogE("wifi延迟过大====================");
                                }
                            }
                        }
                    }
                    //发送手机经纬度
                    byte[] content = new byte[21];
                    System.arraycopy(ByteUtils.int2byte(GlobalVariable.LatPhone), 0, content, 0, 4);
                    System.arraycopy(ByteUtils.int2byte(GlobalVariable.LonPhone), 0, content, 4, 4);
                    content[8] = (byte) 1;

                    GduFrame msg = createFrame((byte) 0x19, (byte) 5, content);
                    boolean b = sendFrame.offer(msg);
                    if (hadGetData) {
                        sendNUM++;
                    }
                    // If the queue is full, every queued frame is cleared and this position frame
                    // is not queued again.
                    if (!b) {
                        sendFrame.clear();
                    }
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable readRun = new Runnable() {
        @Override
        public void run() {
            int len;
            try {
                while (writeAndReadAble) {
                    // Blocks until a datagram arrives; closing the socket makes it throw, which
                    // ends the loop.
                    socket.receive(dp);
                    len = dp.getLength();

                    //USB连接时，忽略来自该地址的数据
                    if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                        if (dp.getAddress().getHostAddress().equals("192.168.1.1")) {
                            continue;
                        }
                    }

                    if (len == 0) {
                        continue;
                    }
                    // The value from checkFrameHead plus 4 is taken as the frame length; it must
                    // be at least 3 and no longer than the received packet.
                    len = frameUtil.checkFrameHead(dp.getData(), 0);
                    len += 4;

                    if (len < 3 || len > dp.getLength()) {
                        RonLog.LogE("get Data length Err:" + len);
                        continue;
                    }

                    if (UavStaticVar.isOpenTextEnvironment) {
                        RonLog2File_2.getSingle().saveData2(dp.getData(), 0, len);
                    }

                    // Byte 3 is compared as the command; every command but 0x6F is limited to 102
                    // bytes.
                    if (dp.getData()[3] != (byte) 0x6F) {
                        // 只有该命令例外，帧长没有限制
                        if (len > 102 || len < 3) {
                            RonLog.LogE("get Data length Err:" + len);
                            continue;
                        }
                    }

                    // The frame's last byte must be 0xF0, or the packet is logged and skipped.
                    if (dp.getData()[len - 1] != (byte) 0xF0) {
                        RonLog.LogE("帧尾匹配失败" + dp.getData()[3]);
                        continue;
                    }
                    // Only frames whose check code matches over len bytes from the packet offset
                    // reach parseFrame.
                    if (frameUtil.checkCode(dp.getData(), dp.getOffset(), len)) {
                        parseFrame(dp.getData(), dp.getOffset(), len);
                    } else {
                        YhLog.LogE("验证码校验失败" + dp.getData()[3]);
                    }

                }
            } catch (IOException e1) {
                // Any IOException, including the one from closing the socket, ends the read
                // thread.
                e1.printStackTrace();
            }
        }
    };
}
