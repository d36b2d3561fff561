/*
 * Drives a remote-control settings panel and a separate RC-pairing Wi-Fi list. It covers control
 * mode, fly mode, the C1/C2 custom buttons, stick-mode (hand) choice, the rocker and voice
 * switches, and remote-control pairing. Clicks either change shared GlobalVariable/UavStaticVar
 * flags directly or go through ControlSetPresenter, whose results come back through the
 * IControlSetView methods implemented here. Raw socket replies from gduCommunication arrive off
 * the UI path, so they are posted as messages to the handler, which updates views and the
 * curC1/curC2/preC1/preC2 state. The constructor registers with EventBus and onDestory unregisters
 * it and nulls the handler, so late socket callbacks are dropped.
 */
package com.evralix.mvp_view.helper;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.AlgorithmMark;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.ControlHand;
import com.evralix.drone.PlanType;
import com.evralix.drone.WifiInfo;
import com.evralix.event.EventConnState;
import com.evralix.gduclient.util.ActionUtil;
import com.evralix.mvp_presenter.ControlSetPresenter;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.adapter.PlaneSetControlC1C2Adapter;
import com.evralix.mvp_view.adapter.WifiInfoAdapter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IControlSetView;
import com.evralix.phonedrone.R;
import com.evralix.server.WifiConnConfig;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.AnimationUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * 遥控器设置Helper类
 */
public class ControlSetHelper implements View.OnClickListener, IControlSetView, WifiInfoAdapter.OnWifiConnectListener {
    
    //遥控器界面
    private View view;
    /**
     * Separate root view that holds the RC-pairing Wi-Fi list, its spinner and its close icon;
     * initView looks those views up here, not in the panel view.
     */
    private View mWifiSetView;
    //设置遥控界面
    private LinearLayout mSetControlLayout;
    //wifi列表界面
    private LinearLayout mRcMatchLayout;
    //wifi  ListView
    private ListView mWifiListView;
    //wifi加载图标
    private ImageView mWifiScanLoadingView;
    //关闭wifi扫描图片
    private ImageView mMatchCancelImageView;
    private TextView iv_switch_control_mode;
    private TextView tv_mode_select;
    private TextView tv_anima_sport_mode, tv_anima_standard_mode;
    private TextView tv_define_c1, tv_define_c2;
    private TextView tv_fool_mode;
    private TextView tv_capacity_mode;
    private ImageView iv_switch_hand_control;
    private ImageView iv_switch_show_rocker;
    private ImageView iv_america_control;
    private TextView tv_america;
    private ImageView iv_china_control;
    private TextView tv_china;
    private ImageView iv_japan_control;
    private TextView tv_japan;
    private ImageView iv_mode_control;
    //点击遥控模式出现
    private LinearLayout ll_mode_select;
    //动画运动模式初级模式
    private LinearLayout ll_animation_mode;
    //自定义摇杆C1、C2
    private LinearLayout ll_c1_spread, ll_c2_spread;
    //遥控匹配
    private TextView tv_rc_match;

    //遥控匹配
    private RelativeLayout mRl_RcMatch;

    private RelativeLayout rl_fly_mode;
    private RelativeLayout rl_hand_control;
    private LinearLayout ll_control_explain;

    private View line;
    private View mIv_Voicecontrol_on2off;
    private View mRl_Voicecontrol;

    /**
     * Holds tv_capacity_mode then tv_fool_mode, in that order, and is handed to scale_StretchSize
     * when the mode selector expands.
     */
    private TextView[] textView;
    private AnimationUtils animationUtils;
    //解析器、Presenter
    private ControlSetPresenter controlSetPresenter;
    //Dialog
    private DialogUtils dialogUtils;
    //上下文
    private Activity activity;
    //遥控模式列表
    private ListView mLv_Control_C1, mLv_Control_C2;
    /**
     * One adapter instance is shared by both the C1 and C2 lists, so its current value must be
     * reset with setCurValue before either list is shown.
     */
    private PlaneSetControlC1C2Adapter planeSetControlC1C2Adapter;
    //wifi 遥控模式 列表
    private WifiInfoAdapter mWifiInfoAdapter;
    /**
     * Full-panel overlay made visible shortly after the control-mode selector opens; a tap on it
     * collapses the selector back to the current mode.
     */
    private View overly;
    /**
     * Captured from GlobalVariable.controlHand at construction and only re-read in
     * setControlHandPic, after a hand change result arrives.
     */
    private ControlHand selectHand = GlobalVariable.controlHand;
    /**
     * Records the last tapped hand button: 1 America, 2 China, 3 Japan, matching the codes passed
     * to selectControlHand.
     */
    private int currentHand = 1;


    /**
     * Last C1 and C2 values read from or accepted by the remote control; used as the
     * fallback when a set command fails.
     */
    private byte preC2, preC1;

    /**
     * Handler message codes; the byte values widen to int when used as Message.what, so every code
     * from 2 through 8 must stay distinct.
     */
    private final byte IS_SEND = 0x02, SEND_FAILE = 0x03, SUCCESSC1C2 = 0x04;
    private final int FAILEC1 = 0x05, FAILEC2 = 0x06;
    /**
     * Labels for the C1/C2 options, indexed directly by curC1 and curC2 and by the list row
     * position.
     */
    private String[] C1C2_Data;
    private final byte GETC1C2 = 0x07;


