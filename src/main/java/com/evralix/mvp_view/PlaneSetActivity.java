/*
 * Runs a drone settings screen with six tabs: control, fly, image channel, camera, common and
 * vision. Each tab's content pane is driven by its own helper object. findViews must run before
 * initViews and initLisenter, because the helpers are built from the views it looks up and the
 * listeners hook into the cameraSetHelper that matchUI2Camera creates. Tab clicks go through
 * show2HideLayout, which marks one row selected, shows its pane and hides the rest. EventBus
 * events from the helpers swap between two headers, ll_head and first_head, and retitle them. They
 * also set the isNotExit and isUpLoad flags, which decide whether the back button, the cancel
 * buttons and exitTip let the user leave.
 */
package com.evralix.mvp_view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.GlobalVariableTest;
import com.evralix.beans.ChangeDPIEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.drone.PlanType;
import com.evralix.event.CheckMagneticEvent;
import com.evralix.event.CommonSetEvent;
import com.evralix.event.CommonSetUpdateEvent;
import com.evralix.event.EventConnState;
import com.evralix.event.FinishEvent;
import com.evralix.event.NotExit;
import com.evralix.event.TitleUpdateEvent;
import com.evralix.firmware.view.FirmwareVersionUpdateHelper;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.ByrdIrCameraSetHelper;
import com.evralix.mvp_view.helper.CameraSetHelper;
import com.evralix.mvp_view.helper.CommonSetHelper;
import com.evralix.mvp_view.helper.ControlSetHelper;
import com.evralix.mvp_view.helper.FlySetHelper;
import com.evralix.mvp_view.helper.ImgChannelSetHelper;
import com.evralix.mvp_view.helper.RectifyDroneHelper;
import com.evralix.mvp_view.helper.VisionSetHelper;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import me.lake.librestreaming.model.LiveType;

