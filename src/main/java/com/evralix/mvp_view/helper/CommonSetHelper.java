/*
 * Runs a settings screen with switches for the camera grid, voice prompts and display unit, a
 * compass-check trigger, and a firmware-version panel for each drone component. The constructor
 * binds the views when a root view is given, fills them from SharedPreferences values and
 * SettingDao, and registers with EventBus so that FinishEvent switches between the general panel
 * and the drone-info panel. Tapping a version row checks that the plane is locked and that the
 * network is up, then shows a dialog. Confirming it either hands the chosen FirmwareUpdateBean
 * back to the calling activity as a result, or, for AP12, downloads the archive, uploads it over
 * FTP on a worker thread and sends an install command. Download, upload and install outcomes all
 * come back as messages to one Handler, and onDestory must be called to unregister from EventBus.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.dao.SettingDao;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.event.ChangeUnitEvent;
import com.evralix.event.CheckMagneticEvent;
import com.evralix.event.CommonSetEvent;
import com.evralix.event.CommonSetUpdateEvent;
import com.evralix.event.FinishEvent;
import com.evralix.event.TitleUpdateEvent;
import com.evralix.firmware.FirmwareUpgrade;
import com.evralix.firmware.IFirmwareUpgrade;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.firmware.view.FirmwareUpdateActivity;
import com.evralix.firmware.view.FirmwareVersionUpdateHelper;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.remotecontrol.ZOComment;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.AnimationUtils;
import com.evralix.util.ConnectUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.DownloadFileUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import com.evralix.util.ViewUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * One onClick serves every view that initListener registers, dispatching on the view id; the
 * EventBus subscriber and the Handler share its fields with the click path.
 */
public class CommonSetHelper implements View.OnClickListener {

    /**
     * Static, so every instance shares it; it picks the grid preference key in showGrid and
     * onClick, and any value other than 1 or 2 leaves the grid switch unsaved and unrestored.
     */
    public static int intExtra = 1; //1=zorro;2=Aloha
    /**
     * Static and overwritten by every constructor call; it already ends with File.separator, so a
     * file name is appended to it directly, e.g. directory plus "test_v1.2.tar.gz".
     */
    public static String AP12FILEPATH;
    /**
     * The three DOWN codes go to DownloadFileUtils together with the handler, and their values 10
     * to 12 stay clear of the private codes 1 to 3 so that one Handler can tell all of them apart.
     */
    public static final byte DOWNCANCLE = 12;
    public static final byte DOWN_FAILE = 11;
    public static final byte DOWN_SUCCESS = 10;

    /**
     * Set by startUpgradeAP12 and cleared when the dialog's negative button is pressed;
     * jumpToUpgrade reads it to choose between the AP12 download and returning a result to the
     * caller.
     */
    private boolean isAP12 = false;   //判断是否升级ap12
    /**
     * Reset at the start of each upgradeAP12 call and set by startUpgradeAP12, so one tap can open
     * at most one AP12 dialog.
     */
    private boolean isAP12Toast = false;

    /** 无人机界面的布局RelativeLayout*/
    private RelativeLayout in_fly_update; // 固件更新界面父布局
    private RelativeLayout drone_info_item; // 无人机_远程控制固件更新的父布局
    /** 通用设置页面的布局RelativeLayout*/
    private RelativeLayout rl_drone_info; //　无人机固件更新
    private RelativeLayout rl_general_layout; // 通用设置
    private ImageView iv_show_grid; // 开启/关闭相机网格
    private ImageView iv_voice_tip; // 开启/关闭语音
    private TextView tv_unit; // 显示单位
    private TextView tv_check_magnetic; // 校验罗盘
    private LinearLayout ll_unit; // 单位父布局
    private TextView tv_unit_metric; // 公制
    private TextView tv_unit_inch; // 英寸
    private TextView tv_currentVersion_fly; // 当前飞行器固件版本号
    private TextView tv_newVersion_fly; // 最新飞行器固件版本号
    private TextView tv_currentVersion_camera; // 当前相机固件版本号
    private TextView tv_newVersion_camera; // 最新相机固件版本号
    private TextView tv_currentVersion_batter; // 当前电池固件版本号
    private TextView tv_newVersion_batter; // 最新电池固件版本号
    private TextView tv_currentVersion_system; // 当前系统固件版本号
    private TextView tv_newVersion_system; // 最新系统固件版本号
    private TextView tv_currentVersion_ap12; // 当前ap12固件版本号
    private TextView tv_newVersion_ap12; // 最新ap12固件版本号
    private TextView tv_sn; //　显示sn号
    private ImageView iv_drone_info_red_point; // 无人机固件更新红点

    private RelativeLayout mRl_VersionFly;      //　飞行器最新版本号
    private RelativeLayout mRl_VersionCamera;      //　相机最新版本号
    private RelativeLayout mRl_VersionBatter;      //　电池最新版本号
    private RelativeLayout mRl_VersionOTA;       //　OTA最新版本号与实时版本号同一行布局
    private RelativeLayout mRl_VersionSN;      //　sn号同一行布局
    private RelativeLayout mRl_VersionAp12;      //　ap12固件同一行布局

    /**
     * Public flags set to true when the drone-info panel closes and to false when it opens through
     * FinishEvent; this class writes them but never reads them.
     */
    public boolean isGetFlyFirmware; // 是否可以获取飞行器固件
    public boolean isGetGimbalFirmware; //　是否可以获取云台固件
    public boolean isGetBatteryFirmware; // 是否可以获取电池固件
    public boolean isGetOTAFirmware; // 是否可以获取主板固件

    /**
     * Placeholder text used both to reset version rows and, in showWhiteDialog, to detect a row
     * that has no version while offline.
     */
    private String NA; //　当前显示文字
    /**
     * The same value is saved under "Label_Unit", which showUnit reads back.
     */
    private int unit; // 显示单位 1 = 英寸  2 = 公制
    private int mCurrentPlaneType; // 当前飞行器型号

    /** 工具类这些都是*/
    private View view;
    private Activity activity;
    private DialogUtils dialogUtils;
    private DownloadFileUtils downloadFileUtils;
    private SettingDao settingDao;
    private AnimationUtils animationUtils;
    private FTPClient ftpClient;
    private FirmwareVersionUpdateHelper firmwareVersionUpdetaHelper; // 固件更新页面
    private FirmwareUpdateBean mCurrentNewVersionBean; // 当前固件信息对象
    private IFirmwareUpgrade mFirmwareUpgrade;