    /**
     * Message code posted 200 ms after the control-mode selector expands, so the overlay appears
     * once the animation has started.
     */
    private final int SELECT_CONTROL_MODE = 8;
    /**
     * While true, changeControlHandSuccess and changeControlHandFaile do nothing. It is set
     * whenever a Wi-Fi connection is seen and cleared when a hand button is tapped.
     */
    private boolean isWIFISet;
    /**
     * Read once at construction from GlobalVariable.DroneFlyMode; showFlyMode and the fly-mode
     * commands use this copy, and the shown code never updates it.
     */
    private int flyMode = GlobalVariable.DroneFlyMode;
    private OnOpenMicroListener onOpenMicroListener;
    /**
     * Chosen in MatchRcDialog and read later in confirmMatch, so the dialog must always run before
     * the confirm step.
     */
    private boolean is5Dot8G;
    private final String DEFAULT_PASSWORD = "12345678";

    /**
     * Static, so it is shared by every instance. initData only ever sets it to true when
     * RECORD_AUDIO is granted, and the voice dialog reads it.
     */
    public static boolean isRecordPermission;
    /**
     * Indices into C1C2_Data; both stay 0 until the GETC1C2 reply sets them or a set command is
     * accepted.
     */
    private byte curC1 = 0;
    private byte curC2 = 0;

