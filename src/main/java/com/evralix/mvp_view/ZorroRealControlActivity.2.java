package com.evralix.mvp_view;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.GlobalVariableTest;
import com.evralix._enum.GPSType;
import com.evralix.beans.MapControlEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.RealControlHelper.ObstacleHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.RealControlHelper.VideoTrackeHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iflytek.VoiceIdentifyHelper;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.phonedrone.R;
import com.evralix.server.FlightLogRecordService;
import com.evralix.server.WifiConnServer;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DroneUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CompassView;
import com.evralix.views.RoundProgressBar;
import com.evralix.views.SelectTargetView;

import de.greenrobot.event.EventBus;
import java.text.DecimalFormat;

/**
 * Main flight-control screen. A worker loop polls the shared GlobalVariable state about once a
 * second and posts messages to handler, which makes all view changes. Socket callbacks report
 * their results through the same handler.
 */
public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener,
        SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener {

    private CompassView compassPointer;
    private boolean isToastGPS = false;
    private SurfaceViewHelper surfaceViewHelper;
    private VideoTrackeHelper videoTrackeHelper;
    private TextView tv_break_tip;
    private ZorroRealControlListenerHelper zorroRealControlListenerHelper;
    private WifiConnServer wifiConnServer;
    private ILiveHelper mLiveHelper;
    private ImageView btn_BreakBack;
    private ObstacleHelper obstacleHelper;
    private RelativeLayout leftMenu;//定制伴飞前隐藏左上角
    /**
     * video, voltage, lastRCPower and isUnLocked are static, so they are shared by every instance
     * and outlive a single activity.
     */
    public static TextView video;
    public static int voltage;
    private boolean isBadlyLow10, isBadlyLow15;
    private RelativeLayout lock_layout;
    /**
     * Polling runs only while this is above 0. 2 enables the screen updates, and 3 skips the
     * bit-value switching.
     */
    private byte ActivityLifeState = -1;
    private SurfaceView surfaceView;
    private int lastShowGpsLowWarnTime;
    private RoundProgressBar roundProgressBar;//遥控电量控件
    private RelativeLayout in_remote_electricity;
    private boolean isSaved;
    private boolean RCHadConnDrone;
    public static int lastRCPower;
    private ImageView mIv_controlview_show2hide;
    private ImageView ivSport;
    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
    private boolean isShowMap;
    /**
     * Keeps at least one integer digit and exactly one decimal, for example 12.34 becomes "12.3"
     * and 0.04 becomes "0.0".
     */
    private DecimalFormat df = new DecimalFormat("######0.0");
    private SelectTargetView view_selectTargetView;
    GPSType type = null;
    /**
     * 控制端高度显示
     */
    private TextView tvHight;
    /**
     * 控制端距离显示
     */
    private TextView tvDis;
    private final int NOPointer = 1;
    private final int CONNECTEDGOOD = 2;
    private final int CONNECTEDLOST = 3;
    public static boolean isUnLocked;
    private final int SIZE = 4;
    private final int LOCKED = 1005;
    private final int UNLOCK = 1006;
    private final int ISSHOWSTICK = 1004;
    private int EMPTY = 7;
    /**
     * 伴飞状态
     */
    private final int FOLLOWSTATE = 8;
    /**
     * 伴飞中
     */
    private final int UNDERWAY = 9;
    /**
     * 中断
     */
    private final int INTERRUPT = 10;
    /**
     * 丢失
     */
    private final int LOSE = 11;
    /**
     * 结束
     */
    private final int END = 12;
    private final int TVAIRCRAFT = 13;
    private final int TV_DIS = 14;
    private final int ONEKEYLOCK = 1007;
    /**
     * 刹车状态显示
     */
    private final int WHATBREAKBACKMODEL = 1200;
    private final int GetLimitData = 1204;
    private final int Need2Magnetometer = 1205;
    private final int REPLACE_LAND_ICON = 997;
    private final int DRONEFLYING = 1008;
    public final int GPSWEAKTIP = 102;

    private TextView iv_LongTimeToast;
    private TextView tvElectricityControl;
    /**
     * Counts passes that keep home state 3, and resets after 3.
     */
    private byte updateHomePointErrNum;

    public VoiceIdentifyHelper voiceIdentifyHelper;

    private final int DELAY_END_VIDEO = 31;
    private final int SHOW_LOW_BATTERY_RETURN_DIALOG = 32;

    private boolean lasteZeronIn, lasteZeronNo;

    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity. View
     * changes from the polling loop and socket callbacks must go through it. Named constants, R.id
     * values and bare numbers all share one "what" space, so a new code must not reuse any of
     * them.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOPointer:
                    compassPointer.setVisibility(View.GONE);
                    break;
                case CONNECTEDGOOD:
                    startConnAnim();
                    // isSaved only ever moves from false to true here.
                    if (!isSaved) {
                        isSaved = true;
                    }
                    in_remote_electricity.setVisibility(View.VISIBLE);
                    roundProgressBar.setVisibility(View.VISIBLE);
                    tvElectricityControl.setVisibility(View.VISIBLE);
                    break;
                case CONNECTEDLOST:
                    stopConnAnim();
                    roundProgressBar.setVisibility(View.GONE);
                    tvElectricityControl.setVisibility(View.GONE);
                    break;
                case ONEKEYLOCK:
                    // obj must be a Boolean. A null obj fails when unboxed.
                    if ((Boolean) msg.obj) {
                        GduApplication.getSingleApp().show(getString(R.string.Label_LockSuccess));
                    } else {
                        GduApplication.getSingleApp().show(getString(R.string.Label_LockFail));
                    }
                    break;
                case LOCKED:
                    // Touch on the video is turned off only if the lock panel is hidden when the
                    // lock arrives.
                    if (lock_layout.getVisibility() == View.GONE) {
                        videoTrackeHelper.setCanTouchAbel(false);
                    }
                    showPanel(true, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
                    view_selectTargetView.setVisibility(View.GONE);
                    isUnLocked = false;
                    break;
                case UNLOCK:
                    showPanel(false, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
                    view_selectTargetView.setVisibility(isShowMap ? View.GONE : View.VISIBLE);
                    isUnLocked = true;
                    // Starts the flight-log service with action "record_log" on every unlock.
                    Intent mIntent = new Intent(ZorroRealControlActivity.this, FlightLogRecordService.class);
                    mIntent.setAction("record_log");
                    startService(mIntent);
                    break;
                case WHATBREAKBACKMODEL:
                    if ((boolean) msg.obj) {
                        btn_BreakBack.setVisibility(View.VISIBLE);
                        // Return takes priority over brake when choosing the icon. In Surrond_GPS
                        // the tip is hidden again right after it is set.
                        if (GlobalVariable.backState == 2) {//当回家时 允许刹车 显示返航图标
                            btn_BreakBack.setImageResource(R.drawable.selector_break_back);
                            animationTip(tv_break_tip, true);
                            tv_break_tip.setText(getString(R.string.break_return_tip));
                        } else if (GlobalVariable.droneFlyState == 3) {
                            btn_BreakBack.setImageResource(R.drawable.selector_break_land);
                            animationTip(tv_break_tip, true);
                            tv_break_tip.setText(getString(R.string.break_land_tip));
                        }
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS) {
                            videoTrackeHelper.clearALGUI();
                            animationTip(tv_break_tip, false);
                        }
                    } else {
                        btn_BreakBack.setVisibility(View.GONE);
                        animationTip(tv_break_tip, false);
                    }
                    break;
                case DRONEFLYING:
                    droneHadFly();
                    break;
                case REPLACE_LAND_ICON:
                    btn_BreakBack.setImageResource(R.drawable.selector_break_land);
                    break;
                case 998:
                    btn_BreakBack.setImageResource(R.drawable.selector_break_back);
                    break;
                case SHOW_LOW_BATTERY_RETURN_DIALOG:
                    // arg2 carries the first argument and arg1 the type, the reverse of how
                    // lowBatteryReturnCallback fills them.
                    showLowBatteryReturnDialog(msg.arg2, (byte) msg.arg1);
                    break;
                case R.id.roundProgressBar://遥控电量
                    getControlVoltageToSetUI(msg);
                    break;
                case R.id.tv_hight:
                    tvHight.setText(msg.obj.toString());
                    break;
                case R.id.tv_satellite://搜星
                    getGPStoSetUI(msg);
                    break;
                case ISSHOWSTICK://摇杆是否隐藏
                    if (msg.arg1 == 1) {
                        mIv_controlview_show2hide.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 == 0) {
                        mIv_controlview_show2hide.setVisibility(View.GONE);
                    }
                    break;
                case TVAIRCRAFT://飞机电量
                    getUAVvoltageToSetUI(msg);
                    break;
                case TV_DIS:
                    // Outside 8 to 40 satellites the distance shows N/A, whatever the value sent.
                    if (GlobalVariable.satellite_drone < 8 || GlobalVariable.satellite_drone > 40) {
                        tvDis.setText(R.string.Label_N_A);
                    } else {
                        tvDis.setText(msg.obj.toString());
                    }
                    break;
                case 99:
                    GduApplication.getSingleApp().show(msg.obj.toString());
                    break;
                case 999:
                    GduApplication.getSingleApp().show(msg.obj.toString());
                    break;
                case 101:
                    connTypeChange(RCHadConnDrone ? GlobalVariable.ConnType.MGP03_RC_USB
                            : GlobalVariable.ConnType.MGP03_WIFI);
                    break;
                case 200:
                    surfaceView.setVisibility(View.GONE);
                    break;
                case FOLLOWSTATE:
                    switch (msg.arg1) {
                        case UNDERWAY:
                            iv_LongTimeToast.setVisibility(View.VISIBLE);
                            iv_LongTimeToast.setText(R.string.Label_followFlying);
                            break;
                        case INTERRUPT:
                            iv_LongTimeToast.setVisibility(View.GONE);
                            leftMenu.setVisibility(View.VISIBLE);
                            GduApplication.getSingleApp().show(getString(R.string.Label_followFlyBreak));
                            break;
                        case LOSE:
                            iv_LongTimeToast.setVisibility(View.VISIBLE);
                            iv_LongTimeToast.setText(R.string.Label_trackLoss);
                            break;
                        case END:
                            iv_LongTimeToast.setVisibility(View.GONE);
                            GduApplication.getSingleApp().show(getString(R.string.Label_trackOver));
                            break;
                    }
                    break;
                case WhatUpdateTestWifiQuality:
                    // Only DroneFlyMode 0 and 1 change the icon. Other values leave it as it is.
                    if (GlobalVariable.DroneFlyMode == 0) {
                        if (ivSport.getVisibility() != View.VISIBLE) {
                            ivSport.setVisibility(View.VISIBLE);
                        }
                    } else if (GlobalVariable.DroneFlyMode == 1) {
                        if (ivSport.getVisibility() == View.VISIBLE) {
                            ivSport.setVisibility(View.GONE);
                        }
                    }
                    test();
                    break;
                case DELAY_END_VIDEO:
                    video.setEnabled(false);
                    // Turns the record button off for 2000 ms after a recording ends.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video.setEnabled(true);
                        }
                    }, 2000);
                    break;
                case DRONE_TEMP_HIGHT:
                    showLowBatteryReturnDialog((Integer) msg.obj, (byte) 1);
                    break;
                case WARN_TIP:
                    if (rl_temp_high_warn.getVisibility() == View.GONE && (boolean) msg.obj) {
                        rl_temp_high_warn.setVisibility(View.VISIBLE);
                    } else if (rl_temp_high_warn.getVisibility() == View.VISIBLE && !(boolean) msg.obj) {
                        rl_temp_high_warn.setVisibility(View.GONE);
                    }
                    break;
                case Need2Magnetometer:
                    Need2Magnetometer();
                    break;
                case GetLimitData:
                    getLimitHeightAndDistense();
                    break;
                case GPSWEAKTIP:
                    dialogUtils.createDialogWithSingleBtn("", getString(R.string.GPS_bad),
                            getString(R.string.OK));
                    break;
                case 30://关闭gpsTip
                    if (isToastGPS) {
                        isToastGPS = false;
                    }
                    break;
                case 403:
                    // arg1 is cut to a byte. The same index goes to the live helper and to the
                    // surface helper.
                    byte PPSSPSindex = (byte) msg.arg1;
                    if (mLiveHelper != null) {
                        mLiveHelper.setSpsPpsIndex(PPSSPSindex);
                    }
                    if (surfaceViewHelper != null) {
                        surfaceViewHelper.init(PPSSPSindex);
                    }
                    break;
                case 996:
                    if (voiceIdentifyHelper != null) {
                        voiceIdentifyHelper.closeVoiceDiscern();
                    }
                    break;
            }
        }
    };
    private SurfaceViewHelper.OnSurfaceViewListener onSurfaceViewListener = new SurfaceViewHelper.OnSurfaceViewListener() {
        @Override
        public void onYUVDataGot(byte[] yuvData, int dataLen) {
            mLiveHelper.setYUVData(yuvData, dataLen);
        }

        @Override
        public void onH264DataGot(byte[] magvalue, int videoFrmLen) {
            mLiveHelper.setH264Data(magvalue, videoFrmLen);
        }
    };

    private SocketCallBack batteryInfoCallback = new SocketCallBack() {


        @Override
        public void callBack(byte ack, GduFrame f) {
            switch (ack) {
                case 0:
                    // Only frames of exactly 10 bytes set factoryCode, from the last byte.
                    if (f.frame_content.length == 10) {
                        GlobalVariable.factoryCode = f.frame_content[9];
                    }
                    break;
            }
        }
    };
    private SocketCallBack lowBatteryReturnCallback = new SocketCallBack() {
        @Override
        public void callBack(byte ack, GduFrame f) {
            // Ignored in fly state 1 or during return, unless the test environment flag is set.
            if (!UavStaticVar.isOpenTextEnvironment
                    && (GlobalVariable.droneFlyState == 1 || GlobalVariable.backState == 2)) {
                return;
            }

            // Byte 0 is read without a length check, so an empty frame throws here.
            byte m = f.frame_content[0];
            byte t = 0;
            // A missing second byte gives type 0. Type 1 is changed to 2, and all other values
            // pass through.
            if (f.frame_content.length > 1) {
                t = f.frame_content[1];
                if (t == 1) {
                    t = 2;
                }
            }

            handler.obtainMessage(SHOW_LOW_BATTERY_RETURN_DIALOG, t, m).sendToTarget();
        }
    };
    private SocketCallBack headOrientationCallback = new SocketCallBack() {


        @Override
        public void callBack(byte ack, GduFrame f) {
            switch (ack) {
                case 0:
                    // The length check guards byte 1. Codes -31 and -32 show the same message, and
                    // unknown codes show nothing.
                    if (f.frame_length > 1) {
                        switch (f.frame_content[1]) {
                            case 1:
                                handler.obtainMessage(999, getString(R.string.head_orientation_forward_phone)).sendToTarget();
                                break;
                            case 2:
                                handler.obtainMessage(999, getString(R.string.head_orientation_forward)).sendToTarget();
                                break;
                            case 3:
                                handler.obtainMessage(999, getString(R.string.head_orientation_forward_home)).sendToTarget();
                                break;
                            case -30://打断
                                handler.obtainMessage(999, getString(R.string.head_orientation_interrupted)).sendToTarget();
                                break;
                            case -31:
                                handler.obtainMessage(999, getString(R.string.head_orientation_unable)).sendToTarget();
                                break;
                            case -32:
                                handler.obtainMessage(999, getString(R.string.head_orientation_unable)).sendToTarget();
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };
    private boolean DroneHadFly;
    private boolean gestureIsOpen;
    /**
     * Starts at -1 so the first height reading is always sent.
     */
    private int lastFlightHeight = -1;
    private byte lastDroneFlyMode = -1;

    private int faileState = -1;

    private boolean notShowTempDialog;
    private RelativeLayout rl_temp_high_warn;
    private final int DRONE_TEMP_HIGHT = 33;
    private final int WARN_TIP = 34;
    /**
     * Countdown start for the high-temperature dialog. See the temperature block in the polling
     * loop.
     */
    private int returnTime = 7;
    private int visionWakeLightCount;

    // 每秒轮询一次飞机状态并刷新界面
    private Runnable getPlaneStateRun = new Runnable() {

        @Override
        public void run() {
            // run() sleeps in a loop, so it must run on its own thread. On the UI thread it would
            // block the screen. The loop ends once ActivityLifeState drops to 0 or below. The
            // per-pass counters below (numTime, returnTime, landingIndex, visionWakeLightCount)
            // tick once per pass, which is roughly once a second.
            while (ActivityLifeState > 0) {

                /** 伴飞前隐藏内容 -- start -- */
                if (ActivityLifeState == 2) {
                    if ((
                            //控制面板伸缩按钮隐藏 并且
                            mIv_controlview_show2hide.getVisibility() != View.VISIBLE)
                            //没有切换地图 并且解锁 并且WIFI连接成功 并且wifi连接
                            && !UavStaticVar.isSwitchMap && isUnLocked && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                            && GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI) {
                        handler.obtainMessage(ISSHOWSTICK, 1, -1).sendToTarget();
                    } else {
                        if (mIv_controlview_show2hide.getVisibility() == View.VISIBLE && (!isUnLocked || GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess)) {
                            handler.obtainMessage(ISSHOWSTICK, 0, -1).sendToTarget();
                        }
                    }
                    //判断显示遥控电量显控件
                    if ((GlobalVariable.RC_usb_hadConn == 1) && roundProgressBar.getVisibility() == View.GONE) {
                        handler.sendEmptyMessage(CONNECTEDGOOD);
                    } else {
                        if ((GlobalVariable.RC_usb_hadConn == 1) && lastRCPower != GlobalVariable.power_rc) {
                            handler.obtainMessage(R.id.roundProgressBar, GlobalVariable.power_rc, 0).sendToTarget();
                            lastRCPower = GlobalVariable.power_rc;
                        } else {
                            if (roundProgressBar.getVisibility() == View.VISIBLE && (GlobalVariable.RC_usb_hadConn != 1)) {
                                handler.sendEmptyMessage(CONNECTEDLOST);
                            }
                        }

                    }
                }
                /** 伴飞前隐藏内容 -- end -- */

                if (ActivityLifeState == 2 && (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess)) {
                    /** 更新画面界面显示 start --*/
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS && videoTrackeHelper != null) {
                        // A value of 1000 or less means no surround data has arrived yet. After
                        // data has been seen, a gap of more than 2000 ms stops GPS surround.
                        if (videoTrackeHelper.lastReceiverGPSSurrondData > 1000
                                && System.currentTimeMillis() - videoTrackeHelper.lastReceiverGPSSurrondData > 2000) {
                            videoTrackeHelper.stopGPSSurrond();
                        }
                    }
                    /**飞机电量显示 -- start */
                    if (GlobalVariable.power_drone >= 0) {
                        // Above 30 the level is sent only when it changes, and this also re-arms
                        // both low-battery alarms. At 30 or below it is sent on every pass.
                        if (GlobalVariable.power_drone > 30) {
                            if (voltage != GlobalVariable.power_drone && GlobalVariable.power_drone >= 0) {
                                voltage = GlobalVariable.power_drone;
                                isBadlyLow15 = isBadlyLow10 = false;
                                handler.obtainMessage(TVAIRCRAFT, voltage, 0).sendToTarget();

                            }
                        } else {
                            handler.obtainMessage(TVAIRCRAFT, GlobalVariable.power_drone, 0).sendToTarget();
                        }
                        // Each alarm plays once per drop. For example, going from 16 to 15 plays
                        // once, and from 11 to 10 plays again. The flags clear only after the
                        // level rises above 30 and changes.
                        if (GlobalVariable.power_drone <= 15 && GlobalVariable.power_drone > 10
                                && !isBadlyLow15) {
                            isBadlyLow15 = true;
                            GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 20);
                        }
                        if (GlobalVariable.power_drone <= 10 && !isBadlyLow10) {
                            isBadlyLow10 = true;
                            GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 20);
                        }

                    }
                    /**飞机电量显示 -- end */

                    /**飞行高度 -- start */
                    if (GlobalVariable.droneFlyState == 1) {
                        preDroneFlyState = -1;
                        if (lastFlightHeight != 0) {
                            lastFlightHeight = 0;
                            EventBus.getDefault().post(new MapControlEvent((byte) 3));
                            handler.obtainMessage(R.id.tv_hight, RonStringUtils.disValue2String(df, 0.0)).sendToTarget();
                        }
                    } else {
                        if (lastFlightHeight != GlobalVariable.height_drone) {
                            lastFlightHeight = GlobalVariable.height_drone;
                            // The raw height is divided by 100 before display. For example, 1234
                            // shows as "12.3" through df.
                            handler.obtainMessage(R.id.tv_hight, RonStringUtils.disValue2String(df, lastFlightHeight / 100.0F)).sendToTarget();
                            RonLog.LogE("limitHeight:" + GlobalVariable.limitHeight + "," + lastFlightHeight);
                            // The limit tip fires once when the gap is 3.0 or less, and re-arms
                            // when it grows past 3.0. For example, limitHeight 120 and raw height
                            // 11750 give 120 - 117.5 = 2.5, so the toast shows. Limits of 19 or
                            // less, or a negative height, skip the check.
                            if (GlobalVariable.height_drone >= 0 && GlobalVariable.limitHeight > 19) {
                                if (((!GlobalVariable.hadTipLimitHeightHadGet) && (GlobalVariable.limitHeight - lastFlightHeight * 1.0 / 100.0) <= 3.0) && !GlobalVariable.planeHadLock) {
                                    GlobalVariable.hadTipLimitHeightHadGet = true;
                                    GduApplication.getSingleApp().toast.showMsg(getString(R.string.Toast_ReachLimitHeight));
                                } else if (GlobalVariable.hadTipLimitHeightHadGet) {
                                    if ((GlobalVariable.limitHeight - lastFlightHeight * 1.0 / 100.0) > 3.0) {
                                        GlobalVariable.hadTipLimitHeightHadGet = false;
                                    }
                                }
                            }
                        }
                    }
                    /**飞行高度 -- end */
                    /**解锁上锁状态显示 -- start */

                    if (!isUnLocked && !GlobalVariable.planeHadLock) {
                        handler.sendEmptyMessage(UNLOCK);
                        isUnLocked = true;
                    } else if (isUnLocked && GlobalVariable.planeHadLock) {
                        handler.sendEmptyMessage(LOCKED);
                        isUnLocked = false;
                    }
					/**解锁上锁状态显示 -- end */
					/**遥控是否链接飞机 -- start */
                    if (!RCHadConnDrone && GlobalVariable.RC_usb_hadConn == 1) {
                        RCHadConnDrone = true;
                        handler.sendEmptyMessage(101);
                    } else if (RCHadConnDrone && GlobalVariable.RC_usb_hadConn == 0) {
                        RCHadConnDrone = false;
                        handler.sendEmptyMessage(101);
                    }
                    /**遥控是否链接飞机 -- end */

                    //搜星 -- start
                    if ((GlobalVariable.satellite_drone >= 12)) {
                        if (lastSatellite != GlobalVariable.satellite_drone) {
                            lastSatellite = GlobalVariable.satellite_drone;
                            handler.obtainMessage(R.id.tv_satellite, lastSatellite, 0).sendToTarget();
                            if (lastSatellite >= 12 && lastSatellite != 98)
                                GlobalVariable.isShowGPS = false;
                            else {
                                GlobalVariable.isShowGPS = true;
                            }
                        }
                    } else {
                        if (GlobalVariable.satellite_drone < 12) {
                            lastSatellite = GlobalVariable.satellite_drone;
                            handler.obtainMessage(R.id.tv_satellite, lastSatellite, 0).sendToTarget();
                        }
                    }
                    // Whole seconds. isToastGPS is raised again at most once every 30 seconds.
                    // Message 30 clears it.
                    int now = (int) (System.currentTimeMillis() / 1000);
                    if (now - lastShowGpsLowWarnTime > 30) {
                        isToastGPS = true;
                        lastShowGpsLowWarnTime = now;
                    }
                    //搜星 end
                    //GPS小于8主动提示 --start
                    numTime++;
                    if (numTime >= 120) {
                        if (GlobalVariable.satellite_drone < 8 && GlobalVariable.droneFlyState == 1 && !preTipState) {
                            numTime = 0;
                            preTipState = true;
                            handler.obtainMessage(GPSWEAKTIP).sendToTarget();
                        }
                    }
                    //GPS小于8主动提示 --end
                    //高温处理 -- start
                    if (GlobalVariable.droneFlyState != 1 && GlobalVariable.droneFlyState != 3 &&
                            GlobalVariable.droneFlyState != 5 && GlobalVariable.backState != 2) {
                        if (GlobalVariable.DroneTemp >= 75) {
                            returnTime--;
                            if (returnTime >= 0) {
                                handler.obtainMessage(DRONE_TEMP_HIGHT, returnTime).sendToTarget();
                            }
                        }
                        if (notShowTempDialog) {
                            if (GlobalVariable.DroneTemp >= 75 && returnTime == -5) {
                                returnTime = 7;
                                notShowTempDialog = false;
                            }
                        }
                    }
                    // Sent on every pass. The WARN_TIP case changes visibility only when the value
                    // differs.
                    if (GlobalVariable.droneFlyState == 1 && GlobalVariable.DroneTemp >= 75) {//表示为高温
                        handler.obtainMessage(WARN_TIP, true).sendToTarget();
                    } else {
                        handler.obtainMessage(WARN_TIP, false).sendToTarget();
                    }
                    //高温处理 -- end

                    if (GlobalVariable.HadInNoFly && GlobalVariable.droneFlyState == 0
                            && GlobalVariable.HadInNoFly != lasteZeronIn) {
                        lasteZeronIn = GlobalVariable.HadInNoFly;
                        GduApplication.getSingleApp().show(getString(R.string.Label_inWarnZero));
                    }

                    if (GlobalVariable.HadInNoFly && GlobalVariable.droneFlyState == 2
                            && GlobalVariable.HadInNoFly != lasteZeronNo) {
                        lasteZeronNo = GlobalVariable.HadInNoFly;
                        GduApplication.getSingleApp().show(getString(R.string.Label_no_fly));
                    }
                    //获得双端的距离
                    //计算丢包率
                    if (GlobalVariable.flyDistance != -1) {
                        lostPacent = surfaceViewHelper.getLostPacent();
                        if (lostPacent > 5) {
                            lostCount++;
                        } else {
                            lostCount = 0;
                        }
                        //切换分辨率 begin --- 大于200米时，切换高分辨率
                        if (ActivityLifeState != 3) {
                            if (GlobalVariable.flyDistance >= 200 && !GlobalVariable.hadChangeByte) {
                                // The flag is set before the reply arrives, so the next pass does
                                // not send a second request. A non-zero ack restores it, and the
                                // switch is tried again on a later pass.
                                GlobalVariable.hadChangeByte = true;
                                if (GlobalVariable.planType == PlanType.O2Plan_Plus) {
                                    GlobalVariableTest.autoChangeBite = (byte) 0xa5;//o2plus
                                }
                                GduApplication.getSingleApp().gduCommunication.setCurrentBitValue(GlobalVariableTest.autoChangeBite, new SocketCallBack() {
                                    @Override
                                    public void callBack(byte ack, GduFrame f) {
                                        switch (ack) {
                                            case 0:
                                                break;
                                            default:
                                                //将切换分辨率状态值还原
                                                GlobalVariable.hadChangeByte = false;
                                                break;
                                        }
                                    }
                                });
                            } else if (GlobalVariable.flyDistance < 150 && GlobalVariable.hadChangeByte) {
                                GlobalVariable.hadChangeByte = false;
                                // Maps ppsspsIndex to the value sent back: 0→1, 1→2, 2→2, 3→4. Any
                                // other index sends 1.
                                byte currentPPropsIndex = 1;
                                switch (GlobalVariable.ppsspsIndex) {
                                    case 0:
                                        currentPPropsIndex = 1;
                                        break;
                                    case 1:
                                        currentPPropsIndex = 2;
                                        break;
                                    case 2:
                                        currentPPropsIndex = 2;
                                        break;
                                    case 3:
                                        currentPPropsIndex = 4;
                                        break;
                                }
                                GduApplication.getSingleApp().gduCommunication.setCurrentBitValue(currentPPropsIndex, new SocketCallBack() {
                                    @Override
                                    public void callBack(byte ack, GduFrame f) {
                                        switch (ack) {
                                            case 0:
                                                break;
                                            default:
                                                GlobalVariable.hadChangeByte = true;
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                        //切换分辨率 end

                        int dis = (int) StringUtils.BigDecimal(DroneUtil.PDRealDidstance2FakeDistance(GlobalVariable.flyDistance * 100) * 1.0 / 100, 0);
                        if (GlobalVariable.limitDiatsnce > 0) {
                            // Same latch as the height tip, with a 5.0 margin. For example, limit
                            // 500 and dis 496 give 4, so the toast shows once. It re-arms when the
                            // gap exceeds 5. A limit of 0 or less turns the check off.
                            if (!GlobalVariable.hadTipLimitDistanseHadGet && (GlobalVariable.limitDiatsnce * 1.0 - dis * 1.0) <= 5.0 && !GlobalVariable.planeHadLock) {
                                GlobalVariable.hadTipLimitDistanseHadGet = true;
                                GduApplication.getSingleApp().toast.showMsg(getString(R.string.Toast_ReachLimitDistanse));
                            } else if (GlobalVariable.hadTipLimitDistanseHadGet) {
                                if ((GlobalVariable.limitDiatsnce * 1.0 - dis * 1.0) > 5.0) {
                                    GlobalVariable.hadTipLimitDistanseHadGet = false;
                                }
                            }
                        }
                        handler.obtainMessage(TV_DIS, RonStringUtils.disValue2String(df, dis)).sendToTarget();


                    }

					/** 更新画面界面显示 -- end --*/
                    zorroRealControlListenerHelper.updateCheckSelfState(GlobalVariable.CheckSelfResult);

                    // This loop only compares DroneHadFly, it never sets it. The message is sent
                    // on every pass until the flag matches the fly state (-1 counts as landed,
                    // like 1).
                    if (DroneHadFly && (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1)) {
                        handler.sendEmptyMessage(DRONEFLYING);
                    } else if (!DroneHadFly && (GlobalVariable.droneFlyState != 1 && GlobalVariable.droneFlyState != -1)) {
                        handler.sendEmptyMessage(DRONEFLYING);
                    }

                    // backState 1 shows its error once, latched by faileState. For backState 2,
                    // checkState stops the map event, toast and sound from repeating for 5000 ms.
                    // isBackModel(true) still runs on every pass.
                    switch (GlobalVariable.backState) {
                        case 1:
                            if (faileState != 1) {
                                faileState = 1;
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_Return2Home_ERR));
                            }
                            break;
                        case 2:
                            if (!checkState) {
                                checkState = true;
                                EventBus.getDefault().post(new MapControlEvent((byte) 1));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkState = false;
                                    }
                                }, 5000);
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_Return2Home_ING));
                                GduApplication.getSingleApp().wifiConnServer.playSound((byte) 14);
                            }
                            videoTrackeHelper.isBackModel(true);
                            break;
                    }

                    //刹车
                    if (GlobalVariable.droneFlyState == 3 && preDroneFlyState != 3) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, true).sendToTarget();
                    }
                    preDroneFlyState = GlobalVariable.droneFlyState;
                    if (preDroneFlyState == 3) {
                        // Plays on the first pass in state 3 and then on every fifth pass. Leaving
                        // state 3 resets the count.
                        if (landingIndex % 5 == 0) {
                            GduApplication.getSingleApp().wifiConnServer.playSound((byte) 13);
                        }
                        landingIndex++;
                    } else {
                        landingIndex = 0;
                    }
                    // The button shows during brake or return when power is above 20. It also
                    // shows during return at 6 to 20. It hides at 5 or below, or when neither
                    // brake nor return is active.
                    if (btn_BreakBack.getVisibility() != View.VISIBLE
                            && (GlobalVariable.droneFlyState == 3 || GlobalVariable.backState == 2) && GlobalVariable.power_drone > 20) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, true).sendToTarget();
                    } else if (GlobalVariable.droneFlyState != 3 && GlobalVariable.backState != 2 && btn_BreakBack.getVisibility() == View.VISIBLE) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, false).sendToTarget();
                    } else if (GlobalVariable.backState == 2 && GlobalVariable.power_drone <= 20 && GlobalVariable.power_drone > 5) {//当回家且低电状态下显示刹车
                        handler.obtainMessage(WHATBREAKBACKMODEL, true).sendToTarget();
                    } else if (GlobalVariable.power_drone <= 5) {
                        handler.obtainMessage(WHATBREAKBACKMODEL, false).sendToTarget();
                    }
                    // The -1 start value makes the first pass always play a mode sound.
                    if (lastDroneFlyMode != GlobalVariable.DroneFlyMode) {
                        lastDroneFlyMode = GlobalVariable.DroneFlyMode;
                        if (GlobalVariable.DroneFlyMode == 0) {
                            GduApplication.getSingleApp().wifiConnServer.playSound((byte) 7);
                        } else {
                            GduApplication.getSingleApp().wifiConnServer.playSound((byte) 15);
                        }
                    }
                    //同步视觉避障开关状态
                    if ((GlobalVariable.AlgOpenType & 0b1) == 1 && !GlobalVariable.obstacleIsOpen) {
                        GlobalVariable.obstacleIsOpen = true;
                        AlgorithmMark.getSingleton().ObStacle = true;
                        GlobalVariable.hadShowObstacle = SPUtils.getBoolean(ZorroRealControlActivity.this, "isShowRocker");

                    } else if ((GlobalVariable.AlgOpenType & 0b1) == 0 && GlobalVariable.obstacleIsOpen) {
                        GlobalVariable.obstacleIsOpen = false;
                        obstacleHelper.clearShowAbstacle();
                        AlgorithmMark.getSingleton().ObStacle = false;
                    }
                    //同步返航视觉避障开关状态
                    if ((GlobalVariable.AlgOpenType & 0b01000000) == 64 && !GlobalVariable.obstacleReturnIsOpen) {
                        GlobalVariable.obstacleReturnIsOpen = true;
                    } else if ((GlobalVariable.AlgOpenType & 0b01000000) == 0 && GlobalVariable.obstacleReturnIsOpen) {
                        GlobalVariable.obstacleReturnIsOpen = false;
                    }
                    //同步刹车视觉避障开关状态
                    if ((GlobalVariable.AlgOpenType & 0b10000000) == 128 && !GlobalVariable.obstacleBackIsOpen) {
                        GlobalVariable.obstacleBackIsOpen = true;
                    } else if ((GlobalVariable.AlgOpenType & 0b10000000) == 0 && GlobalVariable.obstacleBackIsOpen) {
                        GlobalVariable.obstacleBackIsOpen = false;
                    }
                    // The first pass plays, then the count restarts at 2. It plays again when the
                    // count reaches 10, so about every 9 passes while the light is on.
                    if (obstacleHelper.isWakeLight) {
                        if (visionWakeLightCount % 10 == 0) {
                            GduApplication.getSingleApp().wifiConnServer.playSound((byte) 26);
                            visionWakeLightCount = 1;
                        }
                        visionWakeLightCount++;
                    } else {
                        visionWakeLightCount = 0;
                    }

                    // Setting the value to 2 keeps the calibration prompt from being posted on
                    // every pass.
                    if (GlobalVariable.droneFlyState == 1 && GlobalVariable.magnetometerNeedCalibration == 1) {
                        GlobalVariable.magnetometerNeedCalibration = 2;
                        handler.sendEmptyMessage(Need2Magnetometer);
                    }
                    //手势是否关闭
                    if (((GlobalVariable.AlgOpenType & 0b10) == 0) && gestureIsOpen) {
                        videoTrackeHelper.clearGestureUI();
                        gestureIsOpen = false;
                    } else if (((GlobalVariable.AlgOpenType & 0b10) == 0b10) && !gestureIsOpen) {
                        gestureIsOpen = true;
                    }
                    // Announces each change of home state once. If state 3 repeats, lastHomeState
                    // is reset to 0 after 3 passes, so the error is announced again on the next
                    // pass.
                    if (GlobalVariableTest.gimbal_status != GlobalVariable.lastHomeState) {
                        GlobalVariable.lastHomeState = GlobalVariableTest.gimbal_status;
                        switch (GlobalVariable.lastHomeState) {
                            case 1:
                            case 2:
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_HomeHadUpdate));
                                GduApplication.getSingleApp().wifiConnServer.playSound((byte) 25);
                                break;
                            case 3:
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_HomeUpdateErr));
                                GduApplication.getSingleApp().wifiConnServer.playSound((byte) 24);
                                break;
                            case 4:
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_BackHomeErr_1));
                                GduApplication.getSingleApp().wifiConnServer.playSound((byte) 32);
                                break;
                            case 5:
                                GduApplication.getSingleApp().show(GduApplication.getSingleApp().getString(R.string.Label_BackHomeErr_2));
                                GduApplication.getSingleApp().wifiConnServer.playSound((byte) 33);
                                break;
                        }
                    } else if (GlobalVariableTest.gimbal_status == 3) {
                        updateHomePointErrNum++;
                        if (updateHomePointErrNum >= 3) {
                            GlobalVariable.lastHomeState = 0;
                            updateHomePointErrNum = 0;
                        }
                    }
                    handler.sendEmptyMessage(WhatUpdateTestWifiQuality);
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.judgeVideoState();
                    }
                }

                // This pause sets the polling rate. Every "per pass" count above assumes about
                // 1000 ms between passes.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private boolean checkState;
    private int landingIndex;
    private long lastTime = 0L;
    int numTime = 0;

    private boolean preTipState;
    private int preDroneFlyState;
    private final int TIME_SENSOR = 500;
    private int Dialog_Type = 1;
    private int Toast_Type = 2;
    private int Enabled_Type = 3;
    int testShow = 0;
    /**
     * Worked out once when the instance is created, from HolderSmallRoll - 30 cut to a byte. Later
     * changes to HolderSmallRoll are not picked up.
     */
    private byte currentRollValue = (byte) (GlobalVariable.HolderSmallRoll - 30);
    /**
     * -1 makes the first satellite count at 12 or more always count as a change.
     */
    private int lastSatellite = -1;
    private SocketCallBack rcStateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte ack, GduFrame f) {
        }
    };

    private VideoTrackeHelper.onTrackTypeListener onTrackTypeListener = new VideoTrackeHelper.onTrackTypeListener() {

        @Override
        public void onTrackType(AlgorithmMark.AlgorithmType type) {
            // Reports are dropped while not connected. Otherwise algorithmType is stored before
            // the switch.
            if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                return;
            }

            GlobalVariable.algorithmType = type;
            switch (type) {
                case NONE:
                    // When no algorithm is active, the panel is shown again to match the current
                    // lock state, unless the map view is active.
                    if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && !UavStaticVar.isSwitchMap) {
                        showPanel((!isUnLocked), GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 关闭算法
         *
         * @param type 关闭算法类型
         */
        @Override
        public void closeAlgorith(AlgorithmMark.AlgorithmType type) {
            switch (type) {
                case Track_VIDEO://关闭跟踪
                    videoTrackeHelper.closeTrack(false);
                    break;
                case Surrond_IMG://关闭环绕
                    videoTrackeHelper.closeSurrondImg(false);
                    break;
                case Gesture://关闭手势
                    videoTrackeHelper.closeGesture();
                    break;
                case Panorrama://关闭全景
                    videoTrackeHelper.closePanorrama(false);
                    break;
                default:
                    break;
            }
        }
    };

    private byte GestureCBIndex = -1;
    private SocketCallBack gestureCB = new SocketCallBack() {


        @Override
        public void callBack(byte ack, GduFrame f) {
            switch (ack) {
                case 0:
                    // Frames shorter than 11 bytes are dropped, because byte 10 is read below.
                    if (f.frame_content.length < 11) {
                        return;
                    }
                    RonLog.LogE("gestureCb:" + f.frame_content[10]);
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE) {
                        RonLog.LogE("警告 警告 警告，和飞机的算法状态不同步");
                    }

                    // A frame is acted on only when byte 10 differs from GestureCBIndex.
                    if (f.frame_content[10] != GestureCBIndex) {
                        GestureCBIndex = f.frame_content[2];
                        switch (f.frame_content[1]) {
                            case -30:
                                //停止录像
                                if (onCheckedChangeListener.endVideoListener != null) {
                                    onCheckedChangeListener.endVideoListener.operateTranscript("GDU_" + TimeUtil.getTime(System.currentTimeMillis()), true, true);
                                }
                                break;
                            case -29:
                                //开始录像
                                if (onCheckedChangeListener.endVideoListener != null) {
                                    onCheckedChangeListener.endVideoListener.operateTranscript(null, false, true);
                                }
                                break;
                            case -31:
                                //拍照
                                ToolManager.VibratoSet(ZorroRealControlActivity.this);
                                onCheckedChangeListener.PhotoEvent(3, 500);
                                break;
                        }
                    }
                    break;
            }
        }
    };
    private final int WhatUpdateTestWifiQuality = 274;
    private int a = 0;
    private final String OUTPATH = GduConfig.BaseDirectory + "/" + GduConfig.ImageTempFileName + "/";
    float y = 0.0F;
    float x = 0.0F;
    float delaY = 0.0F;
    float delax = 0.0F;

    private int lostCount;
    private int lostPacent;
}
