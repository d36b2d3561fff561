package com.evralix.mvp_view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.cloudmedia.DroneMultimediaLandActivity;
import com.evralix.mvp_view.helper.RealControlHelper.SurfaceViewHelper;
import com.evralix.mvp_view.helper.RealControlHelper.VideoTrackeHelper;
import com.evralix.mvp_view.helper.ZorroRealControlListenerHelper;
import com.evralix.mvp_view.iflytek.VoiceIdentifyHelper;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.test.DialogShowDroneInfo;
import com.evralix.util.AnimationUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.dialog.BlackGeneralDialog;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;
import com.evralix.views.ControlViewSmart;
import com.evralix.views.RoundProgressBar;
import com.evralix.views.camera.CameraSettingView;

/**
 *
 * 实时传输图像的界面
 */
public class ZorroRealControlActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, ZorroRealControlListenerHelper.OnCheckedChangeListener.EndVideoListener {

    private VideoTrackeHelper videoTrackeHelper;

    private boolean isNeedShowPlane = false;
    /**
     * 电压值
     **/
    public static int voltage;

    private int Dialog_Type;//时显示dialog
    private int Toast_Type;//时显示toast
    private int Enabled_Type;//时成功


    private ZorroRealControlListenerHelper zorroRealControlListenerHelper;
    private ZorroRealControlListenerHelper.OnCheckedChangeListener onCheckedChangeListener;

    public Handler handler;

    /**
     * 左侧控制面板
     **/
    private RelativeLayout leftMenu;
    private ImageView leftMenuBack, leftMenuOut;
    /**
     * 右侧控制面板
     **/
    private RelativeLayout rightMenu;
    private ImageView rightMenuBack, rightPackBg, rightMenuOut;
    /**
     * 顶部
     **/
    private TextView tvSatellite, tvAircraft;
    private ImageView ivAircraft, ivSatellite;

    private TextView tvElectricityControl;
    private RoundProgressBar roundProgressBar;

    private boolean isToastGPS = false;

    /**
     * 是否显示电池
     **/
    private RelativeLayout in_remote_electricity;

    private boolean showGpsWake, isShow;
    private ImageView btn_BreakBack;

    private byte currentRollValue;
    /**
     * 云台角度显示
     **/
    private TextView tv_value;

    private ControlViewSmart leftPanelSmart;
    private ControlViewSmart rightPanelSmart;
    private SurfaceViewHelper surfaceViewHelper;
    /**
     * 紧急降落提示语
     **/
    private TextView tv_break_tip;

    /**
     * 飞机是否已解锁
     **/
    public static boolean isUnLocked;

    public static int tag = 1;
    public static TextView video;

    /**
     * 控制条
     **/
    private View fl_controlViewSmart;

    /**
     * 相机设置相关View
     **/
    private CameraSettingView mCameraSettingView;
    /***测试模式下相机按钮点击计数***/
    int testShow;
    private boolean iScameraShow;
    DialogShowDroneInfo showDroneInfo;

