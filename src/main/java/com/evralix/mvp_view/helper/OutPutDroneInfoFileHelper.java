/*
 * Records drone telemetry into a log file. While the recording thread runs, every 500 ms it wraps
 * the two current frames held in GlobalVariable, frame_contentBC and frame_contentBD, into 98-byte
 * records and appends them. Each record is a 3-byte header (0x0a, 0x62 and a type byte), the frame
 * payload and a final one-byte additive checksum. Start_VDRLOG_Thread starts recording and
 * End_VDRLOG_Run stops it. The file is created on the first write, named after the drone serial
 * and the time, and on stop a text line of phone details is appended before the file closes. The
 * deprecated appendVDR path builds the same record layout from serial-numbered frame pieces.
 */
package com.evralix.mvp_view.helper;

import android.text.TextUtils;
import android.util.Log;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_presenter.UpLoadFileLogPresenter;
import com.evralix.socket.GduFrame;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * vdr：流水信息写入。
 */
public class OutPutDroneInfoFileHelper {

    /**
     * Created lazily by getInstance.
     */
    private static OutPutDroneInfoFileHelper outPutDroneInfoFileHelper;
    /**
     * Frame type ids that appendVDR accepts; any other type is ignored.
     */
    public static final int BA = 0xBA;
    public static final int BB = 0xBB;
    /**
     * Folder of recorded files; initVdrFile prunes it and wirteFile creates files inside it.
     */
    public static String VDR_FilePath = GduConfig.BaseDirectory + "/" + GduConfig.DroneFlogFile;
    /**
     * Current output file and its append stream. Both stay null until the first write and are
     * reset to null by String2Byte, so the next recording opens a new file.
     */
    private File file = null;
    private OutputStream out = null;

    /**
     * Counts records dropped while the serial number is still empty; reset each time a recording
     * thread starts.
     */
    int tryTime = 0;
    /**
     * Third header byte, marking a record built from frame_contentBC (byteA) or frame_contentBD
     * (byteB).
     */
    private byte byteA = 0x01;
    private byte byteB = 0x48;


    /**
     * 94-byte assembly buffers and their fill counts, used only by appendVDR.
     */
    private byte[] VDR_A;
    private byte[] VDR_B;
    private int curA_length = 0;
    private int curB_length = 0;

    /**
     * -1 means no serial has been captured yet for that buffer; a real serial byte of -1 is
     * treated the same way.
     */
    private byte lastASerial = -1;
    private byte lastBSerial = -1;


    /** 单例 */
    public static OutPutDroneInfoFileHelper getInstance() {
        if (outPutDroneInfoFileHelper == null) {
            outPutDroneInfoFileHelper = new OutPutDroneInfoFileHelper();
        }
        return outPutDroneInfoFileHelper;
    }


    /**
     * The thread currently allowed to record; a running thread stops once this no longer refers to
     * it.
     */
    private volatile Thread thread;
    private boolean closerun;

    /**
     * Clears the stop flag and starts a thread only if none exists or the previous one has
     * terminated, so a second call does not start a second recorder.
     */
    public void Start_VDRLOG_Thread() {
        Log.e("VdrLog", "thread ------->" + thread);
        closerun = false;
        if (thread == null) {
            thread = newRecordThread();
            thread.start();
        } else {
            Thread.State state = thread.getState();
            if (state == Thread.State.TERMINATED) {
                thread = newRecordThread();
                thread.start();
            }
        }
    }


    private Thread newRecordThread() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    tryTime = 0;
                    while (true) {
                        // Exits when stopped or when this thread has been replaced, so an old
                        // thread does not keep writing beside a new one.
                        if (closerun || OutPutDroneInfoFileHelper.this.thread != this) break;
                        // Records are written only when both frames are present, so A and B
                        // records are appended in pairs.
                        if (GlobalVariable.frame_contentBC != null && GlobalVariable.frame_contentBD != null) {
                            append_A_Content();
                            append_B_Content();
                        }
                        sleep(500);
                    }
                    // Writes the device trailer and closes the file once the loop ends by a stop;
                    // an InterruptedException goes straight to the catch with no trailer.
                    if (closerun || OutPutDroneInfoFileHelper.this.thread != this) {
                        String2Byte();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        return thread;
    }


