/*
 * Receives H.264 frames over UDP, queues them, and decodes them with a MediaCodec onto a Surface,
 * pacing frame output by queue depth. The socket callback copies each slice frame into a queue of
 * up to 100 entries; a separate decode thread started by begin polls that queue and feeds the
 * codec. Shared boolean flags carry pause, stop and init state between the caller, the socket
 * callback and the decode thread. Callers are expected to call init to create the codec and open
 * the socket, then begin to start decoding. The codec itself is released on the decode thread,
 * either when stopDecoder marks it or when the loop ends.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.evralix.GlobalVariableTest;
import com.evralix.beans.DecoderPkgBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.PlanType;
import com.evralix.library.CBUdpSocket;
import com.evralix.library.UdpSocket;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;
import com.evralix.video.H2642Mp4;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * H264 video decoder.
 */
public class RonDecoder {
    /**
     * Callback for frames as they arrive; onH264Got is invoked from the socket callback for each
     * accepted frame, with the socket's array and valid length.
     */
    public interface OnDecoderListener {
        void OnYUVGot(byte[] data, int dataLength);

        void onH264Got(byte[] data, int dataLength);
    }

    private final int COLOR_FormatI420 = 1;
    private final int COLOR_FormatNV21 = 2;

    private String TAG = "RonDecoder";

    private Surface surface;
    private boolean DecoderHadInit = false;
    public boolean decoderIsStop = false;

    private boolean needReleaseAndNoRender;
    MediaCodec decoder = null;

    private long lastGetTime;
    private int lengthData;

    /**
     * Target gaps in milliseconds between rendered frames: level one is used when three or fewer
     * frames are queued, level two for four to ten, and level three for more than ten.
     */
    private int space_oneLevel;
    private int space_twoLevel;
    private int space_threeLevel;

    private int lastBufferIndex;
    private Thread readDataThread;
    long lastRecevieDataTime = 0;
    /**
     * Last computed render delay, never below 2 ms.
     */
    long needSleeTime = 10;
    /**
     * Time of the last frame released to the Surface, used to measure how much of the target gap
     * has already passed.
     */
    private long lastDecoerTime;

    /******************* picture ***********************/
    private final String OUTPATH = GduConfig.BaseDirectory + "/" + GduConfig.ImageTempFileName + "/";

    /******************* video ***********************/
    private boolean isSavePic;
    private String fileNamePic;
    /**
     * Non-null only while recording; decodeData hands it each frame it queues to the codec.
     */
    private H2642Mp4 h2642Mp4;

    /*******************H264 source ***********************/
    private UdpSocket udpSocket;
    private OnDecoderListener mOnDecoderListener;

    /**
     * Opens the image socket once and then returns, so the thread running it is short-lived;
     * cbUdpSocket receives the frames.
     */
    private Runnable readRun = new Runnable() {
        @Override
        public void run() {
            if (udpSocket == null) {
                udpSocket = new UdpSocket();
                if (GlobalVariable.planType == PlanType.O2Plan_Gek
                        || GlobalVariable.isKuXin) {
                    udpSocket.droneType((byte) 0x03);
                }
                udpSocket.start(cbUdpSocket, GlobalVariable.UDPSocketIMGPort);
            }
        }
    };

    public void setOnDecoderListener(OnDecoderListener onDecoderListener) {
        this.mOnDecoderListener = onDecoderListener;
    }

