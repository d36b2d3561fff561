/*
 * Streams video and audio to an RTMP server for a live broadcast. A live manager from the factory
 * obtains the push URL, and an RTMP sender connects to it and carries H.264 frames, microphone
 * audio and AAC music frames. A Handler moves every sender, URL and timer callback onto the thread
 * that built the object before it reaches the listener. createLiveManager must run before
 * createLive, startConnectRtmp, stopLive or getRoomId, because those use the sender and manager it
 * creates. Flags for camera, microphone and stop state decide what is sent.
 */
package com.evralix.mvp_view.live.helper;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evralix.gdulive.GduLiveFactory;
import com.evralix.gdulive.ILiveManager;
import com.evralix.gdulive.model.LiveInfo;
import com.evralix.util.DataUtil;
import com.evralix.util.SpsPpsUtils;
import com.evralix.util.logs.RonLog;

import java.util.Timer;
import java.util.TimerTask;

import me.lake.librestreaming.client.RESAudioClient;
import me.lake.librestreaming.decoder.AACCollector;
import me.lake.librestreaming.model.LiveType;
import me.lake.librestreaming.model.RESConfig;
import me.lake.librestreaming.model.RESCoreParameters;
import me.lake.librestreaming.rtmp.IRTMPSender;
import me.lake.librestreaming.rtmp.RESFlvData;
import me.lake.librestreaming.rtmp.RESFlvDataCollecter;
import me.lake.librestreaming.rtmp.RTMPSenderManager;

public class LiveHelper implements ILiveHelper {

    /**
     * Message codes for mHandler; initHandler maps each posted code back to a listener call.
     */
    private static final int RTMP_GOT = 1;
    private static final int RATE_UPDATE = 2;
    private static final int VOLUME_UPDATE = 3;
    private static final int RTMP_GOT_FAILED = 16;
    private static final int RTMP_CONNECT_SUCCEED = 17;
    private static final int RTMP_CONNECT_FAILED = 18;
    private static final int RTMP_DISCONNECT = 19;
    private static final int RTMP_RECONNECT = 20;

    private OnLiveHelperListener mOnLiveHelperListener;

    private Context mContext;
    private Handler mHandler;
    private String mRtmpUrl;
    private ILiveManager mLiveManager;
    private GduLiveFactory mGduLiveFactory;
    private LiveInfo mCurrentLiveInfo;
    private RESAudioClient mRESAudioClient;
    private IRTMPSender mRTMPSender;
    private RTMPSenderManager mRTMPSenderManager;
    private SpsPpsUtils mSpsPpsUtils;
    private int mSpsPpsIndex;

    private Timer mRateTimer;
    private TimerTask mRateTimerTask;
    private AACCollector mAACCollector;

    /**
     * isOpenCamera lets video through setH264Data, and isOpenRecord lets microphone audio and
     * volume updates through. isStopLive makes late connects and music frames be ignored. isFirst
     * makes the next music frame be preceded by the sequence header.
     */
    private boolean isOpenCamera;
    private boolean isOpenRecord;
    private boolean isOpenMusic;
    private boolean isStopLive;
    private boolean isFirst = true;

    /**
     * Starts with video on and the microphone off. initAudio must run before initListener, because
     * the listeners attach to the audio client and the collector it creates.
     */
    public LiveHelper(Context mContext) {
        this.mContext = mContext;
        this.isOpenRecord = false;
        this.isOpenCamera = true;
        this.mGduLiveFactory = new GduLiveFactory(mContext);
        this.mRTMPSenderManager = new RTMPSenderManager();
        this.mSpsPpsUtils = new SpsPpsUtils();
        initAudio();
        initHandler();
        initListener();
    }