    byte[] oneByteData;
    byte[] oneByteData_A;
    byte[] oneByteData_B;

    private byte[] getByteArray(byte b) {
        byte[] temp = new byte[1];
        temp[0] = b;
        return temp;
    }


    private boolean append_A_Content() {
        if (GlobalVariable.frame_contentBC == null) return false;
        // Record layout: bytes 0-2 hold the header, the payload starts at byte 3 and the checksum
        // sits in byte 97. A payload of up to 94 bytes fits without touching the checksum slot,
        // and a shorter payload leaves zero padding.
        byte[] SysArrayC = new byte[98];
        //开始符号  +  类型  +  内容  +  尾巴校验，总共98个字节
        byte[] typearrayOne = new byte[]{0x0a, 0x62, byteA};

        int currentPosition = 0;
        System.arraycopy(typearrayOne, 0, SysArrayC, currentPosition, typearrayOne.length);
        currentPosition += typearrayOne.length;
        System.arraycopy(GlobalVariable.frame_contentBC, 0, SysArrayC, currentPosition, GlobalVariable.frame_contentBC.length);
        currentPosition += GlobalVariable.frame_contentBC.length;

        // Both the checksum and the write happen in addFinallyByte.
        addFinallyByte(SysArrayC);
        return true;
    }


    private boolean append_B_Content() {
        if (GlobalVariable.frame_contentBD == null) return false;
        byte[] SysArrayC = new byte[98];
        //开始符号  +  类型  +  内容  +  尾巴校验，总共98个字节
        byte[] typearrayOne = new byte[]{0x0a, 0x62, byteB};

        int currentPosition = 0;
        System.arraycopy(typearrayOne, 0, SysArrayC, currentPosition, typearrayOne.length);
        currentPosition += typearrayOne.length;
        System.arraycopy(GlobalVariable.frame_contentBD, 0, SysArrayC, currentPosition, GlobalVariable.frame_contentBD.length);
        currentPosition += GlobalVariable.frame_contentBD.length;

        addFinallyByte(SysArrayC);
        return true;
    }


    /**
     * Sums bytes 0 to length-2 into one byte, so the sum wraps modulo 256, and stores it in the
     * last byte. Example: header 0x0a, 0x62, 0x01 with an all-zero payload gives 0x6d.
     */
    private void addFinallyByte(byte[] bytes) {
        //计算累加和
        byte lastOne = 0x00;
        for (int i = 0; i < bytes.length - 1; i++) {
            lastOne += bytes[i];
        }
        bytes[bytes.length - 1] = lastOne;

        wirteFile(bytes);
    }