    /**
     * Builds an AVC format whose SPS and PPS go in csd-0 and csd-1, creates and starts the codec
     * on the given Surface, and starts the socket thread. The decode loop is started separately by
     * begin. If createDecoderByType throws IOException, decoder stays null and DecoderHadInit
     * stays false.
     */
    public void init(int width, int height, byte[] sps, byte[] pps, Surface surface) {
        // A codec that stopDecoder has marked is destroyed by the decode thread; wait for that, so
        // this call sets up the new one.
        while (decoder != null && decoderIsStop && isDecoding) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        // A codec that is still alive and not being torn down is kept, and the new parameters are
        // ignored.
        if (decoder != null) {
            RonLog.LogE("decoder not null");
            return;
        }
        this.surface = surface;
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
        mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
        // The input buffer size equals the pixel count, e.g. 1280x720 gives 921600 bytes; larger
        // frames are dropped in decodeData.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);

        try {
            decoder = MediaCodec.createDecoderByType("video/avc");
            decoder.configure(mediaFormat, surface, null, 0);
            decoder.start();

            readDataThread = new Thread(readRun);
            readDataThread.start();
            decoderIsStop = false;
            DecoderHadInit = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // O2Plan_Plus gets longer target gaps (33/30/20 ms) than other plan types (30/20/10 ms).
        if (GlobalVariable.planType == PlanType.O2Plan_Plus) {
            space_oneLevel = 33;
            space_twoLevel = 30;
            space_threeLevel = 20;
        } else {
            space_oneLevel = 30;
            space_twoLevel = 20;
            space_threeLevel = 10;
        }
    }

    /**
     * 更改配置，不影响解码
     */
    public boolean changeDecoderConfig(int width, int height, byte[] sps, byte[] pps) {
        // Reconfigures the existing codec in place with new dimensions and SPS/PPS by stopping it,
        // configuring it and starting it again; it returns false if there is no codec or no
        // socket.
        if (decoder == null) {
            RonLog.LogE("decoder is null");
            return false;
        }
        // readDataThread ends once it has opened the socket, so the open socket is what shows
        // that frames can arrive.
        if (udpSocket == null) {
            RonLog.LogE("readDataThread is err");
            return false;
        }
        decoder.stop();
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
        mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);
        decoder.configure(mediaFormat, surface, null, 0);
        decoder.start();
        DecoderHadInit = true;
        return true;
    }

    private Thread thread;