    private void startCount() {
        // Cancels any earlier timer so repeated connects do not leave two timers posting rates.
        stopCount();
        mRateTimer = new Timer();
        // Fires after one second and then every second, putting the frame rate (truncated to int)
        // in arg1 and the total speed in arg2. It runs on the timer thread, so it only posts to
        // the handler.
        mRateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mRTMPSender != null) {
                    Message msg = new Message();
                    msg.what = RATE_UPDATE;
                    msg.arg1 = (int) mRTMPSender.getSendFrameRate();
                    msg.arg2 = mRTMPSender.getTotalSpeed();
                    mHandler.sendMessage(msg);
                }
            }
        }, 1000, 1000);
    }

    private void stopCount() {
        if (mRateTimer != null) {
            mRateTimer.cancel();
        }

        if (mRateTimerTask != null) {
            mRateTimerTask.cancel();
            mRateTimerTask = null;
        }
    }

    @Override
    public void setOnLiveHelperListener(OnLiveHelperListener onLiveHelperListener) {
        this.mOnLiveHelperListener = onLiveHelperListener;
    }

    private void initAudio() {
        RESCoreParameters coreParameters = new RESCoreParameters();
        RESConfig config = RESConfig.obtain();
        mRESAudioClient = new RESAudioClient(coreParameters);
        mRESAudioClient.prepare(config);

        mAACCollector = new AACCollector();
        // Music frames are collected through a file at the root of external storage.
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/new.aac";
        mAACCollector.setAACPath(savePath);
    }

    private void initListener() {
        mRESAudioClient.setOnAudioListener(new RESAudioClient.OnAudioListener() {
            @Override
            public void onVolume(double volume) {
                // Volume is reported only while microphone audio is being sent.
                if (isOpenRecord) {
                    Message msg = new Message();
                    msg.what = VOLUME_UPDATE;
                    msg.arg1 = (int) volume;
                    mHandler.sendMessage(msg);
                }
            }
        });

        mAACCollector.setOnAACCollectorListener(new AACCollector.OnAACCollectorListener() {
            @Override
            public void onAACRead(RESFlvData resFlvData) {
                // After stopLive, frames still being read from the music file are dropped.
                if (isStopLive) {
                    return;
                }
                byte[] buffer = resFlvData.byteBuffer;
                int len = buffer.length;
                // createLive and stopLive reset isFirst, so each stream gets the header before its
                // first music frame. This needs the mRTMPSender built by createLiveManager.
                if (isFirst) {
                    isFirst = false;
                    // FLV audio tag header followed by the AAC sequence header
                    byte[] tag = new byte[]{(byte) 0xAF, (byte) 0x00, (byte) 0x12, (byte) 0x10};
                    mRTMPSender.sendAudioData(tag, tag.length);
                }
                // FLV audio tag header for raw AAC frame data
                byte[] src = new byte[len + 2];
                src[0] = (byte) 0xAF;
                src[1] = (byte) 0x01;
                System.arraycopy(buffer, 0, src, 2, len);
                mRTMPSender.sendAudioData(src, src.length);
            }

            @Override
            public void onAACEnd() {

            }
        });
    }

    private void rtmpConnected() {
        // A connect success that arrives after stopLive is ignored, so audio and the rate timer
        // are not restarted.
        if (!isStopLive) {
            // Each new connection starts with video on and the microphone off, whatever pauseLive
            // or startRecord set before.
            this.isOpenCamera = true;
            this.isOpenRecord = false;
            this.startCount();
            this.startAudio();
            mOnLiveHelperListener.onLiveStarted();
        }
    }

    private void startAudio() {
        mRESAudioClient.start(new RESFlvDataCollecter() {
            @Override
            public void collect(RESFlvData resFlvData, int i) {
                // The microphone keeps being captured once started, but its frames are sent only
                // while isOpenRecord is true.
                if (isOpenRecord) {
                    mRTMPSender.sendAudioData(resFlvData.byteBuffer, resFlvData.size);
                }
            }
        });
    }

    private void initHandler() {
        // new Handler() binds to the Looper of the thread that constructs LiveHelper. Listener
        // calls therefore all run there, and that thread must have a Looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RTMP_GOT:
                        // onUrlGot stored the URL before posting this message; false is passed on
                        // as isFirst to connectRTMP.
                        startConnectRtmp(false);
                        break;
                    case RATE_UPDATE:
                        int fps = msg.arg1;
                        int kb = msg.arg2;
                        mOnLiveHelperListener.onLiveRateUpdate(fps, kb);
                        break;
                    case VOLUME_UPDATE:
                        int volume = msg.arg1;
                        mOnLiveHelperListener.onVolumeUpdate(volume);
                        break;
                    case RTMP_GOT_FAILED:
                        mOnLiveHelperListener.onConnectFailed();
                        break;
                    case RTMP_CONNECT_SUCCEED:
                        rtmpConnected();
                        break;
                    case RTMP_DISCONNECT:
                        //直播断开
                        mOnLiveHelperListener.onDisconnect();
                        break;
                    case RTMP_CONNECT_FAILED:
                        mOnLiveHelperListener.onConnectFailed();
                        break;
                    case RTMP_RECONNECT:
                        // obj holds the boxed reconnect result that onReConnect set.
                        boolean reconnect = (Boolean) msg.obj;
                        mOnLiveHelperListener.onReconnect(reconnect);
                        break;
                }
            }
        };
    }

    @Override
    public void createLiveManager(LiveType liveType) {
        // Creates the sender for the live type and applies any index set earlier through
        // setSpsPpsIndex; the cast keeps only the low eight bits of the index.
        mRTMPSender = mRTMPSenderManager.getRTMPSender(liveType);
        mRTMPSender.setSpsAndPps(mSpsPpsUtils.getSpsAndPPS((byte) mSpsPpsIndex));
        mRTMPSender.setOnRTMPSenderListener(new IRTMPSender.OnRTMPSenderListener() {
            @Override
            public void onConnectSucceed() {
                Message msg = new Message();
                msg.what = RTMP_CONNECT_SUCCEED;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onConnectFailed() {
                Message msg = new Message();
                msg.what = RTMP_CONNECT_FAILED;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSendError(int errorCode) {
                // Send errors are only logged and never reach the listener.
                RonLog.LogD("test send error: " + errorCode);
            }

            @Override
            public void onDisconnect() {
                Message msg = new Message();
                msg.what = RTMP_DISCONNECT;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onReConnect(boolean isSuccess) {
                //进行重连的成功失败
                Message msg = new Message();
                msg.what = RTMP_RECONNECT;
                msg.obj = isSuccess;
                mHandler.sendMessage(msg);
            }
        });
        mLiveManager = mGduLiveFactory.getLiveManager(liveType);
    }

    @Override
    public void createLive(LiveInfo liveInfo) {
        // Resets the stop and header flags, so a stream started after stopLive connects and sends
        // music again.
        isStopLive = false;
        isFirst = true;
        mCurrentLiveInfo = liveInfo;
        mLiveManager.setOnLiveListener(new ILiveManager.OnLiveListener() {
            @Override
            public void onUrlGot(String roomId, String roomName, String... url) {
                Message msg = new Message();
                msg.what = RTMP_GOT;
                // Only the first URL is kept. It is stored before the message is posted, so the
                // handler finds it when it calls startConnectRtmp.
                mRtmpUrl = url[0];
                mHandler.sendMessage(msg);
                RonLog.LogE("roomID:" + roomId);
            }

            @Override
            public void onUrlFailed() {
                Message msg = new Message();
                msg.what = RTMP_GOT_FAILED;
                mHandler.sendMessage(msg);
            }
        });
        // The URL result arrives later through the listener set above.
        mLiveManager.createLive(liveInfo);
    }

    @Override
    public void setYUVData(byte[] buffer, int pts) {
    }

    @Override
    public void setSpsPpsIndex(int spsPpsIndex) {
        // Stored so that a sender created later by createLiveManager gets the same SPS/PPS; it is
        // applied at once if a sender already exists.
        mSpsPpsIndex = spsPpsIndex;
        if (mRTMPSender != null) {
            mRTMPSender.setSpsAndPps(mSpsPpsUtils.getSpsAndPPS((byte) spsPpsIndex));
        }
    }

    @Override
    public void setH264Data(byte[] buffer, int pts) {
        // Null or empty frames are dropped, and so are frames sent while paused or before
        // createLiveManager.
        if (buffer == null || buffer.length == 0) {
            return;
        }
        if (isOpenCamera) {
            if (mRTMPSender != null) {
                mRTMPSender.sendVideoData(buffer, pts);
            }
        }
    }

    private void logData(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            sb.append(DataUtil.byte2Hex(b));
            sb.append(",");
        }
        Log.d("test", "test " + sb.toString());
    }

    @Override
    public void startConnectRtmp(boolean isFirst) {
        // No push URL yet: request it first
        if (mRtmpUrl == null) {
            // Re-requesting the URL leads through onUrlGot and RTMP_GOT back into this method, now
            // with the URL set and isFirst false.
            mLiveManager.createLive(mCurrentLiveInfo);
            return;
        }
        if (!isStopLive) {
            mRTMPSender.connectRTMP(mRtmpUrl, isFirst);
        }
    }

    @Override
    public void pauseLive() {
        // Stops sending video and microphone audio without closing the connection; music frames
        // keep flowing, and reset turns both back on.
        this.isOpenCamera = false;
        this.isOpenRecord = false;
    }

    @Override
    public void stopLive() {
        // Clearing the URL makes the next startConnectRtmp request a new one, and isStopLive
        // blocks late connect successes and music frames.
        mRtmpUrl = null;
        isStopLive = true;
        this.isFirst = true;
        mRESAudioClient.stop();
        mRTMPSender.close();
        mLiveManager.stopLive(false);

        stopCount();

        mAACCollector.onStop();
    }

    @Override
    public void stopRecord() {
        isOpenRecord = false;
    }

    @Override
    public void startRecord() {
        isOpenRecord = true;
    }

    @Override
    public void startMusic(String path) {
        // Stops any music already playing, so only one file feeds the stream.
        stopMusic();
        mAACCollector.start(path);
    }

    @Override
    public void stopMusic() {
        mAACCollector.onStop();
    }

    @Override
    public void reset() {
        // Unlike rtmpConnected, reset turns the microphone on as well as video.
        this.isOpenRecord = true;
        this.isOpenCamera = true;
    }

    @Override
    public void onDestroy() {
        stopCount();
        if (mRTMPSender != null) {
            mRTMPSender.close();
            mRTMPSender.onDestroy();
            // Removing the listener keeps the sender from posting further messages to the handler
            // after destruction.
            mRTMPSender.removeOnRTMPSenderListener();
        }
        if (mRESAudioClient != null) {
            mRESAudioClient.destroy();
        }
    }

    @Override
    public long getRoomId() {
        // Requires createLiveManager to have run first, since it creates mLiveManager.
        return mLiveManager.getRoomId();
    }

}
