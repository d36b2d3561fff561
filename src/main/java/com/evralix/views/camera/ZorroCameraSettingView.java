/*
 * Camera settings panel with two tabs: a parameter tab holding the EV, ISO and white-balance
 * galleries, and a pattern tab that picks a photo mode or a video mode. After inflation the child
 * views are bound and listeners attached. init() then reads the camera's current values over
 * gduCommunication when connected, or falls back to local defaults, and routes every reply through
 * handler so the galleries are updated on the view's thread. Taps in the pattern tab only record a
 * pending choice in selectType and restyle the rows; the confirm button is what writes the
 * matching flags into GlobalVariable and reports a short label through cameraSetListener. A
 * GestureEvent clears those flags and returns the selection to single photo or normal video.
 */
package com.evralix.views.camera;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.event.GestureEvent;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.views.CursorView;
import com.evralix.views.GalleryAdapter.ZorroCameraSettingAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ZorroCameraSettingView extends AbCommonCameraSetting implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    /**
     * Labels passed to cameraSetListener.buttonShow: NULL for a selectType with no case, and
     * DELAY, SLOW and NORMAL for the three video modes.
     */
    public static final String NULL = "null";
    public static final String DELAY = "Delay";
    public static final String SLOW = "Slow";
    public static final String NORMAL = "Normal";

    /**
     * Labels reported on confirm for the vertical all-view mode (AllViewPhoto 2) and the
     * horizontal one (AllViewPhoto 1).
     */
    public static final String VERTICAL = "vertical";
    public static final String HORIZONTAL = "horizontal";
    /**
     * cursor
     */
    private CursorView mCameraSetingCursor;

    /**
     * Tab headers: a tap on ll_parameter opens tab 1 and a tap on ll_pattern opens tab 2;
     * iv_parameter and iv_pattern are their icons, which switchCameraTab restyles.
     */
    private LinearLayout ll_parameter;
    private LinearLayout ll_pattern;

    private ImageView iv_parameter;
    private ImageView iv_pattern;

    /**
     * Restores the EV/ISO/WB defaults through initSelect; it is shown only on the parameter tab.
     */
    private TextView tv_reset;


    /**
     * Applies the pending selectType to GlobalVariable; it is visible only on the pattern tab.
     */
    private TextView mTv_zorro_camear_set_confirm;

    /**
     * Tab bodies: 1 holds the EV/ISO/WB galleries, 2 the photo modes and 3 the video modes; which
     * of 2 and 3 can appear depends on GlobalVariable.isPhoto.
     */
    private View ll_settingContent1, ll_settingContent2,ll_settingContent3;

    /**
     * 拍照
     */
    private RelativeLayout rl_single_photo_slide;
    /**
     * Each photo mode is a row (the *_slide layout) plus an option panel (the *_item layout); a
     * tap on a row shows its own panel and hides the other five.
     */
    private LinearLayout ll_single_item;

    private RelativeLayout rl_delay_photo_slide;
    private LinearLayout ll_delay_item;
    /**
     * Delay options: they set selectType to DELAY_3S, DELAY_5S or DELAY_10S, which confirm turns
     * into DelayPhotoPosition 1, 2 or 3.
     */
    private TextView tv_3s, tv_5s, tv_10s;

    private RelativeLayout rl_continue_photo_slide;
    private LinearLayout ll_continue_item;
    /**
     * Burst options: confirm turns CONTINUE_3, CONTINUE_5 and CONTINUE_10 into
     * GlobalVariable.numPhoto 3, 5 or 10.
     */
    private TextView tv_3, tv_5, tv_10;

    private RelativeLayout rl_timer_photo_slide;
    private LinearLayout ll_timer_photo_item;
    /**
     * Stepper for GlobalVariable.time; onClick moves it only within 2 to 30.
     */
    private TextView btn_lose, tv_value, btn_add;

    private RelativeLayout rl_change_photo_slide;
    private LinearLayout ll_change_photo_item;

    /**
     * Stepper for GlobalVariable.timerPhotoNum; onClick moves it only within 5 to 30, and its
     * value also becomes the confirm label in timer mode.
     */
    private TextView btn_lose_num, tv_value_num, btn_add_num;
    /**
     * 全景
     */
    private RelativeLayout rl_all_view_slide;
    private LinearLayout ll_all_view_item;
    /**
     * The two all-view options; opening the all-view row preselects vertical.
     */
    private TextView tv_vertical_take_photo;
    private TextView tv_horizontal_180;

    /**
     * 视频
     */
    private RelativeLayout rl_delay_video_slide;
    /**
     * Video mode rows. Unlike the photo rows they have no option panels and are not refused in raw
     * format.
     */
    private RelativeLayout rl_slow_video_slide;
    private RelativeLayout rl_normal_video_slide;

    /**
     * Title and explanation texts, replaced whenever a video row is chosen.
     */
    private TextView tv_video_type;
    private TextView tv_vieo_explain;

    /**
     * Sends holderBack2Center when tapped; tab 1 hides it.
     */
    private TextView tv_holderBack;
    /**
     * A new instance is created on every init() call.
     */
    private DialogUtils dialogUtils;
    /**
     * Label arrays filled by initArray: ten display labels, the delay labels from
     * R.array.Array_delayTime (indexed by delay position in handler), and OFF/ON.
     */
    private String[] pseudoColorStrArray;
    private String[] PZStrArray;
    private String[] XZStrArray;

    private ZorroCameraSettingAdapter pseudoColorAdapter;
    private ZorroCameraSettingAdapter pzAdapter;
    private ZorroCameraSettingAdapter xzAdapter;

    /**
     * Each of the three constructors stores the context in the final field that findView, SPUtils
     * and DialogUtils use later. Child lookup is deferred to onFinishInflate, which runs once the
     * XML children exist.
     */
    public ZorroCameraSettingView(Context context) {
        super(context);
        this.context=context;
    }

    public ZorroCameraSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public ZorroCameraSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    @Override
    protected void onFinishInflate() {
        // Order matters here. initArray fills the label arrays, then findView binds every child
        // field, and only after that can initListener attach listeners to those fields without
        // meeting null references.
        super.onFinishInflate();
        initArray();
        findView();
        initListener();
    }

    /**
     * Assigned in every constructor; it is declared here next to the methods that read it.
     */
    private final Context context;
    @Override
    protected void findView() {
        // The cursor is given the tab layout and a count of 2, which matches the two positions, 0
        // and 1, scrolled to for the parameter and pattern tabs.
        mCameraSetingCursor =  findViewById(R.id.Camera_Setting_Tablayout_cursor);
        mCameraSetingCursor.setCursorView(inflate(context, R.layout.camera_cursor_tab, null), 2);
        mEVSettingView = (EVSettingView) findViewById(R.id.ev_setting_view);
        // Each gallery is configured from GlobalVariable.gimbalType as it stands at inflation
        // time.
        mEVSettingView.setCameraParams(GlobalVariable.gimbalType);
        mISOSettingView = (ISOSettingView) findViewById(R.id.iso_setting_view);
        mISOSettingView.setCameraParams(GlobalVariable.gimbalType);
        mWBSettingView = (WBSettingView) findViewById(R.id.wb_setting_view);
        mWBSettingView.setCameraParams(GlobalVariable.gimbalType);

        ll_settingContent1 = findViewById(R.id.ll_settingContent1);
        ll_settingContent2 = findViewById(R.id.ll_settingContent2);
        ll_settingContent3 = findViewById(R.id.ll_settingContent3);


        ll_parameter = (LinearLayout) findViewById(R.id.ll_parameter);
        ll_pattern = (LinearLayout) findViewById(R.id.ll_pattern);
        iv_parameter = (ImageView) findViewById(R.id.iv_parameter);
        iv_pattern = (ImageView) findViewById(R.id.iv_pattern);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        mTv_zorro_camear_set_confirm = (TextView) findViewById(R.id.tv_zorro_camear_set_confirm);



        rl_single_photo_slide = (RelativeLayout) findViewById(R.id.rl_single_photo_slide);
        ll_single_item = (LinearLayout) findViewById(R.id.ll_single_item);
        rl_delay_photo_slide = (RelativeLayout) findViewById(R.id.rl_delay_photo_slide);
        ll_delay_item = (LinearLayout) findViewById(R.id.ll_delay_item);
        tv_3s = (TextView) findViewById(R.id.tv_3s);
        tv_5s = (TextView) findViewById(R.id.tv_5s);
        tv_10s = (TextView) findViewById(R.id.tv_10s);
        rl_continue_photo_slide = (RelativeLayout) findViewById(R.id.rl_continue_photo_slide);
        ll_continue_item = (LinearLayout) findViewById(R.id.ll_continue_item);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        tv_10 = (TextView) findViewById(R.id.tv_10);
        rl_timer_photo_slide = (RelativeLayout) findViewById(R.id.rl_timer_photo_slide);
        ll_timer_photo_item = (LinearLayout) findViewById(R.id.ll_timer_photo_item);
        btn_lose = (TextView) findViewById(R.id.btn_lose);
        tv_value = (TextView) findViewById(R.id.tv_value);
        btn_add = (TextView) findViewById(R.id.btn_add);

        btn_lose_num = (TextView) findViewById(R.id.btn_lose_num);
        tv_value_num = (TextView) findViewById(R.id.tv_value_num);
        btn_add_num = (TextView) findViewById(R.id.btn_add_num);

        rl_change_photo_slide = (RelativeLayout) findViewById(R.id.rl_change_photo_slide);
        ll_change_photo_item = (LinearLayout) findViewById(R.id.ll_change_photo_item);
        // For the ByrdT plan this row is set GONE here, but the block at the end of findView sets
        // it INVISIBLE, so it ends up invisible while still taking its space in the layout.
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
            rl_change_photo_slide.setVisibility(GONE);
        }

        rl_all_view_slide = (RelativeLayout) findViewById(R.id.rl_all_view_slide);
        ll_all_view_item = (LinearLayout) findViewById(R.id.ll_all_view_item);
        tv_vertical_take_photo = (TextView) findViewById(R.id.tv_vertical_take_photo);
        tv_horizontal_180 = (TextView) findViewById(R.id.tv_horizontal_180);

        // These layout ids end in "slid", and the same ids are the case labels in onClick.
        rl_delay_video_slide = (RelativeLayout) findViewById(R.id.rl_delay_video_slid);
        rl_slow_video_slide = (RelativeLayout) findViewById(R.id.rl_slow_video_slid);
        rl_normal_video_slide = (RelativeLayout) findViewById(R.id.rl_normal_video_slid);

        tv_video_type = (TextView) findViewById(R.id.tv_video_type);
        tv_vieo_explain = (TextView) findViewById(R.id.tv_vieo_explain);

        // Starts with the parameter icon in the drawable that switchCameraTab(1) also uses,
        // matching the tab that init() opens.
        iv_parameter.setBackgroundResource(R.drawable.camera_setting_parameter_clixk);

        tv_holderBack = (TextView) findViewById(R.id.tv_oneKeyBackHolder);

        // The roll offset starts at HolderSmallRoll minus 30, so 35 gives 5; the byte cast wraps
        // results outside -128..127, and changRoll clamps the value to -30..30 on its next step.
        currentRollValue = (byte) (GlobalVariable.HolderSmallRoll - 30);

        // This is the default pending choice, so pressing confirm before any row is tapped applies
        // single photo.
        selectType = SINGLE_PHOTO;
        // 锁定 变净天鹰的按钮
        if(GlobalVariable.planType== PlanType.O2Plan_ByrdT){
            // INVISIBLE rather than GONE keeps these slots in the layout, so the remaining rows
            // keep their positions.
            rl_change_photo_slide.setVisibility(INVISIBLE);
            rl_slow_video_slide.setVisibility(INVISIBLE);
            rl_delay_video_slide.setVisibility(INVISIBLE);
        }
    }



    @Override
    protected void initListener() {
        super.initListener();
        // This registration is what lets gestureEvent receive GestureEvent posts.
        EventBus.getDefault().register(this);
        // This view is the one click listener for every tab header, row, option, stepper and
        // button; onClick tells them apart by view id.
        ll_pattern.setOnClickListener(this);
        ll_parameter.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_holderBack.setOnClickListener(this);

        btn_lose.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        btn_lose_num.setOnClickListener(this);
        btn_add_num.setOnClickListener(this);

        rl_single_photo_slide.setOnClickListener(this);
        rl_delay_photo_slide.setOnClickListener(this);
        tv_3s.setOnClickListener(this);
        tv_5s.setOnClickListener(this);
        tv_10s.setOnClickListener(this);
        rl_continue_photo_slide.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        tv_10.setOnClickListener(this);
        rl_timer_photo_slide.setOnClickListener(this);
        rl_change_photo_slide.setOnClickListener(this);
        mTv_zorro_camear_set_confirm.setOnClickListener(this);


        rl_delay_video_slide.setOnClickListener(this);
        rl_slow_video_slide.setOnClickListener(this);
        rl_normal_video_slide.setOnClickListener(this);

        rl_all_view_slide.setOnClickListener(this);
        tv_vertical_take_photo.setOnClickListener(this);
        tv_horizontal_180.setOnClickListener(this);

        // Gallery picks go straight to the base-class setters, so scrolling a gallery applies its
        // value at once without the confirm button.
        mEVSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                EVsetting(position);
            }
        });
        mISOSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                ISOsetting(position);
            }
        });
        mWBSettingView.setOnSettingListener(new CameraSettingGallery.OnCameraSettingListener() {
            @Override
            public void onItemSelected(int position) {
                WBsetting(position);
            }
        });

    }

    /**
     * Prepares the panel for display in three steps. It shows the mode body that matches isPhoto,
     * then loads values, then forces the parameter tab.
     */
    @Override
    public void init() {
        // Content 2 or 3 is chosen here because switchCameraTab hides or shows only the body for
        // the current mode; the body for the other mode must already be hidden.
        if (GlobalVariable.isPhoto) {
            ll_settingContent1.setVisibility(GONE);
            ll_settingContent2.setVisibility(VISIBLE);
            ll_settingContent3.setVisibility(GONE);
        } else {
            ll_settingContent1.setVisibility(GONE);
            ll_settingContent3.setVisibility(VISIBLE);
            ll_settingContent2.setVisibility(GONE);
        }
        tv_reset.setVisibility(GONE);
        // Values are read from the aircraft only when connected, and the GTIR800 gimbal on the
        // ByrdT plan is asked for camera info instead of EV/ISO/WB. When offline, initSelect
        // applies local defaults immediately.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (GlobalVariable.planType == PlanType.O2Plan_ByrdT && GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) {
                getGTIR800Setting();
            } else {
                getUAVsetting();
            }
        } else {
            initSelect();
        }
        // The panel always opens on the parameter tab with the cursor at position 0, whatever tab
        // was shown last time.
        switchCameraTab(1);
        mCameraSetingCursor.scrollToPosition(0);
        dialogUtils = new DialogUtils(context);

    }

    /**
     * This runs before findView. PZStrArray needs an entry for every delay index that handler may
     * receive in DELAY_SETTING_SUCCEED.
     */
    private void initArray() {
        pseudoColorStrArray = new String[]{
                "白热", "熔岩", "铁红", "热铁",
                "医疗", "北极", "彩虹1", "彩虹2",
                "描红", "黑热"
        };

        // The array is read through the application singleton's resources, not through this view's
        // context.
        PZStrArray = GduApplication.getSingleApp().getResources().getStringArray(R.array.Array_delayTime);
        XZStrArray = new String[]{
                "OFF", "ON"
        };
    }

    /**
     * The defaults are EV position 3, ISO 0 and WB 0. Both the gallery position and the setter are
     * called so the display and the applied value agree; EV position 3 is also where getUAVsetting
     * puts a device EV code of 0.
     */
    private void initSelect(){
        mEVSettingView.setSetSelection(3);
        mISOSettingView.setSetSelection(0);
        mWBSettingView.setSetSelection(0);
        EVsetting(3);
        ISOsetting(0);
        WBsetting(0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_parameter:
                switchCameraTab(1);
                mCameraSetingCursor.scrollToPosition(0);
                break;

            case R.id.ll_pattern:
                // The pattern tab cannot be opened while the gesture algorithm is active, nor
                // during recording in video mode; switchCameraTab(1) dims the pattern icon under
                // the same conditions.
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture)
                    return;
                if (!GlobalVariable.isPhoto) {
                    if (GlobalVariable.isRecording)
                        return;
                }
                switchCameraTab(2);
                mCameraSetingCursor.scrollToPosition(1);
                break;
            case R.id.rl_single_photo_slide:
                selectType = SINGLE_PHOTO;
                // isShown is also false when an ancestor is hidden, and setVisibility(VISIBLE)
                // then still runs, which gives the intended end state either way.
                if (!ll_single_item.isShown()) {
                    ll_single_item.setVisibility(View.VISIBLE);
                }
                ll_delay_item.setVisibility(View.GONE);
                ll_continue_item.setVisibility(View.GONE);
                ll_timer_photo_item.setVisibility(View.GONE);
                ll_change_photo_item.setVisibility(View.GONE);
                ll_all_view_item.setVisibility(View.GONE);
                rl_single_photo_slide.setSelected(true);
                rl_delay_photo_slide.setSelected(false);
                rl_continue_photo_slide.setSelected(false);
                rl_timer_photo_slide.setSelected(false);
                rl_change_photo_slide.setSelected(false);
                rl_all_view_slide.setSelected(false);
                // These are ARGB colours: #a1000000 is a partly transparent black highlight and
                // #00000000 is fully transparent. Each row branch sets all six rows, so exactly
                // one row is highlighted.
                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_all_view_slide.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.rl_delay_photo_slide:
                // Delay, burst, timer and change-size modes are refused in raw format with a
                // toast, and selectType is left unchanged; single photo and all-view have no such
                // check.
                if (GlobalVariable.isRaw) {
                    GduApplication.getSingleApp().toast.showMsg(getResources().getString(R.string.Label_CurrentModelIsRaw));
                    return;
                }
                if (!ll_delay_item.isShown()) {
                    ll_delay_item.setVisibility(View.VISIBLE);
                }
                ll_single_item.setVisibility(View.GONE);
                ll_continue_item.setVisibility(View.GONE);
                ll_timer_photo_item.setVisibility(View.GONE);
                ll_change_photo_item.setVisibility(View.GONE);
                ll_all_view_item.setVisibility(View.GONE);
                // Opening the delay row preselects 3 s in both selectType and the option
                // highlight, so confirm works without a further tap.
                selectType = DELAY_3S;
                tv_3s.setSelected(true);
                tv_5s.setSelected(false);
                tv_10s.setSelected(false);
                rl_single_photo_slide.setSelected(false);
                rl_delay_photo_slide.setSelected(true);
                rl_continue_photo_slide.setSelected(false);
                rl_timer_photo_slide.setSelected(false);
                rl_change_photo_slide.setSelected(false);
                rl_all_view_slide.setSelected(false);
                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_all_view_slide.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            // Option taps change only selectType and the option highlight; the row highlight stays
            // as it was set when the row was opened.
            case R.id.tv_3s:
                selectType = DELAY_3S;
                tv_3s.setSelected(true);
                tv_5s.setSelected(false);
                tv_10s.setSelected(false);
                break;
            case R.id.tv_5s:
                selectType = DELAY_5S;
                tv_3s.setSelected(false);
                tv_5s.setSelected(true);
                tv_10s.setSelected(false);
                break;
            case R.id.tv_10s:
                selectType = DELAY_10S;
                tv_3s.setSelected(false);
                tv_5s.setSelected(false);
                tv_10s.setSelected(true);
                break;
            case R.id.rl_continue_photo_slide:
                if (GlobalVariable.isRaw) {
                    GduApplication.getSingleApp().toast.showMsg(getResources().getString(R.string.Label_CurrentModelIsRaw));
                    return;
                }

                if (!ll_continue_item.isShown()) {
                    ll_continue_item.setVisibility(View.VISIBLE);
                }
                ll_single_item.setVisibility(View.GONE);
                ll_delay_item.setVisibility(View.GONE);
                ll_timer_photo_item.setVisibility(View.GONE);
                ll_change_photo_item.setVisibility(View.GONE);
                ll_all_view_item.setVisibility(View.GONE);
                // Opening the burst row preselects a burst of 3, both highlighted and stored in
                // selectType.
                tv_3.setSelected(true);
                tv_5.setSelected(false);
                tv_10.setSelected(false);
                selectType = CONTINUE_3;
                rl_single_photo_slide.setSelected(false);
                rl_delay_photo_slide.setSelected(false);
                rl_continue_photo_slide.setSelected(true);
                rl_timer_photo_slide.setSelected(false);
                rl_change_photo_slide.setSelected(false);
                rl_all_view_slide.setSelected(false);
                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_all_view_slide.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.tv_3:
                selectType = CONTINUE_3;
                tv_3.setSelected(true);
                tv_5.setSelected(false);
                tv_10.setSelected(false);
                break;
            case R.id.tv_5:
                selectType = CONTINUE_5;
                tv_3.setSelected(false);
                tv_5.setSelected(true);
                tv_10.setSelected(false);
                break;
            case R.id.tv_10:

                selectType = CONTINUE_10;
                tv_3.setSelected(false);
                tv_5.setSelected(false);
                tv_10.setSelected(true);
                break;
            case R.id.rl_timer_photo_slide:
                if (GlobalVariable.isRaw) {
                    GduApplication.getSingleApp().toast.showMsg(getResources().getString(R.string.Label_CurrentModelIsRaw));
                    return;
                }
                if (!ll_timer_photo_item.isShown()) {
                    ll_timer_photo_item.setVisibility(View.VISIBLE);
                }
                ll_single_item.setVisibility(View.GONE);
                ll_delay_item.setVisibility(View.GONE);
                ll_continue_item.setVisibility(View.GONE);
                ll_change_photo_item.setVisibility(View.GONE);
                ll_all_view_item.setVisibility(View.GONE);
                // Opening the timer row selects TIMER_PHOTO; the interval and count come from the
                // globals the steppers edit, not from this branch.
                selectType = TIMER_PHOTO;

                rl_single_photo_slide.setSelected(false);
                rl_delay_photo_slide.setSelected(false);
                rl_continue_photo_slide.setSelected(false);
                rl_timer_photo_slide.setSelected(true);
                rl_change_photo_slide.setSelected(false);
                rl_all_view_slide.setSelected(false);
                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_all_view_slide.setBackgroundColor(Color.parseColor("#00000000"));
                break;

            case R.id.rl_change_photo_slide:
                if (GlobalVariable.isRaw) {
                    GduApplication.getSingleApp().toast.showMsg(getResources().getString(R.string.Label_CurrentModelIsRaw));
                    return;
                }
                if (!ll_change_photo_item.isShown()) {
                    ll_change_photo_item.setVisibility(View.VISIBLE);
                }
                ll_single_item.setVisibility(View.GONE);
                ll_delay_item.setVisibility(View.GONE);
                ll_continue_item.setVisibility(View.GONE);
                ll_timer_photo_item.setVisibility(View.GONE);
                ll_all_view_item.setVisibility(View.GONE);
                // Change-size mode has no sub-options, and confirm reports it with the fixed label
                // 5X.
                selectType = CHANGE_SIZE;


                rl_single_photo_slide.setSelected(false);
                rl_delay_photo_slide.setSelected(false);
                rl_continue_photo_slide.setSelected(false);
                rl_timer_photo_slide.setSelected(false);
                rl_change_photo_slide.setSelected(true);
                rl_all_view_slide.setSelected(false);

                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_all_view_slide.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.rl_all_view_slide:
                if (!ll_all_view_item.isShown()) {
                    ll_all_view_item.setVisibility(View.VISIBLE);
                }
                ll_single_item.setVisibility(GONE);
                ll_delay_item.setVisibility(GONE);
                ll_continue_item.setVisibility(GONE);
                ll_timer_photo_item.setVisibility(GONE);
                ll_change_photo_item.setVisibility(View.GONE);
                // Opening the all-view row preselects vertical.
                selectType = ALL_VIEW_VERTICAL;
                tv_vertical_take_photo.setSelected(true);
                tv_horizontal_180.setSelected(false);
                rl_single_photo_slide.setSelected(false);
                rl_delay_photo_slide.setSelected(false);
                rl_continue_photo_slide.setSelected(false);
                rl_timer_photo_slide.setSelected(false);
                rl_change_photo_slide.setSelected(false);
                rl_all_view_slide.setSelected(true);
                rl_single_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_all_view_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                break;
            case R.id.tv_vertical_take_photo:
                selectType = ALL_VIEW_VERTICAL;
                tv_vertical_take_photo.setSelected(true);
                tv_horizontal_180.setSelected(false);
                break;
            case R.id.tv_horizontal_180:
                selectType = ALL_VIEW_HORIZONTAL;
                tv_vertical_take_photo.setSelected(false);
                tv_horizontal_180.setSelected(true);
                break;
            case R.id.btn_add:
                // The increment stops at 30. From 29 it goes to 30 and keeps the normal icon; a
                // further tap leaves 30 and switches to the maxed-out icon. Every tap also
                // restores the normal decrement icon and selects timer mode.
                if (GlobalVariable.time < 30) {
                    GlobalVariable.time++;
                    tv_value.setText(GlobalVariable.time + "");
                    btn_add.setBackgroundResource(R.drawable.camera_add);
                } else {
                    btn_add.setBackgroundResource(R.drawable.camera_add_most);
                }
                btn_lose.setBackgroundResource(R.drawable.camera_deduce);
                selectType = TIMER_PHOTO;
                break;
            case R.id.btn_add_num:
                // The shot count uses the same pattern and is also capped at 30; this stepper too
                // sets selectType to TIMER_PHOTO.
                if (GlobalVariable.timerPhotoNum < 30) {
                    GlobalVariable.timerPhotoNum++;
                    tv_value_num.setText(GlobalVariable.timerPhotoNum + "");
                    btn_add_num.setBackgroundResource(R.drawable.camera_add);
                } else {
                    btn_add_num.setBackgroundResource(R.drawable.camera_add_most);
                }
                btn_lose_num.setBackgroundResource(R.drawable.camera_deduce);
                selectType = TIMER_PHOTO;
                break;
            case R.id.btn_lose:
                // The decrement stops at 2. From 3 it goes to 2 with the normal icon, and a tap at
                // 2 leaves the value and shows the lowest icon; every tap restores the normal
                // increment icon.
                if (GlobalVariable.time > 2) {
                    GlobalVariable.time--;
                    tv_value.setText(GlobalVariable.time + "");
                    btn_lose.setBackgroundResource(R.drawable.camera_deduce);
                } else {
                    btn_lose.setBackgroundResource(R.drawable.camera_deduce_lowest);
                }
                btn_add.setBackgroundResource(R.drawable.camera_add);
                selectType = TIMER_PHOTO;
                break;
            case R.id.btn_lose_num:
                // The shot count floor is 5: 6 becomes 5, and a tap at 5 only swaps in the lowest
                // icon.
                if (GlobalVariable.timerPhotoNum > 5) {
                    GlobalVariable.timerPhotoNum--;
                    tv_value_num.setText(GlobalVariable.timerPhotoNum + "");
                    btn_lose_num.setBackgroundResource(R.drawable.camera_deduce);
                } else {
                    btn_lose_num.setBackgroundResource(R.drawable.camera_deduce_lowest);
                }
                btn_add_num.setBackgroundResource(R.drawable.camera_add);
                selectType = TIMER_PHOTO;
                break;
            case R.id.tv_zorro_camear_set_confirm:
                // In raw format the confirm button sends save-format code 1 with no callback and
                // returns, so the pending selectType is not applied.
                if (GlobalVariable.isRaw) {
                    GduApplication.getSingleApp().gduCommunication.setSaveFormat(null, (byte) 1);
                    return;
                }
                // Each photo case writes the whole group of photo flags (changePhotoSize,
                // continuePhoto, timerContinuePhoto, DelayPhotoPosition, AllViewPhoto), so at most
                // one photo mode stays set. It then reports a short label for the shutter button;
                // the listener may be null.
                switch (selectType) {
                    case SINGLE_PHOTO:
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.timerContinuePhoto = false;
                        // 0 means no delay; DELAY_3S, DELAY_5S and DELAY_10S store 1, 2 and 3.
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow("");
                        }
                        break;
                    case DELAY_3S:
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.DelayPhotoPosition = 1;
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.AllViewPhoto = 0;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow("3S");
                        }
                        break;
                    case DELAY_5S:
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.DelayPhotoPosition = 2;
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.AllViewPhoto = 0;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow("5S");
                        }
                        break;
                    case DELAY_10S:
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.DelayPhotoPosition = 3;
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.AllViewPhoto = 0;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow("10S");
                        }
                        break;
                    case CONTINUE_3:
                        GlobalVariable.changePhotoSize = false;
                        // numPhoto is written only by the burst cases. Other modes leave the last
                        // value in place and depend on continuePhoto being false.
                        GlobalVariable.numPhoto = 3;
                        GlobalVariable.continuePhoto = true;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow("3");
                        }
                        break;
                    case CONTINUE_5:
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.numPhoto = 5;
                        GlobalVariable.continuePhoto = true;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow("5");
                        }
                        break;
                    case CONTINUE_10:
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.numPhoto = 10;
                        GlobalVariable.continuePhoto = true;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow("10");
                        }
                        break;
                    case TIMER_PHOTO:
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.timerContinuePhoto = true;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;
                        if (cameraSetListener != null) {
                            // The label is the current shot count; for example, 12 after seven
                            // taps on the count increment starting from 5.
                            cameraSetListener.buttonShow("" + GlobalVariable.timerPhotoNum);
                        }
                        break;
                    case CHANGE_SIZE:
                        GlobalVariable.changePhotoSize = true;
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 0;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow("5X");
                        }
                        break;

                    case ALL_VIEW_VERTICAL:
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;
                        // Vertical stores AllViewPhoto 2 and horizontal stores 1, while every
                        // other photo case stores 0.
                        GlobalVariable.AllViewPhoto = 2;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow(VERTICAL);
                        }
                        break;
                    case ALL_VIEW_HORIZONTAL:
                        GlobalVariable.continuePhoto = false;
                        GlobalVariable.changePhotoSize = false;
                        GlobalVariable.timerContinuePhoto = false;
                        GlobalVariable.DelayPhotoPosition = 0;
                        GlobalVariable.AllViewPhoto = 1;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow(HORIZONTAL);
                        }
                        break;

                    // The video cases write only SlowVideoMode and DelayVideoMode and leave the
                    // photo flags as they were.
                    case NORMAL_VIDEO:
                        GlobalVariable.SlowVideoMode = false;
                        GlobalVariable.DelayVideoMode = false;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow(NORMAL);
                        }
                        break;
                    case SLOW_VIDEO:
                        GlobalVariable.SlowVideoMode = true;
                        GlobalVariable.DelayVideoMode = false;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow(SLOW);
                        }
                        break;
                    case DELAY_VIDEO:
                        GlobalVariable.SlowVideoMode = false;
                        GlobalVariable.DelayVideoMode = true;
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow(DELAY);
                        }
                        break;
                    default:
                        // A selectType with no case reports the NULL label and changes no flag.
                        if (cameraSetListener != null) {
                            cameraSetListener.buttonShow(NULL);
                        }
                        break;
                }
                break;
            case R.id.rl_normal_video_slid:
                // Video row taps set selectType, the title and the explanation; as with the photo
                // rows, no flag changes until confirm.
                selectType = NORMAL_VIDEO;
                tv_video_type.setText(R.string.normal_video);
                tv_vieo_explain.setText(R.string.normal_video_explain);
                rl_delay_video_slide.setSelected(false);
                rl_slow_video_slide.setSelected(false);
                rl_normal_video_slide.setSelected(true);
                rl_delay_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_slow_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_normal_video_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                break;
            case R.id.rl_delay_video_slid:
                selectType = DELAY_VIDEO;
                tv_video_type.setText(R.string.delay_video);
                tv_vieo_explain.setText(R.string.delay_video_explain);
                rl_delay_video_slide.setSelected(true);
                rl_slow_video_slide.setSelected(false);
                rl_normal_video_slide.setSelected(false);
                rl_delay_video_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_slow_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_normal_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.rl_slow_video_slid:
                selectType = SLOW_VIDEO;
                tv_video_type.setText(R.string.slow_video);
                tv_vieo_explain.setText(R.string.slow_video_explain);
                rl_delay_video_slide.setSelected(false);
                rl_slow_video_slide.setSelected(true);
                rl_normal_video_slide.setSelected(false);
                rl_delay_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
                rl_slow_video_slide.setBackgroundColor(Color.parseColor("#a1000000"));
                rl_normal_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.tv_reset:
                // Reset restores the default EV/ISO/WB positions and applies them at once.
                initSelect();
                break;
            case R.id.tv_oneKeyBackHolder:
                // Only the returned status is logged; the panel itself does not change on success
                // or failure.
                GduApplication.getSingleApp().gduCommunication.holderBack2Center(new SocketCallBack() {
                    @Override
                    public void callBack(byte status, GduFrame f) {
                        RonLog.LogE("云台回中CD:" + status);
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Pending-choice codes held in selectType and compared only in onClick; their values just need
     * to differ from each other, and 18 to 31 are all distinct.
     */
    private final int SINGLE_PHOTO = 18;// 单拍
    private final int TIMER_PHOTO = 19;// 定时
    private final int DELAY_3S = 20;//延时3s
    private final int DELAY_5S = 21;//延时5s
    private final int DELAY_10S = 22;//延时10s
    private final int CONTINUE_3 = 23;//连拍3
    private final int CONTINUE_5 = 24;//连拍5
    private final int CONTINUE_10 = 25;//连拍10
    private final int CHANGE_SIZE = 26;//变倍拍照
    private final int NORMAL_VIDEO = 27;
    private final int DELAY_VIDEO = 28;
    private final int SLOW_VIDEO = 29;
    private final int ALL_VIEW_VERTICAL = 30;
    private final int ALL_VIEW_HORIZONTAL = 31;


    /**
     * Message codes for handler. They are compared only with msg.what and never with selectType,
     * so overlaps such as DEFAULT and SINGLE_PHOTO both being 18 do not collide.
     */
    private final int DELAY_SETTING_SUCCEED = 7;
    private final int DELAY_SETTING_FAIL = 8;
    private final int REVISE_SETTING_SUCCEED = 9;
    private final int REVISE_SETTING_FAIL = 10;
    private final int GET_EV = 11;
    private final int GET_ISO = 12;
    private final int GET_WB = 13;
    private final int GET_DELAY = 14;
    private final int GET_REVISE = 15;
    private final int SET_ROLL_VALUE = 16;
    private final int DEFAULT = 18;
    private final int GET_PSEUDO_COLOR = 19;
    private final int PSEUDO_COLOR_SETTING_SUCCEED = 20;
    private final int PSEUDO_COLOR_SETTING_FAIL = 21;

    /**
     * The pending photo or video mode chosen in the pattern tab; it becomes global state only when
     * confirm is pressed.
     */
    private int selectType;
    /**
     * Created with the no-argument constructor while the view is built, so it is bound to the
     * Looper of that thread; the socket callbacks post their results here rather than touching
     * views themselves.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_EV:
                    // arg1 carries the gallery position; for EV it has already been remapped by
                    // getUAVsetting.
                    mEVSettingView.setSetSelection(msg.arg1);
                    break;
                case GET_ISO:
                    mISOSettingView.setSetSelection(msg.arg1);

                    break;
                case GET_WB:
                    mWBSettingView.setSetSelection(msg.arg1);

                    break;
                case DELAY_SETTING_SUCCEED:
                    // Stores the delay index globally and in preferences under ZORRO_DELAY. When
                    // the control activity's tag is 1, it also shows the matching PZStrArray label
                    // on that activity's video text, or clears the text for index 0 or an empty
                    // label; for example, arg1 2 shows PZStrArray[2].
                    GlobalVariable.DelayPhotoPosition = msg.arg1;
                    SPUtils.put(context, SPUtils.ZORRO_DELAY, msg.arg1);
                    if (ZorroRealControlActivity.tag == 1) {
                        if (PZStrArray[msg.arg1].isEmpty() || msg.arg1 == 0) {
                            ZorroRealControlActivity.video.setText("");
                        } else {
                            ZorroRealControlActivity.video.setText(PZStrArray[msg.arg1]);
                        }
                    }
                    break;
                case DEFAULT:
                    // Posted when reading the camera arguments fails, so the galleries fall back
                    // to the local defaults.
                    initSelect();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The gimbal roll offset that changRoll steps and sends.
     */
    private byte currentRollValue = 0;

    /**
     * Steps the roll by one, clamps it, sends the new value to the gimbal, and posts
     * SET_ROLL_VALUE with true as the message object. For example, at 30 a step up gives 31, which
     * is clamped back to 30, so the same value is sent again.
     */
    private void changRoll(boolean isNext) {
        if (isNext)
            currentRollValue++;
        else
            currentRollValue--;
        // Once the value is inside -30..30, clamping after every step keeps it far from the byte
        // limits, so the increment and decrement never wrap.
        if (currentRollValue < -30)
            currentRollValue = -30;
        else if (currentRollValue > 30)
            currentRollValue = 30;

        GduApplication.getSingleApp().gduCommunication.holderRollChange(currentRollValue);
        handler.obtainMessage(SET_ROLL_VALUE, true).sendToTarget();
    }

    /**
     * Tab 1 (parameters) shows the EV/ISO/WB body and reset, and hides confirm, holder-back and
     * the body for the current mode. Tab 2 (pattern) hides reset and the parameter body and shows
     * confirm and the mode body. Only the body for the current isPhoto value is touched, so the
     * other one must already be hidden, as init() arranges.
     */
    private void switchCameraTab(int index) {
        switch (index) {
            case 1:
                tv_reset.setVisibility(View.VISIBLE);
                ll_settingContent1.setVisibility(View.VISIBLE);
                tv_holderBack.setVisibility(View.GONE);
                mTv_zorro_camear_set_confirm.setVisibility(View.GONE);

                if (GlobalVariable.isPhoto) {
                    ll_settingContent2.setVisibility(GONE);
                } else {
                    ll_settingContent3.setVisibility(GONE);
                }
                // In tab 1 the pattern icon is drawn dark exactly when onClick would refuse to
                // open tab 2: the gesture algorithm in photo mode, or recording or the gesture
                // algorithm in video mode.
                if (GlobalVariable.isPhoto){
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture){
                        iv_pattern.setBackgroundResource(R.drawable.camera_set_dark);
                    }else {
                        iv_pattern.setBackgroundResource(R.drawable.camera_set);
                    }
                }else {
                    if (GlobalVariable.isRecording) {
                        iv_pattern.setBackgroundResource(R.drawable.video_set_dark);
                    } else {
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture){
                            iv_pattern.setBackgroundResource(R.drawable.video_set_dark);
                        }else{
                            iv_pattern.setBackgroundResource(R.drawable.video_set);
                        }
                    }
                }
                iv_parameter.setBackgroundResource(R.drawable.camera_setting_parameter_clixk);
                break;

            case 2:
                tv_reset.setVisibility(View.GONE);
                ll_settingContent1.setVisibility(View.GONE);
                ll_pattern.setVisibility(View.VISIBLE);
                mTv_zorro_camear_set_confirm.setVisibility(View.VISIBLE);

                if (GlobalVariable.isPhoto) {
                    ll_settingContent2.setVisibility(VISIBLE);
                } else {
                    ll_settingContent3.setVisibility(VISIBLE);
                }
                // In tab 2 the icon is dark only while recording in video mode. In the shown code
                // only onClick opens tab 2, and it has already refused the gesture case.
                if (GlobalVariable.isPhoto) {
                    iv_pattern.setBackgroundResource(R.drawable.camera_set);
                } else {
                    if (GlobalVariable.isRecording) {
                        iv_pattern.setBackgroundResource(R.drawable.video_set_dark);
                    } else {
                        iv_pattern.setBackgroundResource(R.drawable.video_set);
                    }
                }
                // The parameter icon swaps to a different drawable from the one used in tab 1
                // while the pattern tab is shown.
                iv_parameter.setBackgroundResource(R.drawable.camera_setting_pattern);
                break;

            default:
                break;
        }

    }

    private void initItemSelectListener() {

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.ev_gallery:
                EVsetting(position);
                break;
            case R.id.iso_gallery:
                ISOsetting(position);
                break;
            case R.id.wb_gallery:
                WBsetting(position);
                break;
            case R.id.pseudoColor_gallery:
                pseudoColorSetting(position);
                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Asks the camera for its current EV, WB and ISO. On status 0, reply bytes 1, 2 and 3 become
     * gallery positions posted to handler; any other status posts DEFAULT so local defaults apply.
     */
    private void getUAVsetting() {

        GduApplication.getSingleApp().gduCommunication.getCameraArgs(new SocketCallBack() {
            @Override
            public void callBack(byte status, final GduFrame f) {
                if (status == 0) {

                    // 原始包iso与wb的位置互换
                    RonLog.LogE("getEVIOSWB:" + f.frame_content[1] + "," + f.frame_content[2] + "," + f.frame_content[3]);

                    int value = -1;
                    // Maps the device EV code to a gallery position: 0 to 3, 1 to 0, 2 to 1 and 3
                    // to 2, while 4, 5 and 6 keep their value. Any other code leaves -1, which is
                    // then posted as the EV position.
                    switch (f.frame_content[1]) {
                        case 0:
                            value = 3;
                            break;
                        case 1:
                            value = 0;
                            break;
                        case 2:
                            value = 1;
                            break;
                        case 3:
                            value = 2;
                            break;
                        case 4:
                            value = 4;
                            break;
                        case 5:
                            value = 5;
                            break;
                        case 6:
                            value = 6;
                            break;
                    }
                    handler.obtainMessage(GET_EV, value, 0).sendToTarget();
                    // WB is reply byte 2 and ISO is byte 3; each is posted as arg1 without
                    // remapping.
                    handler.obtainMessage(GET_WB, f.frame_content[2], 0).sendToTarget();
                    handler.obtainMessage(GET_ISO, f.frame_content[3], 0).sendToTarget();
                } else {
                    handler.sendEmptyMessage(DEFAULT);
                }
                // Scheduled after either outcome, 500 ms after the reply arrives.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initItemSelectListener();
                    }
                }, 500);
            }

        });
    }

    /**
     * Used for the GTIR800 gimbal. On status 0 it first sends image mode 0 with no callback, then
     * takes the high four bits of reply byte 2 as the pseudo-colour index and posts it as
     * GET_PSEUDO_COLOR; a non-zero status posts nothing.
     */
    private void getGTIR800Setting() {
        GduApplication.getSingleApp().gduCommunication.getCameraInfo(new SocketCallBack() {
            @Override
            public void callBack(byte status, GduFrame f) {
                if (status == 0) {
                    GduApplication.getSingleApp().gduCommunication.setImgMode((byte) 0, null);
                    // Masking with 0xF0 before the shift drops the sign-extended bits of the byte,
                    // so the result is always 0 to 15; for example, 0x53 gives 5.
                    int value = (f.frame_content[2] & 0xF0) >> 4;
                    handler.obtainMessage(GET_PSEUDO_COLOR, value, 0).sendToTarget();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initItemSelectListener();
                        }
                    }, 500);

                }
            }
        });
    }

    /**
     * Returns at once unless connected; otherwise it posts DELAY_SETTING_SUCCEED so handler stores
     * and shows delay index PhotoDelay.
     */
    private void DelayTakingPictures(final int PhotoDelay) {
        RonLog.LogE("开始延迟拍照");
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            return;
        }
        handler.obtainMessage(DELAY_SETTING_SUCCEED, PhotoDelay, 0).sendToTarget();
    }


    /**
     * Runs on the main thread through EventBus. A gesture event clears every photo and video mode
     * flag and the activity's mode label at once, with no confirm needed, then resets the pending
     * choice and row styling to single photo or normal video depending on isPhoto.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void gestureEvent(GestureEvent event) {
        Log.e("GestureTrace", "------------------");

        GlobalVariable.SlowVideoMode = false;
        GlobalVariable.DelayVideoMode = false;
        GlobalVariable.changePhotoSize = false;
        GlobalVariable.continuePhoto = false;
        GlobalVariable.timerContinuePhoto = false;
        GlobalVariable.DelayPhotoPosition = 0;
        GlobalVariable.AllViewPhoto = 0;
        ZorroRealControlActivity.video.setText("");

        if (GlobalVariable.isPhoto) {
            selectType = SINGLE_PHOTO;
            if (!ll_single_item.isShown()) {
                ll_single_item.setVisibility(View.VISIBLE);
            }
            ll_delay_item.setVisibility(View.GONE);
            ll_continue_item.setVisibility(View.GONE);
            ll_timer_photo_item.setVisibility(View.GONE);
            ll_change_photo_item.setVisibility(View.GONE);
            ll_all_view_item.setVisibility(View.GONE);

            rl_single_photo_slide.setSelected(true);
            rl_delay_photo_slide.setSelected(false);
            rl_continue_photo_slide.setSelected(false);
            rl_timer_photo_slide.setSelected(false);
            rl_change_photo_slide.setSelected(false);
            rl_all_view_slide.setSelected(false);
            rl_single_photo_slide.setBackgroundColor(Color.parseColor("#a1000000"));
            rl_delay_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
            rl_continue_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
            rl_timer_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
            rl_change_photo_slide.setBackgroundColor(Color.parseColor("#00000000"));
            rl_all_view_slide.setBackgroundColor(Color.parseColor("#00000000"));

        } else {
            // In video mode only the video rows are restyled; the photo rows keep their last
            // styling and selection.
            selectType = NORMAL_VIDEO;
            tv_video_type.setText(R.string.normal_video);
            tv_vieo_explain.setText(R.string.normal_video_explain);
            rl_delay_video_slide.setSelected(false);
            rl_slow_video_slide.setSelected(false);
            rl_normal_video_slide.setSelected(true);
            rl_delay_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
            rl_slow_video_slide.setBackgroundColor(Color.parseColor("#00000000"));
            rl_normal_video_slide.setBackgroundColor(Color.parseColor("#a1000000"));
        }


    }


    /**
     * Positions 1 to 9 are sent as the same colour value, while position 0 and anything outside
     * 1..9 send 0; for example, 7 sends 7 and 12 sends 0.
     */
    private void pseudoColorSetting(int position) {
        int colorValue = 0;
        switch (position) {
            case 1:
                colorValue = 1;
                break;
            case 2:
                colorValue = 2;
                break;
            case 3:
                colorValue = 3;
                break;
            case 4:
                colorValue = 4;
                break;
            case 5:
                colorValue = 5;
                break;
            case 6:
                colorValue = 6;
                break;
            case 7:
                colorValue = 7;
                break;
            case 8:
                colorValue = 8;
                break;
            case 9:
                colorValue = 9;
                break;
            default:
                break;
        }
        // The colour value is sent immediately. The result is posted to handler as
        // PSEUDO_COLOR_SETTING_SUCCEED with the requested position in arg1, or as
        // PSEUDO_COLOR_SETTING_FAIL for a non-zero status.
        GduApplication.getSingleApp().gduCommunication.setColor(new SocketCallBack() {
            @Override
            public void callBack(byte status, GduFrame f) {
                if (status == 0) {
                    handler.obtainMessage(PSEUDO_COLOR_SETTING_SUCCEED, position, 0).sendToTarget();
                } else {
                    handler.sendEmptyMessage(PSEUDO_COLOR_SETTING_FAIL);
                }
            }
        }, (byte) colorValue);
    }
}