    /**
     * activity and mWifiSetView are assigned before initView because initView and initData look up
     * views in mWifiSetView and build helpers from activity. EventBus is registered last, so
     * deviceConnChange cannot run before the views exist.
     */
    public ControlSetHelper(View v, View mWifiSetView, Activity activity) {
        this.view = v;
        this.activity = activity;
        this.mWifiSetView = mWifiSetView;
        initView(v);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * After finding every view, the init calls run in a set order. initData must come first
     * because it fills textView from the mode views and creates mWifiInfoAdapter, which
     * initListener later needs. switchControlEnable runs last so the hand icons reflect the
     * current connection type.
     */
    private void initView(View v) {
        mSetControlLayout = v.findViewById(R.id.in_set_control_layout);
        mRcMatchLayout = mWifiSetView.findViewById(R.id.in_rc_match_layout);
        mWifiListView = mWifiSetView.findViewById(R.id.wifi_info_listview);
        mWifiScanLoadingView = mWifiSetView.findViewById(R.id.wifi_scan_loading_imageview);
        mMatchCancelImageView = mWifiSetView.findViewById(R.id.match_cancel_imageview);

        tv_mode_select = v.findViewById(R.id.tv_mode_select);
        ll_animation_mode = v.findViewById(R.id.ll_animation_mode);
        tv_anima_sport_mode = v.findViewById(R.id.tv_anima_sport_mode);
        tv_anima_standard_mode = v.findViewById(R.id.tv_anima_standard_mode);

        tv_define_c1 = v.findViewById(R.id.tv_define_c1);
        tv_define_c2 = v.findViewById(R.id.tv_define_c2);
        ll_c1_spread = v.findViewById(R.id.ll_c1_spread);
        ll_c2_spread = v.findViewById(R.id.ll_c2_spread);
        tv_rc_match = v.findViewById(R.id.tv_rc_match);
        iv_switch_hand_control = (ImageView) v.findViewById(R.id.iv_switch_hand_control);
        iv_switch_show_rocker = (ImageView) v.findViewById(R.id.iv_switch_show_rocker);
        iv_america_control = (ImageView) v.findViewById(R.id.iv_america_control);
        iv_china_control = (ImageView) v.findViewById(R.id.iv_china_control);
        iv_japan_control = (ImageView) v.findViewById(R.id.iv_japan_control);
        rl_hand_control = (RelativeLayout) v.findViewById(R.id.rl_hand_control);
        ll_control_explain = (LinearLayout) v.findViewById(R.id.ll_control_explain);
        line = v.findViewById(R.id.view);

        mRl_RcMatch = (RelativeLayout) v.findViewById(R.id.rl_rc_match);

        iv_switch_control_mode = (TextView) v.findViewById(R.id.iv_switch_control_mode);
        ll_mode_select = (LinearLayout) v.findViewById(R.id.ll_control_mode_select);
        tv_capacity_mode = (TextView) v.findViewById(R.id.tv_control_noopsyche_mode);
        tv_fool_mode = (TextView) v.findViewById(R.id.tv_control_standard_mode);
        mRl_Voicecontrol = v.findViewById(R.id.rl_iflytek_VoiceControl);
        mIv_Voicecontrol_on2off = v.findViewById(R.id.iv_switch_voicecontrol_on2off);
        // The voice switch starts from the shared static flag, so it keeps its state across panel
        // instances.
        mIv_Voicecontrol_on2off.setSelected(UavStaticVar.isOpenVoiceControl);

        mLv_Control_C1 = (ListView) v.findViewById(R.id.lv_planset_control_C1);
        mLv_Control_C2 = (ListView) v.findViewById(R.id.lv_planset_control_C2);

        overly = v.findViewById(R.id.planset_control_overlying);

        tv_america = (TextView) v.findViewById(R.id.tv_america);
        tv_china = (TextView) v.findViewById(R.id.tv_china);
        tv_japan = (TextView) v.findViewById(R.id.tv_japan);
        initData();
        initC1C2Event();
        showControlMode();
        showFlyMode();
        showHandRockerSwitch();
        showWifiFunction();
        initListener();
        switchControlEnable();
    }

    /**
     * The pairing row is shown only for Wi-Fi-version drones, as reported by ToolManager.
     */
    private void showWifiFunction() {
        if (ToolManager.isWifiVersionDrone()) {
            mRl_RcMatch.setVisibility(View.VISIBLE);
        } else {
            mRl_RcMatch.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the option labels, then asks the remote control for its current settings. In the
     * reply, content bytes 2 and 3 are C1 and C2 and travel to the handler as arg1 and arg2. The
     * length check guards index 3. The handler field is copied into a local because onDestory may
     * null it from another thread. Both lists share the same adapter.
     */
    private void initC1C2Event() {
        C1C2_Data = activity.getResources().getStringArray(R.array.PlanSet_C1C2_Parameter);
        GduApplication.getSingleApp().gduCommunication.getRCSet(new SocketCallBack() {
            @Override
            public void callBack(byte errCode, GduFrame response) {
                Handler h = handler;
                if (errCode == 0 && h != null && response.frame_content.length > 3) {
                    h.obtainMessage(GETC1C2, response.frame_content[2], response.frame_content[3]).sendToTarget();
                }
            }
        });

        planeSetControlC1C2Adapter = new PlaneSetControlC1C2Adapter(activity, C1C2_Data);
        mLv_Control_C1.setAdapter(planeSetControlC1C2Adapter);
        mLv_Control_C2.setAdapter(planeSetControlC1C2Adapter);
    }

    /**
     * Collapses the C1 list and shows the chosen label at once, then sends the command only if
     * connected. The command carries both buttons, so the current curC2 is resent unchanged; for
     * example, with curC2 = 2, picking C1 row 1 sends (1, 2).
     */
    private void setC1Parameter(final int value) {
        this.animationUtils.scaleShrinkYAnimation(activity, ll_c1_spread, tv_define_c1, (byte) value);
        if (connStateToast()) {
            GduApplication.getSingleApp().gduCommunication.setRCC1AndC2((byte) value, curC2, new SocketCallBack() {
                @Override
                public void callBack(byte errCode, GduFrame response) {
                    Handler h = handler;
                    if (h == null) {
                        return;
                    }
                    if (errCode == 0) {
                        h.obtainMessage(SUCCESSC1C2).sendToTarget();
                        // curC1 changes only after the remote control accepts the value; on
                        // failure it falls back to preC1, the last value read from or accepted
                        // by the remote control.
                        curC1 = (byte) value;
                        preC1 = curC1;
                    } else {
                        h.obtainMessage(FAILEC1, 1).sendToTarget();
                        curC1 = preC1;
                    }
                }
            });
        }
    }

    /**
     * Mirror of setC1Parameter: the command carries both buttons, so curC1 goes with the new C2
     * value. The result follows the same rules, with curC2 and preC2 updated on success and
     * restored on failure.
     */
    private void setC2Parameter(final int value) {
        this.animationUtils.scaleShrinkYAnimation(activity, ll_c2_spread, tv_define_c2, (byte) value);
        if (connStateToast()) {
            GduApplication.getSingleApp().gduCommunication.setRCC1AndC2(curC1, (byte) value, new SocketCallBack() {
                @Override
                public void callBack(byte errCode, GduFrame response) {
                    Handler h = handler;
                    if (h == null) {
                        return;
                    }
                    if (errCode == 0) {
                        h.obtainMessage(SUCCESSC1C2).sendToTarget();
                        curC2 = (byte) value;
                        preC2 = curC2;
                    } else {
                        h.obtainMessage(FAILEC2, 1).sendToTarget();
                        curC2 = preC2;
                    }
                }
            });
        }
    }

    /**
     * Creates the helpers and the presenter (which receives this object as its view), wires the
     * Wi-Fi adapter, and records microphone permission once. If permission is granted later, this
     * instance does not see it.
     */
    private void initData() {
        animationUtils = new AnimationUtils();
        dialogUtils = new DialogUtils(activity);
        controlSetPresenter = new ControlSetPresenter(this);
        textView = new TextView[2];
        textView[0] = tv_capacity_mode;
        textView[1] = tv_fool_mode;
        mWifiInfoAdapter = new WifiInfoAdapter(activity);
        mWifiListView.setAdapter(mWifiInfoAdapter);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            isRecordPermission = true;
        }
    }

    /**
     * EventBus delivers connection-state changes on the main thread, so the hand icons can be
     * touched directly here.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState eventConnState) {
        switchControlEnable();
    }

    /**
     * Over a Wi-Fi connection the hand icons become unclickable and isWIFISet is raised; over the
     * RC USB connection they become clickable again. Any other connection type leaves both the
     * icons and the flag as they were.
     */
    private void switchControlEnable() {
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_WIFI) {
            showControlHand();
            isWIFISet = true;
            iv_america_control.setClickable(false);
            iv_china_control.setClickable(false);
            iv_japan_control.setClickable(false);
        } else if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
            showControlHand();
            iv_america_control.setClickable(true);
            iv_china_control.setClickable(true);
            iv_japan_control.setClickable(true);
        }
    }


