package com.evralix.mvp_view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evralix._enum.GPSType;
import com.evralix.dao.SettingDao;
import com.evralix.gdulive.live.view.ThirdAuthView;
import com.evralix.mvp_biz.ZoroRealControlBiz;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.GuidePageHelper;
import com.evralix.mvp_view.helper.RealControlHelper.CustomCameraHelper;
import com.evralix.mvp_view.helper.RealControlHelper.DroneFlyStateListenenrHelper;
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
import com.evralix.mvp_view.live.view.LiveAudioView;
import com.evralix.mvp_view.live.view.LiveInfoView;
import com.evralix.mvp_view.live.view.LiveSetView;
import com.evralix.mvp_view.mainActivity.BaseMapFragment;
import com.evralix.server.WifiConnServer;
import com.evralix.share.helper.Share2PlatformHelper;
import com.evralix.socket.SocketCallBack;
import com.evralix.test.DialogShowDroneInfo;
import com.evralix.util.SaveFileUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.views.CompassView;
import com.evralix.views.ControlViewSmart;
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
import com.yolanda.nohttp.download.DownloadQueue;
import java.text.DecimalFormat;

/**
 * Screen that also serves as its own click listener, sensor listener and end-video listener, so
 * every one of these callbacks arrives on this one instance.
 */