    /**
     * The FTP login used by upLoad_FTP_RC; getFtpPsw picks one of the two passwords below from the
     * plane type.
     */
    private final String USERNAME = "root";
    private final String PASSWORD_2Dot4 = "<FTP_PASSWORD_2_4G>";
    private final String PASSWORD_5Dot8 = "<FTP_PASSWORD_5_8G>";
    /**
     * Created on the server if it is missing, then used as the working directory, so the archive
     * is stored under this path with its own file name.
     */
    private final String REMOTEPATH ="/tmp/ftp/" ;
    //ap12文件名称
    private String ap12_fileName;
    /**
     * Filled either from the bean in startUpgradeAP12 or from the argument of updateAP12, and sent
     * with the file name in the install command.
     */
    private String ap12_MD5;

    private String AP12NewVersion;
    private String AP12_URL;
    /**
     * Holds the metric and inch options, filled in initData, and handed to the stretch animation
     * that opens the unit chooser.
     */
    private TextView[] textViews = new TextView[2];
    private final int FTPULOADSUCCESS = 1;
    private final int FTPUPLOADFAILED = 2;
    private final int SUCCESS = 3;
    /**
     * Compared with >= against the remote controller battery, so 50 lets the AP12 upgrade go ahead
     * and 49 shows the low-battery toast.
     */
    private final int RC_BATTERY_LOWEST = 50;     //升级最低电量

    /**
     * Created during construction, so it runs on the looper of the thread that builds the helper;
     * the FTP thread and the socket callback post results here so that the dialog and toast work
     * happens on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FTPULOADSUCCESS:   //通知遥控器
                    // The install command is sent only when both the file name and the MD5 are
                    // non-empty; the local archive is deleted in either case because the
                    // controller now holds its own copy.
                    if (!ap12_fileName.isEmpty() && !ap12_MD5.isEmpty() && ap12_fileName.length() > 0 && ap12_MD5.length() > 0){
                        //开始升级ap12
                        GduApplication.getSingleApp().gduCommunication.updateAp12(updateCallback, ap12_fileName, ap12_MD5);
                    }
                    File file = new File(AP12FILEPATH + ap12_fileName);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    break;
                // Reached both when the FTP upload fails and when updateCallback reports a
                // non-zero install status, so the same toast covers both failures.
                case FTPUPLOADFAILED:
                    dialogUtils.cancelDailog();
                    ToastFactory.toastShort(activity, activity.getString(R.string.install_faile));
                    File file1 = new File(AP12FILEPATH + ap12_fileName);
                    if (file1.exists() && file1.isFile()) {
                        file1.delete();
                    }
                    break;

                // Sent by updateCallback when the controller reports status 0 for the install.
                case SUCCESS:
                    dialogUtils.cancelDailog();
                    //如果是通用设置页面升级 AP12成功,只重置AP12
                    if (activity instanceof FirmwareUpdateActivity ||
                            activity instanceof MainActivity ) {
                        FinishEvent finishEvent = new FinishEvent(true);
                        finishEvent.setUpdateType((byte) FirmwareType.AP12_FIRMWARE.getKey());
                        String version = UpgradeUtils.sCurrentUpgradeFirmware.getVersion();
                        SPUtils.put(activity, GduConfig.AP12_VERSION, version);
                        EventBus.getDefault().post(finishEvent);
                    } else {
                        updateFirmwareVersionCode();
                    }
                    ToastFactory.toastShort(activity, activity.getString(R.string.install_success));

                    break;
                // Posted by DownloadFileUtils once the archive is on disk, which starts the FTP
                // upload to the remote controller; the toasts appear only in the test environment.
                case DOWN_SUCCESS:
                    if (UavStaticVar.isOpenTextEnvironment) {
                        ToastFactory.toastShort(activity, "AP12下载成功");
                    }
                    upLoad_FTP_RC();
                    break;
                case DOWN_FAILE:
                    if (UavStaticVar.isOpenTextEnvironment) {
                        ToastFactory.toastShort(activity, "AP12下载失败");
                    }
                    dialogUtils.cancelDailog();
                    break;
                case DOWNCANCLE:
                    dialogUtils.cancelDailog();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing unless overridden.
            return false;
        }
    });

    /**
     * Receives the controller's reply to the AP12 install command: status 0x00 maps to SUCCESS and
     * any other status maps to the failure message; the status is also written to the log file.
     */
    private SocketCallBack updateCallback = new SocketCallBack(){
        @Override
        public void callBack(byte status, GduFrame gduFrame) {
            RonLog2File.getSingle().saveData("ap12升级结果="+status);
            // Reads the field once into a local, so a null set by onDestory between the check and
            // the send cannot be dereferenced.
            Handler h = handler;
            if(h!=null){
                if(status == 0x00){
                    h.sendEmptyMessage(SUCCESS);
                }else{
                    h.sendEmptyMessage(FTPUPLOADFAILED);
                }
            }
        }
    };

    /**
     * Codes that initNewVersionContext maps to the online-version preference keys below.
     */
    private final int FLY_CODE = 1;
    private final int GIMBAL_CODE = 2;
    private final int BATTERY_CODE = 3;
    private final int SYSTEM_CODE = 4;
    private final int AP12_CODE = 5;
    /**
     * SharedPreferences keys for the cached online version and its info; initNewVersionContext
     * writes "-1" and null into them after a component is updated.
     */
    private final String FLY_OL_VERSION = "fly_ol_version";
    private final String GIMBAL_OL_VERSION = "gimbal_ol_version";
    private final String BATTERY_OL_VERSION = "battery_ol_version";
    private final String SYSTEM_OL_VERSION = "system_ol_version";
    private final String FLY_OL_INFO = "fly_ol_info";
    private final String GIMBAL_OL_INFO = "gimbal_ol_info";
    private final String BATTERY_OL_INFO = "battery_ol_info";
    private final String SYSTEM_OL_INFO = "system_ol_info";

