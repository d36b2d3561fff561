/*
 * Drives the infrared camera settings panel: four expandable option rows (record frequency, photo
 * store, video store, measure area), three on/off switches, a storage readout and a clear-media
 * action. The constructor loads the option strings, asks the drone for the camera info and wires
 * every view to onClick. Tapping a row title expands it behind an overlay; tapping an option
 * collapses it and sends that option's index to the presenter, whose success or failure callbacks
 * either commit the shown label or restore the last confirmed one. Camera-info frames arrive
 * through cameraInfoCallback, which unpacks bit fields and posts them to a Handler, so the views
 * are only touched on the thread that built this helper.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_presenter.ByrdIrCameraSetPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IByrdIrCameraSetView;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.AnimationUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.logs.RonLog;

/**
 * 红外相机设置
 */
public class ByrdIrCameraSetHelper extends CameraSetHelper implements IByrdIrCameraSetView,View.OnClickListener {

    /**
     * Receives every set or clear request built from a tap, and reports the outcome back through
     * the IByrdIrCameraSetView callbacks implemented below.
     */
    private ByrdIrCameraSetPresenter cameraSetPresenter;
    private LinearLayout mCameraMainLayout;
    private ImageView iv_flashLignt;
    private TextView tv_clear_data;
    private ProgressBar pr_sd;
    private TextView SD_size;
    private LinearLayout mRecordFrequencyLayout;
    private LinearLayout mPhotoStoreLayout;
    private LinearLayout mVideoStoreLayout;
    private LinearLayout mMeasureAreaLayout;
    //选项文字
    private TextView mRecordFrequencyText;
    private TextView mPhotoStoreText;
    private TextView mVideoStoreText;
    private TextView mMeasureAreaText;
    //选项值
    private TextView mRecordFrequencyOption01;
    private TextView mRecordFrequencyOption02;
    private TextView mPhotoStoreOption01;
    private TextView mPhotoStoreOption02;
    private TextView mPhotoStoreOption03;
    private TextView mPhotoStoreOption04;
    private TextView mVideoStoreOption01;
    private TextView mVideoStoreOption02;
    private TextView mVideoStoreOption03;
    private TextView mVideoStoreOption04;
    private TextView mVideoStoreOption05;
    private TextView mMeasureAreaOption01;
    private TextView mMeasureAreaOption02;
    /**
     * Option views for each row, filled by fixed index in initView; their lengths come from the
     * string arrays, so the layout and the arrays must agree in size.
     */
    private TextView[] mRecordFrequencyViews;
    private TextView[] mPhotoStoreViews;
    private TextView[] mVideoStoreViews;
    private TextView[] mMeasureAreaViews;
    /**
     * Option labels; an option's position in its array is the same index sent to the presenter and
     * decoded from camera frames, so reordering a resource array changes what each index means.
     */
    private String[] mRecordFrequencyStrings;
    private String[] mPhotoStoreStrings;
    private String[] mVideoStoreStrings;
    private String[] mMeasureAreaStrings;
    /**
     * Each pre* holds the last label the camera confirmed and each cur* the label picked but not
     * yet confirmed; success copies cur into pre, failure shows pre again.
     */
    private String preRecordFrequencyOption;
    private String curRecordFrequencyOption;
    private String prePhotoStoreOption;
    private String curPhotoStoreOption;
    private String preVideoStoreOption;
    private String curVideoStoreOption;
    private String preMeasureAreaOption;
    private String curMeasureAreaOption;
    private ImageView mIrMainSwitch;//红外主开关
    private ImageView mIrPointInfoSwitch;//红外测温摄氏点信息开关
    private ImageView mIrOverlayInfoSwitch;//红外叠加信息开关
    private TextView tv_storage_per;
    private TextView tv_storage_per_sign;
    private DialogUtils dialogUtils;
    private View view;
    private Activity activity;
    /**
     * Full-screen catcher shown while a row is expanded; tapping it collapses that row without
     * picking an option.
     */
    private View mOverly;
    //记录选中的是哪一行的选项，=1，2，3，4分别表示：间隔、照片、录像、测温
    private int Cur_Select_Label = -1;
    private AnimationUtils animationUtils;
    /**
     * Must differ from the message codes 0–7 that cameraInfoCallback posts to the same handler.
     */
    private final int SHOW_OVERLY = 9;