public class PlaneSetActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView iv_back,first_head_cancel, iv_head_right;
    /**
     * The rl_set_* rows are the clickable tabs, and their selected state is how the other methods
     * tell which tab is current. The layout_ll_set_* views are the matching content panes, and
     * mSetParent is the container holding the camera pane.
     */
    private RelativeLayout rl_set_control, rl_set_fly, rl_set_common, mSetParent,
            rl_set_camera, layout_ll_set_common,
            rl_set_imgChannel, rl_set_vision,layout_ll_set_imgChannel,first_head;
    private TextView tv_layout_head_title,first_head_title;
    private LinearLayout ll_head, layout_ll_set_fly,
            layout_ll_set_wifi, layout_ll_set_vision;
    private View layout_ll_set_control, layout_ll_set_camera, mImgChannel_divisionline;
    /**
     * show2HideLayout hides some of these dividers depending on the chosen tab, but never changes
     * div_3, which is also held as mImgChannel_divisionline.
     */
    private View div_1,div_2,div_3,div_4,div_5;
    private CameraSetHelper cameraSetHelper;
    private DialogUtils dialogUtils;
    private FlySetHelper flySetHelper;
    private CommonSetHelper commonSetHelper;
    private ControlSetHelper controlSetHelper;
    private VisionSetHelper visionSetHelper;
    private ImgChannelSetHelper imgChannelSetHelper;
    private RelativeLayout ll_rectify;
    private RectifyDroneHelper rectifyDroneHelper;
    private ChangeDPIEvent changeDPIEvent;
    /**
     * isNotExit and isUpLoad are written only by the NotExit event handler.
     */
    private boolean isNotExit, isUpLoad, isInfoPlane;

    public static String TAG = "tag";

    @Override
    public int getContentView() {
        return R.layout.activity_plane_set;
    }

    @Override
    public void findViews() {
        // The orientation is forced before any view lookup whenever the global rotate flag is set.
        if(GlobalVariableTest.isRotate180){
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        ll_head = (LinearLayout) findViewById(R.id.in_head);
        mSetParent = (RelativeLayout) findViewById(R.id.rl_set_parent);
        iv_back = (ImageView) findViewById(R.id.first_head_back);
        tv_layout_head_title = (TextView) findViewById(R.id.tv_layout_head_title);
        first_head_title = (TextView) findViewById(R.id.first_head_title);
        first_head= (RelativeLayout)findViewById(R.id.first_head);
        first_head_cancel= (ImageView)findViewById(R.id.first_head_cancel);
        iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
        rl_set_control = (RelativeLayout) findViewById(R.id.rl_set_control);
        rl_set_fly = (RelativeLayout) findViewById(R.id.rl_set_fly);
        rl_set_common = (RelativeLayout) findViewById(R.id.rl_set_common);
        rl_set_camera = (RelativeLayout) findViewById(R.id.rl_set_camera);
        rl_set_imgChannel = (RelativeLayout) findViewById(R.id.rl_set_imgChannel);
        rl_set_vision = (RelativeLayout) findViewById(R.id.rl_set_vision);

        layout_ll_set_control = findViewById(R.id.layout_ll_set_control);
        layout_ll_set_wifi = (LinearLayout) findViewById(R.id.in_rc_match_layout);
        layout_ll_set_fly = (LinearLayout) findViewById(R.id.layout_ll_set_fly);
        layout_ll_set_camera = findViewById(R.id.layout_ll_set_camera);
        layout_ll_set_common = (RelativeLayout) findViewById(R.id.layout_ll_set_common);
        layout_ll_set_imgChannel = (RelativeLayout)findViewById(R.id.layout_ll_set_imgChannel);
        layout_ll_set_vision = (LinearLayout) findViewById(R.id.layout_ll_set_vision);
        ll_rectify = (RelativeLayout) findViewById(R.id.ll_rectify);
        // This is the same view that div_3 holds below.
        mImgChannel_divisionline = findViewById(R.id.div_3);
        layout_ll_set_imgChannel.setVisibility(View.GONE);
        div_1= findViewById(R.id.div_1);
        div_2= findViewById(R.id.div_2);
        div_3= findViewById(R.id.div_3);
        div_4= findViewById(R.id.div_4);
        div_5= findViewById(R.id.div_5);
        // This matches what show2HideLayout sets for tab 1, the tab that initData selects.
        div_1.setVisibility(View.INVISIBLE);


        // This must come after mSetParent and layout_ll_set_camera are found, because it may
        // replace that pane and re-point the field. It also creates cameraSetHelper, which
        // initLisenter and show2HideLayout use without a null check.
        matchUI2Camera();

        // The image-channel row is only shown or hidden when the stored text-mode preference is
        // true; otherwise it keeps its state from the layout XML.
        boolean isTextMode = SPUtils.getBoolean(PlaneSetActivity.this, SPUtils.TEXT_MODE);
        if (isTextMode) {
            isShowChannel();
        }
    }

    /**
     * deviceConnChange also calls this, so the image-channel tab appears or disappears as the
     * connection state changes.
     */
    private void isShowChannel() {
        // 图传通道设置仅在遥控器USB直连且已连接WiFi版飞机时显示
        if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB
                && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && ToolManager.isWifiVersionDrone()) {
            rl_set_imgChannel.setVisibility(View.VISIBLE);//图传通道
        } else {
            rl_set_imgChannel.setVisibility(View.GONE);
            layout_ll_set_imgChannel.setVisibility(View.GONE);
            // If the hidden tab is current, moving to the control tab keeps it from staying
            // current. It also restores first_head and hides every other content layout.
            if (rl_set_imgChannel.isSelected()) {
                show2HideLayout(1, getString(R.string.title_control));
            }
        }
    }

    /**
     * Only a ByrdT plane with a GTIR800 gimbal gets the IR camera pane and ByrdIrCameraSetHelper.
     * Every other plane or gimbal keeps the pane from the layout with a plain CameraSetHelper.
     */
    private void matchUI2Camera() {
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
            switch (GlobalVariable.gimbalType) {
                case ByrdT_Zoom:
                    cameraSetHelper = new CameraSetHelper(layout_ll_set_camera, this);
                    break;
                case ByrdT_GTIR800:
                    // The stock camera pane is taken out of the hierarchy so that only the IR pane
                    // remains under mSetParent.
                    mSetParent.removeView(layout_ll_set_camera);
                    LayoutInflater layoutInflater = getLayoutInflater();
                    // With a null root, the inflated FrameLayout's own layout_ attributes are not
                    // applied, so addView gives it the parent's default layout params.
                    FrameLayout ir_fl = (FrameLayout) layoutInflater.inflate(R.layout.layout_set_ir_camera, null);
                    mSetParent.addView(ir_fl);

                    // The lookup finds the IR pane only because ir_fl was added just above. From
                    // here on, initData and show2HideLayout toggle this IR pane.
                    layout_ll_set_camera = findViewById(R.id.layout_ll_set_ir_camera);
                    cameraSetHelper = new ByrdIrCameraSetHelper(layout_ll_set_camera, this);
                    break;
                default:
                    cameraSetHelper = new CameraSetHelper(layout_ll_set_camera, this);
                    break;
            }
        } else {
            cameraSetHelper = new CameraSetHelper(layout_ll_set_camera, this);
        }
    }

    @Override
    public void initViews() {
        // The @Subscribe handlers below fire only while this activity is registered, from here
        // until the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        dialogUtils = new DialogUtils(this);

        // initData sets the control-tab state before the helpers are built over the panes.
        initData();
        initHelper();
    }


    /**
     * Sets the control-tab state by hand: row 1 is selected with a black background, its pane is
     * shown and the other five are hidden. Unlike show2HideLayout, it leaves first_head, the
     * dividers and the helpers untouched.
     */
    private void initData() {
        ll_head.setBackgroundColor(getResources().getColor(R.color.pf_color_00000000));
        // The cancel drawable comes from another module's R class, not this app's.
        iv_head_right.setImageResource(com.evralix.gdulive.R.drawable.cancel);
        tv_layout_head_title.setTextColor(getResources().getColor(R.color.pf_color_ffffff));
        tv_layout_head_title.setText((getString(R.string.title_control)));
        first_head_title.setText((getString(R.string.title_control)));
        rl_set_control.setSelected(true);
        rl_set_control.setBackgroundColor(0xff000000);
        iv_back.setVisibility(View.GONE);
        iv_head_right.setVisibility(View.VISIBLE);

        layout_ll_set_control.setVisibility(View.VISIBLE);
        layout_ll_set_fly.setVisibility(View.GONE);
        layout_ll_set_camera.setVisibility(View.GONE);
        layout_ll_set_common.setVisibility(View.GONE);
        layout_ll_set_imgChannel.setVisibility(View.GONE);
        layout_ll_set_vision.setVisibility(View.GONE);
    }


    /**
     * controlSetHelper also receives in_rc_match_layout, held in layout_ll_set_wifi.
     * cameraSetHelper is not created here; matchUI2Camera creates it earlier.
     */
    private void initHelper() {
        rectifyDroneHelper = new RectifyDroneHelper(this, ll_rectify);
        controlSetHelper = new ControlSetHelper(layout_ll_set_control,
                layout_ll_set_wifi, this);
        flySetHelper = new FlySetHelper(layout_ll_set_fly, this);
        commonSetHelper = new CommonSetHelper(layout_ll_set_common, this);
        imgChannelSetHelper = new ImgChannelSetHelper(layout_ll_set_imgChannel, this);
        visionSetHelper = new VisionSetHelper(layout_ll_set_vision, this);
    }

    @Override
    public void initLisenter() {
        iv_head_right.setOnClickListener(this);
        rl_set_control.setOnClickListener(this);
        rl_set_fly.setOnClickListener(this);
        rl_set_common.setOnClickListener(this);
        rl_set_camera.setOnClickListener(this);
        rl_set_imgChannel.setOnClickListener(this);
        rl_set_vision.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        first_head_cancel.setOnClickListener(this);
        cameraSetHelper.setAdjustClickListener(new CameraSetHelper.AdjustClickListener() {
            @Override
            public void adjust() {
                // RESULT_OK is set with no data. If isNotExit is true, quitPlanSetActivity only
                // shows a dialog, so the result is set while the activity stays open.
                PlaneSetActivity.this.setResult(RESULT_OK);
                quitPlanSetActivity();
            }
        });
        cameraSetHelper.setTxVideoLiveListener(new CameraSetHelper.TxVideoLiveListener() {
            @Override
            public void openTxVideoLive(LiveType liveType) {
                // The caller receives RESULT_OK with main_jump_type 5 and the chosen live_type.
                // The static isOpenVideoLive flag is set before leaving.
                Intent intent = new Intent();
                UavStaticVar.isOpenVideoLive = true;
                intent.putExtra("main_jump_type", 5);
                intent.putExtra("live_type", liveType);
                PlaneSetActivity.this.setResult(RESULT_OK, intent);
                quitPlanSetActivity();
            }
        });

        controlSetHelper.setOnOpenMicroListener(new ControlSetHelper.OnOpenMicroListener() {
            @Override
            public void open() {
                // Voice control is opened only after the microphone permission check below.
                checkMicroPermission();
            }
        });


    }

    /**
     * Request code 1 must match the case in onRequestPermissionsResult. If the permission is
     * already granted, voice control opens at once and the static isRecordPermission flag is not
     * touched.
     */
    private void checkMicroPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            controlSetHelper.openVoiceControl();
        }
    }

    /**
     * Only request code 1 is handled. A denial, or the empty result arrays Android returns when
     * the request is interrupted, falls through without any action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only grantResults[0] is checked. That is enough because checkMicroPermission
                    // requests just RECORD_AUDIO, and the loop confirms it is in the list.
                    for (String permission : permissions) {
                        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                            ControlSetHelper.isRecordPermission = true;
                            controlSetHelper.openVoiceControl();
                            break;
                        }
                    }
                    break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_right:
                quitPlanSetActivity();
                break;
            case R.id.rl_set_control:
                show2HideLayout(1, getString(R.string.title_control));
                break;
            case R.id.rl_set_fly:
                show2HideLayout(2, getString(R.string.title_fly));
                break;
            case R.id.rl_set_imgChannel:
                show2HideLayout(3, getString(R.string.title_imgChannel));
                break;
            case R.id.rl_set_camera:
                show2HideLayout(4, getString(R.string.title_camera));
                break;
            case R.id.rl_set_common:
                show2HideLayout(5, getString(R.string.title_common));
                break;
            case R.id.rl_set_vision:
                show2HideLayout(6, getResources().getString(R.string.title_vision));
                break;
            case R.id.first_head_back:
                planSetBackEvent();
                break;
            case R.id.first_head_cancel:
                quitPlanSetActivity();
                break;
            default:
                break;
        }

    }

    /**
     * What the back arrow does depends on which row is selected. On control, fly or vision it does
     * nothing.
     */
    private void planSetBackEvent() {
        if (rl_set_common.isSelected()) {//常规设置
            // When leaving is allowed, a FinishEvent is posted carrying the firmware update
            // status, and the activity is not finished here. Otherwise exitTip(true) asks first.
            if (!isNotExit) {
                if (FirmwareVersionUpdateHelper.isUpdateOk) {
                    EventBus.getDefault().post(new FinishEvent(true));
                } else {
                    EventBus.getDefault().post(new FinishEvent(false));
                }
            } else {
                exitTip(true);
            }
        } else if (rl_set_imgChannel.isSelected()) {//图传通道设置
            // Re-selecting tab 3 returns to its top level: show2HideLayout resets customWifi and
            // restores first_head.
            show2HideLayout(3, getString(R.string.title_imgChannel));
        } else if (rl_set_camera.isSelected()) {//相机设置
            closeLiveChoose();
        }
    }

    /**
     * Leaves the camera tab's live-choose sub-page and restores first_head with the camera title,
     * without changing the selected row.
     */
    private void closeLiveChoose() {
        iv_back.setVisibility(View.GONE);
        ll_head.setVisibility(View.GONE);
        first_head.setVisibility(View.VISIBLE);
        tv_layout_head_title.setText((getString(R.string.title_camera)));
        first_head_title.setText((getString(R.string.title_camera)));
        cameraSetHelper.closeLiveChoose();
    }

    /**
     * isBack picks what a confirm does: true posts a FinishEvent and leaves closing to whoever
     * handles it, while false finishes this activity with the set animations.
     */
    private void exitTip(final boolean isBack) {
        if (!isUpLoad) {
            dialogUtils.createDialogWith2Btn(getString(R.string.tip), getString(R.string.Label_Toast_Cancel_down), getString(R.string.Label_cancel), getString(R.string.Label_Sure), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.dialog_btn_cancel:
                            dialogUtils.cancelDailog();
                            break;
                        case R.id.dialog_btn_sure:
                            if (isBack) {
                                EventBus.getDefault().post(new FinishEvent(FirmwareVersionUpdateHelper.isUpdateOk));
                            } else {
                                finish();
                                overridePendingTransition(R.anim.set_activity_in, R.anim.set_activity_out);
                            }
                            dialogUtils.cancelDailog();
                            break;
                    }
                }
            });
        } else {
            // While isUpLoad is true, only a single-button notice is shown, and the user cannot
            // leave from this dialog.
            dialogUtils.createDialogWithSingleBtn(getString(R.string.tip), getString(R.string.wait_update_complete), getString(R.string.Label_Sure), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.dialog_btn_sure:
                            dialogUtils.cancelDailog();
                            break;
                    }
                }
            });
        }
    }


    /**
     * 可以退出时直接关闭本Activity，否则弹出确认提示
     */
    public void quitPlanSetActivity() {
        // For example, after a NotExit event with isNotExit true, this shows the confirm dialog
        // instead of finishing, and onBackPressed ignores the system back key.
        if (!isNotExit) {
            finish();
            overridePendingTransition(R.anim.set_activity_in, R.anim.set_activity_out);
        } else {
            exitTip(false);
        }
    }

    /**
     * num is expected to be 1 to 6. Any other value deselects all six rows and hides all six
     * panes. The selected row gets an opaque black background and the others the fixed unselected
     * color.
     */
    private void show2HideLayout(int num, String title) {
        tv_layout_head_title.setText(title);
        first_head_title.setText(title);
        // Switching tabs always drops any sub-page header that a TitleUpdateEvent set, returning
        // to first_head without a back arrow.
        iv_back.setVisibility(View.GONE);
        ll_head.setVisibility(View.GONE);
        first_head.setVisibility(View.VISIBLE);
        if (num == 1) {
            rl_set_control.setSelected(true);
            rl_set_control.setBackgroundColor(0xff000000);
        } else {
            rl_set_control.setSelected(false);
            rl_set_control.setBackgroundColor(Color.parseColor("#232428"));
        }
        if (num == 2) {
            rl_set_fly.setSelected(true);
            rl_set_fly.setBackgroundColor(0xff000000);
        } else {
            rl_set_fly.setSelected(false);
            rl_set_fly.setBackgroundColor(Color.parseColor("#232428"));
        }

        if (num == 3) {
            rl_set_imgChannel.setSelected(true);
            rl_set_imgChannel.setBackgroundColor(0xff000000);
        } else {
            rl_set_imgChannel.setSelected(false);
            rl_set_imgChannel.setBackgroundColor(Color.parseColor("#232428"));
        }

        if (num == 4) {
            rl_set_camera.setSelected(true);
            rl_set_camera.setBackgroundColor(0xff000000);
        } else {
            rl_set_camera.setSelected(false);
            rl_set_camera.setBackgroundColor(Color.parseColor("#232428"));
        }
        if (num == 5) {
            rl_set_common.setSelected(true);
            rl_set_common.setBackgroundColor(0xff000000);
        } else {
            rl_set_common.setSelected(false);
            rl_set_common.setBackgroundColor(Color.parseColor("#232428"));
        }
        if (num == 6) {
            rl_set_vision.setSelected(true);
            rl_set_vision.setBackgroundColor(0xff000000);
        } else {
            rl_set_vision.setSelected(false);
            rl_set_vision.setBackgroundColor(Color.parseColor("#232428"));
        }
        layout_ll_set_control.setVisibility((num == 1) ? View.VISIBLE : View.GONE);
        layout_ll_set_fly.setVisibility((num == 2) ? View.VISIBLE : View.GONE);
        layout_ll_set_imgChannel.setVisibility((num == 3) ? View.VISIBLE : View.GONE);
        layout_ll_set_camera.setVisibility((num == 4) ? View.VISIBLE : View.GONE);
        layout_ll_set_common.setVisibility((num == 5) ? View.VISIBLE : View.GONE);
        layout_ll_set_vision.setVisibility((num == 6) ? View.VISIBLE : View.GONE);
        // Example for num 4: div_1 and div_2 become visible, while div_4 and div_5 become
        // invisible.
        div_1.setVisibility((num==1||num==2)?View.INVISIBLE:View.VISIBLE); div_2.setVisibility((num==2||num==6)?View.INVISIBLE:View.VISIBLE);
        div_4.setVisibility((num==4||num==6)?View.INVISIBLE:View.VISIBLE); div_5.setVisibility((num==4||num==5)?View.INVISIBLE:View.VISIBLE);

        // Sub-pages of the common and image-channel helpers are reset on every switch, even when
        // the current tab is clicked again. The null checks cover the helpers not being created
        // yet.
        if (commonSetHelper != null) {
            commonSetHelper.quitPlanVersionInfoPage();
        }
        if (imgChannelSetHelper != null) {
            imgChannelSetHelper.customWifi(false);
        }

        // The camera live-choose sub-page is closed whenever another tab is chosen. Re-selecting
        // the camera tab leaves it as it is.
        if (num !=4 ) {//离开相机设置
            cameraSetHelper.closeLiveChoose();
        }

        if (iv_back.getVisibility() == View.VISIBLE) {
            iv_back.setVisibility(View.GONE);
            switch (num) {
                case 3:
                    first_head_title.setText(R.string.title_imgChannel);
                    break;
                case 5:
                    first_head_title.setText(R.string.title_common);
                    break;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(CheckMagneticEvent event) {
        // check shows the rectify pane and starts rectification.
        check();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState state) {
        // Repeats the text-mode gate from findViews, so connection changes affect the
        // image-channel tab only in text mode.
        boolean isTextMode = SPUtils.getBoolean(PlaneSetActivity.this, SPUtils.TEXT_MODE);
        if (isTextMode) {
            isShowChannel();
        }
    }

    @Subscribe
    public void onEventMainThread(TitleUpdateEvent event) {
        // The event code selects the sub-page title. Every code except 6 switches to ll_head, and
        // code 4 then switches back to first_head. The back arrow is shown for every code except
        // 6. An unlisted code such as 7 shows ll_head and the arrow but keeps the old title.
        // Example: code 2 shows ll_head with the battery update title and the back arrow.
        boolean iv_back_flag = false;
        if(event.getIsFly()!=6) {
            ll_head.setVisibility(View.VISIBLE);
            first_head.setVisibility(View.GONE);
        }
        switch (event.getIsFly()) {
            case 0:
                tv_layout_head_title.setText((getString(R.string.fly_update)));
                break;
            case 1:
                tv_layout_head_title.setText((getString(R.string.clound_update)));
                break;
            case 2:
                tv_layout_head_title.setText((getString(R.string.batter_update)));
                break;
            case 3:
                tv_layout_head_title.setText(getString(R.string.ota_update));
                break;
            case 4:
                ll_head.setVisibility(View.GONE);
                first_head.setVisibility(View.VISIBLE);
                tv_layout_head_title.setText(getString(R.string.fly_info));
                first_head_title.setText(getString(R.string.fly_info));
                break;
            case 5:
                tv_layout_head_title.setText(getString(R.string.Label_planset_custom_wifi));
                break;
            case 6:
                // This reads the image-channel pane's selected flag, not that of the
                // rl_set_imgChannel row.
                if(layout_ll_set_imgChannel.isSelected()) {
                    first_head_title.setText(getString(R.string.Label_image_settings));
                }
                iv_back_flag=true;
                break;
            case 8:
                tv_layout_head_title.setText(getString(R.string.Label_Live_Tx_Choose));
                break;
        }
        iv_back.setImageResource(R.drawable.app_white_back);
        iv_back.setVisibility(iv_back_flag ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void onEventMainThread(CommonSetEvent event) {
        // Restores the common tab's top-level header without changing which row is selected.
        iv_back.setVisibility(View.GONE);
        ll_head.setVisibility(View.GONE);
        first_head.setVisibility(View.VISIBLE);
        tv_layout_head_title.setText((getString(R.string.title_common)));
        first_head_title.setText((getString(R.string.title_common)));
    }

    @Subscribe
    public void onEventMainThread(NotExit event) {
        // Both flags are overwritten together on every event, and they gate planSetBackEvent,
        // quitPlanSetActivity, exitTip and onBackPressed.
        isNotExit = event.getIsNotExit();
        isUpLoad = event.getIsUpLoad();
    }

    @Subscribe
    public void onEventMainThread(CommonSetUpdateEvent event) {
        // Switches to ll_head with the fly-info title and leaves the back arrow's visibility as it
        // was.
        ll_head.setVisibility(View.VISIBLE);
        first_head.setVisibility(View.GONE);
        tv_layout_head_title.setText((getString(R.string.fly_info)));
    }

    public void check() {
        // The rectify pane is made visible here but is not hidden anywhere in this class.
        // startRectify receives the byte 1.
        ll_rectify.setVisibility(View.VISIBLE);
        rectifyDroneHelper.startRectify((byte) 1);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each helper below is torn down only if it was created. The cycle ACK callbacks for the
        // two ids are then removed from the application's shared communication object, and the
        // activity leaves the bus.
        if (dialogUtils != null) dialogUtils = null;

        if (rectifyDroneHelper != null) {
            rectifyDroneHelper.onDestory();
        }

        if (controlSetHelper != null) {
            controlSetHelper.onDestory();
        }
        if (flySetHelper != null) {
            flySetHelper.onDestory();
        }

        if (cameraSetHelper != null) {
            cameraSetHelper.onDestory();
        }
        if (commonSetHelper != null) {
            commonSetHelper.onDestory();
        }
        if (imgChannelSetHelper != null) {
            imgChannelSetHelper.onDestory();
        }
        if (visionSetHelper != null) {
            visionSetHelper.onDestory();
        }
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 101);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 111);
        EventBus.getDefault().unregister(this);
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // While isNotExit is true, the system back key is swallowed silently, with no dialog,
        // unlike the header cancel button.
        if (!isNotExit) super.onBackPressed();
    }

}
