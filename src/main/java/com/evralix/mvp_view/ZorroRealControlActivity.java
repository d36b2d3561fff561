/*
 * Runs the live flight screen: it shows the drone's video, a telemetry bar, virtual sticks, camera
 * controls, a map and live-stream panels, and turns taps, voice commands and swipes into drone
 * commands sent through the application's communication object. A background thread started in
 * initHelper polls the shared GlobalVariable state once a second and posts message codes to
 * handler for most view updates. Socket callbacks registered in initLisenter and EventBus
 * subscribers feed the same state and the same handler. The lifecycle drives ActivityLifeState:
 * initData sets 1, onResume 2, onPause 3 and onDestroy 0, and 0 ends the polling loop. findViews
 * must run before initViews, since the helpers built there read the views found in findViews.
 */
package com.evralix.mvp_view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import com.evralix.AlgorithmMark;
import com.evralix.GlobalVariableTest;
import com.evralix._enum.GPSType;
import com.evralix.beans.ChangeDPIEvent;
import com.evralix.beans.MapControlEvent;
import com.evralix.beans.ObstacleStateEvnet;
import com.evralix.beans.UICallBack;
import com.evralix.beans.WifiDelayEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.SettingDao;
import com.evralix.drone.ControlHand;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.drone.ZoomMotion;
import com.evralix.event.ChangeUnitEvent;
import com.evralix.event.EventConnState;
import com.evralix.event.RealControlLifeEvent;
import com.evralix.firmware.FirmwareUpgrade;
import com.evralix.gdulive.live.view.SummaryView;
import com.evralix.gdulive.live.view.ThirdAuthView;
import com.evralix.gdulive.model.LiveInfo;
import com.evralix.mvp_biz.ZoroRealControlBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.cloudmedia.DroneMultimediaLandActivity;
import com.evralix.mvp_view.flightRouteplan.GoogleMapFragment;
import com.evralix.mvp_view.flightRouteplan.GuideMapFragment;
import com.evralix.mvp_view.helper.DroneInfoUploadHelper;
import com.evralix.mvp_view.helper.GetDroneInfoHelper;
import com.evralix.mvp_view.helper.GuidePageHelper;
import com.evralix.mvp_view.helper.OutPutDroneInfoFileHelper;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.mvp_view.helper.RealControlHelper.CustomCameraHelper;
import com.evralix.mvp_view.helper.RealControlHelper.DroneFlyStateListenenrHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2ControlHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2SmartViewListener;
import com.evralix.mvp_view.helper.RealControlHelper.ObstacleHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.RealControlHelper.UsbConnButNotConnDrone;
import com.evralix.mvp_view.helper.RealControlHelper.VideoTrackeHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iflytek.AsrHelper;
import com.evralix.mvp_view.iflytek.AwakenHelper;
import com.evralix.mvp_view.iflytek.VoiceIdentifyHelper;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.mvp_view.live.helper.LiveHelper;
import com.evralix.mvp_view.live.view.LiveAudioView;
import com.evralix.mvp_view.live.view.LiveInfoView;
import com.evralix.mvp_view.live.view.LiveSetView;
import com.evralix.mvp_view.mainActivity.BaseMapFragment;
import com.evralix.phonedrone.R;
import com.evralix.server.FlightLogRecordService;
import com.evralix.server.WifiConnServer;
import com.evralix.share.helper.Share2PlatformHelper;
import com.evralix.socket.GduFrame;
import com.evralix.socket.GduUDPSocket;
import com.evralix.socket.SocketCallBack;
import com.evralix.test.DialogShowDroneInfo;
import com.evralix.test.TestDialog;
import com.evralix.test.TestDialog_SeekBar;
import com.evralix.util.AnimationUtils;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.util.CountryUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.DroneUtil;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.SaveFileUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.dialog.BlackGeneralDialog;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.evralix.views.CompassView;
import com.evralix.views.ControlViewSmart;
import com.evralix.views.RonToast;
import com.evralix.views.RoundProgressBar;
import com.evralix.views.RoundProgressBarButton;
import com.evralix.views.SelectTargetView;
import com.evralix.views.SwitchButtonView;
import com.evralix.views.ZorroVertialSeekBar;
import com.evralix.views.ZorrorSlideUnLockView;
import com.evralix.views.camera.CameraFocusView;
import com.evralix.views.camera.CameraSettingView;
import com.evralix.views.camera.CameraThirtyZoomView;
import com.evralix.views.camera.CameraZoomView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import me.lake.librestreaming.model.LiveType;

/**
 *
 * 实时传输图像的界面
 */
/**
 *  实时画面主界面
 */