    /**
     * Order matters: initConfig allocates the view arrays that initView fills, and initData and
     * initListener both use views that initView looks up.
     */
    public ByrdIrCameraSetHelper(View view, Activity activity) {
        this.activity = activity;
        this.view = view;
        initConfig();
        initView();
        initData();
        initListener();
    }

    private void initConfig() {
        // Each resource array must hold at least as many entries as initView and initSizeEvent
        // index: 2 for frequency, 4 for photo, 5 for video and 2 for measure area.
        mRecordFrequencyStrings = activity.getResources().getStringArray(R.array.IrDA_Camera_setting_record_Frequency);
        mRecordFrequencyViews = new TextView[mRecordFrequencyStrings.length];
        mPhotoStoreStrings = activity.getResources().getStringArray(R.array.IrDA_Camera_setting_photo_store);
        mPhotoStoreViews = new TextView[mPhotoStoreStrings.length];
        mVideoStoreStrings = activity.getResources().getStringArray(R.array.IrDA_Camera_setting_video_store);
        mVideoStoreViews = new TextView[mVideoStoreStrings.length];
        mMeasureAreaStrings = activity.getResources().getStringArray(R.array.IrDA_Camera_setting_measure_area);
        mMeasureAreaViews = new TextView[mMeasureAreaStrings.length];
        // The presenter gets this helper as its view, so its result callbacks land on the
        // set*Success and set*Failed methods here.
        cameraSetPresenter = new ByrdIrCameraSetPresenter(this);
        dialogUtils = new DialogUtils(activity);
        animationUtils = new AnimationUtils();
        // cameraInfoCallback and handler are field initializers, so both exist before the
        // constructor body calls this.
        GduApplication.getSingleApp().gduCommunication.getCameraInfo(cameraInfoCallback);
    }

