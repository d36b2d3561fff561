/*
 * Collects firmware versions of the flight controller, battery, AP12 module and gimbal, and caches
 * each one as a string in shared preferences under a key built from the last saved plan type. The
 * flight-controller reply comes through a cycle ACK callback registered for command byte 0x61. A
 * background thread keeps asking for versions once a second until that reply is parsed. Battery
 * and AP12 requests pass one-shot callbacks and re-request through the handler when a reply fails.
 * The gimbal version is read from a global value, polled once a second. Each parsed version posts
 * a message whose handling tells the listener which firmware type arrived, and onDestory
 * unregisters, interrupts and clears pending handler work.
 */
package com.evralix.firmware;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evralix.GlobalVariableTest;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog;

public class FirmwareVersion implements IFirmwareVersion {
    /**
     * Retry limit for battery and AP12 requests. A failed reply re-requests while its count
     * differs from this value, so at most 8 retries follow the first attempt.
     */
    private final int REPEAT_MAX = 8;
    /**
     * Message codes handled by mHandler: the three REQUEST codes issue their request again, and
     * the GOT codes notify the listener.
     */
    private static final int FLY_VERSION_REQUEST = 0x100;
    private static final int BATTERY_VERSION_REQUEST = 0x101;
    private static final int AP12_VERSION_REQUEST = 0x102;
    private static final int FLY_VERSION_GOT = 0x103;
    private static final int BATTERY_VERSION_GOT = 0x104;
    private static final int AP12_VERSION_GOT = 0x105;
    private static final int CLOUD_VERSION_GOT = 0x106;
    private Context mContext;
    private Handler mHandler;
    private IFirmwareVersion.OnFirmwareVersionGetListener mOnFirmwareVersionGetListener;
    private int mBatteryRepeatCount;
    private int mAP12RepeatCount;
    private int mCloundRepeatCount;
    private PlanType mCurrentFlyType;
    /**
     * Set true by getFlyFirmwareVersion as soon as its requests are sent, not when replies arrive;
     * only the constructor sets it false.
     */
    private boolean isRequest;
    private boolean isClear;
    private Thread thread;
    /**
     * Stop flag for the polling thread. parseFlyVersion writes it on the socket callback's thread
     * and the poller reads it, which is why it is volatile.
     */
    private volatile boolean hadGetDroneInfo;
    public FirmwareVersion(Context context) {
        this.mContext = context;
        initHandler();
        isRequest = false;
        isClear = false;
        if (GduApplication.getSingleApp().gduCommunication != null){
            // Field initializers run before this constructor body, so droneVersionCB is already
            // set when it is registered. Without a communication object, this instance never
            // parses fly-version replies.
            GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x61, droneVersionCB);
        }
    }

    @Override
    public void onDestory(){
        if (GduApplication.getSingleApp().gduCommunication != null){
            GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 0x61);
        }
        if (thread != null && thread.isAlive()){
            thread.interrupt();
        }
        // Also removes the pending gimbal retry runnable, which would otherwise keep rescheduling
        // itself every second.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initHandler() {
        // The no-argument Handler binds to the creating thread's looper. Listener calls and
        // handler-driven retries all run on that thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FLY_VERSION_REQUEST:
                        getFlyVersion();
                        break;
                    case BATTERY_VERSION_REQUEST:
                        getBatteryVersion();
                        break;
                    case AP12_VERSION_REQUEST:
                        getAP12Version();
                        break;
                    case FLY_VERSION_GOT:
                        if (mOnFirmwareVersionGetListener != null) {
                            mOnFirmwareVersionGetListener.onFirmwareGet(FirmwareType.FLY_FIRMWARE);
                        }
                        break;
                    case BATTERY_VERSION_GOT:
                        if (mOnFirmwareVersionGetListener != null) {
                            mOnFirmwareVersionGetListener.onFirmwareGet(FirmwareType.BATTER_FIRMWARE);
                        }
                        break;
                    case AP12_VERSION_GOT:
                        if (mOnFirmwareVersionGetListener != null) {
                            mOnFirmwareVersionGetListener.onFirmwareGet(FirmwareType.AP12_FIRMWARE);
                        }
                        break;
                    case CLOUD_VERSION_GOT:
                        if (mOnFirmwareVersionGetListener != null) {
                            mOnFirmwareVersionGetListener.onFirmwareGet(FirmwareType.CLOUD_FIRMWARE);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void setOnFirmwareGetListener(IFirmwareVersion.OnFirmwareVersionGetListener listener) {
        this.mOnFirmwareVersionGetListener = listener;
    }

    @Override
    public void getFlyFirmwareVersion() {
        // The plan type is read first because the cache keys depend on it. Retry counts and the
        // poller's stop flag are reset before any request goes out.
        getPlanType();
        initRepeatCount();
        getFlyVersion();
        getBatteryVersion();
        // Tests the global plan type, not the one just read from preferences, when deciding to
        // skip AP12 on O2Plan_Plus.
        if (GlobalVariable.planType != PlanType.O2Plan_Plus) {
            getAP12Version();
        }
        cacheCloud();

        isRequest = true;
    }

    @Override
    public void getFlyFirmwareVersionByType(FirmwareType type) {
        getPlanType();

        switch (type) {
            case FLY_FIRMWARE:
                // Cleared so the poller runs again after an earlier success; otherwise a new
                // thread would see the flag still set and exit at once.
                hadGetDroneInfo = false;
                getFlyVersion();
                break;
            case BATTER_FIRMWARE:
                getBatteryVersion();
                break;
            case AP12_FIRMWARE:
                getAP12Version();
                break;
            case CLOUD_FIRMWARE:
                cacheCloud();
                break;
        }
    }

    private void getPlanType() {
        // Reads the plan type saved under "user_last_plantype". While this resolves to null,
        // cacheFlyVersion stores nothing.
        mCurrentFlyType = PlanType.get(SPUtils.getInt(mContext, "user_last_plantype"));
    }

    private void initRepeatCount() {
        hadGetDroneInfo = false;
        mBatteryRepeatCount = 0;
        mAP12RepeatCount = 0;
        mCloundRepeatCount = 0;
    }

    @Override
    public void initFlyVersionCache() {
        FirmwareType[] types = FirmwareType.values();
        // Keys are overwritten with an empty string rather than removed. This happens for every
        // firmware type under every plan type, plus the battery code key.
        String value = "";
        for (FirmwareType type : types) {
            clearFlyVersion(type.getEnValue(), value);
        }
        clearFlyVersion("battery_code", value);
    }

    @Override
    public void initFlyVersionCacheByType(FirmwareType type) {
        String value = "";
        clearFlyVersion(type.getEnValue(), value);
    }

    @Override
    public boolean isRequest() {
        return isRequest;
    }

    private void cacheCloud() {
        // A gimbal version of 0.0 means it is not yet known. The check repeats every 1000 ms with
        // no upper bound until the value is non-zero or onDestory removes the pending runnable.
        if (GlobalVariable.gimbelVersion != 0.0) {
            cacheFlyVersion(FirmwareType.CLOUD_FIRMWARE.getEnValue(), "" + GlobalVariable.gimbelVersion);
            sendMessage(CLOUD_VERSION_GOT);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 获取遍数+
                    mCloundRepeatCount++;
                    cacheCloud();
                }
            }, 1000);
        }
    }

    // Polls the drone for its versions once a second until the reply has been parsed
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Each pass requests versions with a null callback, and the reply arrives through
                // droneVersionCB, which sets hadGetDroneInfo to end the loop. An interrupt during
                // the sleep also ends the thread.
                while (!hadGetDroneInfo){
                    GduApplication.getSingleApp().gduCommunication.getVersions(null);
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private void getFlyVersion() {
        // Allows only one poller at a time; while one is alive, a further call relies on it.
        if (thread != null && thread.isAlive()){
            return;
        }

        thread = new Thread(runnable);
        thread.start();
    }

    private void getBatteryVersion() {
        GduApplication.getSingleApp().gduCommunication.getBatterInfo(new SocketCallBack() {
            @Override
            public void callBack(byte b, GduFrame gduFrame) {
                parseBatteryVersion(b, gduFrame);
            }
        });
    }

    private void getAP12Version() {
        GduApplication.getSingleApp().gduCommunication.getAp12Version(new SocketCallBack() {
            @Override
            public void callBack(byte b, GduFrame gduFrame) {
                parseAP12(b, gduFrame);
            }
        });
    }

    private SocketCallBack droneVersionCB = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame gduFrame) {
            parseFlyVersion(b, gduFrame);
        }
    };

    private void parseBatteryVersion(byte state, GduFrame gduFrame) {
        // Accepts only state 0 with exactly 10 content bytes. The version is a little-endian int
        // read from offset 1, and byte 9 is the factory code, cached under "battery_code" as its
        // signed int value.
        if (state == 0 && gduFrame != null && gduFrame.frame_content != null && gduFrame.frame_content.length ==10) {
            mBatteryRepeatCount = 0;
            int version = ByteUtilsLittleEndian.byte2Int(gduFrame.frame_content, 1);
            GlobalVariable.factoryCode = gduFrame.frame_content[9];            // 电池编码
            String batteryCode = "" + (int)gduFrame.frame_content[9];

            cacheFlyVersion(FirmwareType.BATTER_FIRMWARE.getEnValue(), "" + version);
            cacheFlyVersion("battery_code",  batteryCode);

            sendMessage(BATTERY_VERSION_GOT);
        } else {
            // After the limit is reached the count resets to 0 without sending, so a later failure
            // starts a fresh series of retries.
            if (mBatteryRepeatCount != REPEAT_MAX) {
                sendMessage(BATTERY_VERSION_REQUEST);
                mBatteryRepeatCount++;
            } else {
                mBatteryRepeatCount = 0;
            }
        }
    }

    private void sendMessage(int messageCode) {
        // Routed through the handler so listener calls and re-requests run on its thread rather
        // than on the socket callback's thread.
        Message message = new Message();
        message.what = messageCode;
        mHandler.sendMessage(message);
    }

    private void parseFlyVersion(byte state, GduFrame gduFrame) {
        if (gduFrame != null && gduFrame.frame_content != null && gduFrame.frame_content.length > 0) {
            RonLog.LogE("parseFlyVersion=============:" + state + "," + gduFrame.frame_content[0]);
        }
        // Requires state 0, a leading 0x00 byte and at least 11 bytes, because bytes 9 and 10 are
        // read.
        if (state == 0 && gduFrame != null && gduFrame.frame_content != null && gduFrame.frame_content.length > 10 && gduFrame.frame_content[0]== 0x00) {
            byte bigVersion = gduFrame.frame_content[9];
            byte smallVersion = gduFrame.frame_content[10];

            String version = null;

            if(smallVersion < 10){
                // The version is major plus minor/100 as a float. For example, major 3 and minor
                // 20 give "3.2", and DroneFirmwareVersion becomes 3*100+20 = 320.
                version = String.valueOf(bigVersion + smallVersion / 100.0f);
            }else{
                version = String.valueOf(bigVersion + smallVersion / 100.0f);
            }
            GlobalVariableTest.DroneFirmwareVersion = bigVersion * 100 + smallVersion;

            // The OTA version is read as a little-endian long starting at offset 1.
            long ota_version = ByteUtilsLittleEndian.byte2long(gduFrame.frame_content, 1);

            cacheFlyVersion(FirmwareType.FLY_FIRMWARE.getEnValue(), version);
            cacheFlyVersion(FirmwareType.OTA_FIRMWARE.getEnValue(), ota_version + "");
            sendMessage(FLY_VERSION_GOT);

            System.out.println("test planeVersion: " + version + " " + ota_version);

            // Set last, after caching and notifying, so the polling thread stops at its next
            // check.
            hadGetDroneInfo = true;
        }
    }

    private void parseAP12(byte state, GduFrame gduFrame) {
        // Version is bytes 1 and 2 joined by a dot: 2 and 7 give "2.7". A failure re-requests
        // through the handler up to REPEAT_MAX times, then resets the count and stops.
        if (state == 0 && gduFrame != null && gduFrame.frame_content != null && gduFrame.frame_content.length >= 3) {
            String version = gduFrame.frame_content[1] + "." + gduFrame.frame_content[2];
            cacheFlyVersion(FirmwareType.AP12_FIRMWARE.getEnValue(), version);
            sendMessage(AP12_VERSION_GOT);
        } else {
            if (mAP12RepeatCount != REPEAT_MAX) {
                sendMessage(AP12_VERSION_REQUEST);
                mAP12RepeatCount++;
            } else {
                mAP12RepeatCount = 0;
            }
        }
    }

    private void cacheFlyVersion(String key,String version){
        // With no resolved plan type the value is dropped, though callers still post their GOT
        // message.
        if(mCurrentFlyType == null){
            return;
        }
        // The key is "fly_type_" + plan type value + "_" + firmware key, so each plan type keeps
        // separate versions.
        String keyString = UpgradeUtils.getVersionKey("fly_type",mCurrentFlyType.getKey(),key);
        SPUtils.put(mContext, keyString, version);
    }

    private void clearFlyVersion(String key,String version){
        PlanType[] types = PlanType.values();
        // Writes the given value for this key under every plan type, not just the current one.
        for (PlanType type : types) {
            String keyString = UpgradeUtils.getVersionKey("fly_type",type.getKey(),key);
            SPUtils.put(mContext, keyString, version);
        }
    }




}
