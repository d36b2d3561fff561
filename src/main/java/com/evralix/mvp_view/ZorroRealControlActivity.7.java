package com.evralix.mvp_view;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.beans.ChangeDPIEvent;
import com.evralix.beans.ObstacleStateEvnet;
import com.evralix.beans.UICallBack;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.dao.SettingDao;
import com.evralix.drone.ControlHand;
import com.evralix.event.ChangeUnitEvent;
import com.evralix.event.EventConnState;
import com.evralix.event.RealControlLifeEvent;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.GuidePageHelper;
import com.evralix.mvp_view.helper.RealControlHelper.CustomCameraHelper;
import com.evralix.mvp_view.helper.RealControlHelper.O2SmartViewListener;
import com.evralix.mvp_view.helper.RealControlHelper.ObstacleHelper;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.RealControlHelper.UsbConnButNotConnDrone;
import com.evralix.mvp_view.helper.RealControlHelper.VideoTrackeHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iflytek.AwakenHelper;
import com.evralix.mvp_view.iflytek.VoiceIdentifyHelper;
import com.evralix.mvp_view.live.helper.ILiveHelper;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.RonStringUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CompassView;
import com.evralix.views.RoundProgressBar;
import com.yolanda.nohttp.download.DownloadQueue;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import java.text.DecimalFormat;

/**
 *  实时画面主界面
 */