    /**
     * Returns true only when pose mode is off and algorithmType is null, NONE or a type not listed
     * here. For any active mode, tag picks the feedback: Dialog_Type opens a dialog, Toast_Type
     * shows a toast, and Enabled_Type shows nothing and only returns false. The tag is compared in
     * that order, so if two of these fields hold the same value, the earlier branch wins.
     */
    public boolean JudgeSmartMode(int tag) {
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


    /**
     * Single-button notice dialog. Its callbacks do nothing, so it only informs the user.
     */
    private void initDialog(String msg) {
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
        // Only Conn_Sucess passes. Conn_MoreOne gets its own message, and every other state is
        // reported as not connected.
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
                // Voice control only shows its notice while connected. Confirming re-hides the
                // virtual keys on devices with a navigation bar.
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
                // In the test environment the connection check is skipped. While video or GPS
                // tracking is running, the state screen is not opened.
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
                // The emergency return is sent only when backState is 2 or droneFlyState is 3. The
                // reply result is ignored.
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
                // Tapping the emergency tip hides it.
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
        // The voice helper is torn down before any other check, so it is stopped even when the
        // smart mode menu is then refused.
        if (voiceIdentifyHelper != null) {
            voiceIdentifyHelper.onDestroy();
        }

        // At 75 or above smart modes are refused. For example, 74 passes and 75 is blocked.
        if (GlobalVariable.DroneTemp >= 75) {
            GduApplication.getSingleApp().show(getString(R.string.state_plane_temp_abnormal_can_not_use));
            return;
        }

        // In raw mode, this click only sends the save-format command with 1 and returns; the mode
        // selection is not opened.
        if (GlobalVariable.isRaw) {
            GduApplication.getSingleApp().gduCommunication.setSaveFormat(null, (byte) 1);
            return;
        }
        //算法模式 目标跟踪 定点环绕
        if (JudgeSmartMode(Toast_Type) && GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE) {
            videoTrackeHelper.createSelectVisionType(ZorroRealControlActivity.this, voiceIdentifyHelper);
        }
    }

    public VoiceIdentifyHelper voiceIdentifyHelper;

    /**
     * 云媒体 分别对盒子和地面进行判断、处理
     */
    private void inZorroCloudMedia() {
        // The checks run in order: landed, camera state, connection, then no smart mode active.
        // Each one that fails returns without opening the media screen.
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
        // With tag equal to 3, a reminder is shown and the media screen is not opened.
        if (3 == tag) {
            reminderBounced();
            return;
        }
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

        // testShow counts every click that passes the checks. In the test environment, every
        // second click opens the drone info dialog instead of the camera settings.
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

    private void animationTip(TextView tv, boolean isShake) {
        if (isShake) {
            tv.setVisibility(View.VISIBLE);
            // The tip shakes by moving between 0 and -20 px on X. With an infinite reverse repeat
            // and a strong overshoot, this reads as a continuous shake until the view is hidden.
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
        // Takeoff is refused below 21% drone power. For example, 20 shows the low-power dialog and
        // 21 goes on to the environment and compass checks.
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
            // Takeoff needs both the environment and the compass to be normal. If only one is
            // abnormal, a toast names that one.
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
     * sty selects the action run on confirm: 1 is vertical landing, and 2 is one-key return. It
     * also sets the button text and text alignment.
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
                                // 998 for success, or 999 with the error text as obj.
                                if (result == 0) {
                                    handler.obtainMessage(998).sendToTarget();
                                } else {
                                    handler.obtainMessage(999, getString(R.string.Label_Return2Home_ERR)).sendToTarget();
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
        // Over WiFi the stick panels toggle, but only once the drone is unlocked or the test
        // environment is on. If either panel is hidden, all three views are shown together.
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
        // currentRollValue is a byte that starts at 0. It moves one step per click and is then
        // clamped to -30..30. It can reach at most 31 or -31 before the clamp pulls it back, so
        // the byte never wraps. For example, at 30 a plus click gives 31, the clamp resets it to
        // 30, and 30 is sent again.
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
        // arg1 carries the satellite count. Anything above 40 is treated as no usable count: the
        // number is hidden and the plain icon is shown.
        int gpsNum = message.arg1;
        if (gpsNum > 40) {
            tvSatellite.setVisibility(View.GONE);
            GlobalVariable.isShowGPS = false;
            tvSatellite.setTextColor(Color.WHITE);
            ivSatellite.setImageResource(R.drawable.flux_icon);
            return;
        }
        tvSatellite.setText(gpsNum + "");
        tvSatellite.setVisibility(View.VISIBLE);
        // Below 8 satellites, each update swaps between the low and normal icon, so the icon
        // blinks at the rate the updates arrive.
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
            // The 8 to 11 warning toast is guarded by isToastGPS, which is only ever set to true
            // here, so later updates in this range stay silent.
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
        // When RC_usb_hadConn is 0 the remote battery view is left untouched.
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
        // voltage is public static, so the last drone battery percentage stays readable outside
        // this activity.
        voltage = message.arg1;
        tvAircraft.setText(voltage + "%");
        // Only 31 to 100 counts as normal. 30 or below, or any value above 100, switches to the
        // blinking low icon. For example, 31 shows normally, 30 blinks, and 101 blinks with N/A in
        // place of the number.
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


}