    /**
     * The mode button text follows GlobalVariable.isSmartModel: capacity_mode when true, fool_mode
     * otherwise.
     */
    private void showControlMode() {
        if (GlobalVariable.isSmartModel) {
            iv_switch_control_mode.setText(activity.getString(R.string.capacity_mode));
        } else {
            iv_switch_control_mode.setText(activity.getString(R.string.fool_mode));
        }
    }

    /**
     * The hand-control icon is on only when the algorithm type is Gesture. The rocker icon is on
     * only when a drone is connected and ZorroRealControlActivity.isClickSwitch is set.
     */
    private void showHandRockerSwitch() {
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture) {
            iv_switch_hand_control.setSelected(true);
        } else {
            iv_switch_hand_control.setSelected(false);
        }
        if (GlobalVariable.isConnDrone && ZorroRealControlActivity.isClickSwitch) {
            iv_switch_show_rocker.setSelected(true);
        } else {
            iv_switch_show_rocker.setSelected(false);
        }
    }

    /**
     * Only flyMode 8 shows the sport label; 9 and every other value show standard.
     */
    private void showFlyMode() {
        tv_mode_select.setSelected(true);
        if (flyMode == 8) {
            tv_mode_select.setText(activity.getString(R.string.mode_sport));
        } else if (flyMode == 9) {
            tv_mode_select.setText(activity.getString(R.string.mode_standard));
        } else {
            tv_mode_select.setText(activity.getString(R.string.mode_standard));
        }
    }

    /**
     * Selects at most one hand icon, the one that matches selectHand; any other value clears all
     * three. It then updates the labels to match.
     */
    private void showControlHand() {
        RonLog.LogE("================控制手:" + selectHand.name());
        if (selectHand == ControlHand.HAND_AMERICA) {
            iv_america_control.setSelected(true);
            iv_china_control.setSelected(false);
            iv_japan_control.setSelected(false);
        } else if (selectHand == ControlHand.HAND_CHINA) {
            iv_america_control.setSelected(false);
            iv_china_control.setSelected(true);
            iv_japan_control.setSelected(false);
        } else if (selectHand == ControlHand.HAND_JAPAN) {
            iv_america_control.setSelected(false);
            iv_china_control.setSelected(false);
            iv_japan_control.setSelected(true);
        } else {
            iv_america_control.setSelected(false);
            iv_china_control.setSelected(false);
            iv_japan_control.setSelected(false);
        }
        setControlHandText();
    }

    /**
     * The C1 and C2 lists get their own item listeners; every other control, including the
     * overlay, goes through onClick below.
     */
    private void initListener() {
        mLv_Control_C1.setOnItemClickListener(onC1ItemClickListener);
        mLv_Control_C2.setOnItemClickListener(onC2ItemClickListener);
        mIv_Voicecontrol_on2off.setOnClickListener(this);
        tv_mode_select.setOnClickListener(this);
        tv_anima_sport_mode.setOnClickListener(this);
        tv_anima_standard_mode.setOnClickListener(this);
        tv_define_c1.setOnClickListener(this);
        tv_define_c2.setOnClickListener(this);
        iv_switch_hand_control.setOnClickListener(this);
        iv_switch_show_rocker.setOnClickListener(this);
        iv_america_control.setOnClickListener(this);
        iv_china_control.setOnClickListener(this);
        iv_japan_control.setOnClickListener(this);
        iv_switch_control_mode.setOnClickListener(this);
        tv_capacity_mode.setOnClickListener(this);
        tv_fool_mode.setOnClickListener(this);
        tv_rc_match.setOnClickListener(this);
        mMatchCancelImageView.setOnClickListener(this);
        mWifiInfoAdapter.setOnConnectListener(this);
        overly.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_voicecontrol_on2off:
                if (null != onOpenMicroListener) {
                    onOpenMicroListener.open();
                }
                break;
            case R.id.tv_mode_select:
                // Passes whether the current label reads sport, so the expanded chooser can mark
                // the active option.
                this.animationUtils.scaleSpreadAnimation(ll_animation_mode, tv_mode_select, tv_mode_select.getText().toString().equals(activity.getString(R.string.mode_sport)), tv_anima_sport_mode, tv_anima_standard_mode);
                break;
            case R.id.tv_anima_sport_mode:
                // Conn_None and Conn_MoreOne only toast. Any other state, not just Conn_Sucess,
                // collapses the chooser and asks the presenter for code 4 along with the current
                // flyMode.
                switch (GlobalVariable.connStateEnum) {
                    case Conn_None:
                        dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                        break;
                    case Conn_MoreOne:
                        dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                        break;
                    default:
                        this.animationUtils.scaleShrinkAnimation(activity, this.ll_animation_mode, this.tv_mode_select, true);
                        // Sport sends code 4 here and standard sends code 5 below; failure
                        // re-renders from flyMode via changeFlyModeFaile.
                        this.controlSetPresenter.changeFlyMode(4, flyMode);
                        break;
                }
                break;
            case R.id.tv_anima_standard_mode:
                switch (GlobalVariable.connStateEnum) {
                    case Conn_None:
                        dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                        break;
                    case Conn_MoreOne:
                        dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                        break;
                    default:
                        this.animationUtils.scaleShrinkAnimation(activity, this.ll_animation_mode, this.tv_mode_select, false);
                        this.controlSetPresenter.changeFlyMode(5, flyMode);
                        break;
                }
                break;
            // The C1 list opens only over the RC USB connection. The shared adapter is first
            // pointed at curC1 so the right row is marked.
            case R.id.tv_define_c1:
                if (connStateToast()) {
                    if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                        planeSetControlC1C2Adapter.setCurValue(curC1);
                        this.animationUtils.scaleSpreadYAnimation(ll_c1_spread, tv_define_c1);
                    } else {
                        dialogUtils.Toast(activity.getString(R.string.connect_remote_control));
                    }
                }
                break;
            case R.id.tv_define_c2:
                if (connStateToast()) {
                    if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                        planeSetControlC1C2Adapter.setCurValue(curC2);
                        this.animationUtils.scaleSpreadYAnimation(ll_c2_spread, tv_define_c2);
                    } else {
                        dialogUtils.Toast(activity.getString(R.string.connect_remote_control));
                    }
                }
                break;
            // Only flips the icon; no global setting is changed here.
            case R.id.iv_switch_hand_control:
                if (iv_switch_hand_control.isSelected()) {
                    iv_switch_hand_control.setSelected(false);
                } else {
                    iv_switch_hand_control.setSelected(true);
                }
                break;
            // Turning the rocker off always works, but turning it on needs a connected drone. The
            // success toast is shown in every case, including when nothing changed.
            case R.id.iv_switch_show_rocker:
                if (iv_switch_show_rocker.isSelected()) {
                    iv_switch_show_rocker.setSelected(false);
                    ZorroRealControlActivity.isClickSwitch = false;
                } else if (GlobalVariable.isConnDrone && !iv_switch_show_rocker.isSelected()) {
                    iv_switch_show_rocker.setSelected(true);
                    ZorroRealControlActivity.isClickSwitch = true;
                }
                dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                break;
            // No confirm dialog opens without a Conn_Sucess connection. isWIFISet is cleared so
            // the presenter's result will toast and refresh the icons.
            case R.id.iv_america_control:
                if (!connStateToast()) {
                    return;
                }
                selectControlHand(1);
                currentHand = 1;
                isWIFISet = false;
                break;
            case R.id.iv_china_control:
                if (!connStateToast()) {
                    return;
                }
                selectControlHand(2);
                currentHand = 2;
                isWIFISet = false;
                break;
            case R.id.iv_japan_control:
                if (!connStateToast()) {
                    return;
                }
                selectControlHand(3);
                currentHand = 3;
                isWIFISet = false;
                break;
            // The delayed SELECT_CONTROL_MODE message shows the overlay 200 ms after the selector
            // starts expanding.
            case R.id.iv_switch_control_mode:
                animationUtils.scale_StretchSize(ll_mode_select, iv_switch_control_mode, textView);
                handler.sendEmptyMessageDelayed(SELECT_CONTROL_MODE, 200);
                break;
            case R.id.tv_control_noopsyche_mode:// 睿智
                overly.setVisibility(View.GONE);
                setNoopSycheMode();
                break;
            case R.id.tv_control_standard_mode:// 傻瓜
                overly.setVisibility(View.GONE);
                setStandardMode();
                break;
            // Pairing is refused only when connected and droneFlyState is not 0x01. Without a
            // Conn_Sucess connection, it proceeds whatever the fly state.
            case R.id.tv_rc_match:
                if (GlobalVariable.droneFlyState != 0x01 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                    Toast.makeText(activity, R.string.Label_CannotMatchRc, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    //遥控匹配
                    MatchRcDialog();
                }
                break;
            // Stops the presenter's Wi-Fi scan and hides the list; the scan is started again by
            // disMatchRC.
            case R.id.match_cancel_imageview:
                controlSetPresenter.stopScan();
                mRcMatchLayout.setVisibility(View.GONE);
                break;
            case R.id.planset_control_overlying:
                // Collapses the selector onto whichever mode view matches isSmartModel, so
                // dismissing without choosing keeps the current mode.
                if (overly.getVisibility() == View.VISIBLE) {
                    overly.setVisibility(View.GONE);
                    animationUtils.scale_Size(ll_mode_select, iv_switch_control_mode, GlobalVariable.isSmartModel ? tv_capacity_mode : tv_fool_mode);
                }
                break;
        }

    }

    /**
     * The voice switch click only calls this listener; it never toggles the voice state itself.
     */
    public void setOnOpenMicroListener(OnOpenMicroListener onOpenMicroListener) {
        this.onOpenMicroListener = onOpenMicroListener;
    }

    /**
     * Callback fired when the voice switch is tapped; this class calls nothing else on it.
     */
    public interface OnOpenMicroListener {
        void open();
    }

    //添加语音开关效果
    public void openVoiceControl() {
        // Flips the shared flag first. Turning voice off shows no dialog. Turning it on shows a
        // one-button dialog: with microphone permission it explains the feature, and without it,
        // confirming switches voice back off.
        UavStaticVar.isOpenVoiceControl = !UavStaticVar.isOpenVoiceControl;
        mIv_Voicecontrol_on2off.setSelected(UavStaticVar.isOpenVoiceControl);
        if (UavStaticVar.isOpenVoiceControl) {
            GeneralDialog dialog = new GeneralDialog(activity, R.style.NormalDialog) {
                @Override
                public void positiveOnClick() {
                    if (!isRecordPermission) {
                        UavStaticVar.isOpenVoiceControl = false;
                        mIv_Voicecontrol_on2off.setSelected(false);
                    }
                }

                @Override
                public void negativeOnClick() {

                }
            };
            dialog.setOnlyButton();
            if (isRecordPermission) {
                dialog.setTitleText(R.string.Label_iflytek_voiceControl);
                dialog.setContentText(R.string.Dialog_iflytek_voiceControl_tipContent);
            } else {
                dialog.setTitleText(R.string.Dialog_iflytek_voiceControl_permission_title);
                dialog.setContentText(R.string.Dialog_iflytek_voiceControl_permission_tipContent);
            }

            dialog.setPositiveButtonText(R.string.OK);
            dialog.show();

        }
    }

    /**
     * Uses the 5.8G path unless the plan type is O2Plan_Normal and a Conn_Sucess connection
     * exists. The 5.8G path needs RC_usb_hadConn to be non-zero, opens a loading dialog, and
     * points ActionUtil at a local endpoint on port 8002 when RC_usb_hadConn is 1. Otherwise it
     * uses the RC Wi-Fi module address on port 8001. The other path only needs connStateToast to
     * pass.
     */
    private void MatchRcDialog() {
        if (GlobalVariable.planType == PlanType.O2Plan_Normal && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            is5Dot8G = false;
        } else {
            is5Dot8G = true;
        }
        if (is5Dot8G) {
            if (GlobalVariable.RC_usb_hadConn == 0) {
                dialogUtils.Toast(activity.getString(R.string.rc_no_conn));
                return;
            }
        } else {
            if (!connStateToast()) {
                return;
            }
        }
        if (is5Dot8G) {
            DialogUtils.createLoadDialog(activity);
            if (GlobalVariable.RC_usb_hadConn == 1) {
                ActionUtil.setUrlAndPort("127.0.0.1", 8002);
            } else {
                ActionUtil.setUrlAndPort(WifiConnConfig.ipAddr_rcWifiModule, 8001);
            }
        }
        // Confirming hands off to confirmMatch; cancelling, or any dismissal through the listener
        // below, closes the loading dialog opened above.
        GeneralDialog dialog = new GeneralDialog(activity, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                confirmMatch();
            }

            @Override
            public void negativeOnClick() {
                DialogUtils.disMissCurrentDialog();
            }
        };

        String content;
        if (is5Dot8G) {
            content = activity.getString(R.string.match_content_5g);
        } else {
            content = activity.getString(R.string.match_content);
            // Only the non-5.8G prompt carries the pairing illustration.
            dialog.setDialogPic(R.drawable.icon_planset_control_match_rc);
        }

        dialog.setTitleText(activity.getString(R.string.match_title));
        dialog.setContentText(content);
        dialog.setGeneralDialogWidth(activity.getResources().getDimensionPixelOffset(R.dimen.pf_ui_size_600));
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogUtils.disMissCurrentDialog();
            }
        });
    }

    /**
     * On the 5.8G path the presenter pairs, and its results return through disMatchRC,
     * startGetWifiList and getWifiList. Otherwise a direct pair command is sent, smatchRC reports
     * whether it went out, and the loading dialog is closed at once.
     */
    private void confirmMatch() {
        if (is5Dot8G) {
            controlSetPresenter.startMatchRC();
        } else {
            GduApplication.getSingleApp().gduCommunication.matchRC(smatchRC);
            DialogUtils.disMissCurrentDialog();
        }

    }

    /**
     * Reports only whether the pair command was sent: errCode 0 posts IS_SEND and anything else
     * posts SEND_FAILE. It returns early once onDestory has nulled the handler.
     */
    private SocketCallBack smatchRC = new SocketCallBack() {
        @Override
        public void callBack(byte errCode, GduFrame response) {
            Handler h = handler;
            if (h == null) {
                return;
            }
            if (errCode == 0) {
                h.sendEmptyMessage(IS_SEND);
            } else {
                h.sendEmptyMessage(SEND_FAILE);
            }
        }
    };

    //选择遥控器控制手
    private void selectControlHand(final int country) {
        dialogUtils.createDialogWith2Btn(
                activity.getString(R.string.sure_switch_hand_title),
                activity.getString(R.string.sure_switch_hand_content),
                activity.getString(R.string.Label_cancel),
                activity.getString(R.string.Label_Sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_btn_cancel:
                                dialogUtils.cancelDailog();
                                break;
                            //确定
                            case R.id.dialog_btn_sure:
                                switch (country) {
                                    case 1:
                                        controlSetPresenter.setControlHand(1, ControlHand.HAND_AMERICA);
                                        break;
                                    case 2:
                                        controlSetPresenter.setControlHand(2, ControlHand.HAND_CHINA);
                                        break;
                                    case 3:
                                        controlSetPresenter.setControlHand(3, ControlHand.HAND_JAPAN);
                                        break;
                                }
                                dialogUtils.cancelDailog();
                                break;
                        }
                    }
                });
    }

    //取消选择遥控器控制手，图标恢复
    private void setControlHandPic() {
        // Re-reads GlobalVariable.controlHand so the icons show the stored hand after either a
        // success or a failure.
        selectHand = GlobalVariable.controlHand;

        iv_america_control.setSelected((selectHand == ControlHand.HAND_AMERICA) ? true : false);
        iv_china_control.setSelected((selectHand == ControlHand.HAND_CHINA) ? true : false);
        iv_japan_control.setSelected((selectHand == ControlHand.HAND_JAPAN) ? true : false);

        setControlHandText();
    }

    /**
     * The labels change only for the three known hands; any other value leaves them as they were.
     * HAND_JAPAN ends at the default's break.
     */
    private void setControlHandText() {
        switch (selectHand) {
            case HAND_AMERICA:
                setHandTextAppr(tv_america, true);
                setHandTextAppr(tv_china, false);
                setHandTextAppr(tv_japan, false);
                break;
            case HAND_CHINA:
                setHandTextAppr(tv_america, false);
                setHandTextAppr(tv_china, true);
                setHandTextAppr(tv_japan, false);
                break;
            case HAND_JAPAN:
                setHandTextAppr(tv_america, false);
                setHandTextAppr(tv_china, false);
                setHandTextAppr(tv_japan, true);
            default:
                break;
        }
    }

    /**
     * The selected hand label is drawn at 19sp in the pf_color_ff8400 color, and the others at
     * 14sp in pf_color_b3ffffff.
     */
    void setHandTextAppr(TextView textView, boolean isSelect) {
        if (isSelect) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            textView.setTextColor(activity.getResources().getColor(R.color.pf_color_ff8400));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(activity.getResources().getColor(R.color.pf_color_b3ffffff));
        }
    }

    //设置飞机模式：傻瓜或睿智
    private void setStandardMode() {
        // The choice is persisted only when remandSelectSmartOrClassModel is set, but the
        // in-memory flag is always updated.
        animationUtils.scale_Size(ll_mode_select, iv_switch_control_mode, tv_fool_mode);
        if (GlobalVariable.remandSelectSmartOrClassModel)
            SPUtils.put(activity, SPUtils.CONTROLMODEL, false);
        GlobalVariable.isSmartModel = false;
    }

    private void setNoopSycheMode() {
        // Same as setStandardMode, but it persists and sets smart mode (true).
        animationUtils.scale_Size(ll_mode_select, iv_switch_control_mode, tv_capacity_mode);
        if (GlobalVariable.remandSelectSmartOrClassModel)
            SPUtils.put(activity, SPUtils.CONTROLMODEL, true);
        GlobalVariable.isSmartModel = true;
    }


    /**
     * 连接状态提示框
     *
     * @return true代表连接
     */
    private boolean connStateToast() {
        // Returns true only for Conn_Sucess. Conn_None and Conn_MoreOne toast, and any other state
        // returns false without a message.
        boolean isConDrone = false;
        ConnStateEnum state = GlobalVariable.connStateEnum;
        switch (state) {
            case Conn_None:
                dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                break;
            case Conn_MoreOne:
                dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                break;
            case Conn_Sucess:
                isConDrone = true;
                break;
        }
        return isConDrone;
    }

    /**
     * Built without an explicit Looper, so it runs on the thread that constructs this helper.
     * Socket callbacks post here so views are only touched on that thread. Returning false lets
     * the Handler's own handleMessage run afterwards.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_CONTROL_MODE:
                    overly.setVisibility(View.VISIBLE);
                    break;
                case SUCCESSC1C2:
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                    break;
                case FAILEC1:

                    // The failure toast is shown first, then the C1 label is redrawn from curC1.
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                    // curC1 has normally been reset to preC1 by the failing callback, so the label
                    // shows the restored value.
                    tv_define_c1.setText(C1C2_Data[curC1]);
                    break;
                case FAILEC2:
                    dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                    // Redraws the C2 label from curC2, which the failing callback restores to
                    // preC2.
                    tv_define_c2.setText(C1C2_Data[curC2]);
                    break;
                case IS_SEND:
                    dialogUtils.Toast(activity.getString(R.string.match_commond_success));
                    break;
                case SEND_FAILE:
                    dialogUtils.Toast(activity.getString(R.string.match_commond_faile));
                    break;
                case GETC1C2:
                    // Only 0, 1 and 2 are taken; any other value leaves curC1, preC1 and the label
                    // unchanged. The same rule applies to C2 below.
                    switch (msg.arg1) {
                        case 0:
                            curC1 = 0;
                            preC1 = curC1;
                            tv_define_c1.setText(C1C2_Data[curC1]);
                            break;
                        case 1:
                            curC1 = 1;
                            preC1 = curC1;
                            tv_define_c1.setText(C1C2_Data[curC1]);
                            break;
                        case 2:
                            curC1 = 2;
                            preC1 = curC1;
                            tv_define_c1.setText(C1C2_Data[curC1]);
                            break;
                    }
                    switch (msg.arg2) {
                        case 0:
                            curC2 = 0;
                            preC2 = curC2;
                            tv_define_c2.setText(C1C2_Data[curC2]);
                            break;
                        case 1:
                            curC2 = 1;
                            preC2 = curC2;
                            tv_define_c2.setText(C1C2_Data[curC2]);
                            break;
                        case 2:
                            curC2 = 2;
                            preC2 = curC2;
                            tv_define_c2.setText(C1C2_Data[curC2]);
                            break;
                    }
                    break;
            }

            return false;
        }
    });

    /**
     * Ignored while isWIFISet is true. Otherwise it toasts and refreshes the icons from the stored
     * hand.
     */
    @Override
    public void changeControlHandSuccess() {
        YhLog.LogE("isWIFISet=" + isWIFISet);
        if (!isWIFISet) {
            dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
            setControlHandPic();
        }
    }

    @Override
    public void changeControlHandFaile() {
        if (!isWIFISet) {
            dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
            setControlHandPic();
        }
    }

    @Override
    public void changeFlyModeSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    /**
     * Re-renders the label from flyMode, so the chooser goes back to the mode captured at
     * construction.
     */
    @Override
    public void changeFlyModeFaile() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        showFlyMode();
    }

    @Override
    public void changeCloudSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    /**
     * Only a C1 failure resets its label to the no_define text and selects it; for C2 only the
     * toast is shown.
     */
    @Override
    public void chnageCloudFaile(boolean isC1) {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        if (isC1) {
            tv_define_c1.setText(activity.getString(R.string.no_define));
            tv_define_c1.setSelected(true);
        }
    }

    /**
     * Only failure is handled: the loading dialog is closed and a toast shown; success leaves the
     * UI as it is.
     */
    @Override
    public void setChannel(boolean isSuccess) {
        if (!isSuccess) {
            //更换通道失败
            DialogUtils.disMissCurrentDialog();
            ToastFactory.toastShort(activity, R.string.set_channel_failed);
        }
    }

    /**
     * Always closes the loading dialog from onConnectClick. The Wi-Fi list is hidden only on
     * success, so after a failure the user can pick another network.
     */
    @Override
    public void matchRC(boolean isSuccess) {
        DialogUtils.disMissCurrentDialog();
        int resId;
        if (isSuccess) {
            resId = R.string.match_success;
            mRcMatchLayout.setVisibility(View.GONE);
        } else {
            resId = R.string.match_fail;
        }
        ToastFactory.toastShort(activity, resId);
    }

    /**
     * The Wi-Fi list is shown and the cyclic scan started whatever isSuccess is. The presenter
     * null check skips this after onDestory.
     */
    @Override
    public void disMatchRC(boolean isSuccess) {
        if (controlSetPresenter != null) {
            mRcMatchLayout.setVisibility(View.VISIBLE);
            controlSetPresenter.getNearWifiListCycle();
        }
    }

    /**
     * Stops the endless spinner started in startGetWifiList before showing the results.
     */
    @Override
    public void getWifiList(List<WifiInfo> list) {
        DialogUtils.disMissCurrentDialog();
        mWifiScanLoadingView.clearAnimation();
        mWifiScanLoadingView.setVisibility(View.GONE);
        mWifiInfoAdapter.setData(list);
    }

    @Override
    public void startGetWifiList() {
        // Rotates a full turn about the view's centre every 2000 ms. A repeat count of -1 repeats
        // forever, until getWifiList clears the animation.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mWifiScanLoadingView.setAnimation(rotate);
        rotate.setDuration(2000);
        rotate.setRepeatCount(-1);
        mWifiScanLoadingView.startAnimation(rotate);
        mWifiScanLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The row position is used directly as the C1 value and as the index into C1C2_Data; the
     * shared adapter is marked before the command is sent.
     */
    private AdapterView.OnItemClickListener onC1ItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            planeSetControlC1C2Adapter.setCurValue(position);
            setC1Parameter(position);
        }

    };

    /**
     * Same as the C1 listener, but for C2; the chosen row becomes the C2 value and is sent
     * together with the current curC1.
     */
    private AdapterView.OnItemClickListener onC2ItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            planeSetControlC1C2Adapter.setCurValue(position);
            setC2Parameter(position);
        }

    };


    /**
     * Nulling handler makes later socket callbacks return early, and nulling the presenter
     * disables disMatchRC. Unregistering stops connection events. This must be called for EventBus
     * to release this object.
     */
    public void onDestory() {
        if (handler != null) {
            handler = null;
        }
        if (animationUtils != null) {
            animationUtils = null;
        }
        if (controlSetPresenter != null) {
            controlSetPresenter = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens a loading dialog and asks the presenter to pair with the chosen network's SSID and the
     * fixed password; matchRC(boolean) closes that dialog with the result.
     */
    @Override
    public void onConnectClick(WifiInfo wifiInfo) {
        DialogUtils.createLoadDialog(activity);
        controlSetPresenter.matchRC(wifiInfo.getWifiSSID(), DEFAULT_PASSWORD);
    }
}