    private void initView(){
        mCameraMainLayout = (LinearLayout) view.findViewById(R.id.camera_main_layout);
        iv_flashLignt = (ImageView)view.findViewById(R.id.iv_flashLignt);
        tv_clear_data = (TextView)view.findViewById(R.id.tv_clear_data);
        pr_sd = (ProgressBar)view.findViewById(R.id.pr_sd);
        SD_size = (TextView)view.findViewById(R.id.SD_size);
        mRecordFrequencyLayout = (LinearLayout) view.findViewById(R.id.ll_record_frequency);
        mPhotoStoreLayout = (LinearLayout) view.findViewById(R.id.ll_photo_store);
        mVideoStoreLayout = (LinearLayout) view.findViewById(R.id.ll_video_store);
        mMeasureAreaLayout = (LinearLayout) view.findViewById(R.id.ll_measure_area);
        mRecordFrequencyText = (TextView) view.findViewById(R.id.tv_record_frequency);
        mPhotoStoreText = (TextView) view.findViewById(R.id.tv_photo_store);
        mVideoStoreText = (TextView) view.findViewById(R.id.tv_video_store);
        mMeasureAreaText = (TextView) view.findViewById(R.id.tv_measure_area);
        mRecordFrequencyOption01 = (TextView) view.findViewById(R.id.tv_record_frequency_01);
        mRecordFrequencyOption02 = (TextView) view.findViewById(R.id.tv_record_frequency_02);
        // Filling by fixed index ties the arrays to these layout ids; adding an option needs a new
        // view id here, a listener in initListener and a case in onClick.
        mRecordFrequencyViews[0] = mRecordFrequencyOption01;
        mRecordFrequencyViews[1] = mRecordFrequencyOption02;

        mPhotoStoreOption01 = (TextView) view.findViewById(R.id.tv_photo_store_01);
        mPhotoStoreOption02 = (TextView) view.findViewById(R.id.tv_photo_store_02);
        mPhotoStoreOption03 = (TextView) view.findViewById(R.id.tv_photo_store_03);
        mPhotoStoreOption04 = (TextView) view.findViewById(R.id.tv_photo_store_04);
        mPhotoStoreViews[0] = mPhotoStoreOption01;
        mPhotoStoreViews[1] = mPhotoStoreOption02;
        mPhotoStoreViews[2] = mPhotoStoreOption03;
        mPhotoStoreViews[3] = mPhotoStoreOption04;

        mVideoStoreOption01 = (TextView) view.findViewById(R.id.tv_video_store_01);
        mVideoStoreOption02 = (TextView) view.findViewById(R.id.tv_video_store_02);
        mVideoStoreOption03 = (TextView) view.findViewById(R.id.tv_video_store_03);
        mVideoStoreOption04 = (TextView) view.findViewById(R.id.tv_video_store_04);
        mVideoStoreOption05 = (TextView) view.findViewById(R.id.tv_video_store_05);
        mVideoStoreViews[0] = mVideoStoreOption01;
        mVideoStoreViews[1] = mVideoStoreOption02;
        mVideoStoreViews[2] = mVideoStoreOption03;
        mVideoStoreViews[3] = mVideoStoreOption04;
        mVideoStoreViews[4] = mVideoStoreOption05;

        mMeasureAreaOption01 = (TextView) view.findViewById(R.id.tv_measure_area_01);
        mMeasureAreaOption02 = (TextView) view.findViewById(R.id.tv_measure_area_02);
        mMeasureAreaViews[0] = mMeasureAreaOption01;
        mMeasureAreaViews[1] = mMeasureAreaOption02;
        // A switch's selected state is the shown on/off state; onClick flips it before any reply,
        // and the failure callbacks flip it back.
        mIrMainSwitch = (ImageView) view.findViewById(R.id.iv_ir_main_switch);
        mIrPointInfoSwitch = (ImageView) view.findViewById(R.id.iv_ir_point_switch);
        mIrOverlayInfoSwitch = (ImageView) view.findViewById(R.id.iv_ir_time_coordinate_switch);
        mOverly = view.findViewById(R.id.planset_camera_overlying);
        tv_storage_per = (TextView)view.findViewById(R.id.tv_storage_per);
        tv_storage_per_sign = (TextView)view.findViewById(R.id.tv_storage_per_sign);

    }

    private void initData(){
        showSDInfo();
        initSizeEvent();
    }

    /**
     * Puts each option's text on its view and sets the row titles to a starting option until the
     * first camera frame overwrites them.
     */
    private void initSizeEvent() {

        //设置选项值文字
        mRecordFrequencyViews[0].setText(mRecordFrequencyStrings[0]);
        mRecordFrequencyViews[1].setText(mRecordFrequencyStrings[1]);
        mPhotoStoreViews[0].setText(mPhotoStoreStrings[0]);
        mPhotoStoreViews[1].setText(mPhotoStoreStrings[1]);
        mPhotoStoreViews[2].setText(mPhotoStoreStrings[2]);
        mPhotoStoreViews[3].setText(mPhotoStoreStrings[3]);
        mVideoStoreViews[0].setText(mVideoStoreStrings[0]);
        mVideoStoreViews[1].setText(mVideoStoreStrings[1]);
        mVideoStoreViews[2].setText(mVideoStoreStrings[2]);
        mVideoStoreViews[3].setText(mVideoStoreStrings[3]);
        mVideoStoreViews[4].setText(mVideoStoreStrings[4]);
        mMeasureAreaViews[0].setText(mMeasureAreaStrings[0]);
        mMeasureAreaViews[1].setText(mMeasureAreaStrings[1]);

        //设置选项栏标题
        mRecordFrequencyText.setText(mRecordFrequencyStrings[1]);
        mPhotoStoreText.setText(mPhotoStoreStrings[3]);
        mVideoStoreText.setText(mVideoStoreStrings[4]);
        mMeasureAreaText.setText(mMeasureAreaStrings[0]);

        mRecordFrequencyText.setSelected(true);
        mPhotoStoreText.setSelected(true);
        mVideoStoreText.setSelected(true);
        mMeasureAreaText.setSelected(true);
        // Seeding pre* with the same starting titles means a failure reported before any camera
        // frame arrives still restores a sensible label.
        preRecordFrequencyOption = mRecordFrequencyStrings[1];
        prePhotoStoreOption = mPhotoStoreStrings[3];
        preVideoStoreOption = mVideoStoreStrings[4];
        preMeasureAreaOption = mMeasureAreaStrings[0];
    }