    /**
     * Synchronized with String2Byte, so a record and the closing trailer never write to the stream
     * at the same time.
     */
    private synchronized void wirteFile(byte[] buffer) {
        if (file == null) {
            // While the serial number is empty, the first 10 calls drop their record. Each loop
            // pass makes two calls, so this waits about 2.5 seconds, then opens a file even with
            // no serial number.
            if (TextUtils.isEmpty(GlobalVariable.SN) && tryTime < 10) {
                tryTime++;
                return;
            } else {
                // Prunes the folder before the new file is created.
                initVdrFile();

                // File name is Android_<SN>_<time>.hj, with the time formatted by
                // SwitchTimestamp_ymdhm from epoch seconds.
                String path = GduConfig.BaseDirectory + "/" + GduConfig.DroneFlogFile + "/Android_" + GlobalVariable.SN + "_" + RonStringUtils.SwitchTimestamp_ymdhm(new Date().getTime() / 1000) + ".hj";
                file = new File(path);
                if (!file.getParentFile().exists()) //若文件夹不存在，则创建
                    file.getParentFile().mkdirs();
            }
        }

        // Only complete 98-byte records are written. The stream opens once in append mode and is
        // flushed after each record.
        if (buffer != null && buffer.length == 98) {
            try {
                if (out == null) {
                    out = new FileOutputStream(file, true);
                }
                out.write(buffer, 0, buffer.length);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 只允许保存40个vdr文件
     */
    private void initVdrFile() {
        List<File> fileSort = UpLoadFileLogPresenter.getFileSort(VDR_FilePath);
        // Deletes only the first file that getFileSort returns, and only when more than 40 exist,
        // so one call removes at most one file.
        if (fileSort.size() > 40) {
            File file = new File(fileSort.get(0).getPath());
            file.delete();
        }
    }


    /**
     * Writes a semicolon-separated phone description after the records, using the platform default
     * charset, then closes the stream and clears file and out. Nothing happens if no record was
     * written.
     */
    private synchronized void String2Byte() {
        /** Android系统 */
        String androidSystem = "Android系统";
        /** sn: **/
        String sn = ";sn:" + GlobalVariable.SN;
        /** 机型: **/
        String model = ";model:" + SystemUtil.getSystemModel();
        /** 厂商: **/
        String factory = ";factory:" + SystemUtil.getDeviceBrand();
        /** 系统版本: **/
        String system_version = ";system_version:" + SystemUtil.getSystemVersion();
        String androidString = androidSystem + sn + model + factory + system_version;

        byte[] bytes = androidString.getBytes();

        if (out != null) {
            try {
                out.write(bytes, 0, bytes.length);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (out != null) {
                    out.close();
                }
                out = null;
                file = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    // 停止录制线程，线程结束前写入设备信息并关闭文件。
    public void End_VDRLOG_Run() {
        // The recording thread notices within one 500 ms sleep and then writes the trailer itself.
        closerun = true;
        thread = null;
    }


    /**
     * 拼接BA、BB帧数据。
     */
    @Deprecated
    public void appendVDR(int type, GduFrame frame, byte serial) {// type为BA、BB时才保存
        // Pieces with the same serial are appended to the 94-byte buffer. Example: two 47-byte
        // pieces with serial 5 fill it, and the second one triggers StartAppendByteData. A piece
        // with a different serial is not copied; it flushes the partial buffer instead.
        if (type == BA) {
            if (VDR_A == null)
                VDR_A = new byte[94];
            if (lastASerial == -1) {
                lastASerial = serial;
            }

            if (this.lastASerial == serial) {
                System.arraycopy(frame.frame_content, 0, VDR_A, curA_length, frame.frame_content.length);
                curA_length += frame.frame_content.length;
            }

            if (lastASerial != serial || curA_length >= 94) {
                StartAppendByteData(VDR_A, byteA);
                VDR_A = null;  //归零
                curA_length = 0;
                lastASerial = -1;
            }
        } else if (type == BB) {
            if (VDR_B == null)
                VDR_B = new byte[94];
            if (lastBSerial == -1) {
                lastBSerial = serial;
            }

            if (lastBSerial == serial) {
                System.arraycopy(frame.frame_content, 0, VDR_B, curB_length, frame.frame_content.length);
                curB_length += frame.frame_content.length;
            }

            if (lastBSerial != serial || curB_length >= 94) {
                StartAppendByteData(VDR_B, byteB);
                VDR_B = null;
                curB_length = 0;
                lastBSerial = -1;
            }
        } else {
            return;
        }

    }


    /**
     * 拼接帧头、数据和累加和校验
     */
    @Deprecated
    private void StartAppendByteData(byte[] bu, byte bs) {
        //拼接
        byte[] bHead = new byte[3];
        bHead[0] = 0x0a;
        bHead[1] = 0x62;
        bHead[2] = bs;

        // Builds 3 + 94 + 1 = 98 bytes with the checksum over the first 97, the same layout as
        // addFinallyByte, and keeps the result in oneByteData.
        oneByteData = new byte[bHead.length + bu.length + 1];
        System.arraycopy(bHead, 0, oneByteData, 0, bHead.length);
        System.arraycopy(bu, 0, oneByteData, bHead.length, bu.length);

        //计算累加和
        byte lastOne = 0x00;

        for (int i = 0; i < bHead.length + bu.length; i++) {
            lastOne += oneByteData[i];
        }
        oneByteData[oneByteData.length - 1] = lastOne;
    }
}