public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener,
        SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener {
    //region field
    public final static String ISSMARTMODEL = "ISSMARTMODEL";
    /**
     * Compile-time constants: other classes that read them get the value copied in when they are
     * built, so changing one means rebuilding those classes too.
     */
    public final static int WAHT_RCCONNCHANGE = 101;
    public final static int TOAST_WAHT = 99;
    public static final int SHOWTOAST = 999;
    public static final int CLOSEVOICELAYOUT = 996;
    public static final int REPLACE_BACK_ICON = 998;
    public final static int WHAT_NEARNOTCANFLY = 910;//靠近禁飞区无法飞行
    public final static int WHAT_INNOTCANFLY = 911;//无法起飞禁止飞行区域
    public static TextView video;
    /**
     * Static, so one value is shared by every instance of this activity and stays after an
     * instance finishes. tag starts at 1, and the other two start at 0 until assigned.
     */
    public static int tag = 1, lastRCPower, voltage;
    public static boolean isUnLocked;
    public static boolean isClickSwitch = true;
    /**
     * Blank finals: each must be assigned exactly once in every constructor before it can be read.
     * None is a compile-time constant, so none can be a switch case label; compare them with if
     * instead.
     */
    private final int NOPointer;
    private final int CONNECTEDGOOD;
    private final int CONNECTEDLOST;
    private final int SIZE;
    private final int LOCKED;
    private final int UNLOCK;
    private final int ISSHOWSTICK;
    private final int FOLLOWSTATE;
    private final int UNDERWAY;
    private final int INTERRUPT;
    private final int LOSE;
    private final int END;
    private final int TVAIRCRAFT;
    private final int TV_DIS;
    private final int ONEKEYLOCK;
    private final int WHATBREAKBACKMODEL;
    private final int GetLimitData;
    private final int Need2Magnetometer;
    private final int REPLACE_LAND_ICON;
    private final int DRONEFLYING;
    /**
     * Public but not static, so it can only be read through an instance, never as
     * ZorroRealControlActivity.GPSWEAKTIP.
     */
    public final int GPSWEAKTIP;
    private final int DELAY_END_VIDEO;
    private final int SHOW_LOW_BATTERY_RETURN_DIALOG;

    private final int DRONE_TEMP_HIGHT;
    private final int WARN_TIP;
    private final int WhatUpdateTestWifiQuality;
    private final int TIME_SENSOR;

    /**
     * Blank final like the codes above, so it is fixed for the life of each instance once the
     * constructor assigns it.
     */
    private final String OUTPATH;
    private int EMPTY;
    private int Toast_Type;
    private int Dialog_Type;
    private int Enabled_Type;

    //endregion
    public Handler handler;
    public AnimationDrawable animationDrawable;
    public VoiceIdentifyHelper voiceIdentifyHelper;

    //region view
    private ZorroVertialSeekBar zorrovertialSeekBar;
    private CompassView compass, compassPointer, compassView_Smart;
    //开关模式
    private SwitchButtonView switchbutton;
    private ZorrorSlideUnLockView slideLockView2;

    private Button TakeOff, cancle;

    private RoundProgressBar roundProgressBar;
    private RoundProgressBarButton rbb_all_view;

    //顶部状态栏
    private TextView tvTitle, tvAircraft, tvHight, tvDis;
    private LinearLayout control_top;
    private ImageView ivAircraft, ivHeight, img_smartIcon, ivDis;
    private ControlViewSmart rightPanelSmart, leftPanelSmart;
    private O2SmartViewListener leftPanelSmartListener, rightPanelSmartListener;
    private GeneralDialog returnDialog;
    DialogShowDroneInfo showDroneInfo;
    private int lastFlightHeight;//存储无人机升降飞行高度
    /**
     * Bytes hold only -128 to 127, so larger values passed in through a cast wrap around. For
     * example, 200 is stored as -56.
     */
    private byte lastDroneFlyMode;
    private byte connState;

    private ThirdAuthView mThirdAuthView;
    private int need2ShowDialogNum;//需要考虑的对话框数量

    private CameraZoomView mCameraZoomView;
    private CameraFocusView mCameraFocusView;
    private CameraSettingView mCameraSettingView;
    private View mCustomCameraView;
    private CameraThirtyZoomView mCameraThirtyZoomView;
    private ImageView ivChronometer;
    private RelativeLayout mRl_Chronometer;
    private TextView chronometer;

    //left menu
    private RelativeLayout leftMenu;
    private ImageView leftMenuBack, leftMenuOut;
    private View fl_controlViewSmart;
    private int leftMenuOutVisibility;
    private int leftMenuBackVisibility;
    private int leftMenuVisibility;
    //right menu
    private RelativeLayout rightMenu;
    private ImageView rightMenuBack, rightMenuOut;
    private int rightMenuOutVisibility;
    private int rightMenuBackVisibility;
    //一键返航
    private ImageView returnOrFlyByOneKey;
    private ImageView landOrLock;//一键着陆
    //云台调整
    private RelativeLayout in_clound_adjust;
    private RelativeLayout in_remote_electricity;
    private boolean notShowTempDialog;
    private TextView mCameraZoomValueView;
    private int lastShowGpsLowWarnTime;//上一次显示弱GPS的时间
    private byte currentRollValue;
    private String UAVID;
    private ImageView rightPackBg, ivCamera, ivSport, ivSatellite;
    private TextView tvSatellite, mTv_lat2lon, tvElectricityControl;
    private LinearLayout mll_TextInfo;
    private boolean iScameraShow;
    private TextView tc_get_data1, tc_get_data2, tc_get_data3;
    private FrameLayout flClick;
    private LiveAudioView mLiveAudioView;
    private int lastSatellite;
    private AnimationDrawable timerDrawable;

    private ImageView warning;
    private boolean DroneHadFly;
    private boolean RCHadConnDrone;//当前RC是否连接Drone
    private int heightPixels, widthPixels;
    private boolean gestureIsOpen;//手势开关
    private boolean preTipState;
    private byte GestureCBIndex;
    private SocketCallBack gestureCB;
    private RelativeLayout bounced;
    private boolean isSMartModel;
    private boolean isShow;
    private int preDroneFlyState;
    private boolean checkState;
    private RelativeLayout lock_layout;
    private ILiveHelper mLiveHelper;
    private LinearLayout mLiveInfoLayout;
    private LiveInfoView mLiveInfoView;

    private boolean isVisisable;
    private CustomCameraHelper mCameraHelper;

    private View includeRight;
    private SelectTargetView view_selectTargetView;
    private int selectTargetViewVisible;
    private TextView tv_noiseQuality;
    private TextView tv_wifiQuality;
    private int faileState;
    private DroneFlyStateListenenrHelper droneFlyStateListenenrHelper;
    private LiveSetView mLiveSetView;
    private boolean lasteZeronIn, lasteZeronNo;
    private boolean isBadlyLow15;
    private boolean isBadlyLow10;
    private View mainHead;
    private TextView tvBouncedTitle, tvBouncedContent;
    private AwakenHelper iflytekAwakenhelper;
    private AsrHelper iflytekAsrHelper;
    private TextView iv_LongTimeToast;
    public static final int DELAY_VISIBILITY = 200;
    private ObstacleHelper obstacleHelper;
    private UsbConnButNotConnDrone usbConnButNotConnDrone;
    private ImageView viewGrid;
    private ImageView ivIconSwitch;
    private ImageView frameAnimation;
    private TextView tv_temp;
    private TextView tv_speed, tv_value, tv_lostPacent, tv_break_tip, tv_agps;
    private ImageView icon_vedio;
    private ImageView bgNoPreViewData, btn_BreakBack, but_quitOut;
    private boolean isOpen;
    private View mapContent;
    private ImageView iv_plus, iv_minus;
    private Thread getPlaneStateThread;//获取飞机状态线程
    //endregion

    //region enum
    private BaseMapFragment fragmentMap;
    /**
     * Stays null until assigned, so any read before then must handle null.
     */
    GPSType type = null;

    //endregion

    //region memberfiled
    private Context mContext;

    //video
    private DecimalFormat df = new DecimalFormat("######0.0");

    private boolean isLiving;//是否在拉流（默认没有拉流）
    private boolean isInArear;
    private boolean isTakeOff;
    private boolean isNeedShowPlane = false;
    /**
     * A byte, so every stored state must fit in -128 to 127. It starts at -1 until a state is
     * assigned.
     */
    private byte ActivityLifeState = -1;

    /**
     * A byte counter: incrementing past 127 wraps to -128, so any count compared against it must
     * stay below 128.
     */
    private byte updateHomePointErrNum;

    private SurfaceView surfaceView;
    private boolean isStartShare;
    private boolean isToastGPS = false;
    private View ll_showBarrierDistense;

    private SensorManager mSensorManager;

    private TextView tv_photo_callback, tv_rcHadGetPreView;

    private View mRl_showBarrier;

    private SurfaceViewHelper surfaceViewHelper;

    private Share2PlatformHelper mShare2PlatformHelper;
    private ImageView mIv_controlview_show2hide;
    private boolean showGpsWake;

    //视频跟踪
    private ImageView mIv_SwitchMap2Video;//地图/视频切换
    private VideoTrackeHelper videoTrackeHelper;//视频跟踪
    private VideoTrackeHelper.onTrackTypeListener onTrackTypeListener;

    private DownloadQueue mCopyDownloadQueue;

    private GuidePageHelper guidePageHelper;

    private ZorroRealControlListenerHelper zorroRealControlListenerHelper;
    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
    private View zorroPattern;
    private boolean isClickElectricityCon;

    private boolean isSaved;//拍照已经保存
    private SaveFileUtils saveFileUtils;

    private boolean isBouncedTakeOff;//是否是弹框的取消起飞
    private ZoroRealControlBiz zoroRealControlBiz;
    private int rightBgVsibility;
    private long lastTime;
    private Runnable getPlaneStateRun;
    private SurfaceViewHelper.OnSurfaceViewListener onSurfaceViewListener;
    ZorroRealControlListenerHelper.OnUnLockListener onUnLockListener;

    private SocketCallBack batteryInfoCallback;//电压信息
    private int lostCount;//存储丢包个数
    private int lostPacent;//存储丢包百分比

    private SocketCallBack lowBatteryReturnCallback;
    private Vibrator vibrator;

    private int landingIndex;
    private SocketCallBack headOrientationCallback;
    private ImageView mIv_VoiceControl;
    private boolean isShowMap;
    private int lastFollowState;
    private WifiConnServer wifiConnServer;
    private SettingDao settingDao;
    private RelativeLayout rl_real_control;
    private SocketCallBack rcStateCallback;//遥控器状态回调
    private byte controlHand;//左右手模式
    private RelativeLayout rl_temp_high_warn;
    int testShow;
    int numTime;
    private int returnTime;
    private int visionWakeLightCount;
    private int a;
    float y;
    float x;
    float delaY;
    float delax;
}