    /**
     * With a null view the helper binds no views and does not register with EventBus, so
     * FinishEvent is never delivered to it and onClick has nothing wired to it.
     */
    public CommonSetHelper(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        AP12FILEPATH = UpgradeUtils.setPlayTypeFilePath() + File.separator;
        dialogUtils = new DialogUtils(activity);
        downloadFileUtils = new DownloadFileUtils(activity);
        mFirmwareUpgrade = FirmwareUpgrade.getInstance(activity);
        if (view != null) {
            EventBus.getDefault().register(this); // 注册事件
            initView();
        }
        ToolManager.getPlayType();

    }

    /**
     * The order matters: views are bound first, initConfig then builds settingDao and the version
     * helper on in_fly_update, which initData, showGrid and showUnit use, and listeners are
     * attached last.
     */
    private void initView() {
        iv_show_grid = (ImageView) view.findViewById(R.id.iv_show_grid);
        iv_voice_tip = (ImageView) view.findViewById(R.id.iv_voice_tip);
        tv_unit = (TextView) view.findViewById(R.id.tv_unit);
        tv_check_magnetic = (TextView) view.findViewById(R.id.tv_check_magnetic);
        tv_unit_metric = (TextView) view.findViewById(R.id.tv_unit_metric);
        tv_unit_inch = (TextView) view.findViewById(R.id.tv_unit_inch);
        ll_unit = (LinearLayout) view.findViewById(R.id.ll_unit);
        in_fly_update = (RelativeLayout) view.findViewById(R.id.in_fly_update);
        rl_drone_info = (RelativeLayout) view.findViewById(R.id.in_drone_info);
        rl_general_layout = (RelativeLayout) view.findViewById(R.id.in_general_layout);
        drone_info_item = (RelativeLayout) view.findViewById(R.id.drone_info_item);
        iv_drone_info_red_point = (ImageView) view.findViewById(R.id.iv_drone_info_red_point);
        tv_currentVersion_fly = (TextView) view.findViewById(R.id.tv_currentVersion_fly); // 当前飞行版本号
        tv_newVersion_fly = (TextView) view.findViewById(R.id.tv_newVersion_fly); // 最新飞行版本号
        tv_currentVersion_camera = (TextView) view.findViewById(R.id.tv_currentVersion_camera); //当前相机版本号
        tv_newVersion_camera = (TextView) view.findViewById(R.id.tv_newVersion_camera); // 最新相机版本
        tv_currentVersion_batter = (TextView) view.findViewById(R.id.tv_currentVersion_batter); // 当前电池版本号
        tv_newVersion_batter = (TextView) view.findViewById(R.id.tv_newVersion_batter); // 最新电池版本号
        tv_currentVersion_system = (TextView) view.findViewById(R.id.tv_currentVersion_ota); // 当前OTA版本号
        tv_newVersion_system = (TextView) view.findViewById(R.id.tv_newVersion_ota); // 最新OTA版本号
        tv_currentVersion_ap12 = (TextView) view.findViewById(R.id.tv_ap12); // 当前AP12版本号
        tv_newVersion_ap12 = (TextView) view.findViewById(R.id.tv_newVersion_ap12); // 最新AP12版本号
        tv_sn = (TextView) view.findViewById(R.id.tv_sn); // 硬件 sn 编号
        // The update panel gets the window height minus 100 pixels, e.g. a 1080-pixel window gives
        // a 980-pixel panel.
        int  measureHeight = ViewUtils.getWindowHeight(activity);
        RelativeLayout.LayoutParams show_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measureHeight - 100);
        in_fly_update .setLayoutParams(show_param);
        mRl_VersionFly = (RelativeLayout) view.findViewById(R.id.rl_Version_fly);
        mRl_VersionCamera = (RelativeLayout) view.findViewById(R.id.rl_Version_camera);
        mRl_VersionBatter = (RelativeLayout) view.findViewById(R.id.rl_Version_batter);
        mRl_VersionOTA = (RelativeLayout) view.findViewById(R.id.rl_Version_ota);
        mRl_VersionSN = (RelativeLayout) view.findViewById(R.id.rl_sn);
        mRl_VersionAp12 = (RelativeLayout) view.findViewById(R.id.rl_ap12);

