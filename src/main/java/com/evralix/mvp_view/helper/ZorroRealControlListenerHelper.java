/*
 * Drives the flight screen's status header and the camera controls of a drone control activity. A
 * background thread wakes every two seconds and copies warning conditions into a keyed table; the
 * conditions come from GlobalVariable and from self-check flags that updateCheckSelfState sets.
 * The thread rotates through the active warnings and posts the chosen text and header colour to a
 * main-looper Handler. A warning that has just turned true also plays its sound, at most once per
 * ten seconds. Two nested classes handle the slide-to-unlock control and the photo/video button,
 * turning socket replies into Handler messages so that view changes happen on one thread.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.beans.WarnBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.event.EventConnState;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtils;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToastFactory;
import com.evralix.util.UpDateHandler;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.evralix.views.RonToast;
import com.evralix.views.RoundProgressBarButton;
import com.evralix.views.SwitchButtonView;
import com.evralix.views.ZorroVertialSeekBar;
import com.evralix.views.ZorrorSlideUnLockView;
import com.evralix.views.camera.CameraSettingView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Hashtable;

/**
 * Holds the header views and a Context. The shared warning state lives partly in these fields and
 * partly in GlobalVariable, which other code also writes. One instance owns one polling thread,
 * from construction until onDestory.
 */
public class ZorroRealControlListenerHelper {

    /**
     * Last state reported by the photo/video switch listener below; true when the switch is open,
     * which that listener treats as video mode.
     */
    public static boolean SwitchButtonMode = true;
    /**
     * Type byte from the last successful photo reply (byte 1 of its frame), or -1 until one
     * arrives. PHOTORESULTS treats types 7, 5 and 4 as single-result shots. Because it is static,
     * every OnCheckedChangeListener instance shares it.
     */
    private static byte takePhotoType = -1;

    // 滑杆进度映射为云台控制量
    public static ZorroVertialSeekBar.OnZorroSeekBarChangeListener onZorroSeekBarChangeListener = new ZorroVertialSeekBar.OnZorroSeekBarChangeListener() {
        @Override
        public void onProgressChange(int progress) {
            // Maps slider progress linearly, 1.28 per step, onto a value around 128: progress 0
            // gives 128, 50 gives 64, 100 gives 0 and -100 gives 256, which the next line caps at
            // 255.
            int value = (int) (progress * -1 * 1.28f + 128.0f);
            int holderValue = value > 255 ? 255 : value;
            // Only the middle axis follows the slider. The other two are sent as (byte) -128,
            // whose bit pattern 0x80 equals the 128 that progress 0 produces. The cast keeps the
            // low eight bits, so 255 is sent as 0xFF.
            GduApplication.getSingleApp().gduCommunication.beginControlHolder((byte) -128, (byte) holderValue, (byte) -128);
        }

        @Override
        public void cancel() {
            // Called when the slider is released; it ends the holder motion that onProgressChange
            // started.
            GduApplication.getSingleApp().gduCommunication.stopControlHolder();
        }
    };

    /**
     * Message codes for the header handler: WHAT_HADERR carries a shown warning's text, WHAT_NOERR
     * the no-warning state and WHAT_HADWARN the yellow header.
     */
    public final int WHAT_HADERR = 0, WHAT_NOERR = 1;
    public final byte WHAT_HADWARN = 2;
    private TextView tv_title;
    private View mainHead;

    private Context context;
    /**
     * Snapshots of each warning's value from the last time its sound check ran. judgeIsPlay
     * compares them with the current GlobalVariable values to detect a change from false to true.
     */
    private boolean preIsShowAircraft;
    private boolean preIsShowGPS;
    private boolean preIsShowRemoteControl;
    private boolean preEnvironment;
    private int preHolderIsErr;
    private boolean preHadInNoFly;
    private boolean preHadNearWarnZone;
    private boolean preIsShowInspection;
    private byte preDronTemp;

    /**
     * Self-check flags that updateCheckSelfState writes and the polling thread copies into table
     * entries 8 to 16.
     */
    public boolean magneticAbnormal;
    private boolean glassAbnormal;
    private boolean gpsAbnormal;
    private boolean IMUAbnormal;
    private boolean lightStreamAbnormal;
    private boolean ultrasonicAbnormal;
    private boolean eyesAbnormal;
    private boolean cloundAbnormal;
    private boolean batteryAbnormal;
    /**
     * Ten-second mute flag for the environment warning sound, used like the mute flags further
     * down.
     */
    private boolean isEnvironmrnt;


    /**
     * Last sound number passed to playSound; it is only read by the call that follows each
     * assignment.
     */
    private byte mSoundType;
    /**
     * Mute flags, one per warning sound. Each is set when its sound plays and cleared by a handler
     * post ten seconds later, so a flickering warning cannot replay its sound more often than
     * that.
     */
    private boolean isTemp;
    private boolean checkSelf;
    private boolean gps;
    private boolean clound;
    private boolean nearNoFly;
    private boolean inNoFly;

    private boolean dronePowerLow;
    private boolean RcPowerLow;