    /**
     * Starts the decode loop thread; stop clears isDecoding to end it.
     */
    public void begin() {
        isDecoding = true;
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * A second call while recording is ignored, so the first file name stays in use.
     */
    public void startVideo(String name) {
        if (h2642Mp4 == null) {
            h2642Mp4 = new H2642Mp4();
            h2642Mp4.setFileName(name);
            h2642Mp4.start();
        }
    }

    public void stopVideo() {
        if (h2642Mp4 != null) {
            h2642Mp4.stop();
            h2642Mp4 = null;
        }
    }

    public void savePic(String name) {
        isSavePic = true;
        fileNamePic = name;
    }

    /**
     * Only marks the codec for teardown; the decode thread performs the release in
     * onDestoryDecoder.
     */
    public void stopDecoder() {
        RonLog.LogE("调用了stopDecoder方法");
        DecoderHadInit = false;
        decoderIsStop = true;
        // Puts a bean on the queue so that a decode thread blocked in its one-second poll returns
        // sooner and reaches the decoderIsStop check.
        waitQueue.offer(new DecoderPkgBean());
    }

    private boolean isDecoding;

    /**
     * Ends the decode loop after its current pass, which then releases the codec, and closes the
     * socket so later frames stop arriving.
     */
    public void stop() {
        isDecoding = false;
        if (udpSocket != null) {
            udpSocket.stop();
            udpSocket = null;
        }

    }

    /**
     * Returns -1 when there is no socket.
     */
    public int getLostPacent() {
        if (udpSocket != null) {
            return udpSocket.getReceiverData();
        }
        return -1;
    }

    private boolean hadGetFirstFrame;

    /**
     * Drops frames that queued before the pause and requires a new IDR frame before decoding
     * resumes, so decoding never starts from a frame that depends on missing data.
     */
    public void onResume() {
        isPauseDecoder = false;
        waitQueue.clear();
        hadGetFirstFrame = false;

        if (udpSocket != null) {
            udpSocket.onResume();
        }
    }

    public boolean isPauseDecoder;

    /**
     * when tab other pages, to pause this.
     */
    public void onPause() {
        // While isPauseDecoder is set, dataCB discards incoming frames and the decode loop sleeps
        // in 500 ms steps.
        hadGetFirstFrame = false;
        if (udpSocket != null) {//保留图传心跳，但断开解码
            udpSocket.onPause();
            waitQueue.clear();
        }
        isPauseDecoder = true;
    }

    /**
     * Makes up to three stop/release attempts, waiting 100 ms after each IllegalStateException. If
     * all three fail, the codec is released and dropped anyway, so decoder always ends up null.
     */
    private void onDestoryDecoder() {
        if (decoder == null) {
            return;
        }
        int i;
        for (i = 0; i < 3; i++) {
            try {
                decoder.stop();
                decoder.release();
                decoder = null;
                decoderIsStop = false;
                break;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (i == 3) {
            if (decoder != null) {
                decoder.release();
            }
            decoder = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void decodeData() throws InterruptedException, IllegalStateException {
        // Waits at most one second so the loop keeps checking its flags even when no frames
        // arrive.
        DecoderPkgBean frameData = waitQueue.poll(1000, TimeUnit.MILLISECONDS);
        if (frameData == null || decoder == null) {
            RonLog.LogI("frameData == null");

            // Counts timeouts, including passes where the codec is null; the request is sent on
            // every even count, i.e. every second timeout.
            num++;
            //每两次取帧超时，发送通知让无人机上传图像
            if (num % 2 == 0) {
                if ((GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) &&
                        !GlobalVariable.stopPreViewByUser) {
                    GduApplication.getSingleApp().gduCommunication.beginOrPausePreCamera(false, null);
                }
            }

            return;
        }
        if (frameData.data == null) {
            return;
        }

        if (UavStaticVar.isOpenTextEnvironment) {
            lengthData += frameData.position;
            if (System.currentTimeMillis() - lastGetTime > 100) {
                // Throughput in KB/s over the last window, e.g. 51200 bytes in 200 ms gives
                // 51200*1000/1024/200 = 250.
                GlobalVariableTest.receiverDataLength = lengthData * 1000 / 1024 / (int) (System.currentTimeMillis() - lastGetTime);//KB/S
                lengthData = 0;
                lastGetTime = System.currentTimeMillis();
            }
        }

        if (!hadGetFirstFrame) {//打开图传后直到获取到第一个I帧前不做处理

            // Byte 4's low five bits hold the H.264 NAL unit type; 5 is an IDR slice, which can be
            // decoded without earlier frames.
            if ((frameData.data[4] & 0x1F) == 5) {
                hadGetFirstFrame = true;
            } else {

                return;
            }
        }
        // Put data to decoder.
        inIndex = decoder.dequeueInputBuffer(10000);
        // A negative index means no input buffer freed up within 10 ms, and the frame is dropped.
        if (inIndex >= 0) {
            ByteBuffer buffer = decoder.getInputBuffer(inIndex);

            ((Buffer) buffer).clear();
            // A frame bigger than the buffer is dropped, and the buffer is handed back empty so
            // the codec does not lose it.
            if (frameData.position > buffer.remaining()) {
                decoder.queueInputBuffer(inIndex, 0, 0, 10, 0);
                return;
            }
            buffer.put(frameData.data, 0, frameData.position);
            decoder.queueInputBuffer(inIndex, 0, frameData.position, 10, 0);

            // The recorder keeps the bean's array, so the array is cleared only when nothing is
            // recording.
            if (h2642Mp4 != null) {
                h2642Mp4.addData(frameData);
            } else {
                frameData.data = null;//录像时不能赋空
            }

            // Each pass drains every output buffer that is ready, first waiting up to 10 ms and
            // then 10 µs per further buffer.
            outIndex = decoder.dequeueOutputBuffer(info, 10000);
            needReleaseAndNoRender = false;
            while (outIndex > -1) {//todo 可能一次性进好几帧数据，然后在这个while里渲染，要改成一次dequeue进一次就渲染一次
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        if (needReleaseAndNoRender) {
                            decoder.releaseOutputBuffer(outIndex, false);
                        } else {
                            try {
                                long currentTime = System.currentTimeMillis();

                                //为尽量减小延迟，根据队列中的帧数调整渲染间隔
                                int queueSize = waitQueue.size();
                                long subTime;
                                // Example with O2Plan_Plus and 5 queued frames: the target is 30
                                // ms, so if 12 ms have passed since the last render the thread
                                // sleeps 18 ms; if 40 ms have passed, subTime is -10 and the 2 ms
                                // floor is used.
                                if (queueSize > 10) {
                                    subTime = space_threeLevel - (currentTime - lastDecoerTime);
                                } else if (queueSize > 3) {
                                    subTime = space_twoLevel - (currentTime - lastDecoerTime);
                                } else {
                                    subTime = space_oneLevel - (currentTime - lastDecoerTime);
                                }


                                if (subTime > 2) {
                                    needSleeTime = subTime;
                                } else {
                                    needSleeTime = 2;
                                }
                                Thread.sleep(needSleeTime);

                                // Passing true renders this buffer to the Surface configured in
                                // init.
                                decoder.releaseOutputBuffer(outIndex, true);
                                long lastTime = System.currentTimeMillis();

                                if (lastRecevieDataTime == 0) { //第一次
                                    lastRecevieDataTime = lastTime;
                                }
                                lastRecevieDataTime = lastTime;
                                lastDecoerTime = lastTime;
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                outIndex = decoder.dequeueOutputBuffer(info, 10);
                needReleaseAndNoRender = false;
            }
        }
    }

    private int inIndex;
    private int outIndex;
    /**
     * Bounded at 100 frames; when it is full, dataCB's offer fails and the new frame is dropped.
     */
    private BlockingQueue<DecoderPkgBean> waitQueue = new LinkedBlockingQueue<>(100);
    private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    private CBUdpSocket cbUdpSocket;

    {
        // Socket callback, called with the data array and its valid byte count for each received
        // frame.
        cbUdpSocket = new CBUdpSocket() {
            @Override
            public void dataCB(final byte[] data, final int position) {
                if (isPauseDecoder) {
                    return;
                }
                // At least five bytes are needed because byte 4 holds the NAL type.
                if (data == null || position < 5 || position > data.length) {
                    return;
                }
                boolean result;
                final DecoderPkgBean wantAdd = new DecoderPkgBean();

                // The frame is copied into its own array so the queued bean does not share the
                // callback's array.
                wantAdd.data = new byte[position];
                if (data != null) {
                    System.arraycopy(data, 0, wantAdd.data, 0, position);
                }

                // Only non-IDR slices (type 1) and IDR slices (type 5) are queued. Any other type
                // is logged and returns early, so it is neither queued nor passed to the listener.
                switch (data[4] & 0x1F) {
                    case 1:
                        wantAdd.isI = false;
                        break;
                    case 5:
                        wantAdd.isI = true;
                        break;
                    default:
                        RonLog2File.getSingle().saveData("find err frame:" + (data[4] & 0x1F));
                        return;
                }
                wantAdd.position = position;

                // offer does not block, so the socket callback never waits on the decode thread.
                result = waitQueue.offer(wantAdd);
                if (!result) {
                    //TODO 丢失图片，带优化
                    GlobalVariableTest.addDataQueueErrAndSize = waitQueue.size();
                } else {
                    GlobalVariableTest.addDataQueueErrAndSize = -1;
                }
                // The listener gets the callback's original array, not the copy, and it is still
                // called when the queue was full.
                if (mOnDecoderListener != null) {
                    mOnDecoderListener.onH264Got(data, position);
                }
            }

            @Override
            public void stateChange(byte b) {

            }
        };
    }

    /**
     * Decode loop: it releases a codec marked by stopDecoder, idles while the codec is missing,
     * uninitialised or paused, and otherwise decodes one queued frame per pass. An
     * IllegalStateException from the codec is logged and the loop goes on.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (isDecoding) {
                    if (decoder != null) {
                        // This is checked before the init and pause checks so that teardown still
                        // happens while paused; after onDestoryDecoder, decoder is null, and the
                        // loop sleeps until init creates a new codec.
                        if (decoderIsStop) {
                            onDestoryDecoder();
                            RonLog.LogE("decoderIsStop ==================");
                            continue;
                        }

                        if (!DecoderHadInit || isPauseDecoder) {//若程序未初始化好，等待 或者 当前非图传页时
                            RonLog.LogE("Decode未初始化:" + DecoderHadInit + "," + isPauseDecoder);
                            Thread.sleep(500);
                            continue;
                        }
                        try {
                            decodeData();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                    } else {
                        RonLog.LogI("开decoder== null=====================");
                        Thread.sleep(500);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs when isDecoding is cleared or the thread is interrupted, so the codec is
            // released on the same thread that used it.
            onDestoryDecoder();
        }
    };
    /**
     * Count of empty polls in decodeData, which spaces out the preview requests.
     */
    private int num;
}