        initConfig();
        initData();
        showGrid();
        showUnit();
        initListener();
    }

    private void initData() {
        textViews[0]= tv_unit_metric;
        textViews[1] = tv_unit_inch;
        tv_unit.setSelected(true);
        // The plane type saved from the last session; it is part of every version preference key,
        // and O2Plan_Plus hides the AP12 row entirely.
        mCurrentPlaneType = SPUtils.getInt(activity, "user_last_plantype");
        if(mCurrentPlaneType == PlanType.O2Plan_Plus.getKey()){
            mRl_VersionAp12.setVisibility(View.GONE);
        }
        initShow();
        // The SN is written only when it is known; otherwise the row keeps its layout text.
        if (!TextUtils.isEmpty(GlobalVariable.SN)){
            tv_sn.setText(GlobalVariable.SN);
        }
    }

    /**
     * firmwareVersionUpdetaHelper is built on in_fly_update, so this must run after that view is
     * bound in initView.
     */
    private void initConfig(){
        NA = activity.getResources().getString(R.string.Label_TextView_NA);
        settingDao = SettingDao.getSingle();
        dialogUtils = new DialogUtils(activity);
        downloadFileUtils = new DownloadFileUtils(activity);
        animationUtils = new AnimationUtils();
        firmwareVersionUpdetaHelper = new FirmwareVersionUpdateHelper(in_fly_update,activity);
    }

    /**
     * 描述：退出无人机固件更新界面到通用设置界面
     */
    public void quitPlanVersionInfoPage(){
        // Same panel switch and flag reset as the first branch of onEventMainThread, but without
        // posting CommonSetEvent.
        in_fly_update.setVisibility(View.GONE);
        rl_drone_info.setVisibility(View.GONE);
        rl_general_layout.setVisibility(View.VISIBLE);
        isGetFlyFirmware = true;
        isGetGimbalFirmware = true;
        isGetBatteryFirmware = true;
        isGetOTAFirmware = true;
    }

    /**
     * 描述：初始化无人机固件版本显示
     *
     * @param type
     */
    private void initPlaneVersion(FirmwareType type) {
        //判断是否获取固件版本信息
        if (!planeVersionJudge(type)) return;
        //获取固件当前版本
        String flyVersion = getFlyVersion(type.getEnValue());
        //获取固件最新版本
        String netVersion = getNetVersion(type.getEnValue());
        // If the camera has no stored version but a gimbal version is known, the gimbal version is
        // saved under the camera key; the local flyVersion stays empty, so this pass shows nothing
        // and the next initShow displays it.
        if (type == FirmwareType.CLOUD_FIRMWARE &&
                TextUtils.isEmpty(flyVersion)
                && GlobalVariable.gimbelVersion != 0){// 相机版本号为空时用云台版本号补存
            setFlyVersion(type.getEnValue(),""+GlobalVariable.gimbelVersion);
        }
        //显示固件当前版本
        showCurrentVersion(type, flyVersion);
        //判断是否有更新
        if(comparisonVersionValue(flyVersion, netVersion, type.getKey())){
            //显示固件新版本
            showNetVersion(type, netVersion);
        }
    }

    /**
     * 描述：判断是否获取固件版本信息
     *
     * @param type
     * @return
     */
    private boolean planeVersionJudge(FirmwareType type){
        //AP12固件只在遥控器USB连接时获取
        if(type == FirmwareType.AP12_FIRMWARE
                && ConnectUtil.getConnectType() != GlobalVariable.ConnType.MGP03_RC_USB){
            // The AP12 row is filled only over the remote controller USB link; every other type
            // always passes.
            return false ;
        }
        return true;
    }

    //设置飞行器固件版本
    private void setFlyVersion(String key , String value){
        // The current and latest versions use parallel keys built from the "fly_type" or
        // "net_type" prefix, the plane type and the type's English value, so one component's two
        // values always pair up.
        String EQUIPMENT_MODEL = UpgradeUtils.getVersionKey("fly_type", mCurrentPlaneType, key);
        SPUtils.put(activity, EQUIPMENT_MODEL, value);
    }

    //获取飞行器固件版本
    private String getFlyVersion(String key) {
        String EQUIPMENT_MODEL = UpgradeUtils.getVersionKey("fly_type", mCurrentPlaneType, key);
        return SPUtils.getString(activity, EQUIPMENT_MODEL);
    }

    //获取固件最新版本
    private String getNetVersion(String key) {
        String EQUIPMENT_MODEL_LATEST = UpgradeUtils.getVersionKey("net_type", mCurrentPlaneType, key);
        return SPUtils.getString(activity, EQUIPMENT_MODEL_LATEST);
    }

    // 选择性显示内容
    public void initShow() {
        // Restores the voice switch from the same "voice" preference that onClick writes.
        boolean isTogglePromptSound = SPUtils.getTrueBoolean(activity, "voice");
        iv_voice_tip.setSelected(isTogglePromptSound);
        /** 判断是否显示固件更新红点*/
        firmwareHintJudge();
        //初始化无人机固件版本显示
        FirmwareType[] types = FirmwareType.values();
        // Every FirmwareType value is tried; planeVersionJudge filters out AP12 without USB, and a
        // type missing from the switch statements shows nothing.
        for (FirmwareType type : types) {
            initPlaneVersion(type);
        }
    }

    //固件提示判断
    private void firmwareHintJudge(){
        // The red dot needs a non-empty pending firmware list and a true AP12Judge; an upgrader
        // that is absent or returns a null list hides it.
        if (mFirmwareUpgrade != null && mFirmwareUpgrade.getCurrentAllFirmware() != null
                && mFirmwareUpgrade.getCurrentAllFirmware().size() > 0) {
            if(!AP12Judge()) {
                iv_drone_info_red_point.setVisibility(View.GONE);
            } else {
                iv_drone_info_red_point.setVisibility(View.VISIBLE);
            }
        } else {
            iv_drone_info_red_point.setVisibility(View.GONE);
        }
    }

    //AP12固件提示判断
    private boolean AP12Judge(){
        // Returns false only when the single pending item is AP12 and the link is not USB, e.g.
        // list [AP12] over Wi-Fi hides the dot while [AP12, FLY] shows it, matching
        // planeVersionJudge, which leaves the AP12 row unfilled without USB.
        FirmwareUpdateBean updateBean = mFirmwareUpgrade
                .getCurrentFirmwareByType(FirmwareType.AP12_FIRMWARE.getKey());
        return mFirmwareUpgrade.getCurrentAllFirmware().size() != 1 ||
                updateBean == null || ConnectUtil.getConnectType()
                == GlobalVariable.ConnType.MGP03_RC_USB;
    }

    private void showUnit() {
        // -1 is the default, so with no stored unit neither branch runs and the label keeps its
        // layout text.
        if (settingDao.getIntValue("Label_Unit", -1) == 2) {
            tv_unit.setText(activity.getString(R.string.Unit_metric));
        } else if (settingDao.getIntValue("Label_Unit", -1) == 1) {
            tv_unit.setText(activity.getString(R.string.Unit_Inch));
        }
    }

    private void showGrid() {
        // The grid defaults to shown when nothing has been saved under the selected key.
        if (1 == intExtra) {
            //根据数据库保存的数据设置   网格的   显示
            iv_show_grid.setSelected(settingDao.getBooleanValue("zorro_Label_Grid", true));
        } else if (2 == intExtra) {
            iv_show_grid.setSelected(settingDao.getBooleanValue("Aloha_Label_Grid", true));
        }
    }

    /**
     * For each component, the current-version text, the new-version text and the row layout all
     * reach the same onClick case; AP12 is reachable only through its row.
     */
    private void initListener() {
        iv_show_grid.setOnClickListener(this);
        iv_voice_tip.setOnClickListener(this);
        tv_unit.setOnClickListener(this);
        tv_check_magnetic.setOnClickListener(this);
        tv_newVersion_camera.setOnClickListener(this);
        tv_newVersion_fly.setOnClickListener(this);
        tv_unit_metric.setOnClickListener(this);
        tv_unit_inch.setOnClickListener(this);
        tv_currentVersion_batter.setOnClickListener(this);
        tv_newVersion_batter.setOnClickListener(this);
        tv_currentVersion_system.setOnClickListener(this);
        tv_newVersion_system.setOnClickListener(this);
        tv_currentVersion_fly.setOnClickListener(this);
        tv_currentVersion_camera.setOnClickListener(this);
        drone_info_item.setOnClickListener(this);
        mRl_VersionFly.setOnClickListener(this);
        mRl_VersionCamera.setOnClickListener(this);
        mRl_VersionBatter.setOnClickListener(this);
        mRl_VersionOTA.setOnClickListener(this);
        mRl_VersionSN.setOnClickListener(this);
        mRl_VersionAp12.setOnClickListener(this);


    }

    /**
     * Acts as a toggle: if the drone-info panel is showing, it returns to the general panel;
     * otherwise it opens drone info and, after a successful update, resets the row that was just
     * updated.
     */
    @Subscribe
    public void onEventMainThread(FinishEvent event) {
        boolean is_update_ok = event.isUpdateOk();
        if(rl_drone_info.getVisibility() == View.VISIBLE){
            rl_general_layout.setVisibility(View.VISIBLE);
            in_fly_update.setVisibility(View.GONE);
            rl_drone_info.setVisibility(View.GONE);
            // CommonSetEvent and CommonSetUpdateEvent tell other subscribers which panel is now
            // showing.
            EventBus.getDefault().post(new CommonSetEvent());
            isGetFlyFirmware = true;
            isGetGimbalFirmware = true;
            isGetBatteryFirmware = true;
            isGetOTAFirmware = true;
        } else {
            rl_drone_info.setVisibility(View.VISIBLE);
            rl_general_layout.setVisibility(View.GONE);
            in_fly_update.setVisibility(View.GONE);
            if (is_update_ok) {
                updateFirmwareVersionCode();
            }
            EventBus.getDefault().post(new CommonSetUpdateEvent());
            isGetFlyFirmware = false;
            isGetGimbalFirmware = false;
            isGetBatteryFirmware = false;
            isGetOTAFirmware = false;
        }
    }

    /**
     * The version helper's mFirmwareType picks the row to reset, e.g. 2 resets the battery row and
     * its cached online version; it is then set to -1, so the next call without a new type resets
     * the AP12 row.
     */
    private void updateFirmwareVersionCode() {
        //初始化对应的固件新版本
        setDefaultVersionState(firmwareVersionUpdetaHelper.mFirmwareType);
        firmwareVersionUpdetaHelper.mFirmwareType = -1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the drone-info panel and posts TitleUpdateEvent(4) so the title can change.
            case R.id.drone_info_item:
                rl_general_layout.setVisibility(View.GONE);
                in_fly_update.setVisibility(View.GONE);
                rl_drone_info.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new TitleUpdateEvent((byte) 4));
                break;
            // The inverse of the current selection is saved before the view is toggled, so the
            // stored value matches the new state; with any other intExtra the view toggles without
            // saving or a toast.
            case R.id.iv_show_grid: //  开启/关闭相机网格
                if (1 == intExtra) {
                    settingDao.saveBooleanValue("zorro_Label_Grid", !iv_show_grid.isSelected());
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                } else if (2 == intExtra) {
                    settingDao.saveBooleanValue("Aloha_Label_Grid", !iv_show_grid.isSelected());
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                }
                iv_show_grid.setSelected(!iv_show_grid.isSelected());
                break;
            case R.id.iv_voice_tip: //  开启/关闭语音
                // Flips the switch and persists it under "voice", the key initShow reads.
                if (iv_voice_tip.isSelected()) {
                    iv_voice_tip.setSelected(false);
                    SPUtils.put(activity, "voice", false);
                } else {
                    iv_voice_tip.setSelected(true);
                    SPUtils.put(activity, "voice", true);
                }
                dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                break;
            // Each component case checks the lock state, takes the pending bean for its type and
            // anchors the dialog on the current-version text, whose NA content showWhiteDialog
            // checks when offline.
            case R.id.rl_Version_batter:
            case R.id.tv_currentVersion_batter:
            case R.id.tv_newVersion_batter:
                if (!upgradeCheck()) return;
                mCurrentNewVersionBean = mFirmwareUpgrade
                        .getCurrentFirmwareByType(FirmwareType.BATTER_FIRMWARE.getKey());
                showWhiteDialog(tv_currentVersion_batter);
                break;
            case R.id.rl_Version_camera:
            case R.id.tv_currentVersion_camera:
            case R.id.tv_newVersion_camera:
                if (!upgradeCheck()) return;
                mCurrentNewVersionBean = mFirmwareUpgrade
                        .getCurrentFirmwareByType(FirmwareType.CLOUD_FIRMWARE.getKey());
                showWhiteDialog(tv_currentVersion_camera);
                break;
            case R.id.rl_Version_fly:
            case R.id.tv_currentVersion_fly:
            case R.id.tv_newVersion_fly:
                // While isNewOTAVersion is set, the fly firmware cannot be opened and the
                // upgrade_ota_before_fly message is shown instead.
                if(GlobalVariable.isNewOTAVersion){
                    dialogUtils.Toast(activity.getString(R.string.upgrade_ota_before_fly));
                    return;
                }
                if (!upgradeCheck()) return;
                mCurrentNewVersionBean = mFirmwareUpgrade
                        .getCurrentFirmwareByType(FirmwareType.FLY_FIRMWARE.getKey());
                showWhiteDialog(tv_currentVersion_fly);
                break;
            case R.id.rl_Version_ota:
            case R.id.tv_currentVersion_ota:
            case R.id.tv_newVersion_ota:
                if (!upgradeCheck()) return;
                mCurrentNewVersionBean = mFirmwareUpgrade
                        .getCurrentFirmwareByType(FirmwareType.OTA_FIRMWARE.getKey());
                showWhiteDialog(tv_currentVersion_system);
                break;
            case R.id.rl_ap12:
                upgradeAP12();
                break;
            // The compass check needs a single working connection and is refused while
            // ZorroRealControlActivity.isUnLocked is true.
            case R.id.tv_check_magnetic:
                if (!connStateToast()) return;
                if (ZorroRealControlActivity.isUnLocked) {
                    dialogUtils.Toast(activity.getString(R.string.can_not_check_magnetic));
                } else {
                    EventBus.getDefault().post(new CheckMagneticEvent());
                }
                break;
            case R.id.tv_unit:
                // The unit chooser opens only with a working connection, or always in the test
                // environment.
                if (connStateToast() || UavStaticVar.isOpenTextEnvironment)
                    animationUtils.scale_StretchSize(ll_unit, tv_unit, textViews);
                break;
            // Metric is stored as 2 and inch as 1; ChangeUnitEvent receives true for metric and
            // false for inch, and GlobalVariable.showAsInch is kept in step.
            case R.id.tv_unit_metric: // 设置公制单位
                unit = 2;
                settingDao.saveIntValue("Label_Unit", unit);
                GlobalVariable.showAsInch = false;
                animationUtils.scale_Size(ll_unit, tv_unit, tv_unit_metric);
                EventBus.getDefault().post(new ChangeUnitEvent(unit == 2));
                break;
            case R.id.tv_unit_inch: //　设置英标单位
                unit = 1;
                settingDao.saveIntValue("Label_Unit", unit);
                animationUtils.scale_Size(ll_unit, tv_unit, tv_unit_inch);
                GlobalVariable.showAsInch = true;
                EventBus.getDefault().post(new ChangeUnitEvent(unit == 2));
                break;
        }
    }

    /**升级ap12*/
    private void upgradeAP12() {
        // Cleared here so that this tap may open one dialog; startUpgradeAP12 sets it again.
        isAP12Toast = false;
        if (!GlobalVariable.planeHadLock) {
            ToastFactory.toastShort(activity, R.string.flying_not_upgrade);
            return;
        }
        mCurrentNewVersionBean = mFirmwareUpgrade.getCurrentFirmwareByType(FirmwareType.AP12_FIRMWARE.getKey());
        if(mCurrentNewVersionBean == null){
            return;
        }
        // AP12 is installed through the remote controller, so only the USB link continues, passing
        // the controller's battery level for the threshold check.
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
            startUpgradeAP12(GlobalVariable.power_rc);
        } else {
            dialogUtils.Toast(activity.getString(R.string.not_link_rc));
        }
    }

    private void startUpgradeAP12(int totalCapacity) {
        if(mCurrentNewVersionBean == null ){
            return;
        }
        if (isAP12Toast)  return;
        isAP12Toast = true;
        if (totalCapacity >= RC_BATTERY_LOWEST) {
            isAP12 = true;
            // The MD5 is kept for the install command that the handler sends after the FTP upload
            // succeeds.
            ap12_MD5 = mCurrentNewVersionBean.getMd5();
            showWhiteDialog(tv_currentVersion_ap12);
        } else {
            ToastFactory.toastShort(activity, activity.getString(R.string.RCbatteryLow));
        }
    }

    /**
     * 描述：升级前检查飞行器是否已上锁
     * @return 是否可以升级
     */
    private boolean upgradeCheck() {
        // Every component upgrade needs GlobalVariable.planeHadLock; without it a toast is shown
        // and the caller stops.
        if (!GlobalVariable.planeHadLock) {
            ToastFactory.toastShort(activity, R.string.flying_not_upgrade);
            return false;
        }
        return true;
    }

    /**
     * 描述：设置时各种连接状况的提示， 防止出现显示错误状况
     * @return 当前连接是否正常
     */
    private boolean connStateToast(){
        // Only Conn_Sucess returns true; Conn_None and Conn_MoreOne show their toast, and any
        // other state returns false silently.
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                return false;
            case Conn_MoreOne:
                dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                return false;
            case Conn_Sucess:
                return true;
        }
        return false;
    }

    /**
     * 使用FTP上传文件
     *
     * @param ip
     * @param port
     * @param login_username
     * @param login_pwd
     * @param remotepath
     * @param localfilepath
     * @param fileName
     */
    public void ftpUploadAp12(String ip, String port, String login_username, String login_pwd, String remotepath,
                              String localfilepath, String fileName) {
        // Blocking network work, called from the thread in upLoad_FTP_RC; every path that returns
        // normally posts exactly one of FTPULOADSUCCESS or FTPUPLOADFAILED to the handler.
        try {
            // The client is created once and reused, so the 5-second connect timeout is set only
            // on first use.
            if (ftpClient == null) {
                ftpClient = new FTPClient();
                ftpClient.setConnectTimeout(5000);//设置连接超时时间
            }
            ftpClient.connect(ip, Integer.parseInt(port));
            boolean loginOk = ftpClient.login(login_username, login_pwd);
            int replyCode = ftpClient.getReplyCode();
            //返回码2xx代表成功
            if (loginOk && FTPReply.isPositiveCompletion(replyCode)) {
                // The result of makeDirectory is not checked, so a directory that already exists
                // does not stop the upload.
                ftpClient.makeDirectory(remotepath);
                // 设置此次会话文件路径
                ftpClient.changeWorkingDirectory(remotepath);
                // 设置缓冲区大小
                ftpClient.setBufferSize(1024);
                // 设置编码
                ftpClient.setControlEncoding("UTF-8");

                // In passive mode the client opens the data connection to the server, and binary
                // mode below keeps the archive bytes unchanged in transit.
                ftpClient.enterLocalPassiveMode();
                // 设置传输二进制文件
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

                FileInputStream fis = new FileInputStream(localfilepath + fileName);
                boolean stored;
                // The finally block closes the local stream whether storeFile returns or throws.
                try {
                    stored = ftpClient.storeFile(fileName, fis);
                } finally {
                    fis.close();
                }
                if (stored) {
                    handler.sendEmptyMessage(FTPULOADSUCCESS);
                    YhLog.LogE("上传成功");
                } else {
                    handler.sendEmptyMessage(FTPUPLOADFAILED);
                    YhLog.LogE("上传失败");
                }
            } else {
                handler.sendEmptyMessage(FTPUPLOADFAILED);
                YhLog.LogE("上传失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(FTPUPLOADFAILED);
            // The failure has already been posted, and the wrapped exception is caught by the
            // catch in upLoad_FTP_RC.
            throw new RuntimeException("FTP客户端出错！", e);
        } finally {
            // Disconnect runs on every path, including after a login failure.
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("关闭FTP连接发生异常！", e);
            }
        }
    }

    private void showWhiteDialog(final TextView textView) {
        // Offline, a row that shows NA is ignored silently, while any other row shows the
        // no-network message; neither opens a dialog.
        if(!NetWorkUtils.checkNetwork(activity)){
            if(textView.getText().toString().equals(NA)){
                return;
            }
            GduApplication.getSingleApp().show(activity.getString(R.string.Label_Record_List_noNetwork));
            return;
        }
        if(mCurrentNewVersionBean == null ){
            return;
        }

        // Compares the bean's current version with its offered version under the same rules used
        // for the row labels, so a row without a newer version opens only an information dialog.
        final boolean isNewVersion = comparisonVersionValue(mCurrentNewVersionBean.getCurVersion(
        ), mCurrentNewVersionBean.getVersion(), mCurrentNewVersionBean.getType());
        GeneralDialog generalDialog = new GeneralDialog(activity,R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                // Without a newer version the single button just dismisses; with one it starts the
                // AP12 download or returns to the caller.
                if(!isNewVersion){
                    dismiss();
                }else{
                    jumpToUpgrade();
                }
            }

            @Override
            public void negativeOnClick() {
                isAP12 = false;
            }
        };
        String versionLog = mCurrentNewVersionBean.getVersion_log();
        String newVersion = mCurrentNewVersionBean.getVersion();
        generalDialog.setOnlyButton();
        if (isNewVersion) {
            generalDialog.setTitleText("V"+newVersion);
            generalDialog.setContentText(versionLog != null ? spliteVersionLog(versionLog): "");
            try {
                // More than 150 UTF-8 bytes widens the dialog and fixes the scroll height, e.g. 51
                // Chinese characters at 3 bytes each make 153 bytes and trigger it.
                if (versionLog != null && versionLog.getBytes("utf-8").length > 150){   //五行字节数为150
                    generalDialog.setGeneralDialogWidth(activity.getResources()
                            .getDimensionPixelOffset(R.dimen.pf_ui_size_720));
                    generalDialog.setScrollViewHeight(activity.getResources()
                            .getDimensionPixelOffset(R.dimen.pf_ui_size_300));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            generalDialog.setScrollViewPadding(activity.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_70));
            generalDialog.setContentGravity(Gravity.LEFT);
            generalDialog.setPositiveButtonText(activity.getResources().getString(R.string.update_now));
        } else {
            generalDialog.setTitleText(activity.getResources().getString(R.string.tip));
            generalDialog.setContentText(activity.getResources().getString(R.string.Label_Latest_Version));
            generalDialog.setContentGravity(Gravity.CENTER);
        }
        generalDialog.show();
    }

    /**
     * 描述：跳转到不同升级界面
     */
    private void jumpToUpgrade(){
        // For components other than AP12, the bean goes back to the calling activity as a result
        // with main_jump_type 4, and that activity performs the update.
        if(isAP12){
            downloadAP12File();
        }else{
            Intent intent = new Intent();
            intent.putExtra("main_jump_type", 4);
            Bundle bundle = new Bundle();
            bundle.putSerializable("update_firmware",mCurrentNewVersionBean);
            intent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * 描述：拆分固件更新的更新文字, 分割成中文版和英文版
     *
     * @return
     */
    private String spliteVersionLog(String versionLog){
        // A log such as "中文<br>English" yields "中文" in Chinese and "English" otherwise; a chosen
        // part of one character or less, or a log with no English part, falls back to the whole
        // log.
        String[] versionParts = versionLog.split("<br>");
        if (ToolManager.isZh()) {
            String versionStr=versionParts[0];
            if(versionStr.length() > 1){
                return versionStr;
            }
        } else if (versionParts.length > 1) {
            String versionStr=versionParts[1];
            if(versionStr.length() > 1){
                return versionStr;
            }
        }
        return versionLog;
    }

    /**
     * 描述：AP12升级，下载AP12文件
     * @param url
     */
    public void updateAP12(String url,String version,String md5){
        // Public entry point with explicit URL, version and MD5; the file name follows the same
        // pattern as downloadAP12File, e.g. version 1.2 gives "test_v1.2.tar.gz".
        AP12_URL = url;
        ap12_MD5 = md5;
        AP12NewVersion = version;
        dialogUtils.creatloadDialog(activity, activity.getString(R.string.updating));
        ap12_fileName = "test_v"+ AP12NewVersion+".tar.gz";
        // The handler goes to the downloader, so the DOWN codes decide whether the upload starts
        // or the progress dialog closes.
        downloadFileUtils.initDownload(AP12_URL, ap12_fileName,handler);
        downloadFileUtils.StartDownload();
    }

    /**
     * 描述：普通AP12下载
     */
    private void downloadAP12File(){
        // The progress dialog opened here stays up until the handler reports a failure, a cancel
        // or the final install result.
        dialogUtils.creatloadDialog(activity, activity.getString(R.string.updating));
        //   下载ap12
        ap12_fileName = "test_v" + mCurrentNewVersionBean.getVersion() + ".tar.gz";
        AP12_URL = mCurrentNewVersionBean.getDownload_file();
        downloadFileUtils.initDownload(AP12_URL, ap12_fileName, handler);
        downloadFileUtils.StartDownload();
    }

    /**
     * 将下载下来的ap12文件上传到遥控器的ftp服务器
     */
    public void upLoad_FTP_RC() {
        //在子线程中将文件上传到ftp
        new Thread(new Runnable() {
            // FTP blocks on the network, so the upload runs on its own thread; exceptions stop
            // here, and IOException failures have already been posted to the handler.
            @Override
            public void run() {
                try {
                    ftpUploadAp12(ZOComment.ftpIp, ZOComment.ftpPort + "", USERNAME, getFtpPsw(), REMOTEPATH, AP12FILEPATH, ap12_fileName);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }).start();
    }

    /**
     * 描述：获取Ftp密码
     *
     * @return
     */
    private String getFtpPsw() {
        String password;
        // Only O2Plan_5_8G uses the 5.8 password; every other plan type uses the 2.4 one.
        switch (GlobalVariable.planType) {
            case O2Plan_5_8G:
                password = PASSWORD_5Dot8;
                break;

            case O2Plan_Normal:
                password = PASSWORD_2Dot4;
                break;

            default:
                password = PASSWORD_2Dot4;
                break;
        }
        return password;
    }

    /**
     * 描述：显示固件最新版本号
     */
    private void showNetVersion(FirmwareType firmwareType, String netVersion) {
        // Each component gets "V" plus the version and a selected state; the OTA version is first
        // converted for display by RonStringUtils.
        switch (firmwareType) {
            case FLY_FIRMWARE:
                tv_newVersion_fly.setText(activity.getString(R.string.new_version) + "V" +netVersion);
                tv_newVersion_fly.setSelected(true);
                break;
            case CLOUD_FIRMWARE:
                tv_newVersion_camera.setText(activity.getString(R.string.new_version) + "V" +netVersion);
                tv_newVersion_camera.setSelected(true);
                break;
            case BATTER_FIRMWARE:
                tv_newVersion_batter.setText(activity.getString(R.string.new_version) + "V" +netVersion);
                tv_newVersion_batter.setSelected(true);
                break;
            case OTA_FIRMWARE:
                tv_newVersion_system.setText(activity.getString(R.string.new_version) + "V" +
                        RonStringUtils.otaVerson2ShowVersion(netVersion, 0L));
                tv_newVersion_system.setSelected(true);
                break;
            case AP12_FIRMWARE:
                tv_newVersion_ap12.setText(activity.getString(R.string.new_version) + "V" +netVersion);
                tv_newVersion_ap12.setSelected(true);
                break;
        }
    }

    /**
     * 描述：显示当前版本号
     *
     * @param type
     */
    private void showCurrentVersion(final FirmwareType type, String flyVersion) {
        // An empty version leaves the row with its current text, usually NA.
        if (TextUtils.isEmpty(flyVersion)) { // 固件版本号为空时不显示
            return;
        }

        switch (type) {
            case FLY_FIRMWARE:
                tv_currentVersion_fly.setText("V" + flyVersion);
                break;
            case CLOUD_FIRMWARE:
                tv_currentVersion_camera.setText("V" + flyVersion);
                break;
            case BATTER_FIRMWARE:
                tv_currentVersion_batter.setText("V" + flyVersion);
                break;
            case OTA_FIRMWARE:
                tv_currentVersion_system.setText("V" +
                        RonStringUtils.otaVerson2ShowVersion(flyVersion, 0L));

                break;
            case AP12_FIRMWARE:
                tv_currentVersion_ap12.setText("V" + flyVersion);
                break;
        }
    }

    /**
     * 描述：初始化各个固件的新版本号
     */
    private void setDefaultVersionState(int type){
        // The keys are the version helper's mFirmwareType values: -1 is AP12, 0 fly, 1 camera, 2
        // battery and 3 OTA; each stored current version is set to "0", and other values do
        // nothing.
        switch (type){
            // Unlike the other cases, AP12 has no cached online version to clear.
            case -1: // ap12固件
                tv_currentVersion_ap12.setText(NA);
                tv_newVersion_ap12.setText("");
                SPUtils.put(activity, GduConfig.AP12_VERSION, "0");
                break;
            case 0: // 飞行器固件版本
                tv_currentVersion_fly.setText(NA);
                tv_newVersion_fly.setText("");
                SPUtils.put(activity, GduConfig.FLY_VERSION, "0");
                initNewVersionContext(FLY_CODE);
                break;
            case 1: // 相机固件版本
                tv_currentVersion_camera.setText(NA);
                tv_newVersion_camera.setText("");
                SPUtils.put(activity, GduConfig.CLOUND_VERSION, "0");
                initNewVersionContext(GIMBAL_CODE);
                break;
            case 2: // 电池固件版本
                tv_currentVersion_batter.setText(NA);
                tv_newVersion_batter.setText("");
                SPUtils.put(activity, GduConfig.BATTERY_VERSION, "0");
                initNewVersionContext(BATTERY_CODE);
                break;
            case 3: // 主板固件版本 OTA
                tv_currentVersion_system.setText(NA);
                tv_newVersion_system.setText("");
                SPUtils.put(activity, GduConfig.OTA_VERSION, "0");
                initNewVersionContext(SYSTEM_CODE);
                break;
        }
    }

    /**
     * 描述：初始化最新升级版本号
     */
    private void initNewVersionContext(int code){
        // "-1" and a null info value mark that no online version is known for the component.
        switch (code){
            case FLY_CODE:
                SPUtils.put(activity, FLY_OL_VERSION, "-1");
                SPUtils.put(activity, FLY_OL_INFO, null);
                break;
            case GIMBAL_CODE:
                SPUtils.put(activity, GIMBAL_OL_VERSION, "-1");
                SPUtils.put(activity, GIMBAL_OL_INFO, null);
                break;
            case BATTERY_CODE:
                SPUtils.put(activity, BATTERY_OL_VERSION, "-1");
                SPUtils.put(activity, BATTERY_OL_INFO, null);
                break;
            case SYSTEM_CODE:
                SPUtils.put(activity, SYSTEM_OL_VERSION, "-1");
                SPUtils.put(activity, SYSTEM_OL_INFO, null);
                break;
        }
    }

    /**
     * 描述：版本比较
     * @param spVersionValue
     * @param netVersionValue
     * @param type
     * @return  true 有更新
     *          false 无更新
     */
    private boolean comparisonVersionValue(String spVersionValue, String netVersionValue, int type) {
        try {
            // A missing or empty version on either side means no update.
            if (spVersionValue == null || netVersionValue == null || spVersionValue.length() == 0 ||
                    netVersionValue.length() == 0) return false;
            // A camera whose current version is below 1.5 never reports an update, e.g. current
            // 1.4 against 2.0 returns false.
            if (type == FirmwareType.CLOUD_FIRMWARE.getKey() &&
                    FormatDigitalUtil.compareDoubleStr(spVersionValue, "1." + 5) == -1) return false;
            // Fly firmware uses judge2DoubleNumIsStep with the new version first instead of a
            // plain greater-than test.
            if(type == FirmwareType.FLY_FIRMWARE.getKey()){
                return FormatDigitalUtil.judge2DoubleNumIsStep(netVersionValue,spVersionValue);
            }
            // Other types report an update only when the new version is strictly greater, e.g. 1.3
            // against 1.2 is true and equal versions are false; any exception also gives false.
            return FormatDigitalUtil.compareDoubleStr(netVersionValue, spVersionValue) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onDestory() {
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 80, null);
        // With handler null, updateCallback drops late install results; the version helper and
        // this object are unregistered from EventBus so no further events reach either.
        if (handler != null)   handler = null;
        if (settingDao != null)  settingDao = null;
        if (animationUtils != null)  animationUtils = null;
        if (firmwareVersionUpdetaHelper != null) {
            EventBus.getDefault().unregister(firmwareVersionUpdetaHelper);
            firmwareVersionUpdetaHelper = null;
        }
        if (downloadFileUtils != null) {
            downloadFileUtils = null;
        }
        if (animationUtils != null){
            animationUtils = null;
        }
        EventBus.getDefault().unregister(this);
    }

}