public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener,
        SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener {
    //region field
    public final static String ISSMARTMODEL = "ISSMARTMODEL";
    /**
     * Posted by the polling loop each time RCHadConnDrone flips. The handler then lays the panels
     * out again through connTypeChange, passing MGP03_RC_USB when the remote is linked and
     * MGP03_WIFI when it is not.
     */
    public final static int WAHT_RCCONNCHANGE = 101;
    /**
     * TOAST_WAHT and SHOWTOAST reach the same handler branch, which shows msg.obj's string through
     * the application's show method, so the sender must set obj. Socket callbacks in this class
     * use SHOWTOAST to get reply texts onto the screen through the handler.
     */
    public final static int TOAST_WAHT = 99;
    public static final int SHOWTOAST = 999;
    /**
     * Handled by closing voice recognition on voiceIdentifyHelper when that helper exists. The
     * handler is also passed to AsrHelper in onResumeVoiceControl, so the voice code can post to
     * it.
     */
    public static final int CLOSEVOICELAYOUT = 996;
    /**
     * Sets btn_BreakBack to the return-braking icon. backMode and the return dialog post it after
     * a successful return-home reply.
     */
    public static final int REPLACE_BACK_ICON = 998;
    public final static int WHAT_NEARNOTCANFLY = 910;//靠近禁飞区无法飞行
    public final static int WHAT_INNOTCANFLY = 911;//无法起飞禁止飞行区域
    /**
     * Shutter and record button, held in a static field. initLisenter disables it. It is enabled 3
     * seconds after the preview begins, disabled again when the settings or media screen stops the
     * preview, and blocked for 2 seconds after each record start or stop.
     */
    public static TextView video;
    /**
     * 电压值
     **/
    //当前电压
    //上次遥控器的电量
    public static int tag = 1, lastRCPower, voltage;
    /**
     * 飞机是否已解锁
     **/
    //是否解锁
    public static boolean isUnLocked = false;
    public static boolean isClickSwitch = true;
    /**
     * Compile-time constants: each is given its value at its declaration, so each can be a switch
     * case label (as in handler), and the value is copied into the code that reads it when that
     * code is built.
     */
    private final int NOPointer = 1;
    /**
     * CONNECTEDGOOD and CONNECTEDLOST show or hide the remote battery ring and its text. The
     * polling loop compares RC_usb_hadConn with the ring's current visibility before sending
     * either, so each one fires once per change.
     */
    private final int CONNECTEDGOOD = 2;
    private final int CONNECTEDLOST = 3;
    private final int SIZE = 4;
    /**
     * LOCKED and UNLOCK are posted when GlobalVariable.planeHadLock disagrees with isUnLocked.
     * Both branches also set isUnLocked, matching what the loop already wrote, and UNLOCK starts
     * FlightLogRecordService with the record_log action.
     */
    private final int LOCKED = 1005;
    private final int UNLOCK = 1006;
    /**
     * An arg1 of 1 shows the stick show/hide icon and 0 hides it. Any other value leaves the icon
     * unchanged.
     */
    private final int ISSHOWSTICK = 1004;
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
    /**
     * Posted with a 2 second delay from the connected branch of setConnDroneState. The handler
     * then asks the drone for its height and distance limits.
     */
    private final int GetLimitData = 1204;
    private final int Need2Magnetometer = 1205;
    private final int REPLACE_LAND_ICON = 997;
    private final int DRONEFLYING = 1008;
    public final int GPSWEAKTIP = 102;
    /**
     * Disables the video button and re-enables it 2 seconds later. operateTranscript posts it on
     * both record start and record stop.
     */
    private final int DELAY_END_VIDEO = 31;
    /**
     * Carries the return type in arg1 and the countdown in arg2, in the order
     * lowBatteryReturnCallback packs them.
     */
    private final int SHOW_LOW_BATTERY_RETURN_DIALOG = 32;

    /**
     * Carries the high-temperature countdown as an Integer in obj. The handler shows the return
     * dialog with type 1, which picks the warning texts and the temperature branch of backMode.
     */
    private final int DRONE_TEMP_HIGHT = 33;
    /**
     * msg.obj is a Boolean: true asks for the high-temperature banner and false hides it. The loop
     * sends this code on every connected pass.
     */
    private final int WARN_TIP = 34;
    /**
     * Sent at the end of every connected polling pass. The handler updates the sport-mode icon and
     * calls test() for the debug readouts.
     */
    private final int WhatUpdateTestWifiQuality = 274;
    private final int TIME_SENSOR = 500;

    /**
     * Final, with its value given here at the declaration, so it is fixed for the life of each
     * instance.
     */
    /**
     * 缩略图下载目录
     */
    private final String OUTPATH = GduConfig.BaseDirectory + "/" + GduConfig.ImageTempFileName + "/";
    private int EMPTY = 7;
    //时显示toast
    private int Toast_Type = 2;
    //时显示dialog
    private int Dialog_Type = 1;
    //时成功
    private int Enabled_Type = 3;

    //endregion
    public Handler handler = new Handler() {

        // Built with the no-argument Handler constructor, so it binds to the looper of the thread
        // that constructs the activity, which is the main thread. The polling thread and socket
        // callbacks post here so that view changes run on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes come from the constants above, from view ids reused as codes, and from
            // the bare values 30 and 403. A code with no case is ignored.
            switch (msg.what) {
                case NOPointer:
                    compassPointer.setVisibility(View.GONE);
                    break;
                case CONNECTEDGOOD:
                    // startConnAnim acts only when the state is Conn_None over MGP03_RC_USB and
                    // the screen is resumed. For a live connection this branch only shows the
                    // remote battery views.
                    startConnAnim();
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
                    // msg.obj must hold a Boolean: true shows the lock-success text and false the
                    // failure text. A missing obj would throw on unboxing.
                    if ((Boolean) msg.obj) {
                        GduApplication.getSingleApp().show(getString(R.string.Label_LockSuccess));
                    } else {
                        GduApplication.getSingleApp().show(getString(R.string.Label_LockFail));
                    }
                    break;
                case LOCKED:
                    // Touch target selection is turned off only while the lock overlay is hidden.
                    if (lock_layout.getVisibility() == View.GONE) {
                        videoTrackeHelper.setCanTouchAbel(false);
                    }
                    // The second argument is true over RC USB, which makes showPanel hide every
                    // stick panel and the lock overlay, whatever the first argument says.
                    showPanel(true, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
                    view_selectTargetView.setVisibility(View.GONE);
                    isUnLocked = false;
                    break;
                case UNLOCK:
                    showPanel(false, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
                    // The target selection overlay comes back on unlock unless the map is showing,
                    // in which case it stays hidden.
                    view_selectTargetView.setVisibility(isShowMap ? View.GONE : View.VISIBLE);
                    isUnLocked = true;
                    Intent mIntent = new Intent(ZorroRealControlActivity.this, FlightLogRecordService.class);
                    mIntent.setAction("record_log");
                    startService(mIntent);
                    break;
                case WHATBREAKBACKMODEL:
                    // msg.obj is a Boolean. true shows the break-back button with an icon and a
                    // shaking tip picked from the state, and returning home (backState 2) takes
                    // priority over landing (droneFlyState 3). false hides the button and the tip.
                    if ((boolean) msg.obj) {
                        btn_BreakBack.setVisibility(View.VISIBLE);
                        if (GlobalVariable.backState == 2) {//当回家时 允许刹车 显示返航图标
                            btn_BreakBack.setImageResource(R.drawable.selector_break_back);
                            animationTip(tv_break_tip, true);
                            tv_break_tip.setText(getString(R.string.break_return_tip));
                        } else if (GlobalVariable.droneFlyState == 3) {
                            btn_BreakBack.setImageResource(R.drawable.selector_break_land);
                            animationTip(tv_break_tip, true);
                            tv_break_tip.setText(getString(R.string.break_land_tip));
                        }
                        // While GPS surround runs, the algorithm overlay is cleared and the tip is
                        // hidden, but the button itself stays visible.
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
                case REPLACE_BACK_ICON:
                    btn_BreakBack.setImageResource(R.drawable.selector_break_back);
                    break;
                case SHOW_LOW_BATTERY_RETURN_DIALOG:
                    // arg2 is the countdown and arg1 the dialog type, in the order
                    // lowBatteryReturnCallback packs them. arg1 is cast to byte.
                    showLowBatteryReturnDialog(msg.arg2, (byte) msg.arg1);
                    break;
                // View ids double as message codes. The roundProgressBar id carries the remote's
                // battery percent in arg1, tv_hight carries a formatted height string in obj, and
                // tv_satellite carries the satellite count in arg1.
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
                    // The distance shows N/A unless the drone reports 8 to 40 satellites, so
                    // counts of 7 and 41 both blank the number.
                    if (GlobalVariable.satellite_drone < 8 || GlobalVariable.satellite_drone > 40) {
                        tvDis.setText(R.string.Label_N_A);
                    } else {
                        tvDis.setText(msg.obj.toString());
                    }
                    break;
                case TOAST_WAHT:
                    GduApplication.getSingleApp().show(msg.obj.toString());
                    break;
                case SHOWTOAST:
                    GduApplication.getSingleApp().show(msg.obj.toString());
                    break;
                case WAHT_RCCONNCHANGE:
                    // The polling loop has already updated RCHadConnDrone by the time this message
                    // arrives.
                    connTypeChange(RCHadConnDrone ? GlobalVariable.ConnType.MGP03_RC_USB
                            : GlobalVariable.ConnType.MGP03_WIFI);
                    break;
                case DELAY_VISIBILITY:
                    // Posted 300 ms after onPause to hide the video surface.
                    surfaceView.setVisibility(View.GONE);
                    break;
                case FOLLOWSTATE:
                    // arg1 holds the follow sub-state. INTERRUPT also brings back leftMenu as well
                    // as hiding the banner. A value with no case leaves the banner unchanged.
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
                    // The sport icon shows in DroneFlyMode 0 and hides in mode 1. Visibility is
                    // read first, so nothing changes when it already matches, and other modes
                    // leave it as it is.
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
                    // The 2 second re-enable is posted from this handler, so the button cannot
                    // take a tap while recording switches on or off.
                    video.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video.setEnabled(true);
                        }
                    }, 2000);
                    break;
                case DRONE_TEMP_HIGHT:
                    // The temperature countdown reuses the low-battery dialog with type 1.
                    showLowBatteryReturnDialog((Integer) msg.obj, (byte) 1);
                    break;
                case WARN_TIP:
                    // Visibility changes only when it differs from what obj asks for, so the
                    // once-per-second WARN_TIP causes no repeated layout work.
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
                // Code 30 clears isToastGPS, which lets getGPStoSetUI show the weak-GPS toast
                // again on its next reading of 8 to 11 satellites.
                case 30://关闭gpsTip
                    if (isToastGPS) {
                        isToastGPS = false;
                    }
                    break;
                case 403:
                    // Code 403: arg1 is the index passed to the live helper's setSpsPpsIndex and
                    // to surfaceViewHelper.init. Each call is skipped while its helper is still
                    // null.
                    byte PPSSPSindex = (byte) msg.arg1;
                    if (mLiveHelper != null) {
                        mLiveHelper.setSpsPpsIndex(PPSSPSindex);
                    }
                    if (surfaceViewHelper != null) {
                        surfaceViewHelper.init(PPSSPSindex);
                    }
                    break;
                case CLOSEVOICELAYOUT:
                    if (voiceIdentifyHelper != null) {
                        voiceIdentifyHelper.closeVoiceDiscern();
                    }
                    break;
            }
        }
    };
    /**
     * Taken from frameAnimation in initData. initViews runs initData before initHelper, so
     * OnUnLockListener receives this drawable and not null.
     */
    public AnimationDrawable animationDrawable;
    //语音识别
    public VoiceIdentifyHelper voiceIdentifyHelper;

    //region view
    private ZorroVertialSeekBar zorrovertialSeekBar;
    //指南针
    private CompassView compass, compassPointer, compassView_Smart;
    //开关模式
    private SwitchButtonView switchbutton;
    private ZorrorSlideUnLockView slideLockView2;

    private Button TakeOff, cancle;

    //遥控电量控件
    /**
     * 遥控器电量
     */
    private RoundProgressBar roundProgressBar;
    private RoundProgressBarButton rbb_all_view;

    //顶部状态栏
    /**
     * 控制端高度显示
     */
    /**
     * 控制端距离显示
     */
    //飞行高度控件 飞行距离控件
    private TextView tvTitle, tvAircraft, tvHight, tvDis;
    private LinearLayout control_top;
    private ImageView ivAircraft, ivHeight, img_smartIcon, ivDis;
    private ControlViewSmart rightPanelSmart, leftPanelSmart;
    private O2SmartViewListener leftPanelSmartListener, rightPanelSmartListener;
    private GeneralDialog returnDialog;
    /**
     * Created on the first even-numbered camera tap in the test environment and reused after that.
     */
    DialogShowDroneInfo showDroneInfo;
    /**
     * Starts at -1 so the first height reading is always sent.
     */
    //上次飞行的高度
    private int lastFlightHeight = -1;//存储无人机升降飞行高度
    /**
     * initData copies the current fly mode in. After that the loop plays sound 7 whenever the mode
     * changes to 0, and sound 15 for any other new value.
     */
    private byte lastDroneFlyMode = -1;
    private byte connState;

    // Live Play
    // Live
    private ThirdAuthView mThirdAuthView;
    /**
     * Counts calls to showLowBatteryReturnDialog made while no dialog is showing. The dialog is
     * built only on the second such call and the count then returns to 0, so one isolated message
     * never opens it.
     */
    private int need2ShowDialogNum;//需要考虑的对话框数量

    private CameraZoomView mCameraZoomView;
    private CameraFocusView mCameraFocusView;
    /**
     * 相机设置相关View
     **/
    private CameraSettingView mCameraSettingView;
    private View mCustomCameraView;
    private CameraThirtyZoomView mCameraThirtyZoomView;
    private ImageView ivChronometer;
    private RelativeLayout mRl_Chronometer;
    private TextView chronometer;

    //left menu
    //定制伴飞前隐藏左上角
    /**
     * 左侧控制面板
     **/
    private RelativeLayout leftMenu;
    private ImageView leftMenuBack, leftMenuOut;
    //包裹控制界面
    /**
     * 控制条
     **/
    private View fl_controlViewSmart;
    /**
     * Visibilities saved by dispatchTouchEvent before a downward swipe hides the menus, so that
     * the next tap restores each view to its own earlier state.
     */
    private int leftMenuOutVisibility;
    private int leftMenuBackVisibility;
    private int leftMenuVisibility;
    //right menu
    /**
     * 右侧控制面板
     **/
    private RelativeLayout rightMenu;
    private ImageView rightMenuBack, rightMenuOut;
    private int rightMenuOutVisibility;
    private int rightMenuBackVisibility;
    //一键返航
    private ImageView returnOrFlyByOneKey;
    private ImageView landOrLock;//一键着陆
    //云台调整
    private RelativeLayout in_clound_adjust;
    /**
     * 是否显示电池
     **/
    private RelativeLayout in_remote_electricity;
    private boolean notShowTempDialog;
    private TextView mCameraZoomValueView;
    private int lastShowGpsLowWarnTime;//上一次显示弱GPS的时间
    /**
     * Gimbal roll sent by changRoll, kept between -30 and 30. It starts at HolderSmallRoll minus
     * 30, so a stored 35 gives 5, and showPopCreat resets it the same way.
     */
    private byte currentRollValue = (byte) (GlobalVariable.HolderSmallRoll - 30);
    private String UAVID;
    //卫星图标 飞机电量图标
    private ImageView rightPackBg, ivCamera, ivSport, ivSatellite;
    /**
     * 顶部
     **/
    //卫星个数控件 飞机电量控件
    private TextView tvSatellite, mTv_lat2lon, tvElectricityControl;
    private LinearLayout mll_TextInfo;
    private boolean iScameraShow;
    private TextView tc_get_data1, tc_get_data2, tc_get_data3;
    private FrameLayout flClick;
    private LiveAudioView mLiveAudioView;
    /**
     * -1 makes the first satellite count at 12 or more always count as a change.
     */
    //上次卫星的数量信息
    private int lastSatellite = -1;
    private AnimationDrawable timerDrawable;

    private ImageView warning;
    /**
     * 飞机是否已经飞行 true:已飞行  false:未飞行
     */
    private boolean DroneHadFly;
    private boolean RCHadConnDrone;//当前RC是否连接Drone
    private int heightPixels, widthPixels;
    /**
     * Mirrors bit 1 of AlgOpenType. When that bit clears while this flag is true, the gesture
     * overlay is removed once.
     */
    private boolean gestureIsOpen;//手势开关
    /**
     * Set when the weak-GPS dialog is requested and never cleared in this class, so that dialog
     * appears at most once per activity instance.
     */
    private boolean preTipState;
    /**
     * Sequence byte (frame_content[10]) of the last gesture frame acted on. Frames that repeat the
     * same byte are ignored, so each gesture acts once. Starting at -1 lets the first frame
     * through unless its byte is also -1.
     */
    private byte GestureCBIndex = -1;
    /**
     * Cyclic ack callback for command 48, registered in initLisenter and removed in onDestroy.
     * Only ack 0 is handled.
     */
    private SocketCallBack gestureCB = new SocketCallBack() {


        @Override
        public void callBack(byte ack, GduFrame f) {
            switch (ack) {
                case 0:
                    // Frames shorter than 11 bytes are dropped before byte 10 is read.
                    if (f.frame_content.length < 11) {
                        return;
                    }
                    RonLog.LogE("gestureCb:" + f.frame_content[10]);
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE) {
                        RonLog.LogE("警告 警告 警告，和飞机的算法状态不同步");
                    }

                    if (f.frame_content[10] != GestureCBIndex) {
                        GestureCBIndex = f.frame_content[10];
                        // Byte 1 picks the action. -30 calls operateTranscript with isStartOperate
                        // true and a time-based name, which in this activity starts recording. -29
                        // passes false and a null name, which stops it. -31 vibrates and takes a
                        // photo.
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
    private RelativeLayout bounced;
    //是否进入smart模块
    private boolean isSMartModel;
    /**
     * Flips on each low-battery redraw of the aircraft icon, alternating the low and normal images
     * so the icon blinks while the battery is at 30 percent or below.
     */
    private boolean isShow;
    /**
     * Fly state seen on the previous pass. Comparing it with the current state makes entering
     * state 3 show the break-back button once. It is set to -1 while the drone is on the ground.
     */
    private int preDroneFlyState;
    /**
     * Set when backState 2 is handled and cleared 5 seconds later, so the return-home toast, map
     * event and sound repeat at most once every 5 seconds while the drone returns.
     */
    private boolean checkState;
    private RelativeLayout lock_layout;
    private ILiveHelper mLiveHelper;
    private LinearLayout mLiveInfoLayout;
    private LiveInfoView mLiveInfoView;

    /**
     * true while a downward swipe has hidden the controls. The next qualifying tap restores them
     * and clears this flag.
     */
    private boolean isVisisable = false;
    private CustomCameraHelper mCameraHelper;

    private View includeRight;
    private SelectTargetView view_selectTargetView;
    /**
     * Visibility of the target selection overlay, saved when the map opens. It is restored when
     * the map closes if an algorithm is running.
     */
    private int selectTargetViewVisible;
    private TextView tv_noiseQuality;
    private TextView tv_wifiQuality;
    /**
     * Set to 1 once the return-home error toast for backState 1 has shown, so it shows only once.
     * initValues(false) resets it to -1.
     */
    private int faileState = -1;
    private DroneFlyStateListenenrHelper droneFlyStateListenenrHelper;
    private LiveSetView mLiveSetView;
    /**
     * Latches for the no-fly toasts. Each is set true when its toast first shows and is never
     * cleared in this class, so each toast appears once per instance.
     */
    private boolean lasteZeronIn, lasteZeronNo;
    /**
     * The polling loop also clears these whenever the battery reading changes while above 30
     * percent, so a later drop to 15 warns again.
     */
    private boolean isBadlyLow15;
    /**
     * Set once a warning has been given, so it is not repeated. Reset in initValues(false) and
     * onDestroy.
     */
    //是否处于上次报警过 电量low10  电量low15
    private boolean isBadlyLow10;
    private View mainHead;
    private TextView tvBouncedTitle, tvBouncedContent;
    private AwakenHelper iflytekAwakenhelper;
    private AsrHelper iflytekAsrHelper;
    private TextView iv_LongTimeToast;
    public static final int DELAY_VISIBILITY = 200;
    //避障 ViewHelper
    private ObstacleHelper obstacleHelper;
    // USB 连接但 无飞控 连接
    private UsbConnButNotConnDrone usbConnButNotConnDrone;
    private ImageView viewGrid;
    private ImageView ivIconSwitch;
    private ImageView frameAnimation;
    private TextView tv_temp;
    /**
     * 云台角度显示
     **/
    /**
     * 紧急降落提示语
     **/
    private TextView tv_speed, tv_value, tv_lostPacent, tv_break_tip, tv_agps;
    private ImageView icon_vedio;
    private ImageView bgNoPreViewData, btn_BreakBack, but_quitOut;
    private boolean isOpen;
    private View mapContent;
    /**
     * Looked up only in showPopCreat, which also registers their clicks, so changRoll and tv_value
     * are used only after that panel has opened.
     */
    private ImageView iv_plus, iv_minus;
    /**
     * Started in initHelper and interrupted in onDestroy after ActivityLifeState is set to 0.
     */
    private Thread getPlaneStateThread;//获取飞机状态线程
    //endregion

    //region enum
    private BaseMapFragment fragmentMap;
    /**
     * Set in initData: WGS84 when PictureProcessHelper.servicesOk passes and CountryUtils.isZh is
     * false, GCJ02 in every other case.
     */
    GPSType type = null;

    //endregion

    //region memberfiled
    private Context mContext;

    //video
    private DecimalFormat df = new DecimalFormat("######0.0");

    //是否开启模式
    private boolean isLiving;//是否在拉流（默认没有拉流）
    /**
     * true when the current touch began within 200 px of the right screen edge. Such touches never
     * hide or restore the controls.
     */
    private boolean isInArear;
    /** 是否已一键起飞 */
    private boolean isTakeOff;
    /**
     * Whether the stick panels should show when showPanel runs for an unlocked WiFi connection.
     * show2hideControlView sets and clears it.
     */
    private boolean isNeedShowPlane = false;
    /**
     * -1 until initData sets 1. initViews runs initData before initHelper starts the polling
     * thread, so the loop's > 0 check passes on its first test.
     */
    private byte ActivityLifeState = -1;

    /**
     * Counts polling passes in which gimbal_status stays at 3 after its error was announced. At 3,
     * lastHomeState is reset to 0, so the next pass sees a difference and repeats the error. The
     * result is one toast about every 4 passes while the status stays at 3.
     */
    private byte updateHomePointErrNum;

    /**
     * 显示屏
     */
    private SurfaceView surfaceView;
    /**
     * Blocks a second share while one is running. Every share outcome, the auth view's cancel and
     * onResume clear it.
     */
    private boolean isStartShare;
    private boolean isToastGPS = false;
    private View ll_showBarrierDistense;

    private SensorManager mSensorManager;

    private TextView tv_photo_callback, tv_rcHadGetPreView;

    private View mRl_showBarrier;

    //实时画面view解码以及校正 ViewHelper
    private SurfaceViewHelper surfaceViewHelper;

    private Share2PlatformHelper mShare2PlatformHelper;
    private ImageView mIv_controlview_show2hide;
    /**
     * Alternates on each reading below 8 satellites, switching the satellite icon between its low
     * and normal images so it blinks.
     */
    private boolean showGpsWake;

    //视频跟踪
    private ImageView mIv_SwitchMap2Video;//地图/视频切换
    // Video Tracking
    //跟随 ViewHelper
    private VideoTrackeHelper videoTrackeHelper;//视频跟踪
    /**
     * Track-type callbacks from videoTrackeHelper. onTrackType does nothing unless connected.
     * Otherwise it stores the type in GlobalVariable.algorithmType, and for NONE it shows the
     * panels again unless the map is up.
     */
    private VideoTrackeHelper.onTrackTypeListener onTrackTypeListener = new VideoTrackeHelper.onTrackTypeListener() {

        @Override
        public void onTrackType(AlgorithmMark.AlgorithmType type) {
            if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                return;
            }

            GlobalVariable.algorithmType = type;
            switch (type) {
                case NONE:
                    if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && !UavStaticVar.isSwitchMap) {
                        // Passing !isUnLocked as the first argument hides the sticks while the
                        // drone is locked.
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
            // Each case closes the named algorithm through videoTrackeHelper. Types with no case
            // are ignored.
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

    //用于拷贝的下载队列
    private DownloadQueue mCopyDownloadQueue;

    //open guidePage view
    private GuidePageHelper guidePageHelper;

    private ZorroRealControlListenerHelper zorroRealControlListenerHelper;
    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
    private View zorroPattern;
    private boolean isClickElectricityCon;

    private boolean isSaved;//拍照已经保存
    private SaveFileUtils saveFileUtils;

    /** 当前弹窗是否为起飞确认 */
    private boolean isBouncedTakeOff;//是否是弹框的取消起飞
    private ZoroRealControlBiz zoroRealControlBiz;
    private int rightBgVsibility;
    private long lastTime = 0L;
    // 每秒轮询一次飞机状态并刷新界面
    private Runnable getPlaneStateRun = new Runnable() {

        @Override
        public void run() {
            // Loops while ActivityLifeState is above 0, one pass per second. onDestroy sets 0 and
            // interrupts the thread; the interrupt ends the sleep, the catch only logs it, and the
            // while test then ends the loop. In states 1 and 3 a pass does nothing but sleep.
            while (ActivityLifeState > 0) {

                /** 伴飞前隐藏内容 -- start -- */
                if (ActivityLifeState == 2) {
                    // The stick toggle icon is shown only when it is hidden, the map is off, the
                    // drone is unlocked and the WiFi link is up. It is hidden again once the drone
                    // locks or the link drops.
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
                        // GPS surround stops when its last-data timestamp is set (above 1000) and
                        // is more than 2000 ms old.
                        if (videoTrackeHelper.lastReceiverGPSSurrondData > 1000
                                && System.currentTimeMillis() - videoTrackeHelper.lastReceiverGPSSurrondData > 2000) {
                            videoTrackeHelper.stopGPSSurrond();
                        }
                    }
                    /**飞机电量显示 -- start */
                    if (GlobalVariable.power_drone >= 0) {
                        if (GlobalVariable.power_drone > 30) {
                            if (voltage != GlobalVariable.power_drone && GlobalVariable.power_drone >= 0) {
                                voltage = GlobalVariable.power_drone;
                                isBadlyLow15 = isBadlyLow10 = false;
                                handler.obtainMessage(TVAIRCRAFT, voltage, 0).sendToTarget();

                            }
                        } else {
                            handler.obtainMessage(TVAIRCRAFT, GlobalVariable.power_drone, 0).sendToTarget();
                        }
                        // Each band plays sound 20 once: a reading from 15 down to 11 sets
                        // isBadlyLow15, and 10 or lower sets isBadlyLow10. A sequence of 16, 15,
                        // 12, 10 sounds at 15 and at 10 only.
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
                        // height_drone is in centimetres, so 1234 becomes 12.34 before
                        // RonStringUtils formats it with df.
                        if (lastFlightHeight != GlobalVariable.height_drone) {
                            lastFlightHeight = GlobalVariable.height_drone;
                            handler.obtainMessage(R.id.tv_hight, RonStringUtils.disValue2String(df, lastFlightHeight / 100.0F)).sendToTarget();
                            RonLog.LogE("limitHeight:" + GlobalVariable.limitHeight + "," + lastFlightHeight);
                            // Warns once when the drone is within 3 m of the height limit while
                            // unlocked, and only for limits above 19. Example: a limit of 120 and
                            // a height of 11750 cm give 120 - 117.5 = 2.5, so the toast shows. The
                            // latch clears once the gap exceeds 3 m again.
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
                        handler.sendEmptyMessage(WAHT_RCCONNCHANGE);
                    } else if (RCHadConnDrone && GlobalVariable.RC_usb_hadConn == 0) {
                        RCHadConnDrone = false;
                        handler.sendEmptyMessage(WAHT_RCCONNCHANGE);
                    }
                    /**遥控是否链接飞机 -- end */

                    //搜星 -- start
                    if ((GlobalVariable.satellite_drone >= 12)) {
                        if (lastSatellite != GlobalVariable.satellite_drone) {
                            lastSatellite = GlobalVariable.satellite_drone;
                            handler.obtainMessage(R.id.tv_satellite, lastSatellite, 0).sendToTarget();
                            // Any count from 12 up except 98 clears isShowGPS; 98 sets it.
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
                    // Every 30 seconds or more, isToastGPS is set true, which stops the weak-GPS
                    // toast in getGPStoSetUI. Handler code 30 clears it again.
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
                        // After the user answers, returnTime is 0 and notShowTempDialog is true.
                        // Five more hot passes take returnTime to -5; it is then reset to 7 and
                        // the countdown starts over.
                        if (notShowTempDialog) {
                            if (GlobalVariable.DroneTemp >= 75 && returnTime == -5) {
                                returnTime = 7;
                                notShowTempDialog = false;
                            }
                        }
                    }
                    // The high-temperature banner shows only on the ground. WARN_TIP goes out on
                    // every pass, and the handler skips any change that would alter nothing.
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
                        // lostCount counts consecutive passes with more than 5 percent loss and
                        // resets on the first pass at or under 5.
                        lostPacent = surfaceViewHelper.getLostPacent();
                        if (lostPacent > 5) {
                            lostCount++;
                        } else {
                            lostCount = 0;
                        }
                        //切换分辨率 begin --- 大于200米时，切换高分辨率
                        if (ActivityLifeState != 3) {
                            // Switches the bit value once when the drone passes 200 m and switches
                            // it back when it returns under 150 m. The 50 m gap keeps a drone near
                            // one threshold from switching on every pass. For O2Plan_Plus,
                            // autoChangeBite is first forced to a fixed value.
                            if (GlobalVariable.flyDistance >= 200 && !GlobalVariable.hadChangeByte) {
                                GlobalVariable.hadChangeByte = true;
                                if (GlobalVariable.planType == PlanType.O2Plan_Plus) {
                                    GlobalVariableTest.autoChangeBite = (byte) 0xa5;//o2plus
                                }
                                // A failed reply clears hadChangeByte, so the switch is tried
                                // again on the next pass beyond 200 m.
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
                                // Maps ppsspsIndex to the value sent back: 0 gives 1, 1 and 2 give
                                // 2, 3 gives 4, and any other index keeps 1. A failed reply sets
                                // hadChangeByte true so the switch back is retried.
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
                        // dis is flyDistance times 100 run through
                        // DroneUtil.PDRealDidstance2FakeDistance, then divided by 100 and rounded
                        // to a whole number. With a limit set, the toast shows once within 5 m of
                        // it while unlocked; a limit of 500 and a dis of 496 leave 4. The latch
                        // clears past a 5 m gap.
                        if (GlobalVariable.limitDiatsnce > 0) {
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

                    // DRONEFLYING is sent while DroneHadFly disagrees with the fly state, where
                    // states 1 and -1 count as not flown. droneHadFly then updates the flag and
                    // the left button icons in the handler.
                    if (DroneHadFly && (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1)) {
                        handler.sendEmptyMessage(DRONEFLYING);
                    } else if (!DroneHadFly && (GlobalVariable.droneFlyState != 1 && GlobalVariable.droneFlyState != -1)) {
                        handler.sendEmptyMessage(DRONEFLYING);
                    }

                    switch (GlobalVariable.backState) {
                        case 1:
                            // faileState limits the return-home error toast to once until
                            // initValues(false) resets it.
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
                            // The tracking helper is told about return mode on every returning
                            // pass, not only the first.
                            videoTrackeHelper.isBackModel(true);
                            break;
                    }

                    //刹车
                    if (GlobalVariable.droneFlyState == 3 && preDroneFlyState != 3) {
                        // Shown once when state 3 starts, because preDroneFlyState is updated
                        // right after.
                        handler.obtainMessage(WHATBREAKBACKMODEL, true).sendToTarget();
                    }
                    // While landing, sound 13 plays at landingIndex 0, 5, 10 and so on, once every
                    // 5 passes. Leaving state 3 resets the index, so the next landing sounds at
                    // once.
                    preDroneFlyState = GlobalVariable.droneFlyState;
                    if (preDroneFlyState == 3) {
                        if (landingIndex % 5 == 0) {
                            GduApplication.getSingleApp().wifiConnServer.playSound((byte) 13);
                        }
                        landingIndex++;
                    } else {
                        landingIndex = 0;
                    }
                    // Break-back visibility follows four cases. It is shown while landing or
                    // returning above 20 percent, hidden once neither applies, shown while
                    // returning at 6 to 20 percent, and hidden at 5 or below whatever the state.
                    // Returning at 15 percent matches the third case.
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
                        // Bit 0 of AlgOpenType drives obstacleIsOpen and AlgorithmMark's ObStacle,
                        // each written only on a change. Turning on reads hadShowObstacle from the
                        // isShowRocker preference; turning off clears the obstacle overlay.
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
                        // Bit 6 (64) drives obstacleReturnIsOpen and bit 7 (128) drives
                        // obstacleBackIsOpen, each written only when it changes.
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
                    // While isWakeLight holds, sound 26 plays at once and then every 9 passes.
                    // After each sound the count is set to 1 and then raised to 2, so it reaches
                    // 10 nine passes later.
                    if (obstacleHelper.isWakeLight) {
                        if (visionWakeLightCount % 10 == 0) {
                            GduApplication.getSingleApp().wifiConnServer.playSound((byte) 26);
                            visionWakeLightCount = 1;
                        }
                        visionWakeLightCount++;
                    } else {
                        visionWakeLightCount = 0;
                    }

                    // A value of 1 on the ground is moved to 2 before posting, so the calibration
                    // dialog appears once for each request.
                    if (GlobalVariable.droneFlyState == 1 && GlobalVariable.magnetometerNeedCalibration == 1) {
                        GlobalVariable.magnetometerNeedCalibration = 2;
                        handler.sendEmptyMessage(Need2Magnetometer);
                    }
                    //手势是否关闭
                    if (((GlobalVariable.AlgOpenType & 0b10) == 0) && gestureIsOpen) {
                        // Bit 1 (0b10) of AlgOpenType. When it clears, the gesture overlay is
                        // removed once.
                        videoTrackeHelper.clearGestureUI();
                        gestureIsOpen = false;
                    } else if (((GlobalVariable.AlgOpenType & 0b10) == 0b10) && !gestureIsOpen) {
                        gestureIsOpen = true;
                    }
                    // gimbal_status is reported only when it differs from lastHomeState. Values 1
                    // and 2 share the updated text and sound 25; 3 to 5 give error texts with
                    // their own sounds. setConnDroneState sets lastHomeState to -1, so the first
                    // status after connecting is reported.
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
                    // Each connected pass ends with the sport icon and debug refresh, then the
                    // video state check.
                    handler.sendEmptyMessage(WhatUpdateTestWifiQuality);
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.judgeVideoState();
                    }
                }

                // The one-second sleep paces every counter in this loop, so a count of passes
                // stands for seconds.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Registered in initLisenter. Forwards each decoded YUV frame and each H.264 frame from the
     * surface helper to the live helper for streaming.
     */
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
    ZorroRealControlListenerHelper.OnUnLockListener onUnLockListener;

    /**
     * Reply to getBatterInfo in initLisenter. Only a 10-byte reply is used, and its last byte is
     * stored as GlobalVariable.factoryCode.
     */
    private SocketCallBack batteryInfoCallback = new SocketCallBack() {//电压信息


        @Override
        public void callBack(byte ack, GduFrame f) {
            switch (ack) {
                case 0:
                    if (f.frame_content.length == 10) {
                        GlobalVariable.factoryCode = f.frame_content[9];
                    }
                    break;
            }
        }
    };
    /**
     * test() also reads lostPacent and shows any value above 100 as no data.
     */
    private int lostCount;//存储丢包个数
    private int lostPacent;//存储丢包百分比

    /**
     * Cyclic callback for command 91. Messages are ignored on the ground or while returning unless
     * the test environment is on. Byte 0 is the countdown. Byte 1, when present, is the type; 1 is
     * turned into 2 so it selects the auto-return texts and not the high-temperature ones.
     */
    private SocketCallBack lowBatteryReturnCallback = new SocketCallBack() {
        @Override
        public void callBack(byte ack, GduFrame f) {
            if (!UavStaticVar.isOpenTextEnvironment
                    && (GlobalVariable.droneFlyState == 1 || GlobalVariable.backState == 2)) {
                return;
            }

            byte countdown = f.frame_content[0];
            byte returnType = 0;
            if (f.frame_content.length > 1) {
                returnType = f.frame_content[1];
                if (returnType == 1) {
                    returnType = 2;
                }
            }

            handler.obtainMessage(SHOW_LOW_BATTERY_RETURN_DIALOG, returnType, countdown).sendToTarget();
        }
    };
    private Vibrator vibrator;

    private int landingIndex;
    /**
     * Cyclic callback for command 119. Byte 1 of the reply selects a toast, with -31 and -32
     * sharing one text. Frames of length 1 or less are skipped.
     */
    private SocketCallBack headOrientationCallback = new SocketCallBack() {


        @Override
        public void callBack(byte ack, GduFrame f) {
            switch (ack) {
                case 0:
                    if (f.frame_length > 1) {
                        switch (f.frame_content[1]) {
                            case 1:
                                handler.obtainMessage(SHOWTOAST, getString(R.string.head_orientation_forward_phone)).sendToTarget();
                                break;
                            case 2:
                                handler.obtainMessage(SHOWTOAST, getString(R.string.head_orientation_forward)).sendToTarget();
                                break;
                            case 3:
                                handler.obtainMessage(SHOWTOAST, getString(R.string.head_orientation_forward_home)).sendToTarget();
                                break;
                            case -30://打断
                                handler.obtainMessage(SHOWTOAST, getString(R.string.head_orientation_interrupted)).sendToTarget();
                                break;
                            case -31:
                                handler.obtainMessage(SHOWTOAST, getString(R.string.head_orientation_unable)).sendToTarget();
                                break;
                            case -32:
                                handler.obtainMessage(SHOWTOAST, getString(R.string.head_orientation_unable)).sendToTarget();
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };
    private ImageView mIv_VoiceControl;
    //是否显示地图
    private boolean isShowMap;
    //上次跟随的状态
    private int lastFollowState;
    private WifiConnServer wifiConnServer;
    private SettingDao settingDao;
    private RelativeLayout rl_real_control;
    private SocketCallBack rcStateCallback = new SocketCallBack() {//遥控器状态回调
        @Override
        public void callBack(byte ack, GduFrame f) {
        }
    };
    private byte controlHand;//左右手模式
    private RelativeLayout rl_temp_high_warn;
    /***测试模式下相机按钮点击计数***/
    int testShow = 0;
    int numTime = 0;
    /**
     * Countdown start for the high-temperature dialog. See the temperature block in the polling
     * loop.
     */
    // Global Status Journals
    private int returnTime = 7;
    private int visionWakeLightCount;
    private int a = 0;
    /**
     * Touch start point and displacement, used by dispatchTouchEvent to detect a downward swipe.
     * All four go back to 0 on each ACTION_UP.
     */
    float y = 0.0F;
    float x = 0.0F;
    float delaY = 0.0F;
    float delax = 0.0F;
	/**
	 * Cycles from 0 to 9 inside test(). The navigation bar is hidden when it is 0, 3, 6 or 9,
	 * which is four of every ten calls.
	 */
	private int counter;//计数器

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 909 is forwarded, and only when videoTrackeHelper exists.
		switch (requestCode) {
		case 909: {
			if (videoTrackeHelper != null) {
				videoTrackeHelper.onRequestPermissionsResult(requestCode);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Passes the firmware bean from the result back to this screen's caller with RESULT_OK and
	 * main_jump_type 4, then finishes.
	 */
	private void jumpToUpgrade(Intent data) {
		int flag = data.getIntExtra("main_jump_type", -1);
		if (flag == 4) {
			Intent back = new Intent();
			back.putExtra("main_jump_type", 4);
			Bundle back_bundle = new Bundle();
			back_bundle.putSerializable("update_firmware", (FirmwareUpdateBean) data.getSerializableExtra("update_firmware"));
			back.putExtras(back_bundle);
			setResult(RESULT_OK, back);
			finish();
		}

	}

	/**
	 * Reads the drone's limits; replies with a non-zero state are ignored. Bytes 1 to 4 hold the
	 * height limit in little-endian centimetres, so 12000 becomes 120. The distance read from byte
	 * 5 goes through PDRealDidstance2FakeDistance in hundredths and is rounded.
	 */
	private void getLimitHeightAndDistense() {
		GduApplication.getSingleApp().gduCommunication.getDroneLimitArgs(new SocketCallBack() {
			@Override
			public void callBack(byte state, GduFrame parsedFrom) {
				if (state != 0) {
					return;
				}
				if (parsedFrom.frame_content.length > 4) {
					GlobalVariable.limitHeight = (short) (ByteUtilsLittleEndian.byte2Int(parsedFrom.frame_content, 1) / 100);
					int dis = ByteUtilsLittleEndian.byte2Int(parsedFrom.frame_content, 5);
					GlobalVariable.limitDiatsnce = (short) StringUtils
							.BigDecimal((DroneUtil.PDRealDidstance2FakeDistance(dis)) * 1.0 / 100, 0);
					RonLog.LogE("2222222222:" + dis);
					// A raw distance of exactly 100000 is converted with
					// PDFakeDistance2RealDistance and written back to the drone, and limitDiatsnce
					// is set to 1000 on any reply. Anything larger sets the local limits to 1000
					// and 20000 without a write.
					if (dis == 100000) {

						int reDistance = DroneUtil.PDFakeDistance2RealDistance(dis);
						RonLog.LogE("2222222222:reDistance" + reDistance);
						GduApplication.getSingleApp().gduCommunication.setDroneLimitValue((GlobalVariable.limitHeight * 100),
								reDistance, new SocketCallBack() {
									@Override
									public void callBack(byte state, GduFrame parsedFrom) {
										GlobalVariable.limitDiatsnce = 1000;
									}
								});
					} else if (dis > 100000) {
						GlobalVariable.limitHeight = 1000;
						GlobalVariable.limitDiatsnce = 20000;
					}
				}

			}
		});
	}

	/**
	 * Builds dialogUtils first if it is null. Cancel only closes the dialog; the start button
	 * closes it and opens RectifyMagnetometerActivity.
	 */
	private void Need2Magnetometer() {
		if (null == dialogUtils)
			dialogUtils = new DialogUtils(this);
		dialogUtils.createDialogWith2Btn(getString(R.string.Label_magnetometer_calibration),
				getString(R.string.Label_need_magnetometer_calibration_content), getString(R.string.Label_cancel),
				getString(R.string.Label_Begin), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_btn_cancel:
							dialogUtils.cancelDailog();

							break;
						case R.id.dialog_btn_sure:
							dialogUtils.cancelDailog();
							Intent magnetometer = new Intent(ZorroRealControlActivity.this, RectifyMagnetometerActivity.class);
							startActivity(magnetometer);
							break;

						default:
							break;
						}

					}
				});
	}

	/**
	 * While a dialog is showing, each call only refreshes the countdown on the confirm button, and
	 * a count of 0 confirms and closes it. Otherwise the dialog is built on the second call. With
	 * a temperature countdown of 6 then 5, the first call only counts and the second opens the
	 * dialog at 5.
	 */
	private void showLowBatteryReturnDialog(int ctime, final byte is_temp_hight) {
		if (returnDialog != null && returnDialog.isShowing()) {
			returnDialog.setPositiveButtonText(getString(R.string.Label_Sure) + "(" + ctime + ")");
			if (returnDialog.isShowing()) {
				if (ctime == 0) {
					returnDialog.positiveOnClick();
					returnDialog.dismiss();
				}
			} else {
				returnDialog.show();
			}
		} else {
			need2ShowDialogNum++;
			if (need2ShowDialogNum < 2) {
				return;
			}
			// The type chosen at creation stays with this dialog; later calls with another type
			// only change the countdown. Both buttons set notShowTempDialog and set returnTime to
			// 0, which starts the temperature wait in the polling loop.
			returnDialog = new GeneralDialog(this, R.style.NormalDialog) {
				@Override
				public void negativeOnClick() {
					breakMode(is_temp_hight == 1);
					notShowTempDialog = true;
					returnTime = 0;
				}

				@Override
				public void positiveOnClick() {
					backMode(is_temp_hight == 1);
					notShowTempDialog = true;
					returnTime = 0;
				}
			};
			returnDialog.setCancelable(false);
			returnDialog.setCanceledOnTouchOutside(false);
			returnDialog.setPositiveButtonText(getString(R.string.Label_Sure) + "(" + ctime + ")");
			// Type 1 gives the high-temperature texts, 2 the auto-return texts, and any other
			// value the low-battery texts.
			switch (is_temp_hight) {
			case 1:
				returnDialog.setTitleText(R.string.state_warn);
				returnDialog.setContentText(R.string.hight_temp_return_tips);
				break;
			case 2:
				returnDialog.setTitleText(R.string.Label_AutoBack);
				returnDialog.setContentText(R.string.Label_AutoBack_content);
				break;
			default:
				returnDialog.setTitleText(R.string.low_battery_return);
				returnDialog.setContentText(R.string.low_battery_return_tips);

				break;
			}

			returnDialog.show();
			need2ShowDialogNum = 0;
		}
	}

	/**
	 * Sends lowBatteryBack(false) and ignores the reply.
	 */
	private void breakMode(boolean is_temp_hight) {
		GduApplication.getSingleApp().gduCommunication.lowBatteryBack(false, new SocketCallBack() {
			@Override
			public void callBack(byte state, GduFrame parsedFrom) {

			}
		});
	}

	private void backMode(boolean is_temp_hight) {
		// Only a high-temperature dialog, when the drone is off the ground and not already
		// returning, sends oneKeyBack. Every other case sends lowBatteryBack(true). Both paths
		// report back through REPLACE_BACK_ICON or an error toast.
		if (is_temp_hight && GlobalVariable.droneFlyState != 1 && GlobalVariable.backState != 2) { // 温度高返航
			GduApplication.getSingleApp().gduCommunication.oneKeyBack(new SocketCallBack() {
				@Override
				public void callBack(byte state, GduFrame parsedFrom) {
					if (0 == state) {
						// Results go through the handler as REPLACE_BACK_ICON on success or SHOWTOAST
						// with an error text, so the handler owner updates the UI.
						handler.obtainMessage(REPLACE_BACK_ICON).sendToTarget();
					} else {
						handler.obtainMessage(SHOWTOAST, getString(R.string.Label_Return2Home_ERR)).sendToTarget();
					}
				}
			});
		} else {
			GduApplication.getSingleApp().gduCommunication.lowBatteryBack(true, new SocketCallBack() {
				@Override
				public void callBack(byte state, GduFrame parsedFrom) {
					if (0 == state) {
						handler.obtainMessage(REPLACE_BACK_ICON).sendToTarget();
					} else {
						handler.obtainMessage(SHOWTOAST, getString(R.string.Label_Return2Home_ERR)).sendToTarget();
					}
				}
			});
		}
	}

	// UI Objects

	@Override
	public void findViews() {

		// Must run before initViews, since initData and initHelper read the views found here. A
		// reverse landscape orientation is requested when isRotate180 is set.
		if (GlobalVariableTest.isRotate180)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		// Registered here and unregistered in onDestroy. The @Subscribe methods below then receive
		// events on the main thread.
		EventBus.getDefault().register(this);
		mContext = this;
		includeRight = findViewById(R.id.rl_right);
		mainHead = findViewById(R.id.bg_main_head);
		control_top = (LinearLayout) findViewById(R.id.control_top);
		tvHight = (TextView) control_top.findViewById(R.id.tv_hight);
		tvDis = (TextView) control_top.findViewById(R.id.tv_dis);
		ivDis = (ImageView) control_top.findViewById(R.id.iv_dis);
		ivAircraft = (ImageView) control_top.findViewById(R.id.iv_aircraft);
		tvAircraft = (TextView) control_top.findViewById(R.id.tv_aircraft);
		warning = (ImageView) control_top.findViewById(R.id.iv_warning);
		tvTitle = (TextView) control_top.findViewById(R.id.tv_layout_head_title);
		ivHeight = (ImageView) control_top.findViewById(R.id.iv_hight);
		tvSatellite = (TextView) control_top.findViewById(R.id.tv_satellite);
		ivSatellite = (ImageView) control_top.findViewById(R.id.iv_satellite);
		ivIconSwitch = (ImageView) findViewById(R.id.iv_icon_switch);
		flClick = (FrameLayout) findViewById(R.id.fl_click);
		lock_layout = (RelativeLayout) findViewById(R.id.lock_layout);
		slideLockView2 = (ZorrorSlideUnLockView) findViewById(R.id.slideUnlock2);
		switchbutton = (SwitchButtonView) findViewById(R.id.icon_switch);
		in_clound_adjust = (RelativeLayout) findViewById(R.id.in_clound_adjust);
		icon_vedio = (ImageView) findViewById(R.id.icon_vedio);
		leftMenu = (RelativeLayout) findViewById(R.id.rl_left);
		rightMenu = (RelativeLayout) findViewById(R.id.rl_right_menu);
		leftMenuBack = (ImageView) findViewById(R.id.iv_left_menu_back);
		leftMenuOut = (ImageView) findViewById(R.id.iv_left_menu_out);
		rightMenuBack = (ImageView) findViewById(R.id.iv_right_menu_back);
		rightMenuOut = (ImageView) findViewById(R.id.iv_right_menu_out);
		rightPackBg = (ImageView) findViewById(R.id.iv_right_pack_bg);
		leftMenuOut.setVisibility(View.GONE);
		leftMenuBack.setVisibility(View.GONE);
		rightMenuBack.setVisibility(View.GONE);
		rightMenuOut.setVisibility(View.GONE);
		returnOrFlyByOneKey = (ImageView) findViewById(R.id.iv_returnOrFlyByOneKey);
		mIv_SwitchMap2Video = (ImageView) findViewById(R.id.iv_Video2Map_Switch);
		landOrLock = (ImageView) findViewById(R.id.iv_landOrLock);
		video = (TextView) findViewById(R.id.iv_video);
		rbb_all_view = (RoundProgressBarButton) findViewById(R.id.rbb_all_view);
		but_quitOut = (ImageView) findViewById(R.id.but_quitOut1);
		frameAnimation = (ImageView) findViewById(R.id.iv_frame_animation);
		compassPointer = (CompassView) findViewById(R.id.iv_compass_pointer);
		compass = (CompassView) findViewById(R.id.iv_compass);

		zorrovertialSeekBar = (ZorroVertialSeekBar) findViewById(R.id.zorrovertialSeekBar);
		surfaceView = (SurfaceView) findViewById(R.id.surface_realControl_video);

		bounced = (RelativeLayout) findViewById(R.id.re_zorro_bounced);
		tvBouncedTitle = (TextView) findViewById(R.id.tv_bounced_title);
		tvBouncedContent = (TextView) findViewById(R.id.tv_bounced_content);
		TakeOff = (Button) findViewById(R.id.but_take_off);
		cancle = (Button) findViewById(R.id.but_zorro_bounced_cancle);
		ivChronometer = (ImageView) findViewById(R.id.iv_chronometer);
		// The chronometer id comes from the gdulive module's resources, not from this app's R.
		chronometer = (TextView) findViewById(com.evralix.gdulive.R.id.chronometer);
		viewGrid = (ImageView) findViewById(R.id.grid_realControl_Grid);
		// The grid and no-preview images are loaded through ImageLoader with the application's
		// photo display options.
		ImageLoader.getInstance().displayImage("drawable://2131231228", viewGrid,
				GduApplication.getSingleApp().getOptionsPhoto());
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		in_remote_electricity = (RelativeLayout) findViewById(R.id.in_remote_electricity);
		zorroPattern = findViewById(R.id.zorro_pattern);
		mCustomCameraView = findViewById(R.id.custom_camera_layout);
		mCameraZoomView = (CameraZoomView) findViewById(R.id.zoom_view);
		mCameraFocusView = (CameraFocusView) findViewById(R.id.focus_view);
		mCameraZoomValueView = (TextView) findViewById(R.id.camera_zoom_textview);
		mCameraThirtyZoomView = (CameraThirtyZoomView) findViewById(R.id.thirty_zoom_view);
		tvElectricityControl = (TextView) findViewById(R.id.tv_electricity_control);
		ivCamera = (ImageView) findViewById(R.id.icon_camera);
		iv_LongTimeToast = (TextView) findViewById(R.id.iv_LongTimeToast);
		tv_photo_callback = (TextView) findViewById(R.id.tv_photo_callback);
		mRl_showBarrier = findViewById(R.id.fl_contentRadar);
		ll_showBarrierDistense = findViewById(R.id.ll_show_barrier);
		ivSport = (ImageView) findViewById(R.id.iv_currentIsSportModel);
		mIv_VoiceControl = (ImageView) findViewById(R.id.iv_voice_Assistcontrol);

		mIv_controlview_show2hide = (ImageView) findViewById(R.id.iv_controlview_on2off);
		leftPanelSmart = (ControlViewSmart) findViewById(R.id.left_panel_smart);
		rightPanelSmart = (ControlViewSmart) findViewById(R.id.right_panel_smart);
		fl_controlViewSmart = findViewById(R.id.fl_left_panel_smart);
		compassView_Smart = (CompassView) findViewById(R.id.compassView_LeftSmart);
		img_smartIcon = (ImageView) findViewById(R.id.iv_smart_icon);
		// Replaces the application-wide toast with one bound to this activity. onResumeFunction,
		// onPause and onDestroy forward their lifecycle calls to it.
		GduApplication.getSingleApp().toast = new RonToast(this);
		btn_BreakBack = (ImageView) findViewById(R.id.but_breakBackModel);
		tv_break_tip = (TextView) findViewById(R.id.tv_break_tip);
		view_selectTargetView = (SelectTargetView) findViewById(R.id.view_selectTargetView);
		mll_TextInfo = (LinearLayout) findViewById(R.id.ll_main_text_info);
		mRl_Chronometer = (RelativeLayout) findViewById(R.id.rl_chronometer_layout);
		bgNoPreViewData = (ImageView) findViewById(R.id.bg_noPreViewData);
		ImageLoader.getInstance().displayImage("drawable://2131232330", bgNoPreViewData,
				GduApplication.getSingleApp().getOptionsPhoto());

		guidePageHelper = new GuidePageHelper(this);

		mThirdAuthView = (ThirdAuthView) findViewById(R.id.wb_auth_view);
		mLiveInfoLayout = (LinearLayout) findViewById(R.id.live_info_layout);
		mLiveInfoView = (LiveInfoView) findViewById(R.id.live_info_view);
		mLiveAudioView = (LiveAudioView) findViewById(R.id.live_audio_view);
		mLiveSetView = (LiveSetView) findViewById(R.id.live_set_view);
		mShare2PlatformHelper = new Share2PlatformHelper(this);

		rl_temp_high_warn = (RelativeLayout) findViewById(R.id.rl_temp_high_warn);
		rl_real_control = (RelativeLayout) findViewById(R.id.rl_real_control);

		// For O2Plan_ByrdT, byrdTUI hides the cloud media icon but keeps its space in the layout
		// (INVISIBLE).
		if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
			byrdTUI();
		}
	}

	private void byrdTUI() {
		icon_vedio.setVisibility(View.INVISIBLE);
	}

	/**
	 * With voice control on, a new ASR and wake helper pair is built on every call, while
	 * voiceIdentifyHelper is reused. The three voice commands go to the same methods as the
	 * shutter, take-off and return buttons. With voice control off, both helpers are released only
	 * when both exist.
	 */
	private void onResumeVoiceControl() {
		if (UavStaticVar.isOpenVoiceControl) {
			if (voiceIdentifyHelper == null) {
				voiceIdentifyHelper = new VoiceIdentifyHelper(this);
			}
			iflytekAsrHelper = new AsrHelper(this, voiceIdentifyHelper, handler);
			iflytekAwakenhelper = new AwakenHelper(this, voiceIdentifyHelper, iflytekAsrHelper);
			iflytekAsrHelper.setVoiceTakePhoto2Video(new AsrHelper.VoiceCommandAsrListener() {
				@Override
				public void TakePhoto2VideoEvent() {
					onClickTakePhoto2VideoEvent();
				}

				@Override
				public void onKeyTakeoffEvent() {
					vertical_landing2takeoff();
				}

				@Override
				public void onKeyReturnEvent() {
					onKeyReturnCommand();
				}
			});
			voiceIdentifyHelper.onResume();
		} else {
			if (iflytekAwakenhelper != null && iflytekAsrHelper != null) {
				iflytekAwakenhelper.onDestory();
				iflytekAwakenhelper = null;
				iflytekAsrHelper.onDestroy();
				iflytekAsrHelper = null;
			}
		}
	}

	/**
	 * Order matters. initData sets the drawables and the ActivityLifeState that initHelper and its
	 * polling thread need, and the connection setup in bindMyService uses the helpers built in
	 * initHelper.
	 */
	@Override
	public void initViews() {
		initData();
		initHelper();
		droneHadFly();
		initValues(true);
		bindMyService();
		initCommand();
	}

	/**
	 * The stick helper lives on the application and is created and started only once. Both stick
	 * listeners share it, with true marking the left one.
	 */
	private void initHelper() {
		mll_TextInfo.setVisibility(UavStaticVar.isOpenTextEnvironment ? View.VISIBLE : View.GONE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		settingDao = SettingDao.getSingle();
		if (GduApplication.getSingleApp().o2ControlHelper == null) {
			GduApplication.getSingleApp().o2ControlHelper = new O2ControlHelper();
			GduApplication.getSingleApp().o2ControlHelper.starRun();
		}
		leftPanelSmartListener = new O2SmartViewListener(GduApplication.getSingleApp().o2ControlHelper, true);
		rightPanelSmartListener = new O2SmartViewListener(GduApplication.getSingleApp().o2ControlHelper, false);
		zorroRealControlListenerHelper = new ZorroRealControlListenerHelper(this, tvTitle, mainHead);
		droneFlyStateListenenrHelper = new DroneFlyStateListenenrHelper(null, handler);
		obstacleHelper = new ObstacleHelper(mRl_showBarrier, ll_showBarrierDistense, this);
		surfaceViewHelper = new SurfaceViewHelper(surfaceView, handler);
		surfaceViewHelper.setContext(mContext);
		zoroRealControlBiz = new ZoroRealControlBiz();
		// The polling thread starts here, after initData has set ActivityLifeState to 1, and runs
		// getPlaneStateRun until onDestroy ends it.
		getPlaneStateThread = new Thread(getPlaneStateRun);
		getPlaneStateThread.start();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		onUnLockListener = new ZorroRealControlListenerHelper.OnUnLockListener(this, animationDrawable, null, lock_layout, slideLockView2, frameAnimation, null);

		mCameraSettingView = new CameraSettingView(this, flClick);
		// Gets timerDrawable from initData and the camera settings view built just above.
		onCheckedChangeListener = new ZorroRealControlListenerHelper.OnCheckedChangeListener(this, video, rbb_all_view, but_quitOut, chronometer, ivChronometer, timerDrawable, ivIconSwitch, switchbutton, null, mCameraSettingView, tv_photo_callback);

		videoTrackeHelper = new VideoTrackeHelper(this, zorroPattern, null, img_smartIcon);
		videoTrackeHelper.setOnTrackTypeListener(onTrackTypeListener);
		// This activity becomes the end-video listener, so recording and photo events come back to
		// operateTranscript.
		onCheckedChangeListener.setEndVideoListener(this);
		mLiveHelper = new LiveHelper(this);

		showCameraControl();
	}

	private void showCameraControl() {
		mCameraHelper = new CustomCameraHelper(this, mCustomCameraView, view_selectTargetView);
		showCameraControlByType();
		mCameraHelper.setOnCameraZoomListener(new CustomCameraHelper.OnCameraZoomListener() {
			@Override
			public void onCameraZoom(ZoomMotion motion, int zoomValue) {
				// The zoom label hides when zooming stops and shows otherwise, with the value
				// followed by X, such as 3X.
				if (motion == ZoomMotion.STOP_ZOOM) {
					mCameraZoomValueView.setVisibility(View.GONE);
				}else {
					mCameraZoomValueView.setVisibility(View.VISIBLE);
				}
				mCameraZoomValueView.setText(zoomValue+"X");
			}
		});
	}

	/**
	 * Only a ByrdT_Zoom gimbal gets the zoom and focus views with T and W labels. Any other gimbal
	 * hides them and the zoom value.
	 */
	private void showCameraControlByType() {
		if (GlobalVariable.gimbalType == GimbalType.ByrdT_Zoom) {
			mCameraHelper.setZoomView(mCameraZoomView);
			showCameraControlView(true);
			mCameraZoomView.showZoomText("T", "W");
			mCameraZoomValueView.setVisibility(View.VISIBLE);
		} else {
			showCameraControlView(false);
			mCameraZoomValueView.setVisibility(View.GONE);
		}
	}

	/**
	 * Showing needs both the flag and a ByrdT_Zoom gimbal, so closing the map brings these
	 * controls back only for that gimbal.
	 */
	private void showCameraControlView(boolean visible) {
		if (visible && GlobalVariable.gimbalType == GimbalType.ByrdT_Zoom) {
			mCameraFocusView.setVisibility(View.VISIBLE);
			mCameraZoomView.setVisibility(View.VISIBLE);
		}else {
			mCameraFocusView.setVisibility(View.GONE);
			mCameraZoomView.setVisibility(View.GONE);
		}
	}

	/**
	 * tag is reset to 1 before the check below. A non-zero DelayPhotoPosition shows that entry of
	 * Array_delayTime on the shutter button.
	 */
	private void initData() {
		initCameraCoverflClickWidth();
		tag = 1;
		leftPanelSmart.setShowArgs(false, "");
		rightPanelSmart.setIsRight(true);
		isSMartModel = GlobalVariable.isSmartModel;
		if (isSMartModel) {
			img_smartIcon.setVisibility(View.VISIBLE);
			compass.setVisibility(View.GONE);
			compassPointer.setVisibility(View.GONE);
		} else {
			img_smartIcon.setVisibility(View.GONE);
			compass.setVisibility(View.VISIBLE);
		}
		frameAnimation.setImageResource(R.drawable.animation_frame);
		animationDrawable = (AnimationDrawable) frameAnimation.getDrawable();
		ivChronometer.setImageResource(R.drawable.animation_frame_timer);
		timerDrawable = (AnimationDrawable) ivChronometer.getDrawable();

		if (PictureProcessHelper.servicesOk(this) && !CountryUtils.isZh()) {
			type = GPSType.WGS84;
		} else {
			type = GPSType.GCJ02;
		}
		if (GlobalVariable.DelayPhotoPosition != 0&&tag == 1) {
			video.setText(getResources().getStringArray(R.array.Array_delayTime)[GlobalVariable.DelayPhotoPosition]);
		}

		// State 1 lets the polling loop run without doing UI work until onResume sets 2.
		ActivityLifeState = 1;
		lastDroneFlyMode = GlobalVariable.DroneFlyMode;
	}

	/**
	 * Makes flClick as wide as the screen minus the camera settings panel. A 1920 px screen with a
	 * 400 px panel gives 1520 px.
	 */
	private void initCameraCoverflClickWidth() {
		ViewGroup.LayoutParams lp = flClick.getLayoutParams();
		int width = ToolManager.getScreenWidth2Height(this).widthPixels - getResources().getDimensionPixelOffset(R.dimen.camera_setting_bg_width);
		lp.width = width;
		flClick.setLayoutParams(lp);
	}

	/**
	 * Remote connection changes reported by the application show or hide the remote battery area.
	 */
	private void initCommand() {
		GduApplication.getSingleApp().setRcConnListener(new GduApplication.RcConnListener() {
			@Override
			public void isConn(boolean isConn) {
				if (!isConn) {
					in_remote_electricity.setVisibility(View.GONE);
				} else {
					in_remote_electricity.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void showHolderScrollView(boolean isShow) {
		showHolderScrollView(isShow, false);
	}

	public void showHolderScrollView(boolean isShow, boolean isForce) {
		if (isForce) {
			if (isShow) {
				if (mapContent != null && mapContent.getVisibility() == View.VISIBLE) {
					zorrovertialSeekBar.setVisibility(View.GONE);
				} else {
					zorrovertialSeekBar.setVisibility(View.VISIBLE);
				}
			} else {
				zorrovertialSeekBar.setVisibility(View.VISIBLE);
			}
			return;
		}

		// Without isForce the seek bar stays hidden while tracking, inverted photo, vertical pull
		// or image surround runs, and while the map is visible.
		if (isShow) {
			switch (GlobalVariable.algorithmType) {
			case Track_VIDEO:
			case Inverted_Photo:
			case Vertical_pull:
			case Surrond_IMG:
				RonLog.LogE("有算法开启");
				zorrovertialSeekBar.setVisibility(View.GONE);
				break;
			default:
				if (mapContent != null && mapContent.getVisibility() == View.VISIBLE) {
					zorrovertialSeekBar.setVisibility(View.GONE);
				} else {
					zorrovertialSeekBar.setVisibility(View.VISIBLE);
				}
				break;
			}
		} else {
			zorrovertialSeekBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Registers cyclic ack callbacks for commands 38, 36 and 57 on the camera listener, and for
	 * 48, 119 and 91 here. onDestroy removes each one by the same code. The shutter starts
	 * disabled until the preview is running.
	 */
	@Override
	public void initLisenter() {
		ivCamera.setOnClickListener(this);
		video.setOnClickListener(this);
		rbb_all_view.setOnClickListener(this);
		but_quitOut.setOnClickListener(this);
		mIv_VoiceControl.setOnClickListener(this);
		video.setEnabled(false);
		landOrLock.setOnClickListener(this);
		returnOrFlyByOneKey.setOnClickListener(this);
		mIv_SwitchMap2Video.setOnClickListener(this);
		icon_vedio.setOnClickListener(this);
		leftMenuBack.setOnClickListener(this);
		leftMenuOut.setOnClickListener(this);
		rightMenuBack.setOnClickListener(this);
		rightMenuOut.setOnClickListener(this);
		mIv_controlview_show2hide.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		surfaceViewHelper.setOnSurfaceViewListener(onSurfaceViewListener);
		tv_break_tip.setOnClickListener(this);
		slideLockView2.setOnUnLockChangeListener(onUnLockListener.onUnLockListener);
		img_smartIcon.setOnClickListener(this);
		if (UavStaticVar.isOpenTextEnvironment) {
			TestDialog dialog = new TestDialog();
			img_smartIcon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					dialog.showDialog(ZorroRealControlActivity.this);
					return true;
				}
			});
		}
		// Camera arguments are requested once, and the reply goes to the camera listener's storage
		// callback.
		GduApplication.getSingleApp().gduCommunication.getCameraArgs(onCheckedChangeListener.stroageCallback);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 38, onCheckedChangeListener.sVideoStateCallback);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 36, onCheckedChangeListener.sPhotoCallback);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 57, onCheckedChangeListener.allViewSocketCall);

		zorrovertialSeekBar.setOnZorroSeekBarChangeListener(ZorroRealControlListenerHelper.onZorroSeekBarChangeListener);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 48, gestureCB);
		GduApplication.getSingleApp().gduCommunication.getBatterInfo(batteryInfoCallback);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 119, headOrientationCallback);
		GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 91, lowBatteryReturnCallback);
        leftPanelSmart.setOnSmartControlListener(leftPanelSmartListener);
        rightPanelSmart.setOnSmartControlListener(rightPanelSmartListener);

        initByrdTListener();

		initLiveListener();

		if (UavStaticVar.isOpenTextEnvironment) {
			ivCamera.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new TestDialog_SeekBar().showDialog(ZorroRealControlActivity.this);
					return false;
				}
			});
		}
	}

    private void initByrdTListener() {
    	mCameraThirtyZoomView.setOnThirtyZoomViewListener(new CameraThirtyZoomView.OnThirtyZoomViewListener() {

    		@Override
    		public void onZoneFocusClick() {
    		}

    		@Override
    		public void onSmartTrackClick() {
    		}
    	});
	}

	/**
	 * Creates the stream and shows the info panel in the preparing state. onLiveStarted later
	 * switches the status text to living.
	 */
	private void startLive(LiveInfo info) {
		mLiveHelper.createLive(info);
		mLiveInfoLayout.setVisibility(View.VISIBLE);
		isLiving = true;
		mLiveInfoView.setVisible(true);
		mLiveInfoView.setLiveStatus(getString(R.string.Label_Preparing));
	}

	private void initLiveListener(){
		//监听第三方授权界面
		mThirdAuthView.setOnWBAuthViewListener(new ThirdAuthView.OnWBAuthViewListener() {
			@Override
			public void onStartLive(final LiveInfo liveInfo) {
//				判断连接状况
				if(GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
					// With no connection, the auth view is reset and the stream is not started.
					GduApplication.getSingleApp().toast.showMsg(getString(R.string.update_conn_err1));
					mThirdAuthView.reset();
					return;
				}

				// On a mobile network the user must confirm before startLive runs. On any other
				// network the stream starts at once.
				if (NetWorkUtils.getNetworkType(mContext) == ConnectivityManager.TYPE_MOBILE) {
					dialogUtils.createDialogWith2Btn(getString(R.string.net_mobile_title),
							getString(R.string.net_mobile_content),
							getString(R.string.Label_cancel),
							getString(R.string.Label_Sure),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									switch (view.getId()) {
										case R.id.dialog_btn_cancel:
											dialogUtils.cancelDailog();
											break;
										case R.id.dialog_btn_sure:
											startLive(liveInfo);
											dialogUtils.cancelDailog();
											break;
									}
								}
							});
				} else {
					startLive(liveInfo);
				}
			}


			@Override
			public void onCancel() {
				isStartShare = false;
			}
		});

		mThirdAuthView.setOnShareSelectedListener(new SummaryView.OnShareClickListener() {
			@Override
			public void onShareClick(SummaryView.ShareType type) {
				// isStartShare stops a second share until the first one completes, fails or is
				// cancelled.
				if(isStartShare){
					return;
				}
				isStartShare = true;
				// 0 QQ, 1 WeChat, 2 WeChat moments, 3 Sina Weibo
				int platform = 0;
				// Share types map to platform index 0 to 3. A type with no case keeps 0.
				switch (type){
					case QQ_SHARE:
						platform = 0;
						break;
					case WECHAT_SHARE:
						platform = 1;
						break;
					case WECHAT_COMMENT_SHARE:
						platform = 2;
						break;
					case SINA_SHARE:
						platform = 3;
						break;
				}
				mShare2PlatformHelper.shared2PlatForm(platform,
						"https://i.loli.net/2017/11/09/5a046546a2a1f.jpg", "Skyfleet无人机直播",
						new PlatformActionListener() {
							@Override
							public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
								RonLog.LogD("test onComplete");
								isStartShare = false;
								Toast.makeText(mContext, R.string.SuccessShared, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onError(Platform platform, int i, Throwable throwable) {
								RonLog.LogD("test onError " + i + " " + throwable.getMessage());
								isStartShare = false;
								// Error code -100 shows the package-not-installed text. Any other
								// code shows the general failure text.
								if (i == -100) {
									Toast.makeText(mContext, R.string.ErrorPkgUnInstalled, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext, R.string.ErrorShared, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onCancel(Platform platform, int i) {
								isStartShare = false;
								Toast.makeText(mContext, R.string.CancelShared, Toast.LENGTH_SHORT).show();
							}
						}, "https://www.douyu.com/" + mThirdAuthView.getRoomID());
			}
		});

		mLiveInfoView.setOnLiveInfoListener(new LiveInfoView.OnLiveInfoListener() {
			@Override
			public void onSetClick() {
				mLiveSetView.setVisible(true);
			}

			@Override
			public void onCancelClick() {
				stopLive();
			}

			@Override
			public void onReConnectClick() {
				mLiveHelper.startConnectRtmp(true);
			}
		});

		mLiveSetView.setOnLiveSetListener(new LiveSetView.OnLiveSetListener() {
			@Override
			public void onMicroClosed(boolean isOff) {
				if (isOff) {
					mLiveHelper.stopRecord();
					mLiveAudioView.closeMicrophone();
				} else {
					mLiveHelper.startRecord();
					mLiveAudioView.openMicrophone();
				}
			}

			@Override
			public void onMusicClosed(boolean isStop, String musicPath) {
				//音乐
				if (!isStop) {
					mLiveHelper.startMusic(musicPath);
				} else {
					mLiveHelper.stopMusic();
				}
			}

			@Override
			public void onStopLive() {
				stopLive();
			}
		});

		mLiveHelper.setOnLiveHelperListener(new ILiveHelper.OnLiveHelperListener() {
			@Override
			public void onLiveStarted() {
				mLiveInfoView.setLiveStatus(getString(R.string.Label_Living));
				mLiveInfoView.setLiveConnectType(18);
				mLiveInfoView.startTime();
				mLiveSetView.setDefaultMusic();
			}

			@Override
			public void onLiveStopped() {
				isLiving = false;
			}

			@Override
			public void onConnectFailed() {
				mLiveInfoView.setLiveConnectType(17);
			}

			@Override
			public void onDisconnect() {
				mLiveInfoView.setLiveConnectType(19);
			}

			@Override
			public void onReconnect(boolean isSucc) {
				if(isSucc){
					mLiveInfoView.setLiveConnectType(20);
				}else{
					mLiveInfoView.setLiveConnectType(21);
				}
			}

			@Override
			public void onLiveRateUpdate(int fps, int kb) {
				mLiveInfoView.setLiveFps(fps + "fps");
				// kb is divided by 1000 in integer arithmetic, so 2500 shows as 2kb/s.
				mLiveInfoView.setLiveRate((kb / 1000) + "kb/s");
			}

			@Override
			public void onVolumeUpdate(int volume) {
				mLiveAudioView.setMicrophoneSize(volume);
			}
		});
	}

	/**
	 * Stops the timer, the stream and the auth view, and hides the live panel. isLiving goes false
	 * at once rather than waiting for onLiveStopped.
	 */
	private void stopLive() {
		isLiving = false;
		mLiveInfoView.stopTime();
		mLiveInfoView.reset();
		mLiveHelper.stopLive();
		mThirdAuthView.reset();

		mLiveInfoLayout.setVisibility(View.GONE);
		mLiveInfoView.setVisible(false);
	}

	/**
	 * isSetActivity true hides the sticks. isShowDialog true, or a visible map, hides the sticks
	 * and the lock overlay together. Otherwise smart mode is set on both stick listeners, and the
	 * sticks show only when isNeedShowPlane is true.
	 */
	public void showPanel(boolean isSetActivity, boolean isShowDialog){
		if ((mapContent != null && mapContent.getVisibility() == View.VISIBLE) || isShowDialog) {//当地图来的话隐藏所有UI
			lock_layout.setVisibility(View.GONE);
			fl_controlViewSmart.setVisibility(View.GONE);
			rightPanelSmart.setVisibility(View.GONE);
			leftPanelSmart.setVisibility(View.GONE);
			rightPanelSmart.setVisibility(View.GONE);
		}else{
			if(isSetActivity){
				fl_controlViewSmart.setVisibility(View.GONE);
				leftPanelSmart.setVisibility(View.GONE);
				rightPanelSmart.setVisibility(View.GONE);
				if (UavStaticVar.isOpenTextEnvironment) {
					lock_layout.setVisibility(View.GONE);
				}else {
					lock_layout.setVisibility(View.GONE);
				}
				return;
			}
			lock_layout.setVisibility(View.GONE);
			leftPanelSmartListener.setIsSmartMode(true);
			rightPanelSmartListener.setIsSmartMode(true);
			if (isNeedShowPlane) {
				fl_controlViewSmart.setVisibility(View.VISIBLE);
				rightPanelSmart.setVisibility(View.VISIBLE);
				leftPanelSmart.setVisibility(View.VISIBLE);
			}else{
				fl_controlViewSmart.setVisibility(View.GONE);
				rightPanelSmart.setVisibility(View.GONE);
				leftPanelSmart.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Picks up the shared WifiConnServer and applies the current connection state without
	 * restarting the preview.
	 */
	private void bindMyService() {

		wifiConnServer = GduApplication.getSingleApp().wifiConnServer;

		setConnDroneState(false);
	}

	/**
	 * Brings the screen in line with GlobalVariable.connStateEnum. After the per-state work,
	 * connTypeChange lays out the panels for the link type whatever the state.
	 */
	private void setConnDroneState(boolean isReInitSurfaceView) {
		if(ViewHadDestory){
			return;
		}
		switch (GlobalVariable.connStateEnum) {
			// With no connection: the stream index becomes -1 and the fly mode 1, the decoder
			// stops, initValues(false) clears the readouts, recording stops if its timer is
			// showing, and the drone log ends.
			case  Conn_None:
				EventBus.getDefault().post(new MapControlEvent((byte) 2));
				GlobalVariable.ppsspsIndex = -1;
				GetDroneInfoHelper.igoneNum = 0;
				GlobalVariable.DroneFlyMode = 1;
				GlobalVariable.poseModeAlgorithm = false;
				surfaceViewHelper.stopDecoder();
				compassPointer.setVisibility(View.GONE);
				setTitle(getString(R.string.DeviceNoConn));
				initValues(false);
				videoTrackeHelper.clearALGUI();
				if (chronometer.getVisibility() == View.VISIBLE) {
					onCheckedChangeListener.stopVideo();
				}
				showPanel(true, false);
				GlobalVariable.CheckSelfResult = 0;
				OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
				break;
			// Conn_MoreOne shows the no-preview image in place of the video and clears the
			// readouts, as the no-connection case does.
			case Conn_MoreOne:
				stopConnAnim();
				showPanel(true,false);
				GlobalVariable.DroneFlyMode = 1;
				GlobalVariable.poseModeAlgorithm = false;
				compassPointer.setVisibility(View.GONE);
				setTitle(getString(R.string.Label_ConnMore));
				bgNoPreViewData.setVisibility(View.VISIBLE);
				surfaceView.setVisibility(View.INVISIBLE);
				initValues(false);
				videoTrackeHelper.clearALGUI();
				if (chronometer.getVisibility() == View.VISIBLE) {
					onCheckedChangeListener.stopVideo();
				}
				OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
				break;
			case Conn_Sucess:
				stopConnAnim();
				usbConnButNotConnDrone = null;
				// power_drone and lastHomeState go to -1, so the polling loop treats the first
				// battery and home readings after connecting as new.
				GlobalVariable.power_drone = -1 ;
				GlobalVariable.lastHomeState = -1 ;
				//下面的链接数据 需要重新监听
				OutPutDroneInfoFileHelper.getInstance().Start_VDRLOG_Thread();
				DroneInfoUploadHelper.getInstance().initAndCheck(this);
				if (isSMartModel) {
					compassView_Smart.setVisibility(View.VISIBLE);
				}else{
					compassPointer.setVisibility(View.VISIBLE);
				}
				if(GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI){
					setTitle(getString(R.string.DeviceConn_WIFI));
				}else{
					setTitle(getString(R.string.DeviceConn_USB));
				}
				// The preview restarts only for a connection event while the screen is resumed.
				// The shutter is enabled 3 seconds later.
				if (isReInitSurfaceView && ActivityLifeState == 2) {
					RonLog.LogE("接受到 开启 视频流 ===========================");
					surfaceViewHelper.beginPreview();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							video.setEnabled(true);//开启3秒后再准许用户操作
						}
					}, 3000);
				}
				initValues(true);
				surfaceView.setBackgroundResource(R.drawable.transparent);
				surfaceView.setVisibility(View.VISIBLE);
				bgNoPreViewData.setVisibility(View.GONE);
				// Over RC USB the image port is sent to the drone, and the reply is only logged.
				if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB){
					GduApplication.getSingleApp().gduCommunication.changeUSBConnIMGPORT(((short)GlobalVariable.UDPSocketIMGPort), new SocketCallBack() {
						@Override
						public void callBack(byte i, GduFrame gduFrame) {
							RonLog.LogE("修改USB图传端口----"+i+","+ GlobalVariable.UDPSocketIMGPort);
						}
					});
				}
				handler.sendEmptyMessageDelayed(GetLimitData,2000);
				if(videoTrackeHelper!=null){
					videoTrackeHelper.recoverUIAndData();
				}
				forceUpgradeJudge();
				showCameraControlByType();
		}
		connTypeChange(GlobalVariable.connType);
	}

	/**
	 * When FirmwareUpgrade reports a forced upgrade, a dialog is shown whose only button closes it
	 * and finishes this screen.
	 */
	private void forceUpgradeJudge() {
		if (FirmwareUpgrade.getInstance(mContext).isForceUpgrade()) {
			//强制升级弹窗
			dialogUtils.createDialogWithSingleBtn(false, getString(R.string.hint_upgrade), getString(R.string.hint_upgrade_content)
					, getString(R.string.Label_Sure), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogUtils.dismissDialog();
							finish();
						}
					});
		}
	}

	public void onBack(View v){
		switch (v.getId()){
			case R.id.but_take_off:
				// bounced serves two prompts. After takeOffBounced the confirm button takes off;
				// after reminderBounced it stops recording instead.
				if (isBouncedTakeOff) {
					takeOff();
					bounced.setVisibility(View.GONE);
				}else {
					bounced.setVisibility(View.GONE);
					onCheckedChangeListener.stopVideo();
				}
				break;
			case R.id.but_zorro_bounced_cancle:
				bounced.setVisibility(View.GONE);
				break;
			case R.id.iv_zorroRealcontrol_back:
				// Leaving is refused while a flight route plan or the electronic fence is open,
				// with a toast naming whichever is open. The route plan is checked first.
				if (!GlobalVariable.isOpenElectronicRail && !GlobalVariable.isOpenFlightRoutePlan){
					QuitZorroRealControlActivity();
				}else if (GlobalVariable.isOpenFlightRoutePlan){
					GduApplication.getSingleApp().show(getString(R.string.please_exit_flight_route));
				}else if (GlobalVariable.isOpenElectronicRail){
					GduApplication.getSingleApp().show(getString(R.string.please_exit_virtual_fence));
				}
				break;
			case R.id.iv_zorroRealcontrol_set:
				SkipPlaneSetActivity();
				break;
			case R.id.roundProgressBar:
				// Tapping the remote battery ring toggles its percentage text.
				if (isClickElectricityCon){
					isClickElectricityCon = false;
					tvElectricityControl.setVisibility(View.GONE);
				}else {
					isClickElectricityCon = true;
					tvElectricityControl.setVisibility(View.VISIBLE);
				}

				break;
		}
	}

	private void SkipPlaneSetActivity() {
		// Blocked while the camera is busy. During a live stream only the live warning shows.
		// isOpen debounces taps for 1 second, and its reset is posted whether or not the
		// smart-mode check passes.
		if (onCheckedChangeListener.checkCurCameraStateAvailable())return;
		if(isLiving){
			liveJudge();
		}else{
			if(!isOpen) {
				if (JudgeSmartMode(Dialog_Type)) {
					// When tag is 3, the stop-recording reminder shows instead of the settings
					// screen.
					if(ZorroRealControlActivity.tag == 3){
						reminderBounced();
					}else {
						Intent mIntent = new Intent(this, PlaneSetActivity.class);
						mIntent.putExtra(PlaneSetActivity.TAG, 1);
						startActivityForResult(mIntent,20);
						overridePendingTransition(R.anim.set_activity_in, R.anim.set_activity_out);
						// Opening settings with request code 20 stops the preview and disables the
						// shutter. onResume restarts the preview.
						surfaceViewHelper.stopPreview();
						video.setEnabled(false);
					}
					isOpen = true;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isOpen = false;
					}
				}, 1000);
			}
		}
	}

	private void QuitZorroRealControlActivity() {
		if (onCheckedChangeListener.checkCurCameraStateAvailable())return;
		if(isLiving){
			liveJudge();
		}else{
			smartModeJudge();
		}
	}

	private void smartModeJudge() {
		if(JudgeSmartMode(Dialog_Type)){
			if(ZorroRealControlActivity.tag == 3){
				reminderBounced();
			}else {
				// isUnLocked and isSwitchMap are static, so they are cleared before finish and do
				// not carry into the next instance.
				ZorroRealControlActivity.isUnLocked = false;
				UavStaticVar.isSwitchMap = false;
				finish();
			}
		}
	}

	private void liveJudge() {
		// Shows only a notice; the screen stays open while streaming.
		dialogUtils.createDialogWithSingleBtn(getString(R.string.Label_Live_tip),
				getString(R.string.Label_Live_Quit_tip), getString(R.string.Label_Sure));
	}

    public boolean JudgeSmartMode(int tag) {
        // Returns false while pose mode or any listed algorithm is active, with feedback picked by
        // tag: Dialog_Type gives a dialog, Toast_Type a toast, Enabled_Type nothing. NONE,
        // unlisted types and a null algorithm return true. The parameter hides the static tag,
        // which callers write as ZorroRealControlActivity.tag.
        if (GlobalVariable.poseModeAlgorithm) {
            if (tag == Dialog_Type) {
                initDialog(getString(R.string.Label_goOperation_StopPoseMode));
            } else if (tag == Toast_Type) {
                GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_Pose_Mode));
            } else if (tag == Enabled_Type) {
            }
            return false;
        }
        if (GlobalVariable.algorithmType != null) {
            switch (GlobalVariable.algorithmType) {
                case Track_VIDEO://目标跟踪
                    if (tag == Dialog_Type) {
                        initDialog(getString(R.string.Label_goOperation_StopFollowSnap));
                    } else if (tag == Toast_Type) {
                        GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Follow_Snap_hint));
                    } else if (tag == Enabled_Type) {
                    }
                    return false;
                case Inverted_Photo://颠覆拍照
                    if (tag == Dialog_Type) {
                        initDialog(getString(R.string.Label_goOperation_StopInvertedAutodyne));
                    } else if (tag == Toast_Type) {
                        GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_InvertedAutodyne_hint));
                    } else if (tag == Enabled_Type) {
                    }
                    return false;
                case Vertical_pull://竖拉
                    if (tag == Dialog_Type) {
                        initDialog(getString(R.string.Label_goOperation_StopVerticalTensile));
                    } else if (tag == Toast_Type) {
                        GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_VerticalTensile_hint));
                    } else if (tag == Enabled_Type) {
                    }
                    return false;
                case Surrond_IMG://智能环绕
                    if (tag == Dialog_Type) {
                        initDialog(getString(R.string.Label_goOperation_StopSmartAround));
                    } else if (tag == Toast_Type) {
                        GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_Around_hint));
                    } else if (tag == Enabled_Type) {
                    }
                    return false;
                case Gesture://手势拍照
                    if (tag == Dialog_Type) {
                        initDialog(getString(R.string.Label_goOperation_StopGesture));
                    } else if (tag == Toast_Type) {
                        GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_gesture_photo_hint));
                    } else if (tag == Enabled_Type) {
                    }
                    return false;
                case Surrond_GPS://定点环绕
                    if (tag == Dialog_Type) {
                        initDialog(getString(R.string.Label_goOperation_StopFixedPointAround));
                    } else if (tag == Toast_Type) {
                        GduApplication.getSingleApp().show(getString(R.string.Toast_Smart_Mode_Smart_FixedPointAround_hint));
                    } else if (tag == Enabled_Type) {
                    }
                    return false;
                case NONE:
                default:
                    break;
            }
        }
        return true;
    }

    private void initDialog(String msg) {
        // Single-button hint dialog with left-aligned text. Both button callbacks are empty.
        BlackGeneralDialog generalDialog = new BlackGeneralDialog(ZorroRealControlActivity.this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {

            }

            @Override
            public void negativeOnClick() {

            }
        };
        generalDialog.setOnlyButton();
        generalDialog.setTitleText(getString(R.string.Label_hint));
        generalDialog.setPositiveButtonText(R.string.Label_IKnow);
        generalDialog.setContentGravity(Gravity.LEFT);
        generalDialog.setContentText(msg);
        generalDialog.show();
    }

    /**
     * 校验当前状态是否支持点击的功能
     *
     * @return true 支持  false 不支持
     */
    private boolean checkDeviceState() {
        // Conn_None and any other state fall to default and show the not-connected toast.
        switch (GlobalVariable.connStateEnum) {
            case Conn_MoreOne:
                GduApplication.getSingleApp().show(getString(R.string.Label_ConnMore));
                return false;
            case Conn_Sucess:
                break;
            default:
                GduApplication.getSingleApp().show(getString(R.string.DeviceNoConn));
                return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // iv_plus and iv_minus get this listener only in showPopCreat.
            case R.id.iv_plus: // 增加云台横滚角度
                changRoll(true);
                break;
            case R.id.iv_minus: // 减少云台横滚角度
                changRoll(false);
                break;
            case R.id.iv_landOrLock: // 一键起飞 解锁
                vertical_landing2takeoff();
                break;
            case R.id.iv_returnOrFlyByOneKey: // 一键返航
                onKeyReturnCommand();
                break;
            case R.id.iv_voice_Assistcontrol://语音辅助控制
                // The voice help dialog opens only while connected. Its button hides the
                // navigation bar again on devices that have one.
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                    return;
                }
                GeneralDialog generalDialog = new GeneralDialog(ZorroRealControlActivity.this, R.style.NormalDialog) {
                    @Override
                    public void positiveOnClick() {
                        if (UavStaticVar.isHasNavigationBar) {
                            ToolManager.setHideVirtualKey(getWindow());
                        }
                    }

                    @Override
                    public void negativeOnClick() {

                    }
                };
                generalDialog.setOnlyButton();
                generalDialog.setTitleText(R.string.Label_iflytek_voiceControl);
                generalDialog.setContentText(R.string.Dialog_iflytek_voiceControl_tipContent);
                generalDialog.setPositiveButtonText(R.string.OK);
                generalDialog.show();
                break;
            case R.id.iv_video: // 拍照切视频
                onClickTakePhoto2VideoEvent();
                break;
            case R.id.rbb_all_view: // 全景
                onClickTakePhoto2VideoEvent();
                break;
            case R.id.tv_layout_head_title:// 首页信息展示
                // The test environment skips the connection check. Tracking by video or GPS blocks
                // the state page and shows a toast instead.
                if (!UavStaticVar.isOpenTextEnvironment) {
                    //非开发模式，判断当前连接状态
                    if (!checkDeviceState()) {
                        return;
                    }
                }
                switch (AlgorithmMark.getSingleton().currentALG) {
                    case Track_VIDEO:
                    case Track_GPS:
                        GduApplication.getSingleApp().show(getString(R.string.Hint_Tracking));
                        break;
                    default:
                        //进入状态界面
                        startActivity(new Intent(ZorroRealControlActivity.this, PlaneStateActivity.class));
                        overridePendingTransition(R.anim.state_activity_in, R.anim.state_activity_out);
                        break;
                }
                break;
            case R.id.iv_controlview_on2off: // 全屏时，控制控件的显示/隐藏
                show2hideControlView();
                break;
            case R.id.iv_smart_icon://智能辅助
                initSmartMode();
                break;
            case R.id.iv_left_menu_back://左侧面板切换
                AnimationUtils.menuDisappearAnima(leftMenu, leftMenuBack, leftMenuOut);
                break;
            case R.id.iv_left_menu_out://左侧面板切换
                AnimationUtils.menuShowAnima(leftMenu, leftMenuBack, leftMenuOut);
                break;
            case R.id.iv_right_menu_back://右侧面板切换
                AnimationUtils.menuDisappearAnima(rightMenu, rightMenuBack, rightPackBg, rightMenuOut);
                break;
            case R.id.iv_right_menu_out://右侧面板切换
                AnimationUtils.menuShowAnima(rightPackBg, rightMenuOut, rightMenu, rightMenuBack);
                break;
            case R.id.but_breakBackModel://紧急返回
                // Braking is sent only while returning home or landing.
                if ((GlobalVariable.backState != 2) && (GlobalVariable.droneFlyState != 3)) {
                    return;
                }
                GduApplication.getSingleApp().gduCommunication.breakBackModel(new SocketCallBack() {
                    @Override
                    public void callBack(byte result, GduFrame data) {
                    }
                });
                break;
            case R.id.but_quitOut://退出地面站控制
                onCheckedChangeListener.startOrStopAllView((byte) 5);
                break;
            case R.id.tv_break_tip://紧急下降
                animationTip(tv_break_tip, false);
                tv_break_tip.setVisibility(View.GONE);
                break;
            case R.id.iv_Video2Map_Switch://切换视角到地图
                showMap();
                break;
            case R.id.icon_vedio://云媒体(盒子)
                // 进入云媒体
                inZorroCloudMedia();
                break;
            case R.id.icon_camera://相机设置(盒子)
                setZorroCameraFunction();
                break;
            default:
                break;
        }
    }

    /**
     * 手机一键返航
     */
    private void onKeyReturnCommand() {
        // On the ground or in state -1, a locked drone gets a not-unlocked toast and an unlocked
        // one gets nothing. Any other state goes to AutoReturn.
        if (checkDeviceState()) {
            //未起飞时提示未解锁，否则执行返航
            if (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1) {
                if (!isUnLocked) {
                    // 未解锁
                    GduApplication.getSingleApp().show(getString(R.string.Label_droneNotUnLock));
                    return;
                }
            } else {
                AutoReturn();
            }
        }
    }

    /**
     * 手机拍照录制视频事件响应
     */
    private void onClickTakePhoto2VideoEvent() {
        if (!checkDeviceState()) {
            return;
        }
        onCheckedChangeListener.switchPhoto();
    }

    /**
     * 初始化智能模式（跟随拍摄、颠对拍摄）
     */
    private void initSmartMode() {
        // Voice recognition is torn down before any smart mode starts.
        if (voiceIdentifyHelper != null) {
            voiceIdentifyHelper.onDestroy();
        }

        // At 75 or above, the temperature blocks smart modes.
        if (GlobalVariable.DroneTemp >= 75) {
            GduApplication.getSingleApp().show(getString(R.string.state_plane_temp_abnormal_can_not_use));
            return;
        }

        // With isRaw set, setSaveFormat(null, 1) is sent and no mode list opens.
        if (GlobalVariable.isRaw) {
            GduApplication.getSingleApp().gduCommunication.setSaveFormat(null, (byte) 1);
            return;
        }
        //算法模式 目标跟踪 定点环绕
        if (JudgeSmartMode(Toast_Type) && GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE) {
            videoTrackeHelper.createSelectVisionType(ZorroRealControlActivity.this, voiceIdentifyHelper);
        }
    }

    /**
     * 云媒体 分别对盒子和地面进行判断、处理
     */
    private void inZorroCloudMedia() {
        // The checks run in order: the drone must be locked, the camera idle, the link up and no
        // algorithm running. When tag is 3 the reminder shows instead.
        if (!GlobalVariable.planeHadLock) {
            // 未落地
            GduApplication.getSingleApp().show(getString(R.string.flying_not_enter_media));
            return;
        }
        if (onCheckedChangeListener.checkCurCameraStateAvailable()) {
            return;
        }
        if (!checkDeviceState()) {
            return;
        }
        // 智能模式运行中不可进入云媒体
        if (!JudgeSmartMode(Dialog_Type)) {
            return;
        }
        if (3 == tag) {
            reminderBounced();
            return;
        }
        // Entering the media screen stops the preview and disables the shutter. onResume restarts
        // the preview when the link is up.
        Intent intent = new Intent(ZorroRealControlActivity.this, DroneMultimediaLandActivity.class);
        startActivity(intent);
        // 停止串流
        surfaceViewHelper.stopPreview();
        video.setEnabled(false);
    }

    /**
     * 盒子端相机设置 分别对盒子和地面进行判断、处理
     */
    private void setZorroCameraFunction() {
        mCameraSettingView.show();
        if (onCheckedChangeListener.checkCurCameraStateAvailable()) {
            return;
        }
        if (!checkDeviceState()) {
            return;
        }

        // testShow rises on every tap that passes the checks. In the test environment, even counts
        // open the drone info dialog and return early.
        testShow++;
        if (UavStaticVar.isOpenTextEnvironment) {
            if (testShow % 2 == 0) {
                if (showDroneInfo == null) {
                    showDroneInfo = new DialogShowDroneInfo();
                }
                showDroneInfo.showDialog(this);
                return;
            }
        }
        if (iScameraShow) {
            iScameraShow = false;
        } else {
            iScameraShow = true;
            mCameraSettingView.show();
        }
        mCameraSettingView.show();
    }

    /**
     * 垂直降落/一键起飞切换状态事件响应
     */
    private void vertical_landing2takeoff() {
        // State 3 (landing) only shows the landing tip. State 1 (ground) goes to take-off. Any
        // other state asks the user to confirm vertical landing.
        if (!checkDeviceState()) {
            return;
        }
//         判断当前状态：  降落 / 锁
        if (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == 3) {
            if (GlobalVariable.droneFlyState == 3) {
                GduApplication.getSingleApp().show(getString(R.string.Toast_main_o2_state_self_motion_landing));
                btn_BreakBack.setImageResource(R.drawable.selector_break_land);
                animationTip(tv_break_tip, true);
                tv_break_tip.setText(getString(R.string.break_land_tip));
                return;
            } else if (GlobalVariable.droneFlyState == 1) {
                oneKeyTakeOff();
                return;
            }

        }
        ShowBlackDialog(1, getString(R.string.Dialog_ZorroRealControl_LeftTab_landing_Title), getString(R.string.Dialog_ZorroRealControl_LeftTab_landing_content));
        return;
    }

    /**
     * true starts a 1 s shake of translationX from 0 to -20 px that repeats forever, reversing
     * each time, with an overshoot of 8. false hides the view.
     */
    private void animationTip(TextView tv, boolean isShake) {
        if (isShake) {
            tv.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat (
                    tv,
                    "translationX",
                    0.0f, -20.0f
            );
            animator.setDuration(1000);
            animator.setInterpolator(new OvershootInterpolator(8f));
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    private void oneKeyTakeOff() {
        // Below 21 percent, a notice refuses take-off. Otherwise the environment and magnetic
        // checks decide. When both are abnormal no branch matches and nothing is shown.
        if (GlobalVariable.power_drone < 21) {
            GeneralDialog generalDialog = new GeneralDialog(ZorroRealControlActivity.this, R.style.NormalDialog) {
                @Override
                public void positiveOnClick() {
                    dismiss();
                }

                @Override
                public void negativeOnClick() {
                    dismiss();
                }
            };
            generalDialog.setPositiveButtonText(getString(R.string.Label_Sure));
            generalDialog.setNegativeButtonText(R.string.Label_cancel);
            generalDialog.setNoTitle();
            generalDialog.setOnlyButton();
            generalDialog.setContentText(R.string.Lable_DronePowerIsLowCanNotFly);
            generalDialog.show();
        } else {
            if (!GlobalVariable.isEnvironmentAbnormal && !zorroRealControlListenerHelper.magneticAbnormal) {//正常情况执行起飞
                takeOffBounced();
            } else if (GlobalVariable.isEnvironmentAbnormal && !zorroRealControlListenerHelper.magneticAbnormal) {
                GduApplication.getSingleApp().show(getString(R.string.can_no_fly));
            } else if (!GlobalVariable.isEnvironmentAbnormal && zorroRealControlListenerHelper.magneticAbnormal) {
                GduApplication.getSingleApp().show(getString(R.string.state_inspection_waring));
            }
        }
    }

    /**
     * sty 1 builds the landing dialog, which confirms with verticalLanding and uses centred text.
     * sty 2 builds the return dialog, which confirms with oneKeyBack and uses left-aligned text.
     */
    private void ShowBlackDialog(final int sty, String title, String msg) {
        BlackGeneralDialog generalDialog = new BlackGeneralDialog(this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                switch (sty) {
                    case 1:
                        verticalLanding();
                        break;
                    case 2:
                        GduApplication.getSingleApp().gduCommunication.oneKeyBack(new SocketCallBack() {
                            @Override
                            public void callBack(byte result, GduFrame data) {
                                // The return result is handed to handler rather than handled here:
                                // REPLACE_BACK_ICON for success, or SHOWTOAST with the error text as obj.
                                if (result == 0) {
                                    handler.obtainMessage(REPLACE_BACK_ICON).sendToTarget();
                                } else {
                                    handler.obtainMessage(SHOWTOAST, getString(R.string.Label_Return2Home_ERR)).sendToTarget();
                                }
                            }
                        });
                        break;
                }
            }

            @Override
            public void negativeOnClick() {
            }
        };
        generalDialog.setTitleText(title);
        generalDialog.setContentText(msg);
        if (sty == 1) {
            generalDialog.setPositiveButtonText(getString(R.string.Dialog_ZorroRealControl_ConfirmButton_Vertical_landing));
            generalDialog.setContentGravity(Gravity.CENTER);
        } else {
            generalDialog.setPositiveButtonText(getString(R.string.Dialog_ZorroRealControl_ConfirmButton_Auto_return));
            generalDialog.setContentGravity(Gravity.LEFT);
        }
        generalDialog.show();
    }

    /**
     * 隐藏/显示控件事件响应
     */
    private void show2hideControlView() {
        RonLog.LogE("show2hideControlView ==================11111111111");
        // Over WiFi, a locked drone ignores the tap outside the test environment; otherwise the
        // sticks toggle and isNeedShowPlane follows them. Over RC USB the sticks are hidden and
        // isNeedShowPlane is set true.
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI) {
            if (!isUnLocked && !UavStaticVar.isOpenTextEnvironment) {
                return;
            }
            if (leftPanelSmart.getVisibility() == View.GONE || rightPanelSmart.getVisibility() == View.GONE) {
                fl_controlViewSmart.setVisibility(View.VISIBLE);
                leftPanelSmart.setVisibility(View.VISIBLE);
                rightPanelSmart.setVisibility(View.VISIBLE);
                isNeedShowPlane = true;
            } else {
                fl_controlViewSmart.setVisibility(View.GONE);
                leftPanelSmart.setVisibility(View.GONE);
                rightPanelSmart.setVisibility(View.GONE);
                isNeedShowPlane = false;
            }
        } else if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {//遥控连接
            isNeedShowPlane = true;
            fl_controlViewSmart.setVisibility(View.GONE);
            leftPanelSmart.setVisibility(View.GONE);
            rightPanelSmart.setVisibility(View.GONE);
        }
    }

    /**
     * 设置云台角度
     *
     * @param isAppend 是否选择增加
     */
    private void changRoll(boolean isAppend) {
        // The byte moves one step and is clamped to -30..30, so 30 plus 1 becomes 31 and is pulled
        // back to 30. The value is sent on every tap, whether clamped or not.
        if (isAppend) {
            currentRollValue++;
        } else {
            currentRollValue--;
        }
        if (currentRollValue < -30) {
            currentRollValue = -30;
        } else if (currentRollValue > 30) {
            currentRollValue = 30;
        }
        GduApplication.getSingleApp().gduCommunication.holderRollChange(currentRollValue);
        tv_value.setText(currentRollValue + "");
    }

    /**
     * 更新GPS状态信号图标
     *
     * @param message message
     */
    private void getGPStoSetUI(Message message) {
        int gpsNum = message.arg1;
        // Above 40 the count hides and the plain icon shows. Below 8 the icon blinks. From 8 to 11
        // the weak toast shows when isToastGPS allows it. At 12 or more the display is normal.
        if (gpsNum > 40) {
            tvSatellite.setVisibility(View.GONE);
            GlobalVariable.isShowGPS = false;
            tvSatellite.setTextColor(Color.WHITE);
            ivSatellite.setImageResource(R.drawable.flux_icon);
            return;
        }
        tvSatellite.setText(gpsNum + "");
        tvSatellite.setVisibility(View.VISIBLE);
        if (gpsNum < 8) {
            tvSatellite.setTextColor(Color.WHITE);
            GlobalVariable.isShowGPS = true;
            if (showGpsWake) {
                ivSatellite.setImageResource(R.drawable.top_satellite_electricity_low);
                showGpsWake = false;
            } else {
                ivSatellite.setImageResource(R.drawable.top_satellite_electricity);
                showGpsWake = true;
            }

        } else if (gpsNum >= 8 && gpsNum <= 11) {
            if (!isToastGPS) {
                GduApplication.getSingleApp().show(getString(R.string.Label_GPSStatusWake));
                isToastGPS = true;
            }
            GlobalVariable.isShowGPS = true;
            tvSatellite.setTextColor(Color.WHITE);
            ivSatellite.setImageResource(R.drawable.top_satellite_electricity);
        } else {
            GlobalVariable.isShowGPS = false;
            tvSatellite.setTextColor(Color.WHITE);
            ivSatellite.setImageResource(R.drawable.top_satellite_electricity);
        }

    }

    /**
     * 显示遥控器的剩余电量
     *
     * @param message message
     */
    private void getControlVoltageToSetUI(Message message) {
        // Ignored when the remote is not linked. At 20 percent or below the ring turns red and
        // isShowRemoteControl is set; above 20 the ring is green.
        if (GlobalVariable.RC_usb_hadConn == 0) {
            return;
        }
        final int voltage_RC = message.arg1;
        tvElectricityControl.setText(voltage_RC + "%");
        roundProgressBar.setProgress(voltage_RC);
        in_remote_electricity.setVisibility(View.VISIBLE);
        roundProgressBar.setVisibility(View.VISIBLE);
        //低于20%的时候显示提示
        if (voltage_RC <= 20) {
            GlobalVariable.isShowRemoteControl = true;
            roundProgressBar.setCricleProgressColor(Color.RED);
            tvElectricityControl.setBackgroundResource(R.drawable.electricity_bubble_low);
        } else {
            GlobalVariable.isShowRemoteControl = false;
            roundProgressBar.setCricleProgressColor(Color.GREEN);
            tvElectricityControl.setBackgroundResource(R.drawable.electricity_bubble);
        }
    }

    /**
     * 显示飞机剩余电量
     */
    private void getUAVvoltageToSetUI(Message message) {
        // Writes the static voltage. Values from 31 to 100 show the normal icon. Anything else
        // makes the icon blink, and above 100 the text shows N/A.
        voltage = message.arg1;
        tvAircraft.setText(voltage + "%");
        if (voltage <= 100 && voltage > 30) {
            GlobalVariable.isShowAircraft = false;
            ivAircraft.setImageResource(R.drawable.top_aircraft_electricity);
            tvAircraft.setTextColor(Color.WHITE);
        } else {
            GlobalVariable.isShowAircraft = true;
            if (isShow) {
                ivAircraft.setImageResource(R.drawable.top_aircraft_electricity_low);
                isShow = false;
            } else {
                ivAircraft.setImageResource(R.drawable.top_aircraft_electricity);
                isShow = true;
            }
            if (voltage > 100) {
                tvAircraft.setText(getString(R.string.Label_N_A));
            }
        }
    }

    /**
     * 重置状态变量；true 时获取控制手，false 时清空界面显示
     */
    public void initValues(boolean isChangeControlHand) {
        // Resets GlobalVariable and the -1 latches, so the next readings all count as changes.
        // true also asks controlServer for the control hand. false clears the warnings and the top
        // bar, and resets the battery latches, the fail latch and numTime.
        GlobalVariable.init();
        voltage = -1;
        lastSatellite = -1;
        lastFlightHeight = -1;
        lastFollowState = -1;
        lastRCPower = -1;
        connState = -1;
        if (isChangeControlHand) {
            if (GduApplication.getSingleApp().controlServer != null) {
                GduApplication.getSingleApp().controlServer.getControlHand(new UICallBack() {
                    @Override
                    public void cb(int resultType, Object object) {
                        if (resultType == 0) {
                            // 获取成功
                            GlobalVariable.controlHand = (ControlHand) object;
                        }
                    }
                });
            }

        } else {

            zorroRealControlListenerHelper.clearWarn();
            lock_layout.setVisibility(View.GONE);
            tvSatellite.setText(getString(R.string.Label_N_A));
            tvSatellite.setTextColor(Color.WHITE);
            ivSatellite.setImageResource(R.drawable.top_satellite_electricity);

            isBadlyLow15 = false;
            isBadlyLow10 = false;
            tvAircraft.setVisibility(View.VISIBLE);
            ivAircraft.setImageResource(R.drawable.top_aircraft_electricity);
            tvAircraft.setTextColor(Color.WHITE);
            tvAircraft.setText(getString(R.string.Label_N_A));

            tvHight.setText(getString(R.string.Label_N_A));
            tvDis.setText(getString(R.string.Label_N_A));

            roundProgressBar.setVisibility(View.GONE);
            tvElectricityControl.setVisibility(View.GONE);
            obstacleHelper.clearShowAbstacle();

            faileState = -1;
            numTime = 0;

        }
    }

    /**
     * 连接成功
     *
     * @param connState 连接状态事件
     */

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void connDrone(EventConnState connState) {
        // Any connection event reapplies the connection state and may restart the preview.
        setConnDroneState(true);
    }

    /**
     * 结束界面
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void finishAcivity(RealControlLifeEvent realControlLifeEvent) {
        // A RealControlLifeEvent closes this screen.
        finish();
    }

    /**
     * 显示或隐藏障碍物
     *
     * @param obstacleStateEnum
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void ObstacleStateEvent(ObstacleStateEvnet obstacleStateEnum) {
        // Only a closing event clears the overlay; an opening event waits for the next obstacle
        // data.
        if (!obstacleStateEnum.isOpen) {
            obstacleHelper.clearShowAbstacle();
        }
    }

    /**
     * DPI 切换
     *
     * @param changeDPIEvent
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void ChangeDPIEvent(ChangeDPIEvent changeDPIEvent) {
        // reSetDecoderConfig receives the new index from the event as a byte.
        if (surfaceViewHelper != null) {
            surfaceViewHelper.reSetDecoderConfig((byte) changeDPIEvent.dpiIndex);
        }
    }

    /**
     * 单位变化
     *
     * @param ChangeUnitEvent
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void unitChange(ChangeUnitEvent ChangeUnitEvent) {
        // Redisplays height and distance in the new unit. A -1 value keeps N/A for readings not
        // yet received.
        if (lastFlightHeight != -1) {
            tvHight.setText(String.valueOf(RonStringUtils.disValue2String(df, lastFlightHeight / 100.0F)));//按新单位显示高度
        }
        if (GlobalVariable.flyDistance != -1) {
            // flyDistance is in m, as the per-second update shows it. The -1 check keeps the N/A
            // text when no distance is known.
            tvDis.setText(String.valueOf(RonStringUtils.disValue2String(df, GlobalVariable.flyDistance)));    //飞行距离
        }
    }

    /**
     * 根据飞行状态更新是否已飞行及左侧按钮图标
     */
    private void droneHadFly() {
        // States 1 and -1 count as not flown. The landOrLock icon then shows take-off, and landing
        // otherwise.
        if (GlobalVariable.droneFlyState == 1 || GlobalVariable.droneFlyState == -1) {
            DroneHadFly = false;
            returnOrFlyByOneKey.setImageResource(R.drawable.bg_main_left_auto_reture);
            landOrLock.setImageResource(R.drawable.bg_main_left_vertical_takeoff);
        } else {
            DroneHadFly = true;
            returnOrFlyByOneKey.setImageResource(R.drawable.bg_main_left_auto_reture);
            landOrLock.setImageResource(R.drawable.bg_main_left_vertical_landing);
        }
    }

    /**
     * 起飞确认弹窗
     */
    private void takeOffBounced() {
        // takeOffBounced and reminderBounced both set isBouncedTakeOff, which onBack reads to
        // decide what the confirm button does.
        isBouncedTakeOff = true;
        TakeOff.setText(getResources().getText(R.string.AutomatiakeTOff));
        tvBouncedTitle.setText(getResources().getText(R.string.isAutomatiakeTOff));
        tvBouncedContent.setText(getResources().getText(R.string.hint));
        bounced.setVisibility(View.VISIBLE);
    }

    private void reminderBounced() {
        isBouncedTakeOff = false;
        TakeOff.setText(getResources().getText(R.string.Label_Sure));
        tvBouncedTitle.setText(getString(R.string.Label_hint));
        tvBouncedContent.setText(getString(R.string.Label_stopRecordAndSave));
        bounced.setVisibility(View.VISIBLE);
    }

    /**
     * 一键起飞
     */
    private void takeOff() {
        // Hides the prompt and sends oneKeyFly. Only a failure gets a toast.
        isTakeOff = true;
        bounced.setVisibility(View.GONE);
        GduApplication.getSingleApp().gduCommunication.oneKeyFly(new SocketCallBack() {
            @Override
            public void callBack(byte i, GduFrame data) {
                // Only failure is reported, as handler message SHOWTOAST carrying the text.
                // Success posts nothing.
                if (i != 0) {//一键起飞失败
                    handler.obtainMessage(SHOWTOAST, getString(R.string.Label_TALEOFF_ERR)).sendToTarget();
                }
            }
        });
    }

    /**
     * 降落
     */
    private void verticalLanding() {
        // A running gesture mode is closed before landing. A locked drone gets a locked toast
        // instead of the command.
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            videoTrackeHelper.closeGesture();
        }
        if (isUnLocked) {
            GduApplication.getSingleApp().gduCommunication.verticalLanding(new SocketCallBack() {
                @Override
                public void callBack(byte i, GduFrame data) {
                    if (i == 0) {//垂直降落
                        // REPLACE_LAND_ICON is posted on success and SHOWTOAST with an error text on
                        // failure.
                        handler.obtainMessage(REPLACE_LAND_ICON).sendToTarget();
                    } else {
                        handler.obtainMessage(SHOWTOAST, getString(R.string.Label_OneKeyDown_ERR)).sendToTarget();
                    }
                }
            });
        } else {
            GduApplication.getSingleApp().show(getResources().getText(R.string.DroneLocked) + "");
        }
    }

    /**
     * 自动返航
     */
    private void AutoReturn() {
        if (isUnLocked) {
            // If already returning, the tip shows. If landing (3), the landing toast shows.
            // Otherwise the return dialog opens with sty 2.
            if (GlobalVariable.backState == 2) {
                GduApplication.getSingleApp().show(getString(R.string.Toast_main_o2_state_self_motion_reture));
                btn_BreakBack.setImageResource(R.drawable.selector_break_back);
                animationTip(tv_break_tip, true);
                tv_break_tip.setText(getString(R.string.break_return_tip));
            } else if (GlobalVariable.droneFlyState != 3) {
                ShowBlackDialog(2,
                        getString(R.string.Dialog_ZorroRealControl_LeftTab_course_reversal_Title),
                        getString(R.string.Dialog_ZorroRealControl_LeftTab_course_reversal_content));
            } else {
                GduApplication.getSingleApp().show(getString(R.string.Toast_main_o2_state_self_motion_landing));
            }
        } else {
            GduApplication.getSingleApp().show(getResources().getText(R.string.DroneLocked) + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // Teardown happens only after a normal boot; otherwise the method returns right after
        // super.
        if (!isThisNormalBoot) {
            return;
        }
        // Pending thumbnail downloads are cancelled and the queue is stopped.
        if (mCopyDownloadQueue != null) {
            mCopyDownloadQueue.cancelAll();
            mCopyDownloadQueue.stop();
        }

        //关闭推流
        mLiveHelper.onDestroy();
        mCameraHelper.onDestroy();
        if (usbConnButNotConnDrone != null)
            usbConnButNotConnDrone.stopAnim();
        usbConnButNotConnDrone = null;
        GlobalVariable.timerPhotoNum = 5;
        GlobalVariable.time = 2;
        // Setting 0 before the interrupt makes the polling loop exit after its interrupted sleep.
        ActivityLifeState = 0;
        if (null != getPlaneStateThread) {
            getPlaneStateThread.interrupt();
        }
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onDestory();
        }

        isBadlyLow15 = false;
        isBadlyLow10 = false;
        tvAircraft.setVisibility(View.VISIBLE);

        if (leftPanelSmartListener != null) {
            leftPanelSmartListener.onDestory();
        }
        if (rightPanelSmartListener != null) {
            rightPanelSmartListener.onDestory();
        }

        if (surfaceViewHelper != null) {
            surfaceViewHelper.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        if (mCameraSettingView != null) {
            mCameraSettingView.onDestroy();
        }
        // Each zoom control runs its own repeat timer until it is destroyed.
        mCameraZoomView.onDestroy();
        mCameraFocusView.onDestroy();
        mCameraThirtyZoomView.onDestroy();
        obstacleHelper.onDestroy();
        zorroRealControlListenerHelper.onDestory();
        GduApplication.getSingleApp().toast.onDestroy();
        // Removes the cyclic callbacks by code, including those registered in initLisenter.
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 36);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 18);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 38);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 80);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 50);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) -84);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 57);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 48);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 119);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 91);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 65);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 61);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 52);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 71);
        if (iflytekAwakenhelper != null) {
            iflytekAwakenhelper.onDestory();
        }

    }

    /**
     * 显示摇控器信息
     */
    private void showRCBattery() {
        if (GlobalVariable.RC_usb_hadConn == 0) {
            in_remote_electricity.setVisibility(View.GONE);
            roundProgressBar.setVisibility(View.GONE);
            tvElectricityControl.setVisibility(View.GONE);
        } else {
            in_remote_electricity.setVisibility(View.VISIBLE);
            roundProgressBar.setVisibility(View.VISIBLE);
            tvElectricityControl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BBLog.LogI("zorro", "onResume");
        // Skipped unless the app booted normally. The order sets state 2 before starting the
        // preview. The orientation sensor registered here is unregistered in onPause.
        if (!GlobalVariable.isNormalBoot) {
            return;
        }
        if (GlobalVariable.isRaw) {
            video.setText(" ");
        }
        isStartShare = false;
        onResumeFunction();
        onResumeVariableSet();
        onResumeSurfaceViewFunction();
        onResumeSmartModel();
        showCameraControlByType();
        //注册方向传感器
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_NORMAL);
        //防止多次退出
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // CanDelayExit is cleared 1 second after resuming; until then onBackPressed
                // ignores back.
                GlobalVariable.CanDelayExit = false;
            }
        }, 1000);
    }

    /**
     * 设置模式
     */
    private void onResumeSmartModel() {
        //设置模式
        if (GlobalVariable.isSmartModel != isSMartModel) {
            // Only a change in smart mode swaps the icons and lays out the panels again. The
            // pointer compass shows only while connected.
            isSMartModel = GlobalVariable.isSmartModel;
            if (isSMartModel) {
                img_smartIcon.setVisibility(View.VISIBLE);
                compass.setVisibility(View.GONE);
                compassPointer.setVisibility(View.GONE);
            } else {
                img_smartIcon.setVisibility(View.GONE);
                compass.setVisibility(View.VISIBLE);
                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                    compassPointer.setVisibility(View.VISIBLE);
                }
            }
            showPanel(!isUnLocked, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
        }

        if (isSMartModel) {
            compassView_Smart.onResume();
        } else {
            compass.onResume();
            compassPointer.onResume();
        }
    }

    /**
     * onResume 显示屏操作
     */
    private void onResumeSurfaceViewFunction() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }
        //启动视频
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            // The preview starts only when connected, and the shutter is enabled 3 seconds later.
            surfaceViewHelper.beginPreview();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    video.setEnabled(true);
                }
            }, 3000);
        }
        if (surfaceViewHelper != null) {
            surfaceViewHelper.onResume();
        }
    }

    /**
     * onResume 变量设置
     */
    private void onResumeVariableSet() {
        // State 2 turns on the UI work in the polling loop.
        ActivityLifeState = 2;
        GlobalVariable.stopPreViewByUser = false;
        //根据选项来判断是否显示语音识别图标
        mIv_VoiceControl.setVisibility(UavStaticVar.isOpenVoiceControl ? View.VISIBLE : View.GONE);
    }

    /**
     * onResume 功能设置
     */
    private void onResumeFunction() {
        // Voice control, the navigation bar, the grid and the guide page are refreshed on every
        // resume.
        onResumeVoiceControl();
        solveNavigationBar();
        initSudoku();
        //获取引导页打开参数,并进行引导页显示
        initOpenGuidePage();
        //避障
        obstacleHelper.onResume();
        onCheckedChangeListener.onResume();
        if (GduApplication.getSingleApp().toast != null) {
            GduApplication.getSingleApp().toast.onResume();
        }

    }

    /**
     * 启动动画连接
     */
    private void startConnAnim() {
        // The USB-without-drone animation is built on first use and shown only with no drone
        // connected, over RC USB, while resumed.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None) {
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                if (ActivityLifeState == 2) {//当前 在onResume
                    if (null == usbConnButNotConnDrone) {
                        usbConnButNotConnDrone = new UsbConnButNotConnDrone(ZorroRealControlActivity.this);
                        usbConnButNotConnDrone.initView(findViewById(R.id.include_usbConnNoConnDrone));
                    }
                    usbConnButNotConnDrone.beginAnim();
                }
            }
        }
    }

    /**
     * 结束动画连接
     */
    private void stopConnAnim() {
        if (usbConnButNotConnDrone != null) {
            usbConnButNotConnDrone.stopAnim();
            usbConnButNotConnDrone.cancelDialog();
        }
    }

    /***
     * 获取引导页打开参数,并按模式和连接方式显示引导页
     */
    private void initOpenGuidePage() {
        // Guide page codes: 1 for WiFi and 3 for USB outside smart mode, 2 for WiFi and 4 for USB
        // in smart mode. showMap uses 5.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (!GlobalVariable.isSmartModel&&(GlobalVariable.connType==GlobalVariable.ConnType.MGP03_WIFI)) {
                guidePageHelper.JudgeIsOpenGuide((byte) 1);
            } else if (!GlobalVariable.isSmartModel&&(GlobalVariable.connType==GlobalVariable.ConnType.MGP03_RC_USB)) {
                guidePageHelper.JudgeIsOpenGuide((byte) 3);
            }else if (GlobalVariable.isSmartModel&&(GlobalVariable.connType==GlobalVariable.ConnType.MGP03_WIFI)) {
                guidePageHelper.JudgeIsOpenGuide((byte) 2);
            } else if (GlobalVariable.isSmartModel&&(GlobalVariable.connType==GlobalVariable.ConnType.MGP03_RC_USB)) {
                guidePageHelper.JudgeIsOpenGuide((byte) 4);
            }
        }
    }

    /**
     * 适配不同界面分辨率的导航栏
     */
    private void solveNavigationBar() {
        RonLog.LogE("UavStaticVar.isHasNavigationBar:" + UavStaticVar.isHasNavigationBar);
        if (UavStaticVar.isHasNavigationBar) {
            ToolManager.setHideVirtualKey(getWindow());
        }
    }

    /**
     * 显示网格
     */

    public void initSudoku() {
        if (settingDao == null) {
            settingDao = SettingDao.getSingle();
        }
        if (null == settingDao) return;
        // The grid shows unless the zorro_Label_Grid setting is false; an unset setting counts as
        // true.
        if (settingDao.getBooleanValue("zorro_Label_Grid", true)) {
            viewGrid.setVisibility(View.VISIBLE);
        } else {
            viewGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing during the first second after resume, and also while the electronic
        // fence is open with the map showing.
        if (GlobalVariable.CanDelayExit) return;
        if (!GlobalVariable.isOpenElectronicRail) {
            onBack(findViewById(R.id.iv_zorroRealcontrol_back));
        } else {
            if (!isShowMap) {
                onBack(findViewById(R.id.iv_zorroRealcontrol_back));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BBLog.LogI("zorro", "onPause");
        if (!GlobalVariable.isNormalBoot) {
            return;
        }
        mSensorManager.unregisterListener(this);
        // State 3 stops the UI work in the polling loop while paused, and the video surface hides
        // 300 ms later.
        ActivityLifeState = 3;
        if (surfaceViewHelper != null) {
            surfaceViewHelper.onPause();
        }
        GduApplication.getSingleApp().toast.onPause();
        if (obstacleHelper != null) {
            obstacleHelper.onPause();
        }
        if (isSMartModel) {
            compassView_Smart.onPause();
        } else {
            compass.onPause();
            compassPointer.onPause();
        }
        // stopPreViewByUser is set on pause and cleared on resume.
        GlobalVariable.stopPreViewByUser = true;
        if (null != surfaceView) {
            // DELAY_VISIBILITY is posted 300 ms after pausing, only when a surface view exists.
            handler.sendEmptyMessageDelayed(DELAY_VISIBILITY, 300);
        }
        if (voiceIdentifyHelper != null) {
            voiceIdentifyHelper.onDestroy();
        }
    }

	/*sensor*/
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings less than 500 ms apart are dropped. lastTime moves only when a reading is used.
		if ((System.currentTimeMillis() - lastTime) < 500) {
			return;
		}
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// The heading is values[0] plus the screen rotation from zoroRealControlBiz.
			onSensorChanged(event.values[0] + zoroRealControlBiz.getScreenRotationOnPhone(this));
			lastTime = System.currentTimeMillis();
			getNorth(event);
		}

	}

	/**
	 * 根据传感器角度计算地图旋转角度
	 * @param event
	 */
	private void getNorth(SensorEvent event){
		// Maps the heading into -180..180, so 270 becomes -90 and 90 stays 90. The screen rotation
		// is then added to give mapRotate.
		float angle = event.values[0] % 360;
		if (angle > 180) {//180°-360° 值范围= value - 360 即为负数 -180°- 0；
			angle = angle - 360f;
		}
		GlobalVariable.mapRotate = (angle )+ zoroRealControlBiz.getScreenRotationOnPhone(this);
	}

	public void onSensorChanged(float target) {
		if (compass != null) {
			// The heading is negated. Outside smart mode, the compass turns to it and, when shown,
			// the pointer turns to planeAngle plus the compass's current angle. In smart mode,
			// mapAngle takes the negated value and the smart compass shows planeAngle plus the
			// normalised direction.
			target = -target;//反过来
			float direction = compass.normalizeDegree(target);
			if(isSMartModel == false){
				compass.setmTargetDirection(direction);
				if(compassPointer.getVisibility()==View.VISIBLE){
					compassPointer.setmTargetDirection(compassPointer.normalizeDegree(GlobalVariable.planeAngle+compass.getCurrentAngle()));
				}
			}else {
				GlobalVariable.mapAngle = target;
				compassView_Smart.setmTargetDirection(compassPointer.normalizeDegree(GlobalVariable.planeAngle+direction));
			}
		}
	}

	private void showRecordInfo() {
		chronometer.setVisibility(View.GONE);
		ivChronometer.setVisibility(View.GONE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		//第三方授权的回调交给授权控件处理
		if (requestCode != 32973 && requestCode != 64206) {
			// Results for the two auth request codes go to mThirdAuthView. Other results are used
			// only with RESULT_OK: type 4 passes the upgrade back, type 5 opens live when that is
			// enabled, and any other type, including -1 for missing data, opens the gimbal roll
			// panel.
			int type = -1;
			if (resultCode == Activity.RESULT_OK){
				type = data != null ? data.getIntExtra("main_jump_type",-1) : -1;
				switch (type) {
					case 4:
						jumpToUpgrade(data);
						break;
					case 5:
						if(UavStaticVar.isOpenVideoLive){
							openTxVideoLive((LiveType)data.getSerializableExtra("live_type"));
						}

						break;
					default:
						showPopCreat();
				}
			}
			return;
		}
		mThirdAuthView.onActivityResult(requestCode,resultCode,data);
	}

	private void openTxVideoLive(LiveType liveType) {
		//1_创建对象
		mLiveHelper.createLiveManager(liveType);
		//2_显示3方直播SDK。
		mThirdAuthView.showLiveByType(liveType);
	}

	private void showPopCreat() {
		in_clound_adjust.setVisibility(View.VISIBLE);
		iv_minus = (ImageView)findViewById( R.id.iv_minus);
		iv_plus = (ImageView)findViewById( R.id.iv_plus);
		tv_value = (TextView)findViewById(R.id.tv_value);
		// The panel shows HolderSmallRoll minus 30, so a stored 30 shows 0, and changRoll starts
		// from that value.
		int value = (GlobalVariable.HolderSmallRoll - 30);
		tv_value.setText(String.valueOf(value));
		currentRollValue = (byte) (GlobalVariable.HolderSmallRoll - 30);
		ImageView iv_dismiss = (ImageView)findViewById(R.id.iv_dismiss);
		iv_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//将遥控器微调弹框隐藏
				in_clound_adjust.setVisibility(View.GONE);
			}
		});
		iv_minus.setOnClickListener(this);
		iv_plus.setOnClickListener(this);
		tv_value.setOnClickListener(this);
	}

	public void connTypeChange(GlobalVariable.ConnType connType) {
		// A null type is ignored. WiFi hides the sticks while the drone is locked; RC USB hides
		// them all.
		if(connType==null)return;
		switch (connType){
			case MGP03_WIFI://根据锁屏状态调整控制虚拟按键显示状态
				showPanel(!isUnLocked,false);
				break;
			case MGP03_RC_USB:
				showPanel(false,true);
				break;
		}
	}

	private void showMap() {
		// There are three cases. The first call creates and adds the map fragment, a hidden map is
		// shown again, and a shown map is hidden. Showing pauses video decoding and saves the
		// target overlay visibility; hiding resumes decoding and restores it.
		if (mapContent == null) {
			isShowMap = true;
			showCameraControlView(false);
			surfaceViewHelper.pauseDecode(true);
			selectTargetViewVisible = view_selectTargetView.getVisibility();
			view_selectTargetView.setVisibility(View.GONE);
			mapContent = findViewById(R.id.frame_map_content);
			fragmentMap = type == GPSType.GCJ02 ?  GuideMapFragment.getInstance() : GoogleMapFragment.getInstance();
			getFragmentManager().beginTransaction().add(R.id.frame_map_content, fragmentMap).commit();

			//地图主控按钮
			mIv_SwitchMap2Video.setImageResource(R.drawable.bg_main_left_switch_main_control);
			includeRight.setVisibility(View.GONE);
			mIv_controlview_show2hide.setVisibility(View.GONE);
			showHolderScrollView(false);
			mRl_showBarrier.setVisibility(View.GONE);
			mRl_Chronometer.setVisibility(View.GONE);
			UavStaticVar.isSwitchMap = true;
			guidePageHelper.JudgeIsOpenGuide((byte) 5);
		} else {
			if (mapContent.getVisibility() == View.GONE) {
				isShowMap = true;
				showCameraControlView(false);

				surfaceViewHelper.pauseDecode(true);
				selectTargetViewVisible = view_selectTargetView.getVisibility();
				view_selectTargetView.setVisibility(View.GONE);

				mIv_SwitchMap2Video.setImageResource(R.drawable.bg_main_left_switch_main_control);
				mapContent.setVisibility(View.VISIBLE);
				includeRight.setVisibility(View.GONE);
				showHolderScrollView(false);
				mRl_showBarrier.setVisibility(View.GONE);
				mRl_Chronometer.setVisibility(View.GONE);
				//地图onResume
				fragmentMap.IsHadOnResume(true);
				UavStaticVar.isSwitchMap = true;
				fragmentMap.rotateMap();
			} else {
				if(GlobalVariable.algorithmType==AlgorithmMark.AlgorithmType.NONE){
					view_selectTargetView.setVisibility(View.VISIBLE);
				}else{
					view_selectTargetView.setVisibility(selectTargetViewVisible);
				}
				//主控地图按钮
				mIv_SwitchMap2Video.setImageResource(R.drawable.bg_main_left_switch_map);
				mapContent.setVisibility(View.GONE);
				includeRight.setVisibility(View.VISIBLE);
				showHolderScrollView(true);
				showCameraControlView(true);

				isShowMap = false;
				mRl_Chronometer.setVisibility(View.VISIBLE);
				//地图onPause
				fragmentMap.IsHadOnResume(false);
				UavStaticVar.isSwitchMap = false;
				surfaceViewHelper.pauseDecode(false);
				show2hideControlView();
			}
		}
		// Every case ends with showPanel, using RCHadConnDrone as the hide-all flag.
		showPanel(!isUnLocked,RCHadConnDrone);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void wifiDelayEvent(WifiDelayEvent w){
		// Delay warnings show only in the test environment.
		if (UavStaticVar.isOpenTextEnvironment){
			GduApplication.getSingleApp().toast.showMsg(getString(R.string.transport_delay));
		}
	}

	private void test() {
		// Hides the navigation bar on four of every ten calls. The debug text below updates only
		// in the test environment, and its views are looked up on the first such call.
		if(UavStaticVar.isHasNavigationBar && counter % 3 == 0){
			ToolManager.setHideVirtualKey(getWindow());
		}
		if(!UavStaticVar.isOpenTextEnvironment){
			return;
		}
		if(tv_noiseQuality == null){
			tv_noiseQuality = (TextView) findViewById(R.id.tv_NoiseQuality);
			tv_wifiQuality = (TextView) findViewById(R.id.tv_WifiQuality);
			tv_lostPacent = (TextView) findViewById(R.id.tv_lostPacent);
			tv_rcHadGetPreView = (TextView) findViewById(R.id.tv_rcHadGetPreView);
			tv_speed = (TextView) findViewById(R.id.tv_speed);
			tv_agps = (TextView) findViewById(R.id.tv_agps);
			tc_get_data1 = (TextView) findViewById(R.id.tc_get_data1);
			tc_get_data2 = (TextView) findViewById(R.id.tc_get_data2);
			tc_get_data3 = (TextView) findViewById(R.id.tc_get_data3);
			mTv_lat2lon = (TextView) findViewById(R.id.tv_shang_lat2lon_text_info);
			tv_temp = (TextView) findViewById(R.id.tv_temp);
		}

		counter++;if(counter % 10 == 0){counter = 0;}
		mTv_lat2lon.setText("经度:"+ GlobalVariable.GPS_Lon +",纬度:" + GlobalVariable.GPS_Lat+ "\n飞行状态:"+ planstate(GlobalVariable.droneFlyState)
		+ "\n限距:"+(int)GlobalVariable.limitDiatsnce+",限高:"+(int)GlobalVariable.limitHeight+"\n添加队列ERR:"+ GlobalVariableTest.addDataQueueErrAndSize + ",touchAble:"+view_selectTargetView.getTouchAble()
		);
		tv_wifiQuality.setText("图传接受包数:"+GlobalVariableTest.num_GetImgChannel);
		tv_noiseQuality.setText("Home点状态:"+(int)GlobalVariableTest.gimbal_status);
		tv_rcHadGetPreView.setText("Send:"+ GduUDPSocket.sendNUM+",Get"+ GduUDPSocket.receiverNum);
		tv_speed.setText("码流:"+GlobalVariableTest.receiverDataLength+"k/s");
		tv_temp.setText("温度："+ (int)GlobalVariable.DroneTemp);
		switch (GlobalVariable.testAgps){
			case 0:
				tv_agps.setText("指令发送失败");
				break;
			case 1:
				tv_agps.setText("有效");
				break;
			case 2:
				tv_agps.setText("下载失败");
				break;
			case 3:
				tv_agps.setText("上传失败");
				break;
			case 4:
				tv_agps.setText("其它");
				break;
			case 5:
				tv_agps.setText("发送指令成功但飞机反馈失败或者超时未收到反馈");
				break;
		}
		if(surfaceViewHelper!=null){
				// A loss above 100 percent is shown as no data.
				if(lostPacent > 100){
					tv_lostPacent.setText("丢包率:无数据");
				}else{
					tv_lostPacent.setText("丢包率:"+ lostPacent +"%");
				}
		}else{
			tv_lostPacent.setText("丢包率:--%");
		}
	}

	/**
	 * 录像 拍照回调
	 * @param fileName
	 * @param isStartOperate  true开始 false 结束
	 * @param isVideo   true 视频 false 图片
	 */
	@Override
	public void operateTranscript(String fileName,boolean isStartOperate,boolean isVideo) {
		// Both cache folders are created, if missing, on every call. Starting video records to the
		// name plus .mp4, stopping video sets ISEXIT, and starting a photo fetches the drone's
		// thumbnail when local caching is on. Both video cases post DELAY_END_VIDEO.
		String localVideoPath = GduConfig.BaseDirectory + File.separator + GduConfig.VideoLocalCache;
		String localImagePath = GduConfig.BaseDirectory + File.separator + GduConfig.ImageTempFileName;
		File videoPath = new File(localVideoPath);
		if(!videoPath.exists()){
			videoPath.mkdirs();
		}
		File imagePath =  new File(localImagePath);
		if(!imagePath.exists()){
			imagePath.mkdirs();
		}

		if(isStartOperate && isVideo){//开启视频
			YhLog.LogE("fileName="+fileName);
			surfaceViewHelper.startVideo(fileName+ ".mp4");
			// Starting and stopping video both post DELAY_END_VIDEO.
			handler.obtainMessage(DELAY_END_VIDEO).sendToTarget();
		}else if (!isStartOperate && isVideo){
			GlobalVariable.ISEXIT = true;
			surfaceViewHelper.stopVideo();

			handler.obtainMessage(DELAY_END_VIDEO).sendToTarget();
			YhLog.LogE("fileName=31");
		}else if(isStartOperate && !isVideo){
			String dronePath = WebUrlConfig.DRONE_URL + "/internal/thumbnails/pic/";
			// Over RC USB the thumbnail comes from a local base path in place of DRONE_URL.
			if(GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB){
				dronePath = "http://127.0.0.1:7068/internal/thumbnails/pic/";
			}
			GlobalVariable.isExitPic = true;
			if(GlobalVariableTest.isOpenLocalCacheMedia){//是否打开本地缓存图片开关
				downloadVersionFly(fileName +".jpg",dronePath+fileName+"_thumb.jpg");
			}

		}
	}

	/**
	 * 下载缩略图到本地
	 *
	 */
	public void downloadVersionFly(final String imageName, String versionHttpRequestUrl) {
		// Saves the thumbnail into OUTPATH under imageName. The queue is built on first use and is
		// cancelled and stopped in onDestroy.
		DownloadRequest downloadRequest = NoHttp.createDownloadRequest(RonStringUtils.append2URl(versionHttpRequestUrl), OUTPATH,imageName, true, false);
		if(mCopyDownloadQueue  == null){
			mCopyDownloadQueue = NoHttp.newDownloadQueue();
		}
		mCopyDownloadQueue.add(0, downloadRequest, new DownloadListener() {
			@Override
			public void onDownloadError(int what, Exception exception) {

			}

			@Override
			public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

			}

			@Override
			public void onProgress(int what, int progress, long fileCount) {
			}

			@Override
			public void onFinish(int what, String filePath) {
			}

			@Override
			public void onCancel(int what) {

			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Sees every touch before the views do and always passes it on. A downward swipe of more
		// than 50 px that is over twice the sideways move hides the controls; dy 80 with dx 30
		// passes, since 80 > 60. The next qualifying tap brings the controls back.
		switch (event.getAction()){
			case MotionEvent.ACTION_MOVE:
				float cY = event.getY();
				float cX = event.getX();
				delaY = (cY - this.y);
				delax = (cX - this.x);
				break;
			case MotionEvent.ACTION_DOWN:
				y = event.getY();
				x = event.getX();
				DisplayMetrics d = ToolManager.getScreenWidth2Height(this);
				widthPixels = d.widthPixels;
				heightPixels = d.heightPixels;
				//靠近边界的触摸不去作为判断条件
				float rawX = event.getRawX();
				// Touches that start within 200 px of the right edge are marked and ignored by the
				// hide logic.
				if(widthPixels - rawX <200){
					isInArear = true;
				}else
					isInArear = false;
				break;
			case MotionEvent.ACTION_UP:
				//下滑隐藏控制栏
				if (delaY > 50 && delaY > Math.abs(delax) * 2 && GlobalVariable.algorithmType  == AlgorithmMark.AlgorithmType.NONE && !isInArear && !isVisisable && !UavStaticVar.isSwitchMap) {
					// Each menu's visibility is saved before hiding. On restore, rightMenu always
					// comes back, while leftMenu comes back only if it was shown.
					if(this.zorrovertialSeekBar.getVisibility() == View.VISIBLE){
						this.zorrovertialSeekBar.setVisibility(View.GONE);

						leftMenuVisibility = leftMenu.getVisibility();
						leftMenu.setVisibility(View.GONE);
						rightMenu.setVisibility(View.GONE);

						leftMenuOutVisibility = leftMenuOut.getVisibility();
						if (leftMenuOutVisibility == View.VISIBLE) leftMenuOut.setVisibility(View.GONE);

						 rightMenuOutVisibility = rightMenuOut.getVisibility();
						if (rightMenuOutVisibility == View.VISIBLE) rightMenuOut.setVisibility(View.GONE);

						rightBgVsibility = rightPackBg.getVisibility();
						if (rightBgVsibility == View.VISIBLE) rightPackBg.setVisibility(View.GONE);

						rightMenuBackVisibility = rightMenuBack.getVisibility();
						if (rightMenuBackVisibility == View.VISIBLE) rightMenuBack.setVisibility(View.GONE);

						leftMenuBackVisibility = leftMenuBack.getVisibility();
						if (leftMenuBackVisibility == View.VISIBLE) leftMenuBack.setVisibility(View.GONE);

						control_top.setVisibility(View.GONE);
						video.setVisibility(View.GONE);
					}
					isVisisable = true;
				}else if(GlobalVariable.algorithmType  == AlgorithmMark.AlgorithmType.NONE && !isInArear && isVisisable && !UavStaticVar.isSwitchMap){//控制栏已隐藏时恢复显示
					this.zorrovertialSeekBar.setVisibility(View.VISIBLE);

					if (leftMenuVisibility == View.VISIBLE) leftMenu.setVisibility(View.VISIBLE);
					rightMenu.setVisibility(View.VISIBLE);

					if (leftMenuOutVisibility == View.VISIBLE) leftMenuOut.setVisibility(View.VISIBLE);
					if (rightMenuOutVisibility == View.VISIBLE) rightMenuOut.setVisibility(View.VISIBLE);
					if (rightBgVsibility == View.VISIBLE) rightPackBg.setVisibility(View.VISIBLE);
					if (rightMenuBackVisibility == View.VISIBLE) rightMenuBack.setVisibility(View.VISIBLE);
					if (leftMenuBackVisibility == View.VISIBLE) leftMenuBack.setVisibility(View.VISIBLE);

					control_top.setVisibility(View.VISIBLE);
					video.setVisibility(View.VISIBLE);
					isVisisable = false;
				}
				// Resets the start point and displacement so the next gesture starts from zero.
				y=x= 0;
				delax=delaY=0;
				break;
		}


		return super.dispatchTouchEvent(event);
	}

	private void onKeyTakeOffCommand() {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 获取layout资源ID
	 */
	@Override
	public int getContentView() {
		return R.layout.activity_zorro_real_control;
	}

	/**
	 * Labels fly states for the test overlay. Values outside 0 to 5 give null, which prints as
	 * null in the overlay text.
	 */
	private String planstate(int flyState){
		String stateText = null;
		switch (flyState){
			case 0:stateText  ="飞行中";break;
			case 1:stateText  ="地面";break;
			case 2:stateText  ="起飞中";break;
			case 3:stateText  ="降落中";break;
			case 4:stateText  ="悬停中";break;
			case 5:stateText  ="光流迫降";break;
		}
		return stateText;
	}
}