    /**
     * Shows "N/A" unless the connection state is Conn_Sucess; otherwise fills the progress bar and
     * the remaining/total text from the global card sums.
     */
    private void showSDInfo(){
        if(GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess){
            SD_size.setText(activity.getString(R.string.Label_TextView_NA));
        }else {
            // The quotient is scaled by 100 for the progress bar, and the (int) cast drops any
            // fraction.
            int pr = (int)(GlobalVariable.reMainCardSum / GlobalVariable.SdCardSum * 100.0F);
            pr_sd.setProgress(pr);
            // Both sums go through the same scaling and are formatted to one decimal place before
            // being joined as current then total with "G/".
            String current = FormatDigitalUtil.formatDigital(GlobalVariable.reMainCardSum * 10.0 / 1024.0, 1);
            String total = FormatDigitalUtil.formatDigital(GlobalVariable.SdCardSum * 10.0 / 1024.0, 1);
            String valu = current + "G/" + total + "G";
            SD_size.setText(valu);
        }
    }

    /**
     * Every option, title, switch, clear-data view and the overlay share this helper as listener,
     * so all their taps are sorted by id in onClick.
     */
    private void initListener(){
        mRecordFrequencyOption01.setOnClickListener(this);
        mRecordFrequencyOption02.setOnClickListener(this);
        mPhotoStoreOption01.setOnClickListener(this);
        mPhotoStoreOption02.setOnClickListener(this);
        mPhotoStoreOption03.setOnClickListener(this);
        mPhotoStoreOption04.setOnClickListener(this);
        mVideoStoreOption01.setOnClickListener(this);
        mVideoStoreOption02.setOnClickListener(this);
        mVideoStoreOption03.setOnClickListener(this);
        mVideoStoreOption04.setOnClickListener(this);
        mVideoStoreOption05.setOnClickListener(this);
        mMeasureAreaOption01.setOnClickListener(this);
        mMeasureAreaOption02.setOnClickListener(this);
        mRecordFrequencyText.setOnClickListener(this);
        mPhotoStoreText.setOnClickListener(this);
        mVideoStoreText.setOnClickListener(this);
        mMeasureAreaText.setOnClickListener(this);
        tv_clear_data.setOnClickListener(this);
        mIrMainSwitch.setOnClickListener(this);
        mIrPointInfoSwitch.setOnClickListener(this);
        mIrOverlayInfoSwitch.setOnClickListener(this);
        mOverly.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Title ids expand a row, option ids pick a value, switch ids toggle, and the overlay id
        // collapses; ids not listed here do nothing.
        switch (v.getId()){
            case R.id.tv_record_frequency:
                //此时如果无人机通讯不正常，则不回调界面动画，直接返回
                if(!checkDroneConnState()){
                    break;
                }
                // Cur_Select_Label remembers the expanded row so an overlay tap knows which row to
                // collapse.
                Cur_Select_Label = 1;
                // The overlay appears 200 ms later, by which time the expand animation has begun.
                handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
                // The chosen row stretches to show all its option views, while the other three
                // collapse to show only their title.
                animationUtils.scale_StretchSize(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyViews);
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreText);
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreText);
                animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, mMeasureAreaText);

                break;
            case R.id.tv_photo_store:
                //此时如果无人机通讯不正常，则不回调界面动画，直接返回
                if(!checkDroneConnState()){
                    break;
                }
                Cur_Select_Label = 2;
                handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
                animationUtils.scale_StretchSize(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreViews);
                animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyText);
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreText);
                animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, mMeasureAreaText);

                break;
            case R.id.tv_video_store:
                //此时如果无人机通讯不正常，则不回调界面动画，直接返回
                if(!checkDroneConnState()){
                    break;
                }
                Cur_Select_Label = 3;
                handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
                animationUtils.scale_StretchSize(mVideoStoreLayout, mVideoStoreText, mVideoStoreViews);
                animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyText);
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreText);
                animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, mMeasureAreaText);

                break;
            case R.id.tv_measure_area:
                //此时如果无人机通讯不正常，则不回调界面动画，直接返回
                if(!checkDroneConnState()){
                    break;
                }
                Cur_Select_Label = 4;
                handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
                animationUtils.scale_StretchSize(mMeasureAreaLayout, mMeasureAreaText,mMeasureAreaViews);
                animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyText);
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText,mPhotoStoreText);
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText,mVideoStoreText);

                break;
            case R.id.tv_record_frequency_01:
                // Choosing an option hides the overlay first so the panel takes taps again, then
                // records the choice as pending.
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curRecordFrequencyOption = mRecordFrequencyStrings[0];
                //动画
                animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyOption01);
                //发送设置命令
                cameraSetPresenter.setRecordFrequency(0);
                break;
            case R.id.tv_record_frequency_02:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curRecordFrequencyOption = mRecordFrequencyStrings[1];
                //动画
                animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, mRecordFrequencyOption02);
                //发送设置命令
                cameraSetPresenter.setRecordFrequency(1);
                break;
            case R.id.tv_photo_store_01:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curPhotoStoreOption = mPhotoStoreStrings[0];
                //动画
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreOption01);
                //发送命令
                cameraSetPresenter.setPhotoStore(0);
                break;
            case R.id.tv_photo_store_02:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curPhotoStoreOption = mPhotoStoreStrings[1];
                //动画
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreOption02);
                //发送命令
                cameraSetPresenter.setPhotoStore(1);
                break;
            case R.id.tv_photo_store_03:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curPhotoStoreOption = mPhotoStoreStrings[2];
                //动画
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreOption03);
                //发送命令
                cameraSetPresenter.setPhotoStore(2);
                break;
            case R.id.tv_photo_store_04:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curPhotoStoreOption = mPhotoStoreStrings[3];
                //动画
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, mPhotoStoreOption04);
                //发送命令
                cameraSetPresenter.setPhotoStore(3);
                break;
            case R.id.tv_video_store_01:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curVideoStoreOption = mVideoStoreStrings[0];
                //动画
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreOption01);
                //发送命令
                cameraSetPresenter.setVideoStore(0);
                break;
            case R.id.tv_video_store_02:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curVideoStoreOption = mVideoStoreStrings[1];
                //动画
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreOption02);
                //发送命令
                cameraSetPresenter.setVideoStore(1);
                break;
            case R.id.tv_video_store_03:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curVideoStoreOption = mVideoStoreStrings[2];
                //动画
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreOption03);
                //发送命令
                cameraSetPresenter.setVideoStore(2);
                break;
            case R.id.tv_video_store_04:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curVideoStoreOption = mVideoStoreStrings[3];
                //动画
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreOption04);
                //发送命令
                cameraSetPresenter.setVideoStore(3);
                break;
            case R.id.tv_video_store_05:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curVideoStoreOption = mVideoStoreStrings[4];
                //动画
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, mVideoStoreOption05);
                //发送命令
                cameraSetPresenter.setVideoStore(4);

                break;
            case R.id.tv_measure_area_01:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curMeasureAreaOption = mMeasureAreaStrings[0];
                //动画
                animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, mMeasureAreaOption01);
                //发送命令
                cameraSetPresenter.setMeasureArea(0);
                break;
            case R.id.tv_measure_area_02:
                mOverly.setVisibility(View.GONE);
                //获取当前选中项的值
                curMeasureAreaOption = mMeasureAreaStrings[1];
                //动画
                animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, mMeasureAreaOption02);
                //发送命令
                cameraSetPresenter.setMeasureArea(1);
                break;
            // Clearing goes through a confirm dialog; nothing is sent until the user presses its
            // sure button.
            case R.id.tv_clear_data:
                //检查无人机连接状态
                if(!checkDroneConnState()){
                    break;
                }
                clearMediaData();
                break;
            case R.id.iv_ir_main_switch:
                // Toggles are optimistic: the command and the new selected state happen together,
                // e.g. selected true sends false and deselects, and a failure reply selects it
                // again.
                if(mIrMainSwitch.isSelected()){
                    cameraSetPresenter.setMainSwitch(false);
                    mIrMainSwitch.setSelected(false);
                }else{
                    cameraSetPresenter.setMainSwitch(true);
                    mIrMainSwitch.setSelected(true);
                }
                break;
            case R.id.iv_ir_point_switch:
                if(mIrPointInfoSwitch.isSelected()){
                    cameraSetPresenter.setPointInfoSwitch(false);
                    mIrPointInfoSwitch.setSelected(false);
                }else{
                    cameraSetPresenter.setPointInfoSwitch(true);
                    mIrPointInfoSwitch.setSelected(true);
                }
                break;
            case R.id.iv_ir_time_coordinate_switch:
                if(mIrOverlayInfoSwitch.isSelected()){
                    cameraSetPresenter.setOverlayInfoSwitch(false);
                    mIrOverlayInfoSwitch.setSelected(false);
                }else{
                    cameraSetPresenter.setOverlayInfoSwitch(true);
                    mIrOverlayInfoSwitch.setSelected(true);
                }
                break;
            // Only acts while the overlay is showing, then collapses whichever row
            // Cur_Select_Label names.
            case R.id.planset_camera_overlying:
                if (mOverly.getVisibility() == View.VISIBLE) {
                    mOverly.setVisibility(View.GONE);
                    shrinkLayoutAnima(Cur_Select_Label);
                }
                break;
        }
    }

    //伸缩布局添加动画
    private void shrinkLayoutAnima(int labelCode) {
        // Collapses the row for labels 1 to 4 with no option view passed; the starting value -1,
        // or any other number, does nothing.
        switch (labelCode) {
            case 1:
                animationUtils.scale_Size(mRecordFrequencyLayout, mRecordFrequencyText, null);
                break;
            case 2:
                animationUtils.scale_Size(mPhotoStoreLayout, mPhotoStoreText, null);
                break;
            case 3:
                animationUtils.scale_Size(mVideoStoreLayout, mVideoStoreText, null);
                break;
            case 4:
                animationUtils.scale_Size(mMeasureAreaLayout, mMeasureAreaText, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void setRecordFrequencySuccess() {
        // Commits the pending choice so later failures revert to it, then shows it as the title.
        preRecordFrequencyOption = curRecordFrequencyOption;
        mRecordFrequencyText.setText(preRecordFrequencyOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setRecordFrequencyFailed() {
        dialogUtils.cancelDailog();
        // Shows the last confirmed label again, dropping the pending choice.
        mRecordFrequencyText.setText(preRecordFrequencyOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    @Override
    public void setPhotoStoreSuccess() {
        prePhotoStoreOption = curPhotoStoreOption;
        mPhotoStoreText.setText(prePhotoStoreOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setPhotoStoreFailed() {
        dialogUtils.cancelDailog();
        mPhotoStoreText.setText(prePhotoStoreOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    @Override
    public void setVideoStoreSuccess() {
        preVideoStoreOption = curVideoStoreOption;
        mVideoStoreText.setText(preVideoStoreOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setVideoStoreFailed() {
        dialogUtils.cancelDailog();
        mVideoStoreText.setText(preVideoStoreOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    @Override
    public void setMeasureAreaSuccess() {
        preMeasureAreaOption = curMeasureAreaOption;
        mMeasureAreaText.setText(preMeasureAreaOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setMeasureAreaFailed() {
        dialogUtils.cancelDailog();
        mMeasureAreaText.setText(preMeasureAreaOption);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    @Override
    public void setMainSwitchSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setMainSwitchFailed() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        // Inverts the selected state that onClick set, so the switch shows its state from before
        // the tap.
        if(mIrMainSwitch.isSelected()){
            mIrMainSwitch.setSelected(false);
        }else{
            mIrMainSwitch.setSelected(true);
        }
    }

    @Override
    public void setPointInfoSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setPointInfoFailed() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        if(mIrPointInfoSwitch.isSelected()){
            mIrPointInfoSwitch.setSelected(false);
        }else{
            mIrPointInfoSwitch.setSelected(true);
        }
    }

    @Override
    public void setOverlayInfoSuccess() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setOverlayInfoFailed() {
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
        if(mIrOverlayInfoSwitch.isSelected()){
            mIrOverlayInfoSwitch.setSelected(false);
        }else{
            mIrOverlayInfoSwitch.setSelected(true);
        }
    }

    /*
     *清除飞机中媒体
     */
    private void clearMediaData() {
        // Two-button confirm dialog; its listener decides by the pressed button's id.
        dialogUtils.createDialogWith2Btn(activity.getString(R.string.sure_clear_data_title),
                activity.getString(R.string.sure_clear_data_content),
                activity.getString(R.string.Label_cancel),
                activity.getString(R.string.Label_Sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_btn_sure:
                                // Only the sure button sends the clear command; the dialog is
                                // dismissed after any button press.
                                cameraSetPresenter.clearData();
                                break;
                            default:
                                break;
                        }
                        dialogUtils.cancelDailog();

                    }
                });
    }

    /**
     * After a clear, the camera settings are fetched again into cameraInfoCallback, so the labels
     * and switches are refreshed from the drone through the handler.
     */
    @Override
    public void clearSuccess() {
        //重新获取相机设置
        GduApplication.getSingleApp().gduCommunication.getCameraArgs(cameraInfoCallback);
        dialogUtils.Toast(activity.getString(R.string.Label_FormatSDSuccess));
    }

    @Override
    public void clearFaile() {
        dialogUtils.Toast(activity.getString(R.string.Label_FormatFail));
    }

    /**
     * 本页面销毁时调用
     */
    @Override
    public void onDestory(){
        // With handler null, cameraInfoCallback stops posting camera frames to the views.
        if(handler!=null){
            // Only the field is cleared; messages already in the queue keep their own handler
            // reference and are still handled.
            handler=null;
        }
        if(animationUtils!=null){
            animationUtils=null;
        }
    }

    /**
     * A Handler built in a field initializer binds to the looper of the thread that constructs
     * this helper, so frames read on the socket side reach the views on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // obj holds a boxed Integer when set; messages without obj, such as SHOW_OVERLY, leave
            // value at 0.
            int value = 0;
            if(msg.obj!=null) {
                value = (int) msg.obj;
            }
            // Codes 0–3 carry an option index into the matching string array. They update the
            // cur* and pre* values and the label, so a failed set reverts to the option the camera
            // last reported.
            switch (msg.what){
                case 0:
                    // value indexes the string array directly, e.g. value 1 picks the second
                    // frequency string.
                    curRecordFrequencyOption = mRecordFrequencyStrings[value];
                    preRecordFrequencyOption = curRecordFrequencyOption;
                    mRecordFrequencyText.setText(curRecordFrequencyOption);
                    break;
                case 1:
                    curPhotoStoreOption = mPhotoStoreStrings[value];
                    prePhotoStoreOption = curPhotoStoreOption;
                    mPhotoStoreText.setText(curPhotoStoreOption);
                    break;
                case 2:
                    curVideoStoreOption = mVideoStoreStrings[value];
                    preVideoStoreOption = curVideoStoreOption;
                    mVideoStoreText.setText(curVideoStoreOption);
                    break;
                case 3:
                    curMeasureAreaOption = mMeasureAreaStrings[value];
                    preMeasureAreaOption = curMeasureAreaOption;
                    mMeasureAreaText.setText(curMeasureAreaOption);
                    break;
                // Code 4 redraws the storage readout from the global card sums.
                case 4:
                    showSDInfo();
                    break;
                case 5:
                    // The main switch is shown on when its bit is 0, while the point and overlay
                    // switches are shown on when their bits are 1.
                    mIrMainSwitch.setSelected(value==0?true:false);
                    break;
                case 6:
                    mIrPointInfoSwitch.setSelected(value==1?true:false);
                    break;
                case 7:
                    mIrOverlayInfoSwitch.setSelected(value==1?true:false);
                    break;
                // SHOW_OVERLY has to stay outside 0–7, which the camera-info frames use.
                case SHOW_OVERLY:
                    mOverly.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run next; this anonymous
            // Handler does not override it, so nothing more happens.
            return false;
        }
    });

    /**
     * 实时获取相机信息
     */
    private SocketCallBack cameraInfoCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame frame) {
            if (code == 0) {
                // Only code 0 frames are read. Frames with 10 or fewer content bytes are dropped.
                // Once onDestory has cleared the handler, nothing is posted.
                Handler h = handler;
                // Reading the field once into h means an onDestory between the null check and the
                // posts cannot leave the posts pointing at null.
                if(h!=null&&frame.frame_content.length>10) {
                    RonLog.LogE("获取到了相机设置============");
                    //获取录像间隔
                    int recordFrequency = frame.frame_content[1]&0x08;
                    recordFrequency = recordFrequency>>>3;
                    //获取拍照倍数
                    int photoStore = frame.frame_content[4]&0x18;
                    photoStore = photoStore>>>3;
                    //获取录像设置
                    int videoStore = frame.frame_content[4]&0xFF;
                    videoStore = videoStore>>>5;
                    //获取测温区域
                    int measureArea = frame.frame_content[3]&0x10;
                    measureArea = measureArea>>>4;
                    //获取红外主开关
                    int irMainSwitch = frame.frame_content[3]&0x01;
                    //获取测温点提示信息开关
                    int irPointInfo = frame.frame_content[3]&0x02;
                    // The main switch uses bit 0 of byte 3 and needs no shift; bit 1 here and bit
                    // 2 below are shifted down to 0 or 1.
                    irPointInfo = irPointInfo>>>1;
                    //获取叠加信息
                    int irOverlayInfo = frame.frame_content[3]&0x04;
                    irOverlayInfo = irOverlayInfo>>>2;
                    // Each value is posted as a boxed Integer with the message code its handler
                    // case expects, in the same order as they were decoded.
                    h.obtainMessage(0, recordFrequency).sendToTarget();
                    h.obtainMessage(1, photoStore).sendToTarget();
                    h.obtainMessage(2, videoStore).sendToTarget();
                    h.obtainMessage(3, measureArea).sendToTarget();
                    h.obtainMessage(5, irMainSwitch).sendToTarget();
                    h.obtainMessage(6, irPointInfo).sendToTarget();
                    h.obtainMessage(7, irOverlayInfo).sendToTarget();
                }
            }
        }
    };

    //------------------------------对类抽象接口实现
    @Override
    public void setTxVideoLiveListener(TxVideoLiveListener videoLiveListener) {
        // The argument is ignored, and null is always handed to the parent class.
        super.setTxVideoLiveListener(null);
    }

    @Override
    public void closeLiveChoose() {

    }

    @Override
    public void setAdjustClickListener(AdjustClickListener adjustClickListener) {
        // The argument is ignored, and null is always handed to the parent class.
        super.setAdjustClickListener(null);
    }

    //判断飞机连接状态
    private boolean checkDroneConnState(){

        // Returns true for every call, so each guarded branch in onClick always goes on to expand
        // its row or open the clear dialog.
        return true;
    }


}