    /**
     * isRun and init must both be in place before the thread starts, because the runnable reads
     * warnTable.size() and isRun as its first steps.
     */
    public ZorroRealControlListenerHelper(Context context, TextView tv_title, View mainHead) {
        this.context = context;
        this.tv_title = tv_title;
        this.mainHead = mainHead;
        isRun = true;
        init(context);
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Clears every warning source and every snapshot, so a warning raised again afterwards counts
     * as new and plays its sound. It also switches the obstacle flags off in AlgorithmMark and
     * GlobalVariable.
     */
    public void clearWarn() {
        GlobalVariable.isShowAircraft = false;
        GlobalVariable.isShowGPS = false;
        GlobalVariable.isShowRemoteControl = false;
        GlobalVariable.isShowMemeryIsFull = false;
        GlobalVariable.isEnvironmentAbnormal = false;
        GlobalVariable.HolderIsErr = 0;
        GlobalVariable.HadInNoFly = false;
        GlobalVariable.HadNearWarnZone = false;
        GlobalVariable.isShowInspection = false;
        GlobalVariable.isEnvironmentAbnormal = false;

        preIsShowAircraft = false;
        preIsShowGPS = false;
        preIsShowRemoteControl = false;
        preEnvironment = false;
        preHolderIsErr = 0;
        preHadInNoFly = false;
        preHadNearWarnZone = false;
        preIsShowInspection = false;
        preEnvironment = false;

        AlgorithmMark.getSingleton().ObStacle = false;
        GlobalVariable.obstacleIsOpen = false;
    }

    private boolean isRun;
    private Thread thread;

    /**
     * Clearing isRun ends the loop, and interrupt cuts the two-second sleep short so the thread
     * exits without waiting it out. A pass already in progress may still post one last message.
     */
    public void onDestory() {
        isRun = false;
        thread.interrupt();
    }

    /**
     * Each pass of this loop refreshes every table flag, picks the next flagged entry after the
     * one shown last, posts its text and sleeps two seconds. Several active warnings therefore
     * take turns in the header.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // Whether the header turns yellow instead of red; it travels to the handler as arg1.
            boolean nearSdcard = false;

            // Read only once: init has filled keys 0 to 17 before the thread starts, so size is
            // 18, and nothing adds entries later.
            byte size = (byte) warnTable.size();
            while (isRun) {
                boolean hadwarn = false;
                int hadError = WHAT_HADERR;
                // While not connected, no flags are refreshed and hadwarn stays false, so the pass
                // sends the no-warning message and the handler shows the connection state instead.
                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {

                    warnTable.get((byte) 0).isErr = GlobalVariable.isShowInspection;
                    warnTable.get((byte) 1).isErr = GlobalVariable.isShowAircraft;
                    warnTable.get((byte) 2).isErr = GlobalVariable.isShowRemoteControl;
                    warnTable.get((byte) 3).isErr = GlobalVariable.isShowGPS;
                    // The holder warning counts only when droneFlyState is 1 and HolderIsErr is
                    // exactly 1. HolderIsErr 2 is reported separately, through cloundAbnormal.
                    if (GlobalVariable.droneFlyState == 1) {
                        warnTable.get((byte) 4).isErr = GlobalVariable.HolderIsErr == 1 ? true : false;
                    } else {
                        warnTable.get((byte) 4).isErr = false;
                    }
                    // Threshold of 75 and above: a reading of 74 clears entry 17 and 75 raises it.
                    if (GlobalVariable.DroneTemp >= 75) {
                        warnTable.get((byte) 17).isErr = true;
                    } else {
                        warnTable.get((byte) 17).isErr = false;
                    }

                    warnTable.get((byte) 5).isErr = GlobalVariable.HadNearWarnZone;
                    warnTable.get((byte) 6).isErr = GlobalVariable.HadInNoFly;
                    warnTable.get((byte) 7).isErr = GlobalVariable.isEnvironmentAbnormal;
                    //磁力计
                    warnTable.get((byte) 8).isErr = magneticAbnormal;
                    //镜头
                    warnTable.get((byte) 9).isErr = glassAbnormal;
                    //GPS
                    warnTable.get((byte) 10).isErr = gpsAbnormal;
                    //imu
                    warnTable.get((byte) 11).isErr = IMUAbnormal;
                    //飞控和光学流模块物理连接
                    warnTable.get((byte) 12).isErr = lightStreamAbnormal;
                    //超声波
                    warnTable.get((byte) 13).isErr = ultrasonicAbnormal;
                    //视觉模块
                    warnTable.get((byte) 14).isErr = eyesAbnormal;
                    //云台
                    warnTable.get((byte) 15).isErr = cloundAbnormal;
                    //飞行器电池
                    warnTable.get((byte) 16).isErr = batteryAbnormal;

                    // Entry 10's flag for this pass ends up taken from bit 0 of
                    // GlobalVariable.heart_serven.
                    warnTable.get((byte) 10).isErr = (GlobalVariable.heart_serven & 1) == 1;

                    // Round-robin search starting just after currentIndex. With size 18,
                    // currentIndex 3 and flags on 1 and 7, i covers keys 4, 5, 6 and 7 and picks
                    // 7. The next pass starts at 8, wraps past 17 to 0 and picks 1. With
                    // currentIndex -1 the search starts at key 0.
                    for (byte i = 0; i < size; i++) { // 取一个非空闲下标
                        byte warnId = (byte) ((currentIndex + 1 + i) % size);
                        if (warnTable.get(warnId).isErr) {
                            currentIndex = warnId;
                            hadError = WHAT_HADERR;
                            hadwarn = true;
                            break;
                        }
                    }
                    // Yellow replaces red for entry 5 and for entry 3 while satellite_drone is 8
                    // or less. WHAT_HADWARN is queued before the text message, and that message
                    // then skips the red background.
                    nearSdcard = currentIndex == 5 || (currentIndex == 3 && GlobalVariable.satellite_drone <= 8);
                    if (nearSdcard) {
                        handler.obtainMessage(WHAT_HADWARN).sendToTarget();
                    }
                }
                // The sound check runs on this thread, for the shown entry only, before the text
                // message is queued.
                if (hadwarn) {
                    judgeIsPlay(warnTable.get(currentIndex).warnId);
                    // obj carries the entry's text, and arg1 is 1 in the yellow case so the
                    // handler leaves the header yellow.
                    handler.obtainMessage(hadError, nearSdcard ? 1 : 0, 0, warnTable.get(currentIndex).warnStr).sendToTarget();
                } else {
                    // Reset so the next warning search starts again from key 0.
                    currentIndex = -1;
                    handler.obtainMessage(WHAT_NOERR, nearSdcard ? 1 : 0, 0).sendToTarget();
                }
                // An interrupt from onDestory ends the sleep early; the loop then sees isRun false
                // and exits.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Key of the entry shown in the header, or -1 when none is shown. Only the polling thread
     * reads and writes it.
     */
    private byte currentIndex = -1;

    /**
     * Plays a warning's sound only when its condition has turned true since its last check and its
     * ten-second mute flag is clear. Entries 8 to 16 have no case and stay silent. Every case
     * stores the current value as the new snapshot, whether or not a sound played.
     */
    private void judgeIsPlay(byte warnId) {
        /**
         *  保证每种状态至少十秒钟出现，不然影响警告
         */
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            switch (warnId) {
                case 0:

                    // val works out to pre && current, and the test below needs val false and val
                    // != current, so it fires only for pre false and current true. For example,
                    // pre false, isShowInspection true and checkSelf false play sound 6; on the
                    // next pass pre is true and nothing plays.
                    boolean val = (preIsShowInspection && !GlobalVariable.isShowInspection) ? false : preIsShowInspection;
                    if (!val&&val!= GlobalVariable.isShowInspection&&!checkSelf) {
                        // Clears the mute flag on the main looper ten seconds later; the flag
                        // itself is set right after posting, on this thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkSelf = false;
                            }
                        }, 10000);
                        checkSelf = true;
                        mSoundType = 6;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preIsShowInspection = GlobalVariable.isShowInspection;
                    break;
                case 1:

                    // Same rising-edge test as case 0, for the aircraft battery entry, with sound
                    // 11.
                    val = (preIsShowAircraft && !GlobalVariable.isShowAircraft) ? false : preIsShowAircraft;
                    if (!val&&val!=GlobalVariable.isShowAircraft&&!dronePowerLow) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dronePowerLow = false;
                            }
                        }, 10000);
                        dronePowerLow = true;
                        mSoundType = 11;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preIsShowAircraft = GlobalVariable.isShowAircraft;
                    break;
                case 2:
                    // Same rising-edge test for the remote-control battery entry, with sound 12.
                    val = (preIsShowRemoteControl && !GlobalVariable.isShowRemoteControl) ? false : preIsShowRemoteControl;
                    if (!val&&val!=GlobalVariable.isShowRemoteControl&&!RcPowerLow) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RcPowerLow = false;
                            }
                        }, 10000);
                        RcPowerLow = true;
                        mSoundType = 12;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preIsShowRemoteControl = GlobalVariable.isShowRemoteControl;
                    break;
                case 3:
                    // Same rising-edge test for the GPS entry, with sound 9.
                    val = (preIsShowGPS && !GlobalVariable.isShowGPS) ? false : preIsShowGPS;
                    if (!val&&val!=GlobalVariable.isShowGPS&&!gps) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gps = false;
                            }
                        }, 10000);
                        gps = true;
                        mSoundType = 9;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preIsShowGPS = GlobalVariable.isShowGPS;
                    break;
                case 4:
                    // The holder case compares integers: sound 5 plays only on a change from 0 to
                    // 1, so a change from 2 to 1 stays silent.
                    if (preHolderIsErr == 0 && GlobalVariable.HolderIsErr == 1&&!clound) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clound = false;
                            }
                        }, 10000);
                        clound = true;
                        mSoundType = 5;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preHolderIsErr = GlobalVariable.HolderIsErr;
                    break;
                case 5:
                    // Same rising-edge test for entry 5, with sound 10.
                    val = (preHadNearWarnZone && !GlobalVariable.HadNearWarnZone) ? false : preHadNearWarnZone;
                    if (!val&&val!=GlobalVariable.HadNearWarnZone&&!nearNoFly) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nearNoFly = false;
                            }
                        }, 10000);
                        nearNoFly = true;
                        mSoundType = 10;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    this.preHadNearWarnZone = GlobalVariable.HadNearWarnZone;
                    break;
                case 6:
                    // Uses the snapshot directly; the condition still reduces to pre false and
                    // current true, and plays sound 8.
                    val = preHadInNoFly;
                    if (!val&&val!=GlobalVariable.HadInNoFly&&!inNoFly) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inNoFly = false;
                            }
                        }, 10000);
                        inNoFly = true;
                        mSoundType = 8;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    this.preHadInNoFly = GlobalVariable.HadInNoFly;
                    break;
                case 7:
                    // Same rising-edge test for the environment entry, with sound 19.
                    val = (preEnvironment && !GlobalVariable.isEnvironmentAbnormal) ? false : preEnvironment;
                    if (!val&&val!=GlobalVariable.isEnvironmentAbnormal&&!isEnvironmrnt) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isEnvironmrnt = false;
                            }
                        }, 10000);
                        isEnvironmrnt = true;
                        mSoundType = 19;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preEnvironment = GlobalVariable.isEnvironmentAbnormal;
                    break;
                case 17:
                    // Fires when the stored temperature was below 75 and differs from the current
                    // one. This case only runs while entry 17 is flagged, so the sampled reading
                    // was 75 or more. For example, stored 70 and current 78 play sound 34 and
                    // store 78.
                    if (preDronTemp < 75 && preDronTemp != GlobalVariable.DroneTemp&&!isTemp) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isTemp = false;
                            }
                        }, 10000);
                        isTemp = true;
                        mSoundType = 34;
                        GduApplication.getSingleApp().getWifiConnServer().playSound(mSoundType);
                    }
                    preDronTemp = GlobalVariable.DroneTemp;
                    break;

            }
        }
    }

    /**
     * Warning entries keyed by byte id. Each WarnBean holds the id, the display text and the isErr
     * flag that the polling thread refreshes; Hashtable methods are synchronized.
     */
    private Hashtable<Byte, WarnBean> warnTable;

    /**
     * Builds one entry per key, with its localized text taken from the given Context. The keys
     * double as the ids that judgeIsPlay switches on.
     */
    private void init(Context context) {
        warnTable = new Hashtable<>();
        WarnBean bean0 = new WarnBean();
        bean0.warnId = 0;
        bean0.warnStr = context.getString(R.string.Label_CheckSelfErr);
        warnTable.put(bean0.warnId, bean0);
        WarnBean bean1 = new WarnBean();
        bean1.warnId = 1;
        bean1.warnStr = context.getString(R.string.UAVbatteryLow);
        warnTable.put(bean1.warnId, bean1);
        WarnBean bean2 = new WarnBean();
        bean2.warnId = 2;
        bean2.warnStr = context.getString(R.string.RCbatteryLow);
        warnTable.put(bean2.warnId, bean2);
        WarnBean bean3 = new WarnBean();
        bean3.warnId = 3;
        bean3.warnStr = context.getString(R.string.GPS);
        warnTable.put(bean3.warnId, bean3);
        WarnBean bean4 = new WarnBean();
        bean4.warnId = 4;
        bean4.warnStr = context.getString(R.string.Clound);
        warnTable.put(bean4.warnId, bean4);
        WarnBean bean5 = new WarnBean();
        bean5.warnId = 5;
        bean5.warnStr = context.getString(R.string.Near_no_fly_zone);
        warnTable.put(bean5.warnId, bean5);
        WarnBean bean6 = new WarnBean();
        bean6.warnId = 6;
        bean6.warnStr = context.getString(R.string.in_no_fly_zone);
        warnTable.put(bean6.warnId, bean6);
        WarnBean bean7 = new WarnBean();
        bean7.warnId = 7;
        bean7.warnStr = context.getString(R.string.disturbed_magnetic_environment);
        warnTable.put(bean7.warnId, bean7);
        //gdu自检结果
        WarnBean bean8 = new WarnBean();
        bean8.warnId = 8;
        bean8.warnStr = context.getString(R.string.state_gyroscope_abnormal);
        warnTable.put(bean8.warnId, bean8);
        WarnBean bean9 = new WarnBean();
        bean9.warnId = 9;
        bean9.warnStr = context.getString(R.string.state_glass_abnormal);
        warnTable.put(bean9.warnId, bean9);
        WarnBean bean10 = new WarnBean();
        bean10.warnId = 10;
        bean10.warnStr = context.getString(R.string.state_gps_abnormal);
        warnTable.put(bean10.warnId, bean10);
        WarnBean bean11 = new WarnBean();
        bean11.warnId = 11;
        bean11.warnStr = context.getString(R.string.state_IMU_abnormal);
        warnTable.put(bean11.warnId, bean11);
        WarnBean bean12 = new WarnBean();
        bean12.warnId = 12;
        bean12.warnStr = context.getString(R.string.state_light_stream_abnormal);
        warnTable.put(bean12.warnId, bean12);
        WarnBean bean13 = new WarnBean();
        bean13.warnId = 13;
        bean13.warnStr = context.getString(R.string.state_ultrasonic_abnormal);
        warnTable.put(bean13.warnId, bean13);
        WarnBean bean14 = new WarnBean();
        bean14.warnId = 14;
        bean14.warnStr = context.getString(R.string.state_eyes_abnormal);
        warnTable.put(bean14.warnId, bean14);
        WarnBean bean15 = new WarnBean();
        bean15.warnId = 15;
        bean15.warnStr = context.getString(R.string.state_clound_abnormal);
        warnTable.put(bean15.warnId, bean15);
        WarnBean bean16 = new WarnBean();
        bean16.warnId = 16;
        bean16.warnStr = context.getString(R.string.state_battery_abnormal);
        warnTable.put(bean16.warnId, bean16);
        WarnBean bean17 = new WarnBean();
        bean17.warnId = 17;
        bean17.warnStr = context.getString(R.string.state_plane_temp_abnormal);
        warnTable.put(bean17.warnId, bean17);

        WarnBean bean18 = new WarnBean();
        bean18.warnId = 10;
        bean18.warnStr = context.getString(R.string.Label_AutoBack_Tip);
        warnTable.put(bean18.warnId, bean18);
    }

    /**
     * Bound to the main looper, so messages from the polling thread update the header views on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                // Red only when arg1 is 0. With arg1 1, the WHAT_HADWARN message sent just before
                // has already made the header yellow.
                case WHAT_HADERR:
                    tv_title.setText(msg.obj.toString());
                    if (msg.arg1 == 0) {
                        mainHead.setBackgroundResource(R.drawable.main_head_bg_red);
                    }
                    break;
                case WHAT_HADWARN:
                    mainHead.setBackgroundResource(R.drawable.main_head_bg_yellow);
                    break;
                case WHAT_NOERR:
                    // With no warning, the title and colour follow the connection state; any other
                    // state leaves the header as it was.
                    switch (GlobalVariable.connStateEnum) {
                        case Conn_None:
                            tv_title.setText(context.getString(R.string.DeviceNoConn));
                            mainHead.setBackgroundResource(R.drawable.main_head_bg_black);
                            break;
                        case Conn_MoreOne:
                            tv_title.setText(context.getString(R.string.Label_ConnMore));
                            mainHead.setBackgroundResource(R.drawable.main_head_bg_black);
                            break;
                        case Conn_Sucess:
                            // droneFlyState 1 shows the ready text. Otherwise the in-flight text
                            // appears only while planeHadLock is false; when it is true, the
                            // previous title stays.
                            if (GlobalVariable.droneFlyState == 1) {
                                tv_title.setText(context.getString(R.string.Label_Good2Go));
                            } else if (!GlobalVariable.planeHadLock) {
                                tv_title.setText(context.getString(R.string.Label_InFlight));
                            }
                            tv_title.setTextColor(context.getResources().getColor(R.color.colorWhite));
                            // arg1 is the nearSdcard value of the pass that sent this message.
                            if (msg.arg1 == 1) {
                                mainHead.setBackgroundResource(R.drawable.main_head_bg_yellow);
                            } else {
                                mainHead.setBackgroundResource(R.drawable.main_head_bg_green);
                            }
                            break;
                    }
                    break;
                // Shows msg.obj, a String, as a short toast.
                case 99:
                    ToastFactory.toastShort(context, (String) msg.obj);
                    break;
            }
        }
    };


    /**
     * Decodes a self-check status word into the abnormal flags the polling thread reads and into
     * two GlobalVariable warnings. Each group ORs several positions of the array from
     * ByteUtils.int2Bit, and an element equal to 1 counts as set. Every flag is rewritten on each
     * call, so a cleared position clears its flag.
     */
    public void updateCheckSelfState(int state) {
        byte[] val = ByteUtils.int2Bit(state);

        boolean hadErr = false;
        // Positions 1 or 12 set the magnetic flag. Each hardware group that fires also sets
        // hadErr, which drives the inspection warning.
        if (val[1] == 1 || val[12] == 1) {
            magneticAbnormal = true;
            hadErr = true;
        } else {
            magneticAbnormal = false;
        }

        // Positions 23 and 24 feed the environment warning directly and do not set hadErr.
        if (val[23] == 1 || val[24] == 1) {
            GlobalVariable.isEnvironmentAbnormal = true;
        } else {
            GlobalVariable.isEnvironmentAbnormal = false;
        }

        if (val[8] == 1 || val[25] == 1) {
            glassAbnormal = true;
            hadErr = true;
        } else {
            glassAbnormal = false;
        }

        if (val[6] == 1) {
            lightStreamAbnormal = true;
            hadErr = true;
        } else {
            lightStreamAbnormal = false;
        }

        if (val[7] == 1 || val[14] == 1 || val[15] == 1 || val[16] == 1) {
            ultrasonicAbnormal = true;
            hadErr = true;
        } else {
            ultrasonicAbnormal = false;
        }

        if (val[10] == 1 || val[17] == 1 || val[18] == 1) {
            IMUAbnormal = true;
            hadErr = true;
        } else {
            IMUAbnormal = false;
        }

        if (val[4] == 1) {
            gpsAbnormal = true;
            hadErr = true;
        } else {
            gpsAbnormal = false;
        }

        // Two more flags come from GlobalVariable.CheckSelfResult_C through ByteUtils.getBit:
        // element 0 sets eyesAbnormal and element 2 sets batteryAbnormal.
        byte[] bit = ByteUtils.getBit(GlobalVariable.CheckSelfResult_C);
        if (bit[0] == 1) {
            eyesAbnormal = true;
            hadErr = true;
        } else {
            eyesAbnormal = false;
        }

        // HolderIsErr 2 counts as a self-check failure; value 1 is handled by the polling thread
        // as entry 4 instead.
        if (GlobalVariable.HolderIsErr == 2) {
            cloundAbnormal = true;
            hadErr = true;
        } else {
            cloundAbnormal = false;
        }

        if (bit[2] == 1) {
            batteryAbnormal = true;
            hadErr = true;
        } else {
            batteryAbnormal = false;
        }

        // Position 5 feeds the in-no-fly-zone warning and does not set hadErr.
        if (val[5] == 1) {
            GlobalVariable.HadInNoFly = true;
        } else {
            GlobalVariable.HadInNoFly = false;
        }


        // Any hardware group above turns on the inspection warning, entry 0 in the table.
        if (hadErr) {
            GlobalVariable.isShowInspection = true;
        } else {
            GlobalVariable.isShowInspection = false;
        }

        // judgeIsPlay updates a snapshot only while its entry is shown. A warning that cleared
        // while another entry was shown would keep a true snapshot and never sound again. Clearing
        // snapshots here whenever the condition is now false lets the next rise count as new.
        if (preIsShowInspection && !GlobalVariable.isShowInspection) {
            preIsShowInspection = false;
        }

        if (preIsShowAircraft && !GlobalVariable.isShowAircraft) {
            preIsShowAircraft = false;
        }

        if (preIsShowRemoteControl && !GlobalVariable.isShowRemoteControl) {
            preIsShowRemoteControl = false;
        }

        if (preIsShowGPS && !GlobalVariable.isShowGPS) {
            preIsShowGPS = false;
        }

        if (preHolderIsErr == 1 && GlobalVariable.HolderIsErr == 0) {
            preHolderIsErr = 0;
        }

        if (preHadNearWarnZone && !GlobalVariable.HadNearWarnZone) {
            preHadNearWarnZone = false;
        }

        if (preHadInNoFly && !GlobalVariable.HadInNoFly) {
            preHadInNoFly = false;
        }

        if (preEnvironment && !GlobalVariable.isEnvironmentAbnormal) {
            preEnvironment = false;
        }

        // The temperature snapshot is lowered once the reading drops below 75. For example, stored
        // 80 and current 60 store 60, so a later rise past 75 plays the sound again.
        if (preDronTemp >= 75 && GlobalVariable.DroneTemp < 75) {
            preDronTemp = GlobalVariable.DroneTemp;
        }
    }

    /**
     * Slide-to-unlock handling. It shows a press animation while the slider is held. On a
     * completed slide it sends the unlock command, and it restores the lock screen if the reply is
     * a failure.
     */
    public static class OnUnLockListener {

        private RelativeLayout lock_layout;
        private ImageView frameAnimation;
        private ZorrorSlideUnLockView slideLockView2;
        private RonToast toast;
        private AnimationDrawable animationDrawable;
        private UpDateHandler myHandler;
        private Context context;
        /**
         * Handler codes for the unlock reply; code 99 carries toast text instead.
         */
        private final int UNLOCK_OK = 101, UNLOCK_NO = 102;

        public OnUnLockListener(Context context, AnimationDrawable animationDrawable, ImageView vv_unlock, RelativeLayout lock_layout, ZorrorSlideUnLockView slideLockView2, ImageView frameAnimation, RonToast toast) {
            this.context = context;
            this.lock_layout = lock_layout;
            this.frameAnimation = frameAnimation;
            this.animationDrawable = animationDrawable;
            this.slideLockView2 = slideLockView2;
            this.toast = toast;
            myHandler = UpDateHandler.getInstance();
        }

        /**
         * Created with no Looper argument, so it runs on the looper of the thread that builds this
         * object. The unlock reply passes through it before any view changes.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 99:
                        GduApplication.getSingleApp().show(msg.obj.toString());
                        break;
                    case UNLOCK_OK:
                        // The lock layout was already hidden when the command was sent; this keeps
                        // it hidden.
                        lock_layout.setVisibility(View.GONE);
                        break;
                    case UNLOCK_NO:
                        // A failed reply clears the activity's unlocked flag, shows the lock
                        // layout again and moves the slider back to its start position.
                        ZorroRealControlActivity.isUnLocked = false;
                        GduApplication.getSingleApp().show(context.getString(R.string.Label_UnLockFail));
                        lock_layout.setVisibility(View.VISIBLE);
                        slideLockView2.initLocation();
                        break;
                    default:
                        break;
                }
            }
        };


        //解锁/启动螺旋桨
        public ZorrorSlideUnLockView.OnUnLockListener onUnLockListener = new ZorrorSlideUnLockView.OnUnLockListener() {
            // Called when the slide completes. It vibrates for 100 ms first, then sends nothing
            // unless the connection state is neither Conn_None nor Conn_MoreOne.
            @Override
            public void onUnLocked() {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                switch (GlobalVariable.connStateEnum) {
                    case Conn_None:
                        handler.obtainMessage(99, context.getString(R.string.DeviceNoConn)).sendToTarget();
                        return;
                    case Conn_MoreOne:
                        handler.obtainMessage(99, context.getString(R.string.Label_ConnMore)).sendToTarget();
                        return;
                    default:
                        // Hidden before the reply arrives so the screen responds at once;
                        // UNLOCK_NO brings it back on failure.
                        lock_layout.setVisibility(View.GONE);
                        GduApplication.getSingleApp().gduCommunication.lockOrUnLockDrone(true, new SocketCallBack() {
                            @Override
                            public void callBack(byte success_or_failes, GduFrame gduFrame) {
                                // A reply byte of 0 means success, and any other value is treated
                                // as a failure.
                                Message message = handler.obtainMessage();
                                if (success_or_failes == 0) {
                                    message.what = UNLOCK_OK;
                                } else {
                                    message.what = UNLOCK_NO;
                                }
                                handler.sendMessage(message);
                            }
                        });
                        break;
                }
            }

            @Override
            public void onDown() {
                // While the slider is held the frame animation is shown and running; onUp stops it
                // and hides the view again.
                frameAnimation.setVisibility(View.VISIBLE);
                animationDrawable.start();
            }

            @Override
            public void onUp() {
                animationDrawable.stop();
                frameAnimation.setVisibility(View.INVISIBLE);
            }
        };
    }


    /**
     * Photo and video controller for the shutter button, mode switch, countdown, burst counter and
     * recording timer; all view changes go through its handler. The constructor registers this
     * object with EventBus and a screen broadcast receiver, and onDestory unregisters both.
     */
    public static class OnCheckedChangeListener {

        private static final int SWITCH_PHOTO = 12;
        private static final int SWITCH_VIDEO = 13;
        private final ImageView ivIconSwitch;
        private final SwitchButtonView scBut;
        private Activity context;
        private RonToast toast;
        /**
         * Message codes for handler. RECORD and PIC below are not codes of their own: they travel
         * in arg2 of PHOTORESULTS to say whether a result belongs to a recording or a photo.
         */
        private final int VIDEO = 0X01, PHOTO = 0X02, FAIL = 0X03, STARTVIDEO = 0X04, ENDVIDEO = 0X05, TIMER = 0X06, TAKEPICTURE_OK = 0X07, PHOTORESULTS = 0x08, VIDEOING = 0X0B, SWITCH = 14, SINGLEPTOTO = 16, CameraCanUseWhat = 15, PROGRESS = 17, TOASTINDEX = 18, ALLVIEWEXIT = 19;
        private int RECORD = 0x09, PIC = 0X0A;
        private final AnimationDrawable timerDrawable;
        private final View ivChronometer;
        private final TextView chronometer;
        private CameraSettingView cameraSetting;
        private TextView tv_photo_callback;// 自动拍照数字提示
        /**
         * Shots already scheduled in the current timerPhoto sequence; reset to 0 when the sequence
         * ends.
         */
        private int photoNum;
        private final TextView video;
        private final ImageView but_quitOut;
        private final RoundProgressBarButton rbb_all_view;
        /**
         * isTakePhoto is true while a shot, burst, countdown or timed sequence is running, and it
         * blocks a new single shot. lastDelayState is true while a countdown thread runs.
         */
        private boolean isTakePhoto, lastDelayState;
        private final UpDateHandler myhandler;
        /**
         * arg1 and arg2 keep the last PHOTORESULTS arguments. num counts the results shown for the
         * current burst, timed or scaled sequence.
         */
        private int arg1, arg2, num;
        private boolean modeCameraPhoto;
        /**
         * Edge trackers for the recording-state callback. preState becomes true once a stop has
         * been handled and preVideo once a start has been handled, so each edge is reported only
         * once.
         */
        private boolean preState,preVideo;
        /**
         * Recording time as reported by the drone and as counted locally by judgeVideoState; -1
         * means no recording is being timed.
         */
        private short record_Drone, recordTime_Phone;
        /**
         * True while a photo/video mode switch waits for its reply and the 1.5 s delay after it;
         * canUseCamera reads it.
         */
        private boolean cameraNotUse;
        /**
         * Countdown length chosen by switchPhoto or PhotoEvent. It is a boxed Integer, unboxed
         * when TAKEPICTURE_OK compares it.
         */
        private Integer time;
        /**
         * Milliseconds between countdown ticks.
         */
        private int sleepTime = 1000;

        /**
         * Field initializers run before this body, so onCheckedChangeListener is already built
         * when it is handed to scBut. The label and icon are set from the current GlobalVariable
         * settings before any event arrives.
         */
        public OnCheckedChangeListener(Activity context, TextView tvCameraModel, RoundProgressBarButton vbtn, ImageView iv_finish_all_view, TextView chronometer, View ivChronometer, AnimationDrawable videoRecordingAn, ImageView ivIconSwitch, SwitchButtonView scBut, RonToast toast, CameraSettingView cameraSetting, TextView tv_photo_callback) {
            this.video = tvCameraModel;
            this.rbb_all_view = vbtn;
            this.but_quitOut = iv_finish_all_view;
            this.chronometer = chronometer;
            this.timerDrawable = videoRecordingAn;
            this.ivChronometer = ivChronometer;
            this.context = context;
            this.scBut = scBut;
            this.scBut.setOnCheckedChangeListener(onCheckedChangeListener);
            this.ivIconSwitch = ivIconSwitch;
            this.toast = toast;
            this.cameraSetting = cameraSetting;
            this.tv_photo_callback = tv_photo_callback;
            myhandler = UpDateHandler.getInstance();


            changeButton();
            initButton();
            initBroadCast();
            EventBus.getDefault().register(this);
        }

        // 初始化按钮背景
        private void initButton() {
            // In photo mode with a special shot mode set, the label shows that mode. The checks
            // run in order and later ones overwrite the text, so delay wins over scale, scale over
            // timed and timed over burst: burst plus delay position 2 shows "2S".
            if ((GlobalVariable.continuePhoto || GlobalVariable.timerContinuePhoto || GlobalVariable.changePhotoSize || GlobalVariable.DelayPhotoPosition > 0) && GlobalVariable.isPhoto) {
                if (GlobalVariable.continuePhoto) {
                    video.setText(GlobalVariable.numPhoto + "");
                }
                if (GlobalVariable.timerContinuePhoto) {
                    video.setText(GlobalVariable.timerPhotoNum + "");
                }
                if (GlobalVariable.changePhotoSize) {
                    video.setText("5X");
                }
                if (GlobalVariable.DelayPhotoPosition > 0) {
                    video.setText(GlobalVariable.DelayPhotoPosition + "S");
                }
            }
            // In video mode the delay icon is applied last, so it wins when both the slow and
            // delay flags are set.
            if (!GlobalVariable.isPhoto && (GlobalVariable.DelayVideoMode || GlobalVariable.SlowVideoMode)) {
                if (GlobalVariable.SlowVideoMode) {
                    video.setBackgroundResource(R.drawable.slowly_video);
                }
                if (GlobalVariable.DelayVideoMode) {
                    video.setBackgroundResource(R.drawable.quickly_video);
                }
            }
        }

        private void changeButton() {
            // Reacts to a setting chosen in the camera settings view; name is the string that view
            // passes in.
            cameraSetting.setChangeListener(new CameraSettingView.ChangeListener() {
                @Override
                public void change(String name) {
                    if (GlobalVariable.isPhoto) {
                        // The names vertical and horizontal hide the label and show the round
                        // progress button. Any other name in photo mode becomes the label text.
                        if (name.equals("vertical") || name.equals("horizontal")) {
                            video.setVisibility(View.GONE);
                            rbb_all_view.setVisibility(View.VISIBLE);
                            return;
                        }
                        video.setVisibility(View.VISIBLE);
                        video.setText(name);
                        rbb_all_view.setVisibility(View.GONE);
                    } else {
                        // Video icons change only while connected, and names other than Slow,
                        // Delay and Normal are ignored.
                        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                            return;
                        }
                        switch (name) {
                            case "Slow":
                                video.setBackgroundResource(R.drawable.slowly_video);

                                break;
                            case "Delay":
                                video.setBackgroundResource(R.drawable.quickly_video);
                                break;
                            case "Normal":
                                video.setBackgroundResource(R.drawable.normal_video);
                                break;
                        }
                    }
                }
            });

        }

        /**
         * 3秒倒计时提示
         */
        private void countDownSound(int num) {
            // Counts 3, 2 and 1 play sounds 21, 22 and 23; every other count, including 0 and the
            // earlier ticks of longer countdowns, stays silent.
            if (num == 3) {
                GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 21);
            } else if (num == 2) {
                GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 22);
            } else if (num == 1) {
                GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 23);
            }
        }

        /**
         * Time of the last frame reporting state 3 or 6; the value 0 turns the judgeVideoState
         * watchdog off.
         */
        private long lastReceiveRecordCBTime;

        /**
         * Delivered on the main thread. Any connection change marks recording as stopped. A worker
         * then waits one second, and if the new state is connected and a state-3 frame has set
         * isRecording again meanwhile, it rebuilds the recording display.
         */
        @Subscribe(threadMode = ThreadMode.MainThread)
        public void deviceConnChange(EventConnState event) {
            GlobalVariable.isRecording = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        if (event.connStateEnum == ConnStateEnum.Conn_Sucess) {
                            if (GlobalVariable.isRecording) {
                                handler.obtainMessage(STARTVIDEO).sendToTarget();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        /**
         * Created with no Looper argument, so messages run on the thread that built this object.
         * Socket callbacks and worker threads post here instead of touching views directly.
         */
        public Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                switch (what) {
                    case VIDEO:
                        // Idle video mode. Icon priority is gesture, then slow, then delay, then
                        // normal.
                        ZorroRealControlActivity.tag = 2;// 正常模式
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                            video.setBackgroundResource(R.drawable.smart_gesture_video_default_mode);
                        } else if (GlobalVariable.SlowVideoMode) {
                            video.setBackgroundResource(R.drawable.slowly_video);
                        } else if (GlobalVariable.DelayVideoMode) {
                            video.setBackgroundResource(R.drawable.quickly_video);
                        } else {
                            video.setBackgroundResource(R.drawable.normal_video);
                        }
                        video.setText("");
                        break;
                    case STARTVIDEO:
                        // Both time counters are reset, so the next recording frame seeds the
                        // local count from the drone's value.
                        recordTime_Phone = -1;
                        record_Drone=-1;
                        video.setText("");
                        ivIconSwitch.setVisibility(View.VISIBLE);
                        ivChronometer.setVisibility(View.VISIBLE);
                        chronometer.setVisibility(View.VISIBLE);
                        chronometer.clearComposingText();
                        chronometer.setText("");

                        timerDrawable.start();
                        ZorroRealControlActivity.tag = 3;// 录像模式
                        // The recording icon priority differs from VIDEO: slow, then delay, then
                        // gesture.
                        if (GlobalVariable.SlowVideoMode) {
                            video.setBackgroundResource(R.drawable.slowing_videoing);
                        } else if (GlobalVariable.DelayVideoMode) {
                            video.setBackgroundResource(R.drawable.quickly_videoing);
                        } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                            video.setBackgroundResource(R.drawable.smart_gesture_video_activity_mode);
                        } else {
                            video.setBackgroundResource(R.drawable.selector_zorro_video_but);
                        }
                        GduApplication.getSingleApp().show(context.getString(R.string.Label_BeginRecord));
                        GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 2);
                        break;
                    case ENDVIDEO:
                        // 结束录像隐藏计时器
                        ivIconSwitch.setVisibility(View.GONE);
                        ivChronometer.setVisibility(View.INVISIBLE);
                        chronometer.setVisibility(View.INVISIBLE);// 结束录像隐藏计时器
                        ivChronometer.setVisibility(View.INVISIBLE);
                        ZorroRealControlActivity.tag = 2;// 正常模式
                        if (GlobalVariable.SlowVideoMode) {
                            video.setBackgroundResource(R.drawable.slowly_video);
                        } else if (GlobalVariable.DelayVideoMode) {
                            video.setBackgroundResource(R.drawable.quickly_video);
                        } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                            video.setBackgroundResource(R.drawable.smart_gesture_video_default_mode);
                        } else {
                            video.setBackgroundResource(R.drawable.normal_video);
                        }
                        video.setText("");
                        // Toast and sound play only while connected; stopVideo sends ENDVIDEO
                        // directly when the link is down.
                        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                            GduApplication.getSingleApp().show(context.getString(R.string.Label_EndRecord));
                            GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 2);
                        }
                        recordTime_Phone = -1;
                        record_Drone = -1;
                        break;
                    case VIDEOING:
                        RonLog.LogE("VIDEOING===:"+record_Drone+",recordTime_Phone:"+recordTime_Phone);
                        // Resynchronizes the local count when it is more than 19 away from the
                        // drone's. Example: judgeVideoState raises the local count to 75 and sends
                        // 75 while the drone last reported 100. The gap of 25 resets the local
                        // count to 100, so this tick still shows 75 and the next shows 101.
                        if(Math.abs(record_Drone-recordTime_Phone)>19){
                            recordTime_Phone=record_Drone;
                        }
                        // msg.obj is the boxed short that judgeVideoState sent.
                        short rc = (short) msg.obj;
                        chronometer.clearComposingText();
                        chronometer.setText(TimeUtil.getTimeStrCount(rc));
                        break;
                    case PHOTO:
                        ZorroRealControlActivity.tag = 1;// 拍照模式
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                            video.setBackgroundResource(R.drawable.smart_gesture_photo_mode);
                        } else {
                            // The label shows the first active photo option: delay (the
                            // Array_delayTime entry at DelayPhotoPosition), then the burst count,
                            // then the timed count, then 5X for scaled shots.
                            if (GlobalVariable.DelayPhotoPosition != 0) {
                                video.setText(context.getResources().getStringArray(R.array.Array_delayTime)[GlobalVariable.DelayPhotoPosition]);
                            } else if (GlobalVariable.continuePhoto) {
                                video.setText(GlobalVariable.numPhoto + "");
                            } else if (GlobalVariable.timerContinuePhoto) {
                                video.setText(GlobalVariable.timerPhotoNum + "");
                            } else if (GlobalVariable.changePhotoSize) {
                                video.setText("5X");
                            } else {
                                video.setText("");
                            }
                            video.setBackgroundResource(R.drawable.selector_zorro_camera_but);
                        }
                        break;
                    // The countdown label is hidden two seconds later.
                    case FAIL:
                        GduApplication.getSingleApp().show(context.getString(R.string.Label_OperationFail));
                        // 拍照模式失败倒计时清除
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_photo_callback.setVisibility(View.GONE);
                            }
                        }, 2000);
                        isTakePhoto = false;
                        break;
                    // Handles a photo or recording result: arg1 0 means success and 1 failure, and
                    // arg2 is RECORD or PIC. The sequence counters num and isTakePhoto advance and
                    // reset here.
                    case PHOTORESULTS:
                        arg1 = msg.arg1;
                        arg2 = msg.arg2;
                        // A recording success is posted when recording stops, so it ends the
                        // recording display. Failures show the SD-full text when
                        // isShowMemeryIsFull is set. Recording results go no further than this
                        // block.
                        if (RECORD == arg2) {
                            if (arg1 == 0) {
                                handler.obtainMessage(ENDVIDEO).sendToTarget();
                            } else {
                                if (GlobalVariable.isShowMemeryIsFull) {
                                    GduApplication.getSingleApp().show(context.getString(R.string.Label_SdISFULL));
                                } else {
                                    GduApplication.getSingleApp().show(context.getString(R.string.Label_RecordFail));
                                }
                            }
                            return;
                        }
                        if (PIC == arg2) {
                            if (arg1 == 0) {
                                RonLog.LogE("反馈=" + takePhotoType + "," + GlobalVariable.continuePhoto + "num:" + num);
                                // Types 7, 5 and 4 get the success toast and sound 4 at once and
                                // skip all the counting below.
                                if (takePhotoType == 7 || takePhotoType == 5 || takePhotoType == 4) {
                                    GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoSuccess));
                                    GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 4);
                                    return;
                                } else if (GlobalVariable.continuePhoto && num == 0 && isTakePhoto) {
                                    GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoSuccess));
                                    tv_photo_callback.setVisibility(View.VISIBLE);
                                    GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 1);
                                    tv_photo_callback.setText(++num + "");
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 1);
                                            tv_photo_callback.setText(++num + "");
                                            if (GlobalVariable.continuePhoto && num < GlobalVariable.numPhoto) {
                                                handler.postDelayed(this, 500);
                                            } else {
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tv_photo_callback.setVisibility(View.GONE);
                                                        setShieldCameraCommand(0);
                                                        num = 0;
                                                        isTakePhoto = false;
                                                    }
                                                }, 500);
                                            }
                                        }
                                    }, 500);
                                } else if (!GlobalVariable.changePhotoSize && !GlobalVariable.continuePhoto && !GlobalVariable.timerContinuePhoto) {
                                    // Plain single shot: success toast and sound 4.
                                    GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoSuccess));
                                    GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 4);
                                }
                            } else {
                                // A photo failure hides the countdown label; the SD-full text is
                                // shown instead of the error when isShowMemeryIsFull is set.
                                tv_photo_callback.setVisibility(View.GONE);
                                if (GlobalVariable.isShowMemeryIsFull) {
                                    GduApplication.getSingleApp().show(context.getString(R.string.Label_SdISFULL));
                                } else {
                                    GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoErr));
                                }
                            }
                        }
                        // Gesture mode does no sequence counting.
                        if ((GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture)) {
                            return;
                        }

                        // Timed and scaled sequences count every photo result, success or failure.
                        // The first one, while num is 0, also shows the success toast.
                        if ((GlobalVariable.timerContinuePhoto || GlobalVariable.changePhotoSize)) {
                            if (num == 0) {
                                GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoSuccess));
                            }
                            // Scaled shots count with an empty label, while timed shots show the
                            // count for 800 ms.
                            if (GlobalVariable.changePhotoSize) {
                                num++;
                                tv_photo_callback.setText("");
                            } else {
                                tv_photo_callback.setText(++num + "");
                                tv_photo_callback.setVisibility(View.VISIBLE);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_photo_callback.setVisibility(View.GONE);
                                    }
                                }, 800);
                            }
                            if (arg1 == 0) {
                                if (GlobalVariable.timerContinuePhoto) {
                                    GduApplication.getSingleApp().show(context.getString(R.string.Label_TakePhotoSuccess));
                                    GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 4);
                                } else if (GlobalVariable.changePhotoSize) {
                                    GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 1);
                                }
                            }
                        }
                        // The sequence ends after timerPhotoNum results in timed mode or 5 in
                        // scaled mode. num and isTakePhoto reset, the label hides after 2 s and
                        // the shield is lifted; scaled mode, for example, resets on its fifth
                        // result.
                        if ((GlobalVariable.timerContinuePhoto && num == GlobalVariable.timerPhotoNum) || (GlobalVariable.changePhotoSize && num == 5)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tv_photo_callback.setVisibility(View.GONE);
                                }
                            }, 2000);
                            num = 0;
                            isTakePhoto = false;
                            setShieldCameraCommand(0);
                        }
                        break;

                    case SWITCH_PHOTO:
                        // A photo-mode report is ignored while recording, so the switch does not
                        // move during a recording.
                        if (GlobalVariable.isRecording) {
                            return;
                        }
                        scBut.setCheckded(false);
                        handler.obtainMessage(PHOTO).sendToTarget();
                        break;
                    case SWITCH_VIDEO:
                        // Moves the switch to video and rebuilds the idle video icon.
                        scBut.setCheckded(true);
                        handler.obtainMessage(VIDEO).sendToTarget();
                        break;
                    case SWITCH:
                        // Moves the switch only, without the VIDEO icon update; a recording frame
                        // that shows video mode posts this.
                        scBut.setCheckded(true);
                        break;
                    case CameraCanUseWhat:
                        // Ends the mode-switch lock that the switch listener takes.
                        cameraNotUse = false;
                        break;
                    case PROGRESS:
                        // msg.obj is a Byte progress value.
                        rbb_all_view.setProgress((Byte) msg.obj);
                        break;
                    case TOASTINDEX:
                        GduApplication.getSingleApp().show((String) msg.obj);
                        break;
                    case ALLVIEWEXIT:
                        // true ends panorama: the quit and progress buttons hide and the label
                        // returns. false means panorama has started and shows the quit button.
                        if ((Boolean) msg.obj) {
                            but_quitOut.setVisibility(View.GONE);
                            rbb_all_view.setVisibility(View.GONE);
                            video.setVisibility(View.VISIBLE);
                        } else {
                            but_quitOut.setVisibility(View.VISIBLE);
                        }
                        break;
                    case TIMER:
                        // One countdown tick; the label shows the remaining count.
                        tv_photo_callback.setText(msg.arg1 + "");
                        countDownSound(msg.arg1);
                        // At 0 the shot is taken if no other shot is running, no mode switch is
                        // pending and gesture mode is off. The shield set when the countdown began
                        // is lifted afterwards.
                        if (msg.arg1 == 0) {
                            tv_photo_callback.setText("");
                            tv_photo_callback.setVisibility(View.GONE);
                            if (canUseCamera() && !isTakePhoto && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Gesture) {
                                takePhoto();
                                setShieldCameraCommand(0);
                            }
                        } else {
                            // isTakePhoto is true on ticks above 1 and false on tick 1, so the
                            // !isTakePhoto test at tick 0 passes. With time 3, ticks 3 and 2 set
                            // it true, tick 1 sets it false, and tick 0 takes the photo.
                            isTakePhoto = msg.arg1 == 1 ? false : true;
                        }
                        break;
                    case TAKEPICTURE_OK:
                        // A positive time starts a countdown. A second request while one is
                        // running only shows the label, because lastDelayState is already true.
                        if (time > 0) {
                            tv_photo_callback.setVisibility(View.VISIBLE);
                            if (lastDelayState) return;
                            if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Gesture) {
                                // Shields the camera for the length of the countdown; tick 0 lifts
                                // the shield.
                                setShieldCameraCommand(1);
                            }
                            // Sends ticks time, time-1, down to 0, with sleepTime between them.
                            // Time 5 and 1000 ms give six ticks and the photo at about 5 s;
                            // lastDelayState is cleared after one more sleep, at about 6 s.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    for (int i = time; i >= 0; i--) {
                                        try {
                                            handler.obtainMessage(TIMER, i, 0).sendToTarget();
                                            Thread.sleep(sleepTime);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    lastDelayState = false;
                                }
                            }).start();
                        }
                        // Marks the countdown as running; the worker thread clears it after its
                        // last tick and sleep.
                        lastDelayState = true;
                        break;
                }
            }
        };

        // 存储卡容量和相机模式
        public SocketCallBack stroageCallback = new SocketCallBack() {
            // Storage and mode reply. A 12-byte payload carries the card totals and camera mode,
            // while a longer one only sets isRaw from byte 12 (true when it is 2). Failed replies
            // change nothing.
            @Override
            public void callBack(byte success_or_failes, GduFrame gduFrame) {
                if (success_or_failes == 0) {
                    if (gduFrame.frame_content.length == 12) {
                        // Total and remaining capacity are read with
                        // ByteUtilsLittleEndian.byte2short at offsets 6 and 8, in whatever unit
                        // the drone reports.
                        float sdCardSum = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 6) * 1.0f;
                        if (GlobalVariable.SdCardSum != sdCardSum) {
                            GlobalVariable.SdCardSum = sdCardSum;
                        }
                        float remainCardSum = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 8) * 1.0f;
                        if (GlobalVariable.reMainCardSum != remainCardSum) {
                            GlobalVariable.reMainCardSum = remainCardSum;
                            // This test holds only when the remaining value is negative, which is
                            // then clamped to 0.
                            if (GlobalVariable.SdCardSum - GlobalVariable.reMainCardSum > GlobalVariable.SdCardSum) {
                                GlobalVariable.reMainCardSum = 0.0f;
                            }
                            // isShowMemeryIsFull is recomputed only when the remaining value
                            // changes. It is set when the total minus the remaining value is below
                            // 0.29 and cleared otherwise.
                            if (GlobalVariable.SdCardSum - GlobalVariable.reMainCardSum < 0.29) {
                                GlobalVariable.isShowMemeryIsFull = true;
                            } else {
                                GlobalVariable.isShowMemeryIsFull = false;
                            }
                        }
                        // Byte 11 equal to 0 means photo mode and any other value video mode; the
                        // switch and button follow through the handler.
                        if (gduFrame.frame_content[11] == 0) {
                            handler.sendEmptyMessage(SWITCH_PHOTO);
                            modeCameraPhoto = true;
                            GlobalVariable.isPhoto = true;
                        } else {
                            handler.sendEmptyMessage(SWITCH_VIDEO);
                            modeCameraPhoto = false;
                            GlobalVariable.isPhoto = false;
                        }
                    }
                    if (gduFrame.frame_content.length > 12) {
                        GlobalVariable.isRaw = gduFrame.frame_content[12] == 2;
                    }
                }
            }
        };

        // 录像状态回调
        public SocketCallBack sVideoStateCallback = new SocketCallBack() {
            // Recording-state report: byte 0 is the state, and the reply status is not checked.
            // States 0 and 5 are handled as stops, 3 and 6 as recording, 2 with the SD-full text,
            // 9 with a fixed message, and any other value as a failure. isRecording ends true only
            // for state 3.
            @Override
            public void callBack(byte success_or_failes, GduFrame gduFrame) {
                byte state = gduFrame.frame_content[0];
                YhLog.LogE("录像状态：" + state);
                switch (state) {
                    case 0:
                        // A stop turns the judgeVideoState watchdog off.
                        lastReceiveRecordCBTime = 0;
                        // Reported once per stop, because preState stays true until a start or
                        // failure clears it. The listener gets a null name, with the camera-state
                        // argument false and the video argument true.
                        if (!preState) {
                            preState = true;
                            preVideo = false;
                            handler.obtainMessage(PHOTORESULTS, 0, RECORD).sendToTarget();
                            if (endVideoListener != null) {
                                endVideoListener.operateTranscript(null, false, true);
                            }
                        }
                        break;
                    case 2:
                        // Shows the SD-full text and sends the same stop command stopVideo uses,
                        // ignoring its reply.
                        GduApplication.getSingleApp().show(context.getResources().getString(R.string.Label_SdISFULL));
                        GduApplication.getSingleApp().gduCommunication.recordVideo((byte) 1, (byte) 0, new SocketCallBack() {
                            @Override
                            public void callBack(byte arg0, GduFrame arg1) {
                            }
                        });
                        isTakePhoto = false;
                        break;
                    case 3:
                    case 6:
                        // Every recording frame refreshes the watchdog time.
                        lastReceiveRecordCBTime = System.currentTimeMillis();
                        // In gesture mode the display follows tag: it switches to recording once.
                        // The listener gets a file name built from a fixed prefix and the long
                        // time value at byte 3.
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture && ZorroRealControlActivity.tag != 3) {
                            ZorroRealControlActivity.tag = 3;
                            handler.obtainMessage(STARTVIDEO).sendToTarget();
                            if (endVideoListener != null) {
                                endVideoListener.operateTranscript("GDU_" + TimeUtil.getTime(ByteUtilsLittleEndian.byteToLong(gduFrame.frame_content, 3)), true, true);
                            }
                        } else if (modeCameraPhoto || !preVideo) {
                            // Leaving photo mode, or the first frame after a stop: the mode flags
                            // turn to video, and preState is cleared so the next stop gets
                            // reported.
                            handler.sendEmptyMessage(SWITCH);
                            modeCameraPhoto = false;
                            GlobalVariable.isPhoto = false;
                            preVideo = true;
                            preState = false;
                            // preVideo is already true here, so only GlobalVariable.isRecording
                            // decides. It is false on the first frame after a stop, because this
                            // callback sets it only at its very end.
                            if (!GlobalVariable.isRecording || !preVideo) {
                                handler.sendEmptyMessage(STARTVIDEO);
                                if (endVideoListener != null) {
                                    endVideoListener.operateTranscript("GDU_" + TimeUtil.getTime(ByteUtilsLittleEndian.byteToLong(gduFrame.frame_content, 3)), true, true);
                                }
                            }
                        }
                        if (gduFrame.frame_content.length > 1) {
                            // The drone-reported time is a little-endian short at offset 1. It
                            // seeds the local count after STARTVIDEO has reset that count to -1.
                            record_Drone = ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 1);
                            if (recordTime_Phone == -1) {
                                recordTime_Phone = record_Drone;
                            }
                        }
                        // 录像时长达到上限后停止并重新开始录像
                        if (gduFrame.frame_content.length > 12 && ByteUtilsLittleEndian.byte2short(gduFrame.frame_content, 11) >= 1900) {
                            // Once the short at offset 11 reaches 1900, recording is stopped. Two
                            // seconds after the stop reply, it restarts with type 0 and ratio 0,
                            // the values startVideo uses for normal recording.
                            GduApplication.getSingleApp().gduCommunication.recordVideo((byte) 1, (byte) 0, new SocketCallBack() {
                                @Override
                                public void callBack(byte stopResult, GduFrame stopFrame) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            GduApplication.getSingleApp().gduCommunication.recordVideo((byte) 0, (byte) 0, new SocketCallBack() {
                                                @Override
                                                public void callBack(byte arg0, GduFrame arg1) {
                                                }
                                            });
                                        }
                                    }, 2000);
                                }
                            });
                        }
                        break;
                    case 5:
                        // Same once-per-stop handling as state 0, except that the watchdog time is
                        // left as it was.
                        if (!preState) {
                            preState = true;
                            preVideo = false;
                            handler.obtainMessage(PHOTORESULTS, 0, RECORD).sendToTarget();
                            if (endVideoListener != null) {
                                endVideoListener.operateTranscript(null, false, true);
                            }
                        }
                        break;
                    case 9:
                        GduApplication.getSingleApp().show("未插卡");
                        break;
                    default:
                        // Unknown states count as a recording failure and clear preState, so a
                        // later stop is reported again.
                        preState = false;
                        handler.obtainMessage(PHOTORESULTS, 1, RECORD).sendToTarget();
                        isTakePhoto = false;
                        break;
                }
                // Written last, after every case has read the previous value.
                if (state == 3) {
                    GlobalVariable.isRecording = true;
                } else {
                    GlobalVariable.isRecording = false;
                }
            }
        };

        // 拍照结果回调
        public SocketCallBack sPhotoCallback = new SocketCallBack() {
            // Photo result: byte 0 is the state; 0 is success, 2 is handled with the SD-full text,
            // 10 with the busy text, and anything else is a failure. After any result the UI is
            // forced into photo mode. isTakePhoto is then cleared unless a multi-shot mode is on.
            @Override
            public void callBack(byte success_or_failes, GduFrame gduFrame) {
                byte state = gduFrame.frame_content[0];
                if (state == 0) {
                    // Stores the shot type for PHOTORESULTS and tells the listener, with the
                    // camera-state argument true and the video argument false.
                    takePhotoType = gduFrame.frame_content[1];
                    handler.obtainMessage(PHOTORESULTS, 0, PIC).sendToTarget();
                    if (endVideoListener != null) {
                        endVideoListener.operateTranscript("GDU_" + TimeUtil.getTime(ByteUtilsLittleEndian.byteToLong(gduFrame.frame_content, 3)), true, false);
                    }
                } else if (state == 2) {
                    // Ends any sequence: the label is hidden, isTakePhoto is cleared and the
                    // shield is lifted.
                    GduApplication.getSingleApp().show(context.getResources().getString(R.string.Label_SdISFULL));
                    tv_photo_callback.setVisibility(View.GONE);
                    isTakePhoto = false;
                    setShieldCameraCommand(0);
                } else if (state == 10) {
                    // Only a toast; a running sequence is left alone.
                    GduApplication.getSingleApp().show(context.getResources().getString(R.string.Label_cameraBusy));
                } else {
                    // A failure result, followed by the same sequence reset as state 2.
                    handler.obtainMessage(PHOTORESULTS, 1, PIC).sendToTarget();
                    isTakePhoto = false;
                    setShieldCameraCommand(0);
                }
                if (!modeCameraPhoto) {
                    handler.sendEmptyMessage(SWITCH_PHOTO);
                    modeCameraPhoto = true;
                    GlobalVariable.isPhoto = true;
                }
                // Single shots end with their result; bursts, timed shots and scaled shots are
                // ended by the counting in PHOTORESULTS.
                if (!GlobalVariable.changePhotoSize && !GlobalVariable.continuePhoto && !GlobalVariable.timerContinuePhoto) {
                    isTakePhoto = false;
                }
            }
        };

        /**
         * 检查相机!!
         *
         * @return
         */
        private boolean canUseCamera() {
            // false while a mode switch is pending.
            return !cameraNotUse;
        }

        /**
         * 界面重新显示状态
         */
        public void onResume() {
            // Reapplies the button icon from ZorroRealControlActivity.tag and the current modes.
            updateCameraBtnBg();
        }

        public void onDestory() {
            // Undoes both registrations made by the constructor. A second call makes
            // unregisterReceiver throw IllegalArgumentException.
            context.unregisterReceiver(mScreenReceiver);
            EventBus.getDefault().unregister(this);
        }

        private void updateCameraBtnBg() {
            // tag 2 is idle video, 3 is recording and anything else is photo. In idle video with
            // slow or delay mode set, the current icon is kept.
            if (ZorroRealControlActivity.tag == 2) {
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                    if (GlobalVariable.isRecording) {
                        video.setBackgroundResource(R.drawable.smart_gesture_video_activity_mode);
                    } else {
                        video.setBackgroundResource(R.drawable.smart_gesture_video_default_mode);
                    }
                } else {
                    if (GlobalVariable.DelayVideoMode || GlobalVariable.SlowVideoMode) {
                        return;
                    }
                    video.setBackgroundResource(R.drawable.normal_video);
                }
            } else if (ZorroRealControlActivity.tag == 3) {
                setCurDroneRecordModeICon();
            } else {
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                    video.setBackgroundResource(R.drawable.smart_gesture_photo_mode);
                } else {
                    // In photo mode the camera icon is not applied while a recording is still
                    // marked active.
                    if (!GlobalVariable.isRecording) {
                        video.setBackgroundResource(R.drawable.selector_zorro_camera_but);
                    }
                }
            }
        }

        private void setCurDroneRecordModeICon() {
            // Same icon priority as STARTVIDEO: slow, delay, gesture, then the default.
            if (GlobalVariable.SlowVideoMode) {
                video.setBackgroundResource(R.drawable.slowing_videoing);
            } else if (GlobalVariable.DelayVideoMode) {
                video.setBackgroundResource(R.drawable.quickly_videoing);
            } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                video.setBackgroundResource(R.drawable.smart_gesture_video_activity_mode);
            } else {
                video.setBackgroundResource(R.drawable.selector_zorro_video_but);
            }
        }

        /**
         * Receives recording and photo file events. This class passes (name, true, true) when
         * recording starts, (null, false, true) when it stops and (name, true, false) for a photo.
         */
        public interface EndVideoListener {
            void operateTranscript(String videoFullFineName, boolean curCameraState, boolean isEndVideo);
        }

        /**
         * 延迟判断
         */
        public void judgeVideoState() {
            // Watchdog: if no recording frame has arrived for more than 7 s, a zero-filled 5-byte
            // frame goes to sVideoStateCallback, where byte 0 equal to 0 takes the stop path. With
            // the last frame at 10000 ms, a call at 17001 ms stops it.
            if (lastReceiveRecordCBTime > 0 && System.currentTimeMillis() - lastReceiveRecordCBTime > 7000) {
                GduFrame frame = new GduFrame();
                frame.frame_content = new byte[5];
                sVideoStateCallback.callBack((byte) 0, frame);
            }
            // While recording, each call adds one to the local count and posts it for display, so
            // the count advances at the caller's call rate.
            if(recordTime_Phone != -1&&ZorroRealControlActivity.tag == 3){
                recordTime_Phone++;
                handler.obtainMessage(VIDEOING, recordTime_Phone).sendToTarget();
            }
        }

        /**
         * Optional listener; every use checks it for null.
         */
        public EndVideoListener endVideoListener;

        //设置录像转码的监听
        public void setEndVideoListener(EndVideoListener endVideoListener) {
            this.endVideoListener = endVideoListener;
        }

        //照相
        public void switchPhoto() {
            // Main shutter action. A pending mode switch blocks it, and a panorama state of 1 or 2
            // is sent first. After that the activity tag picks photo, start recording or stop
            // recording.
            if (!canUseCamera()) {
                GduApplication.getSingleApp().show(context.getString(R.string.Laeel_CameraModeChanging));
                return;
            }
            if (GlobalVariable.AllViewPhoto == 1) {
                startOrStopAllView((byte) 1);
            } else if (GlobalVariable.AllViewPhoto == 2) {
                startOrStopAllView((byte) 2);
            }
            if (1 == ZorroRealControlActivity.tag) {
                // Delay position maps to countdown seconds: 1 to 3, 2 to 5, 3 to 10, and anything
                // else to no countdown.
                switch (GlobalVariable.DelayPhotoPosition) {
                    case 1:
                        time = 3;
                        break;
                    case 2:
                        time = 5;
                        break;
                    case 3:
                        time = 10;
                        break;
                    default:
                        time = 0;
                        break;
                }
                PhotoEvent(time, 1000);
            } else if (2 == ZorroRealControlActivity.tag) {
                // Tag 2 is idle video, so the press starts recording; tag 3 or any other value
                // stops it.
                startVideo();

            } else {
                stopVideo();
            }
        }

        /**
         * Takes a photo now or after a countdown. With time 0 and nothing running, it starts a
         * timed sequence when timerContinuePhoto is set and otherwise takes one shot. With time
         * above 0, the countdown runs through TAKEPICTURE_OK and TIMER.
         */
        public void PhotoEvent(int time, int sleepTime) {
            if (checkCanUse()) return;
            this.sleepTime = sleepTime;
            this.time = time;
            if (this.time == 0) {
                if (!isTakePhoto) {
                    if (GlobalVariable.timerContinuePhoto) {
                        timerPhoto(GlobalVariable.time);
                    } else {
                        takePhoto();
                    }
                } else if (isTakePhoto) {
                    // Pressing again during a timed sequence stops it. Setting photoNum to
                    // timerPhotoNum makes the next scheduled run skip its shot and reset photoNum
                    // to 0.
                    if (GlobalVariable.timerContinuePhoto) {
                        photoNum = GlobalVariable.timerPhotoNum;
                        tv_photo_callback.setVisibility(View.GONE);
                        isTakePhoto = false;
                        num = 0;
                    }
                }
            } else {
                handler.obtainMessage(TAKEPICTURE_OK).sendToTarget();
            }
        }

        /**
         * Returns true, after a toast, when the action must be blocked; that happens only for
         * O2Plan_ByrdT with no SD card or no holder.
         */
        private boolean checkCanUse() {
            if (GlobalVariable.planType == PlanType.O2Plan_ByrdT && !GlobalVariable.insertSD) {
                ToastFactory.toastShort(context, context.getString(R.string.Label_NoSD));
                return true;
            }
            if (GlobalVariable.planType == PlanType.O2Plan_ByrdT && !GlobalVariable.ExitHolder) {
                ToastFactory.toastShort(context, context.getString(R.string.Label_NoHolder));
                return true;
            }
            return false;
        }

        /**
         * Sends the panorama command with the given value. A success reply to 5 returns the UI to
         * normal and clears AllViewPhoto, and a success reply to 1 or 2 shows the quit button.
         * Progress and the final result arrive through allViewSocketCall.
         */
        public void startOrStopAllView(final byte isVertiacl) {

            GduApplication.getSingleApp().gduCommunication.panoramaALG(isVertiacl, new SocketCallBack() {

                @Override
                public void callBack(byte success_or_failes, GduFrame gduFrame) {
                    if (isVertiacl == 5 && success_or_failes == 0) {
                        handler.obtainMessage(ALLVIEWEXIT, true).sendToTarget();
                        handler.obtainMessage(PROGRESS, (byte) 0).sendToTarget();
                        GlobalVariable.AllViewPhoto = 0;
                    } else if ((isVertiacl == 1 || isVertiacl == 2) && success_or_failes == 0) {
                        handler.obtainMessage(ALLVIEWEXIT, false).sendToTarget();
                    }
                }
            });
        }

        /**
         * Shoots timerPhotoNum photos, one every timer seconds, with the first after one interval.
         * Timer 2 and timerPhotoNum 3 shoot at 2, 4 and 6 s, and the third run resets photoNum to
         * 0.
         */
        private void timerPhoto(final int timer) {
            if (checkCanUse()) return;
            isTakePhoto = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (photoNum < GlobalVariable.timerPhotoNum) {
                        GduApplication.getSingleApp().gduCommunication.takePhoto((byte) 0, (byte) 1, new SocketCallBack() {
                            @Override
                            public void callBack(byte success_or_failes, GduFrame gduFrame) {
                                if (success_or_failes == 0) {
                                    // An accepted command shields the camera; PHOTORESULTS lifts
                                    // the shield when the sequence completes.
                                    setShieldCameraCommand(1);
                                } else {
                                    if (GlobalVariable.isShowMemeryIsFull) {
                                        handler.obtainMessage(PHOTORESULTS, 1, PIC).sendToTarget();
                                    } else {
                                        handler.obtainMessage(FAIL).sendToTarget();
                                    }
                                    isTakePhoto = false;
                                }
                            }
                        });
                    }
                    // Counted even when the shot was skipped, so the chain ends after its
                    // scheduled runs.
                    photoNum++;
                    if (photoNum < GlobalVariable.timerPhotoNum) {
                        handler.postDelayed(this, timer * 1000);
                    } else {
                        photoNum = 0;
                    }
                }
            }, timer * 1000);
        }

        public boolean checkCurCameraStateAvailable() {
            // Returns isTakePhoto, which is true while a shot, countdown or sequence is running.
            return isTakePhoto;
        }

        private void takePhoto() {
            if (checkCanUse()) return;
            // Scaled mode sends changeScalePhotosALG; otherwise takePhoto is sent with the burst
            // flag and numPhoto as the count. isTakePhoto is set before either command is sent.
            if (GlobalVariable.changePhotoSize) {
                isTakePhoto = true;
                GduApplication.getSingleApp().gduCommunication.changeScalePhotosALG(new SocketCallBack() {

                    @Override
                    public void callBack(byte success_or_failes, GduFrame gduFrame) {
                        if (success_or_failes == 0) {
                            setShieldCameraCommand(1);
                        } else {
                            if (GlobalVariable.isShowMemeryIsFull) {
                                handler.obtainMessage(PHOTORESULTS, 1, PIC).sendToTarget();
                            } else {
                                handler.obtainMessage(FAIL).sendToTarget();
                            }
                            isTakePhoto = false;
                        }
                    }
                });
            } else {
                final int isContinue = GlobalVariable.continuePhoto ? 1 : 0;
                isTakePhoto = true;
                GduApplication.getSingleApp().gduCommunication.takePhoto((byte) isContinue, GlobalVariable.numPhoto, new SocketCallBack() {

                    @Override
                    public void callBack(byte success_or_failes, GduFrame gduFrame) {
                        if (success_or_failes == 0) {
                            // A single shot ends on the command reply. A burst stays active and
                            // shielded until PHOTORESULTS has counted its results.
                            if (isContinue == 1) {
                                setShieldCameraCommand(1);
                            } else if (isContinue == 0) {
                                isTakePhoto = false;
                            }
                        } else {
                            // A failure goes to PHOTORESULTS when the card is full and to FAIL
                            // otherwise; either way the shot ends.
                            if (GlobalVariable.isShowMemeryIsFull) {
                                handler.obtainMessage(PHOTORESULTS, 1, PIC).sendToTarget();
                            } else {
                                handler.obtainMessage(FAIL).sendToTarget();
                            }
                            isTakePhoto = false;
                        }
                    }
                });
            }
        }

        /**
         * Sends shieldCamera with i, which is 1 when a countdown or sequence starts and 0 when it
         * ends; the reply is ignored.
         */
        private void setShieldCameraCommand(int i) {
            YhLog.LogE("command=" + i);
            GduApplication.getSingleApp().gduCommunication.shieldCamera(new SocketCallBack() {

                @Override
                public void callBack(byte arg0, GduFrame arg1) {
                }
            }, (byte) i);
        }

        //开始录播
        public void startVideo() {
            if (checkCanUse()) return;
            if (!canUseCamera()) {
                return;
            }
            // Slow mode sends type 2 with slowFold, delay mode type 3 with qulickFold, and
            // otherwise type 0 with ratio 0. Slow wins when both flags are set.
            byte recordType = 0, recordFrameRatio = 0;
            if (GlobalVariable.SlowVideoMode) {
                recordType = 2;
                recordFrameRatio = GlobalVariable.slowFold;
            } else if (GlobalVariable.DelayVideoMode) {
                recordType = 3;
                recordFrameRatio = GlobalVariable.qulickFold;
            } else {
                YhLog.LogE("正常录像 ");
                recordType = 0;
                recordFrameRatio = 0;
            }
            GduApplication.getSingleApp().gduCommunication.recordVideo(recordType, recordFrameRatio, new SocketCallBack() {
                @Override
                public void callBack(byte success_or_failes, GduFrame gduFrame) {
                    // Only failures are handled here. The display switches to recording when
                    // sVideoStateCallback reports it.
                    if (success_or_failes != 0) {
                        if (GlobalVariable.isShowMemeryIsFull) {
                            handler.obtainMessage(PHOTORESULTS, 1, RECORD).sendToTarget();
                        } else {
                            handler.obtainMessage(FAIL).sendToTarget();
                        }
                    }
                }
            });

        }

        //结束录播
        public void stopVideo() {
            // Without a connection no command is sent; the display simply returns to idle.
            if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                handler.obtainMessage(ENDVIDEO).sendToTarget();
                return;
            }
            // In Surrond_IMG mode nothing is sent.
            if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) return;
            // Type 1 with ratio 0 is the stop request. A failed reply only shows FAIL; the display
            // changes when a stop state arrives.
            GduApplication.getSingleApp().gduCommunication.recordVideo((byte) 1, (byte) 0, new SocketCallBack() {
                @Override
                public void callBack(byte success_or_failes, GduFrame gduFrame) {
                    if (success_or_failes != 0) {
                        handler.obtainMessage(FAIL).sendToTarget();
                    }
                }
            });
        }

        private void initBroadCast() {
            // Screen-on, screen-off and user-present broadcasts are registered, but
            // mScreenReceiver acts only on user-present.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);  //亮屏 开屏 解锁都会接受
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(mScreenReceiver, filter);
        }

        protected BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_ON:
                        break;
                    case Intent.ACTION_USER_PRESENT:
                        // After the user unlocks the phone, the recording icon is reapplied when
                        // video mode is recording.
                        if (!GlobalVariable.isPhoto && GlobalVariable.isRecording) {
                            setCurDroneRecordModeICon();
                        }
                        break;
                }
            }
        };

        /**
         * isOpen true asks for video mode and false for photo mode.
         */
        private SwitchButtonView.OnCheckedChangeListener onCheckedChangeListener = new SwitchButtonView.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChange(final boolean isOpen) {
                // Mode switching is refused in Gesture and Surrond_IMG modes, and the switch is
                // flipped back.
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG) {
                    scBut.setCheckded(!isOpen);
                    return;
                }
                SwitchButtonMode = isOpen;
                // The tag "ron" marks a switch change this listener made itself, so that change is
                // ignored if setCheckded reports it back here.
                if (scBut.getTag() != null && scBut.getTag().toString().equals("ron")) {
                    return;
                }

                // While connected and a switch is already pending, the new request is refused and
                // the switch is flipped back under the tag.
                if (!canUseCamera() && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                    GduApplication.getSingleApp().show(context.getString(R.string.Laeel_CameraModeChanging));
                    scBut.setTag("ron");
                    scBut.setCheckded(!isOpen);
                    scBut.setTag(null);
                    return;
                }
                // Locks further switches until CameraCanUseWhat arrives: 1.5 s after a successful
                // reply, or at once after a failure.
                cameraNotUse = true;
                if (isOpen) {
                    GduApplication.getSingleApp().gduCommunication.switchCameraRecordModel(false, new SocketCallBack() {
                        @Override
                        public void callBack(byte success_or_failes, GduFrame gduFrame) {
                            if (success_or_failes == 0) {
                                handler.obtainMessage(VIDEO).sendToTarget();
                                handler.sendEmptyMessageDelayed(CameraCanUseWhat, 1500);
                                GlobalVariable.isPhoto = false;
                            } else {
                                handler.obtainMessage(FAIL).sendToTarget();
                                handler.sendEmptyMessage(CameraCanUseWhat);
                            }
                        }
                    });
                } else {
                    GduApplication.getSingleApp().gduCommunication.switchCameraRecordModel(true, new SocketCallBack() {
                        @Override
                        public void callBack(byte success_or_failes, GduFrame gduFrame) {
                            if (success_or_failes == 0) {
                                handler.obtainMessage(PHOTO).sendToTarget();
                                handler.sendEmptyMessageDelayed(CameraCanUseWhat, 1500);
                                GlobalVariable.isPhoto = true;
                            } else {
                                handler.obtainMessage(FAIL).sendToTarget();
                                handler.sendEmptyMessage(CameraCanUseWhat);
                            }
                        }
                    });
                }
                // The icon is set at once, before the reply arrives; a failure only shows FAIL.
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
                    video.setBackgroundResource(isOpen ? R.drawable.smart_gesture_video_default_mode : R.drawable.smart_gesture_photo_mode);
                } else {
                    video.setBackgroundResource(isOpen ? R.drawable.normal_video : R.drawable.selector_zorro_camera_but);
                }

            }
        };
        /**
         * Panorama progress and result reports, handled only when the reply status is 0.
         */
        public SocketCallBack allViewSocketCall = new SocketCallBack() {
            @Override
            public void callBack(byte success_or_failes, GduFrame gduFrame) {
                if (success_or_failes == 0) {
                    switch (gduFrame.frame_content[0]) {
                        case 0: // 进度
                            // The progress value comes from byte 11.
                            handler.obtainMessage(PROGRESS, gduFrame.frame_content[11]).sendToTarget();
                            break;
                        // States 2, 3 and 4 show the photo error and reset progress; other
                        // unlisted states are ignored.
                        case 2: // 失败
                        case 3:
                        case 4:
                            handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_TakePhotoErr)).sendToTarget();
                            handler.obtainMessage(PROGRESS, (byte) 0).sendToTarget();
                            break;
                        case 1: // 成功
                            // Success ends panorama the same way a success reply to command 5
                            // does.
                            handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.Label_TakePhotoSuccess)).sendToTarget();
                            handler.obtainMessage(ALLVIEWEXIT, true).sendToTarget();
                            GlobalVariable.AllViewPhoto = 0;
                            handler.obtainMessage(PROGRESS, (byte) 0).sendToTarget();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

    }


}