public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener,
        SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener {
    /**
     * 显示屏
     */
    private SurfaceView surfaceView;
    private CompassView compass, compassView_Smart, compassPointer;
    private ImageView landOrLock, returnOrFlyByOneKey;
    private TextView tvHight, tvDis;//飞行高度控件 飞行距离控件
    private TextView tvBouncedTitle, tvBouncedContent;
    private Button TakeOff;
    private RelativeLayout bounced;
    public Handler handler;
    private RelativeLayout lock_layout;
    private CustomCameraHelper mCameraHelper;

    public static TextView video;
    private TextView tvSatellite, tvAircraft; //卫星个数控件 飞机电量控件
    private ImageView ivSatellite, ivAircraft; //卫星图标 飞机电量图标

    private ZorroRealControlListenerHelper zorroRealControlListenerHelper;
    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * 遥控器电量
     */
    private RoundProgressBar roundProgressBar;
    private TextView tvElectricityControl;
    private RelativeLayout in_remote_electricity;
    private UsbConnButNotConnDrone usbConnButNotConnDrone;// USB 连接但 无飞控 连接
    private ImageView btn_BreakBack;
    private ImageView img_smartIcon;
    private TextView tv_break_tip;
    private ImageView mIv_VoiceControl;

    private Thread getPlaneStateThread;
    /**
     * -1 before the first resume, 2 while resumed, 3 after onPause, 0 after onDestroy.
     */
    private byte ActivityLifeState = -1;
    public static boolean isUnLocked;//是否解锁
    private boolean isShowMap;//是否显示地图

    private boolean isSMartModel;//是否进入smart模块
    //实时画面view解码以及校正 ViewHelper
    private SurfaceViewHelper surfaceViewHelper;
    //避障 ViewHelper
    private ObstacleHelper obstacleHelper;
    private GuidePageHelper guidePageHelper;//open guidePage view
    //跟随 ViewHelper
    private VideoTrackeHelper videoTrackeHelper;
    private SettingDao settingDao;
    private ImageView viewGrid;
    private SensorManager mSensorManager;
    private ILiveHelper mLiveHelper;
    private AwakenHelper iflytekAwakenhelper;

    //用于拷贝的下载队列
    private DownloadQueue mCopyDownloadQueue;

    /**
     * At least one integer digit and exactly one decimal place: 12.34 formats as "12.3".
     */
    private DecimalFormat df = new DecimalFormat("######0.0");

    private O2SmartViewListener leftPanelSmartListener;
    private O2SmartViewListener rightPanelSmartListener;
    private byte connState;
    private boolean isStartShare;
    private int faileState;
    int numTime;
    /**
     * 飞机是否已经飞行 true:已飞行  false:未飞行
     */
    private boolean DroneHadFly;

    /** 当前弹窗是否为起飞确认 */
    private boolean isBouncedTakeOff;
    /** 是否已一键起飞 */
    private boolean isTakeOff;

    /**
     * Set once a warning has been given, so it is not repeated. Reset in initValues(false) and
     * onDestroy.
     */
    private boolean isBadlyLow10, isBadlyLow15;//是否处于上次报警过 电量low10  电量low15

    public static int voltage;//当前电压

    public static int lastRCPower;//上次遥控器的电量
    private int lastSatellite;//上次卫星的数量信息
    private int lastFlightHeight;//上次飞行的高度
    private int lastFollowState;//上次跟随的状态
    public VoiceIdentifyHelper voiceIdentifyHelper;//语音识别

    /**
     * 重置状态变量；true 时获取控制手，false 时清空界面显示
     */
    public void initValues(boolean isChangeControlHand) {
        // -1 marks each value as unknown, so the next real reading always differs from the last
        // one and is shown.
        GlobalVariable.init();
        voltage = -1;
        lastSatellite = -1;
        lastFlightHeight = -1;
        lastFollowState = -1;
        lastRCPower = -1;
        connState = -1;
        if (isChangeControlHand) {
            // Without a control server no control hand is requested, and the UI is not cleared
            // either.
            if (GduApplication.getSingleApp().controlServer != null) {
                // Only resultType 0 stores the control hand. On failure the previous
                // GlobalVariable.controlHand stays.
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

            // The low-battery flags are cleared below so the 10 and 15 warnings can fire again
            // after reconnecting.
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
        // Any EventConnState is treated as a successful connection; its content is not read.
        setConnDroneState(true);
    }

    /**
     * 结束界面
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void finishAcivity(RealControlLifeEvent realControlLifeEvent) {
        finish();
    }

    /**
     * 显示或隐藏障碍物
     *
     * @param obstacleStateEnum
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void ObstacleStateEvent(ObstacleStateEvnet obstacleStateEnum) {
        // Only closing clears the drawn obstacles. Opening leaves the display to obstacleHelper.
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
        if (surfaceViewHelper != null) {
            // The cast keeps the low 8 bits: an index of 256 would arrive as 0.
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
        // -1 is the "no reading yet" value set in initValues; skip it so the N/A text stays.
        if (lastFlightHeight != -1) {
            tvHight.setText(String.valueOf(RonStringUtils.disValue2String(df, lastFlightHeight)));//按新单位显示高度
        }
        if (GlobalVariable.flyDistance != -1) {
            // flyDistance is divided by 100 before formatting: a stored 1234 is passed as 12.34.
            // The -1 check keeps the N/A text when no distance is known.
            tvDis.setText(String.valueOf(RonStringUtils.disValue2String(df, GlobalVariable.flyDistance / 100f)));    //飞行距离
        }
    }

    /**
     * 根据飞行状态更新是否已飞行及左侧按钮图标
     */
    private void droneHadFly() {
        // 1 and -1 both count as not yet flown, and any other value as flown. Only the land/lock
        // icon differs between the branches.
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
        // The bounced layout and its TakeOff button are shared by two dialogs. This flag records
        // which one is showing.
        isBouncedTakeOff = true;
        TakeOff.setText(getResources().getText(R.string.AutomatiakeTOff));
        tvBouncedTitle.setText(getResources().getText(R.string.isAutomatiakeTOff));
        tvBouncedContent.setText(getResources().getText(R.string.hint));
        bounced.setVisibility(View.VISIBLE);
    }
    private void reminderBounced() {
        // Marks the shared dialog as the stop-record reminder, not the take-off confirmation.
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
        // Set before the command's result arrives and not cleared on failure.
        isTakeOff = true;
        bounced.setVisibility(View.GONE);
        GduApplication.getSingleApp().gduCommunication.oneKeyFly(new SocketCallBack() {
            @Override
            public void callBack(byte i, GduFrame data) {
                // Only failure is reported, as handler message 999 carrying the text. Success
                // posts nothing.
                if (i != 0) {//一键起飞失败
                    handler.obtainMessage(999, getString(R.string.Label_TALEOFF_ERR)).sendToTarget();
                }
            }
        });
    }

    /**
     * 降落
     */
    private void verticalLanding() {
        // Gesture mode is closed even when the drone is locked and no landing is sent.
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            videoTrackeHelper.closeGesture();
        }
        if (isUnLocked) {
            GduApplication.getSingleApp().gduCommunication.verticalLanding(new SocketCallBack() {
                @Override
                public void callBack(byte i, GduFrame data) {
                    if (i == 0) {//垂直降落
                        // 997 is posted on success and 999 with an error text on failure.
                        handler.obtainMessage(997).sendToTarget();
                    } else {
                        handler.obtainMessage(999, getString(R.string.Label_OneKeyDown_ERR)).sendToTarget();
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
            // With backState 2, no confirmation dialog is shown. The break-return button and tip
            // are shown instead.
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
        // Checks isThisNormalBoot, not GlobalVariable.isNormalBoot as onResume and onPause do;
        // when false, nothing below is released.
        if (!isThisNormalBoot) {
            return;
        }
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
        // These globals outlive the activity, so they are put back to fixed values before the next
        // screen uses them.
        GlobalVariable.timerPhotoNum = 5;
        GlobalVariable.time = 2;
        // The state goes to 0 after destroy; startConnAnim only runs at 2 (set in
        // onResumeVariableSet) and onPause sets 3, so a late connection event cannot start the
        // animation here.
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
        // Unregisters the @Subscribe methods, so events arriving after finish no longer reach this
        // activity's views.
        EventBus.getDefault().unregister(this);
        obstacleHelper.onDestroy();
        zorroRealControlListenerHelper.onDestory();
        GduApplication.getSingleApp().toast.onDestroy();
        // Each byte must match the one the cycle callback was registered with, or that callback
        // keeps firing after the activity is gone.
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 36);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 18);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 38);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 80);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 50);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) -84);
        if (iflytekAwakenhelper != null) {
            iflytekAwakenhelper.onDestory();
        }

    }

    /**
     * 显示摇控器信息
     */
    private void showRCBattery() {
        // 0 means no remote controller on USB. Any other value shows the battery views.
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
        // Without a normal boot all the resume work below is skipped. onPause skips its matching
        // work the same way.
        if (!GlobalVariable.isNormalBoot) {
            return;
        }
        if (GlobalVariable.isRaw) {
            video.setText(" ");
        }
        isStartShare = false;
        // Keep this order: onResumeVariableSet sets ActivityLifeState to 2, which startConnAnim
        // requires before it shows the USB animation.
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
                // onBackPressed ignores back while this flag is true, so it is cleared one second
                // after each resume.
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
            // The layout only changes when the mode differs from the last resume; isSMartModel
            // starts false, so a first resume outside smart mode changes no views here.
            isSMartModel = GlobalVariable.isSmartModel;
            if (isSMartModel) {
                img_smartIcon.setVisibility(View.VISIBLE);
                compass.setVisibility(View.GONE);
                compassPointer.setVisibility(View.GONE);
            } else {
                img_smartIcon.setVisibility(View.GONE);
                compass.setVisibility(View.VISIBLE);
                // Without a connection the pointer is left in its current visibility.
                if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                    compassPointer.setVisibility(View.VISIBLE);
                }
            }
            // The panel is shown as locked while isUnLocked is false. The second argument is true
            // only for the RC USB connection.
            showPanel(!isUnLocked, GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB);
        }

        // onPause pauses the compass chosen by this same flag, so pause and resume stay paired
        // only if the flag is not changed between them.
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
            // The preview starts only when connected, and the video control is enabled 3 seconds
            // later.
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
        ActivityLifeState = 2;
        // onPause sets this back to true, so it is true exactly while the activity is paused.
        GlobalVariable.stopPreViewByUser = false;
        //根据选项来判断是否显示语音识别图标
        mIv_VoiceControl.setVisibility(UavStaticVar.isOpenVoiceControl ? View.VISIBLE : View.GONE);
    }

    /**
     * onResume 功能设置
     */
    private void onResumeFunction() {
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
        // Runs only with no connection, an RC USB link and a resumed activity. The helper is
        // created once and reused.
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
        // The helper is null if the animation never started. The null set in onDestroy also makes
        // this a no-op afterwards.
        if (usbConnButNotConnDrone != null) {
            usbConnButNotConnDrone.stopAnim();
            usbConnButNotConnDrone.cancelDialog();
        }
    }

    /***
     * 获取引导页打开参数,并按模式和连接方式显示引导页
     */
    private void initOpenGuidePage() {
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            // Guide page ids: 1 WiFi normal, 2 WiFi smart, 3 RC USB normal, 4 RC USB smart. Other
            // connection types show no guide.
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
        // The DAO is fetched once. The grid defaults to visible when the setting has never been
        // stored.
        if (settingDao == null) {
            settingDao = SettingDao.getSingle();
        }
        if (null == settingDao) return;
        if (settingDao.getBooleanValue("zorro_Label_Grid", true)) {
            viewGrid.setVisibility(View.VISIBLE);
        } else {
            viewGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // With the electronic rail open and the map shown, back is ignored here.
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
        // The orientation listener is registered in onResume, so it is removed on every pause.
        mSensorManager.unregisterListener(this);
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
        GlobalVariable.stopPreViewByUser = true;
        if (null != surfaceView) {
            // Message 200 is posted 300 ms after pausing, only when a surface view exists.
            handler.sendEmptyMessageDelayed(200, 300);
        }
        if (voiceIdentifyHelper != null) {
            // Voice recognition is torn down on each pause, not only when the activity is
            // destroyed.
            voiceIdentifyHelper.onDestroy();
        }
    }

}
