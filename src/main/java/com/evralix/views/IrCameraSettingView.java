/*
 * Implements an infrared camera settings panel with three tabs (image parameters, gimbal, photo
 * mode) that reads the camera's current state over the application's communication object and
 * sends the user's changes back. onFinishInflate builds the label arrays, binds views and gallery
 * adapters, and wires the click and seek listeners. init() then shows the parameter tab and, when
 * connected with the plan and gimbal types it checks, requests camera info. All socket callbacks
 * report through the handler field, which shows success or failure toasts and applies readback
 * values to the views. Gallery selection listeners are attached only after such a readback, and
 * photo-mode edits stay local until the confirm text is tapped.
 */
package com.evralix.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;
import com.evralix.views.GalleryAdapter.ZorroCameraSettingAdapter;

/**
 * Settings view that acts as its own click listener for tabs, photo-mode tiles and the confirm
 * text; brightness and contrast are sent when a drag ends, gallery choices on selection, and
 * photo-mode values only on confirm.
 */
public class IrCameraSettingView extends CommonCameraSetting implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Four tappable tiles, one per PhotoMode; changeUI marks exactly one of them selected.
     */
    private RelativeLayout mSinglePhotoSlide;
    private RelativeLayout mDelayPhotoSlide;
    private RelativeLayout mContinuePhotoSlide;
    private RelativeLayout mKeepingPhotoSlide;
    /**
     * Tab indicator under the three tab headers; its position is always one less than the index
     * passed to switchCameraTab.
     */
    private CursorView mCameraSetingCursor;

    /**
     * Containers for the parameter, gimbal and photo-mode tabs; switchCameraTab shows one and
     * hides the other two.
     */
    private View mIrCameraSettingView;
    private View mIrGimbalSettingView;
    private View mIrPhotoSettingView;

    /**
     * Shared by delay, continuous and keeping modes; changeUI changes its maximum and the offset
     * added to its progress depends on mCurMode.
     */
    private SeekBar mTimeSeekBar;
    private SeekBar mNumSeekBar;
    private LinearLayout mPhotoTimeLl;
    private LinearLayout mPhotoNumLl;
    private TextView mPhotoTimeTv;
    private TextView mPhotoTimeProgressTv;
    private TextView mPhotoNumProgressTv;
    private TextView mPhotoModeExplain;
    private TextView mPhotoModeName;

    /**
     * Labels for the three galleries, filled by initArray before findView hands them to the
     * adapters; gallery positions index into these arrays.
     */
    private String[] mPictureModeStrArray;
    private String[] mDigitalZoomStrArray;
    private String[] mPseudoColorStrArray;

    private TextView mPhotoModeConfirmTv;
    private GduGallery mPictureModeGallery;
    private GduGallery mDigitalZoomGallery;
    private GduGallery mPseudoColorGallery;

    /**
     * Progress captured when a drag starts, so a failed set command can move the seek bar back to
     * it.
     */
    private int mContrastPrevValue;
    private int mBrightnessPrevValue;

    private TextView mContrastTv;
    //亮度
    private TextView mBrightnessTv;
    private SeekBar mContrastSeek;
    private SeekBar mBrightnessSeek;


    private LinearLayout ll_parameter;
    private LinearLayout ll_pattern;
    private LinearLayout ll_gimbalControl;
    private ImageView iv_parameter;
    private ImageView iv_pattern;
    private ImageView iv_gimbalControl;


    /**
     * Handler message codes: 100 to 105 report set results from socket callbacks, 106 to 110 carry
     * readback values in arg1 for the handler to apply to views.
     */
    private final int DEFAULT = 99;
    private final int SET_OK = 100;
    private final int SET_BRIGHTNESS_FAILED = 101;
    private final int SET_CONTRAST_FAILED = 102;
    private final int SET_PSEUDO_FAILED = 103;
    private final int SET_PICTURE_MODE_FAILED = 104;
    private final int SET_DIGITAL_ZOOM_FAILED = 105;
    private final int SET_CONTRAST = 106;
    private final int SET_BRIGHTNESS = 107;
    private final int SET_PICTURE_MODE = 108;
    private final int SET_DIGITAL_ZOOM = 109;
    private final int SET_PSEUDO_COLOR = 110;

    /**
     * Photo mode chosen on the photo tab; stays null until a tile is tapped, and confirmPhotoMode
     * then sends the single-shot type.
     */
    private PhotoMode mCurMode;

    /**
     * Checked inside every gallery listener; false while readback selections are applied, so those
     * selections are not sent back as set commands.
     */
    private boolean mGalleryListenerEnabled;

    private enum PhotoMode {SINGLE, DELAY, CONTINUOUS, KEEPING}

    /**
     * Kept from the constructor and used for dialogs, inflation and adapters after inflation.
     */
    private final Context context;

    public IrCameraSettingView(Context context) {
        super(context);
        this.context = context;
    }

    public IrCameraSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public IrCameraSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Created in findView; the handler uses it for every result toast, so handler messages must
     * not run before findView.
     */
    private DialogUtils dialogUtils;

    @Override
    protected void onFinishInflate() {
        // Order matters: the adapters built in findView need the arrays from initArray, and
        // initClickListener needs the views findView has bound.
        super.onFinishInflate();
        initArray();
        findView();
        initClickListener();
    }


    private void findView() {
        dialogUtils = new DialogUtils(context);
        mCameraSetingCursor = (CursorView) findViewById(R.id.Camera_Setting_Tablayout_cursor);
        // The inflated tab layout and the count 3 match the three tab headers handled in onClick.
        mCameraSetingCursor.setCursorView(View.inflate(context, R.layout.camera_cursor_tab, null), 3);

        mIrCameraSettingView = findViewById(R.id.ll_irda_camera_setting);
        mIrGimbalSettingView = findViewById(R.id.gimbal_setting_container);
        mIrPhotoSettingView = findViewById(R.id.ll_photo_mode);


        ll_parameter = (LinearLayout) findViewById(R.id.ll_parameter);
        ll_pattern = (LinearLayout) findViewById(R.id.ll_pattern);
        ll_gimbalControl = (LinearLayout) findViewById(R.id.ll_gimbal_control);


        iv_parameter = (ImageView) findViewById(R.id.iv_parameter);
        iv_pattern = (ImageView) findViewById(R.id.iv_pattern);
        iv_gimbalControl = (ImageView) findViewById(R.id.iv_gimbal_control);


        //图像模式
        mPictureModeGallery = (GduGallery) findViewById(R.id.picture_mode_gallery);
        // Turns off selection callbacks while a gallery is flinging.
        mPictureModeGallery.setCallbackDuringFling(false);
        //数字缩放
        mDigitalZoomGallery = (GduGallery) findViewById(R.id.digital_zoom_gallery);
        mDigitalZoomGallery.setCallbackDuringFling(false);
        //伪色彩
        mPseudoColorGallery = (GduGallery) findViewById(R.id.pseudo_color_gallery);
        mPseudoColorGallery.setCallbackDuringFling(false);
        mBrightnessSeek = (SeekBar) findViewById(R.id.SeekBar_irda_setting_brightness);
        mContrastSeek = (SeekBar) findViewById(R.id.SeekBar_irda_setting_contrast);
        mBrightnessTv = (TextView) findViewById(R.id.tv_irda_setting_brightness);
        mContrastTv = (TextView) findViewById(R.id.tv_irda_setting_contrast);
        mPhotoModeName = (TextView) findViewById(R.id.ir_photo_mode_name);
        mPhotoModeExplain = (TextView) findViewById(R.id.ir_photo_mode_explain);
        mSinglePhotoSlide = (RelativeLayout) findViewById(R.id.rl_single_photo_slide);
        mDelayPhotoSlide = (RelativeLayout) findViewById(R.id.rl_delay_photo_slide);
        mContinuePhotoSlide = (RelativeLayout) findViewById(R.id.rl_continue_photo_slide);
        mKeepingPhotoSlide = (RelativeLayout) findViewById(R.id.rl_keeping_photo_slide);
        mTimeSeekBar = (SeekBar) findViewById(R.id.SeekBar_ir_photo_mode_time_set);
        mNumSeekBar = (SeekBar) findViewById(R.id.SeekBar_ir_photo_mode_number_set);
        mPhotoTimeLl = (LinearLayout) findViewById(R.id.photo_time_ll);
        mPhotoNumLl = (LinearLayout) findViewById(R.id.photo_num_ll);
        mPhotoTimeTv = (TextView) findViewById(R.id.photo_time_tv);
        mPhotoTimeProgressTv = (TextView) findViewById(R.id.photo_time_progress_tv);
        mPhotoNumProgressTv = (TextView) findViewById(R.id.photo_num_progress_tv);
        mPhotoModeConfirmTv = (TextView) findViewById(R.id.tv_zorro_camear_set_confirm);

        // Starts with the parameter tab's icon in its active drawable, matching the tab init()
        // shows.
        iv_parameter.setBackgroundResource(R.drawable.camera_setting_parameter_clixk);

        // Items other than the selected one are drawn at half opacity.
        mPictureModeGallery.setUnselectedAlpha(0.5f);
        mDigitalZoomGallery.setUnselectedAlpha(0.5f);
        mPseudoColorGallery.setUnselectedAlpha(0.5f);


        // Each adapter is built over its label array and the gallery that shows it; the gallery
        // position later chosen is what the set methods map to a command value.
        ZorroCameraSettingAdapter mPictureModeAdapter = new ZorroCameraSettingAdapter(context,
                mPictureModeStrArray, mPictureModeGallery, false, null);
        ZorroCameraSettingAdapter mDigitalZoomAdapter = new ZorroCameraSettingAdapter(context,
                mDigitalZoomStrArray, mDigitalZoomGallery, false, null);
        ZorroCameraSettingAdapter mPseudoColorAdapter = new ZorroCameraSettingAdapter(context,
                mPseudoColorStrArray, mPseudoColorGallery, false, null);


        mPictureModeGallery.setAdapter(mPictureModeAdapter);
        mDigitalZoomGallery.setAdapter(mDigitalZoomAdapter);
        mPseudoColorGallery.setAdapter(mPseudoColorAdapter);
    }

    private void initClickListener() {
        ll_pattern.setOnClickListener(this);
        ll_parameter.setOnClickListener(this);
        mPhotoModeConfirmTv.setOnClickListener(this);
        ll_gimbalControl.setOnClickListener(this);
        mSinglePhotoSlide.setOnClickListener(this);
        mDelayPhotoSlide.setOnClickListener(this);
        mContinuePhotoSlide.setOnClickListener(this);
        mKeepingPhotoSlide.setOnClickListener(this);
        // One listener serves all four seek bars and tells them apart by identity.
        mBrightnessSeek.setOnSeekBarChangeListener(mSeekBarListener);
        mContrastSeek.setOnSeekBarChangeListener(mSeekBarListener);
        mTimeSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        mNumSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
    }

    /**
     * Updates labels during a drag, remembers the start value, and sends only when the drag ends,
     * so a brightness or contrast drag yields one command, not one per step.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == mBrightnessSeek) {
                mBrightnessTv.setText(progress + "");
            } else if (seekBar == mContrastSeek) {
                mContrastTv.setText(progress + "");
            } else if (seekBar == mTimeSeekBar) {
                // Delay mode offsets progress by 3 and the other modes by 5; for example progress
                // 10 reads 13 in delay mode and 15 otherwise. confirmPhotoMode uses the same
                // offsets.
                mPhotoTimeProgressTv.setText(mCurMode == PhotoMode.DELAY ? (progress + 3 + "") : (progress + 5 + ""));
            } else if (seekBar == mNumSeekBar) {
                // Photo count is progress plus one, so progress 0 shows 1 photo.
                mPhotoNumProgressTv.setText((progress + 1) + "");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar == mBrightnessSeek) {
                // Only brightness and contrast keep a previous value, because only their set
                // commands can be rolled back by the handler.
                mBrightnessPrevValue = seekBar.getProgress();
            } else if (seekBar == mContrastSeek) {
                mContrastPrevValue = seekBar.getProgress();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == mBrightnessSeek) {
                // Time and count bars send nothing here; their values are read in
                // confirmPhotoMode.
                setBrightness(seekBar.getProgress());
            } else if (seekBar == mContrastSeek) {
                setContrast(seekBar.getProgress());
            }
        }
    };

    /**
     * Sends the seek bar progress cast to a byte; a result of 0 means success and triggers the
     * success toast, any other result makes the handler restore mBrightnessPrevValue.
     */
    private void setBrightness(int progress) {
        // The callback routes through the handler so the toast and seek bar updates run on the
        // handler's thread rather than in the socket callback.
        GduApplication.getSingleApp().gduCommunication.setLuminosity(new SocketCallBack() {
            @Override
            public void callBack(byte recvMsgResult, GduFrame frame) {
                if (recvMsgResult == 0) {
                    handler.obtainMessage(SET_OK).sendToTarget();
                } else {
                    handler.sendEmptyMessage(SET_BRIGHTNESS_FAILED);
                }
            }
        }, (byte) progress);
    }

    /**
     * Same flow as setBrightness: progress is sent as a byte, and on a nonzero result the handler
     * restores mContrastPrevValue.
     */
    private void setContrast(int progress) {
        GduApplication.getSingleApp().gduCommunication.setContrast(new SocketCallBack() {
            @Override
            public void callBack(byte recvMsgResult, GduFrame frame) {
                if (recvMsgResult == 0) {
                    handler.obtainMessage(SET_OK).sendToTarget();
                } else {
                    handler.sendEmptyMessage(SET_CONTRAST_FAILED);
                }
            }
        }, (byte) progress);
    }

    /**
     * 初始化控件显示以及当前控件选中状态
     */
    @Override
    public void init() {

        // Always reopens on the parameter container with the other two hidden.
        mIrCameraSettingView.setVisibility(View.VISIBLE);
        mIrGimbalSettingView.setVisibility(View.GONE);
        mIrPhotoSettingView.setVisibility(View.GONE);

        // A readback runs only when connected and the plan and gimbal types equal the pair checked
        // here; otherwise the galleries keep their current selection and get no selection
        // listener.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (GlobalVariable.planType == PlanType.O2Plan_ByrdT && GlobalVariable.gimbalType == GimbalType.ByrdT_GTIR800) {
                getGTIR800Setting();
            }
        } else {
            initSelect();
        }

        // Tab index 1 pairs with cursor position 0, as in onClick.
        switchCameraTab(1);
        mCameraSetingCursor.scrollToPosition(0);
    }

    /**
     * 初始化图像模式，数字缩放，伪色彩数组
     */
    private void initArray() {
        // Gallery positions map straight to command values in the set methods, so the order of
        // these entries must follow the device's value order: four image modes, three zoom levels,
        // ten pseudo-color palettes.
        mPictureModeStrArray = new String[]{"红外", "红外画中画", "可见光", "可见光画中画"};
        mDigitalZoomStrArray = new String[]{"x1", "x2", "x4"};
        mPseudoColorStrArray = new String[]{"白热", "熔岩", "铁红", "热铁", "医疗", "北极", "彩虹1", "彩虹2", "描红", "黑热"};
    }

    @Override
    public void onClick(View view) {
        // Tab clicks pair switchCameraTab index n with cursor position n minus 1; tile clicks only
        // change local state via changeUI.
        switch (view.getId()) {
            case R.id.ll_gimbal_control:
                switchCameraTab(2);
                mCameraSetingCursor.scrollToPosition(1);
                break;
            case R.id.ll_parameter:
                switchCameraTab(1);
                mCameraSetingCursor.scrollToPosition(0);
                break;
            case R.id.ll_pattern:
                switchCameraTab(3);
                mCameraSetingCursor.scrollToPosition(2);
                break;
            case R.id.tv_reset:
                initSelect();
                break;
            case R.id.tv_zorro_camear_set_confirm:
                confirmPhotoMode();
                break;
            case R.id.rl_single_photo_slide:
                changeUI(PhotoMode.SINGLE);
                break;
            case R.id.rl_delay_photo_slide:
                changeUI(PhotoMode.DELAY);
                break;
            case R.id.rl_continue_photo_slide:
                changeUI(PhotoMode.CONTINUOUS);
                break;
            case R.id.rl_keeping_photo_slide:
                changeUI(PhotoMode.KEEPING);
                break;
        }
    }

    /**
     * Marks the chosen tile selected, records mCurMode, and shows the time and count rows each
     * mode uses: single shows neither, delay only time, continuous both, keeping only time.
     */
    private void changeUI(PhotoMode mode) {
        mSinglePhotoSlide.setSelected(mode == PhotoMode.SINGLE);
        mDelayPhotoSlide.setSelected(mode == PhotoMode.DELAY);
        mContinuePhotoSlide.setSelected(mode == PhotoMode.CONTINUOUS);
        mKeepingPhotoSlide.setSelected(mode == PhotoMode.KEEPING);

        switch (mode) {
            case SINGLE:
                mCurMode = PhotoMode.SINGLE;
                mPhotoModeName.setText(R.string.sgingle_photo);
                mPhotoModeExplain.setText(R.string.single_photo_explain);
                mPhotoTimeLl.setVisibility(View.GONE);
                mPhotoNumLl.setVisibility(View.GONE);
                break;
            case DELAY:
                mCurMode = PhotoMode.DELAY;
                mPhotoModeName.setText(R.string.delay_photo);
                mPhotoModeExplain.setText(R.string.delay_photo_explain);
                mPhotoNumLl.setVisibility(View.GONE);
                mPhotoTimeLl.setVisibility(View.VISIBLE);
                // Maximum 57 plus offset 3 gives a 3 to 60 range; setMax also clamps a larger
                // current progress down to 57.
                mTimeSeekBar.setMax(57);
                break;
            case CONTINUOUS:
                mCurMode = PhotoMode.CONTINUOUS;
                mPhotoModeName.setText(R.string.continue_takePhoto);
                mPhotoModeExplain.setText(R.string.continue_photo_explain);
                mPhotoTimeLl.setVisibility(View.VISIBLE);
                mPhotoNumLl.setVisibility(View.VISIBLE);
                // Maximum 175 plus offset 5 gives a 5 to 180 range for continuous and keeping
                // modes.
                mTimeSeekBar.setMax(175);
                break;
            case KEEPING:
                //设置测温类型
                GduApplication.getSingleApp().gduCommunication.setThermometryType(null, (byte) 1);
                mCurMode = PhotoMode.KEEPING;
                mPhotoModeName.setText(R.string.keeping_photo);
                mPhotoModeExplain.setText(R.string.keeping_photo_explain);
                mPhotoTimeLl.setVisibility(View.VISIBLE);
                mPhotoNumLl.setVisibility(View.GONE);
                mTimeSeekBar.setMax(175);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Callback type stored by setCameraSetListener; buttonShow receives a type string.
     */
    public interface CameraSetListener {
        void buttonShow(String type);
    }


    /**
     * Replaces any previously stored listener; passing null clears it.
     */
    public void setCameraSetListener(CameraSetListener cameraSetListener) {
        this.cameraSetListener = cameraSetListener;
    }

    private CameraSetListener cameraSetListener;


    /**
     * 切换视图，相机，云台，拍照模式
     *
     * @param index
     */
    private void switchCameraTab(int index) {
        // Index 1 is the parameter tab, 2 the gimbal tab, 3 the photo-mode tab; the confirm text
        // is visible only on tab 3, since it sends the photo mode.
        switch (index) {
            case 1:
                // 切换布局
                mIrCameraSettingView.setVisibility(View.VISIBLE);
                mPhotoModeConfirmTv.setVisibility(View.GONE);
                mIrPhotoSettingView.setVisibility(View.GONE);
                mIrGimbalSettingView.setVisibility(View.GONE);
                // The parameter icon takes one drawable when its tab is active and another for
                // both other tabs.
                iv_parameter.setBackgroundResource(R.drawable.camera_setting_parameter_clixk);
                break;
            case 2:
                // 切换布局
                mIrCameraSettingView.setVisibility(View.GONE);
                mIrPhotoSettingView.setVisibility(View.GONE);
                mPhotoModeConfirmTv.setVisibility(View.GONE);
                mIrGimbalSettingView.setVisibility(View.VISIBLE);
                iv_parameter.setBackgroundResource(R.drawable.camera_setting_pattern);
                break;
            case 3:
                //切换布局
                mIrCameraSettingView.setVisibility(View.GONE);
                mIrPhotoSettingView.setVisibility(View.VISIBLE);
                mPhotoModeConfirmTv.setVisibility(View.VISIBLE);
                mIrGimbalSettingView.setVisibility(View.GONE);
                iv_parameter.setBackgroundResource(R.drawable.camera_setting_pattern);
                break;
        }
    }


    /**
     * Requests the camera's current settings and, on result 0, decodes the response and queues
     * handler messages that set the galleries and seek bars in order; nothing is queued on a
     * nonzero result.
     */
    private void getGTIR800Setting() {
        GduApplication.getSingleApp().gduCommunication.getCameraInfo(new SocketCallBack() {
            @Override
            public void callBack(byte recvMsgResult, GduFrame frame) {

                if (recvMsgResult == 0) {
                    int pseudoIndex;
                    int imgMode;
                    int digitalZoomIndex;
                    int photoMode;
                    int photoTime;
                    int photoNum;
                    byte luminosity;
                    byte contrast;

                    // The high nibble of byte 2 holds the palette and its low two bits the zoom;
                    // for example 0x52 gives palette (0x52 & 0xf0) >>> 4 = 5 and zoom 0x52 & 0x03
                    // = 2.
                    pseudoIndex = (frame.frame_content[2] & 0xf0) >>> 4;
                    digitalZoomIndex = (frame.frame_content[2] & 0x03);
                    // Image mode is bits 1 and 2 of byte 1, so 0x06 decodes to (0x06 & 0x06) >>> 1
                    // = 3.
                    imgMode = (frame.frame_content[1] & 0x06) >>> 1;
                    // Brightness and contrast are whole bytes 7 and 8, passed to the seek bars as
                    // their progress values.
                    luminosity = frame.frame_content[7];
                    contrast = frame.frame_content[8];
                    // Photo mode is the low two bits of byte 4; it, time (byte 5) and count (byte
                    // 6) are only decoded and logged here.
                    photoMode = frame.frame_content[4] & 0x03;
                    photoTime = frame.frame_content[5];
                    photoNum = frame.frame_content[6];

                    Log.d("IrCameraSetting", "photoMode-->" + photoMode + " time-->" + photoTime + " num-->" + photoNum);

                    Log.d("IrCameraSetting", "pseudoIndex-->" + pseudoIndex + "digitalZoomIndex-->" + digitalZoomIndex + " pictureModeIndex--->" + imgMode);

                    // Queued before the selection messages so the flag is already false when they
                    // are applied; one handler runs its messages and runnables in the order
                    // posted.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mGalleryListenerEnabled = false;
                        }
                    });
                    // Each readback value travels in arg1 and is applied in handleMessage.
                    handler.obtainMessage(SET_PSEUDO_COLOR, pseudoIndex, 0).sendToTarget();
                    handler.obtainMessage(SET_DIGITAL_ZOOM, digitalZoomIndex, 0).sendToTarget();
                    handler.obtainMessage(SET_PICTURE_MODE, imgMode, 0).sendToTarget();
                    handler.obtainMessage(SET_BRIGHTNESS, (int) luminosity, 0).sendToTarget();
                    handler.obtainMessage(SET_CONTRAST, (int) contrast, 0).sendToTarget();
                    // The gallery listeners are attached and enabled only after this delay. The readback
                    // selections queued just above are applied first, so restoring the device
                    // state does not send each value straight back as a new set command. Without
                    // the delay, every readback would echo to the device. When init() skips the
                    // readback, no listener is attached and the galleries send nothing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initItemSelectListener();
                            mGalleryListenerEnabled = true;
                        }
                    }, 500);
                }
            }
        });
    }


    /**
     * Turns the chosen mode and seek bar values into a type, time and count and sends them in a
     * single take-photo command.
     */
    private void confirmPhotoMode() {
        // Defaults used when a mode does not set them: single mode sends time 5 and count 1.
        int num = 1;
        int time = 5;
        int type = 3;
        // 未选择拍照模式时按单拍处理
        if (mCurMode == null) {
            type = 0;
        } else {
            switch (mCurMode) {
                case SINGLE:
                    type = 0;
                    break;
                case DELAY:
                    type = 3;
                    // Type codes here are single 0, continuous 1, keeping 2, delay 3; delay time
                    // is progress plus 3, so progress 57 sends 60.
                    time = 3 + mTimeSeekBar.getProgress();
                    break;
                case CONTINUOUS:
                    type = 1;
                    // Continuous mode sends both values; progress 20 on each bar sends time 25 and
                    // count 21.
                    time = 5 + mTimeSeekBar.getProgress();
                    num = 1 + mNumSeekBar.getProgress();
                    break;
                case KEEPING:
                    // Keeping mode sends time with count left at 1.
                    time = 5 + mTimeSeekBar.getProgress();
                    type = 2;
                    break;
                default:
                    type = 0;
            }
        }

        // Only success is reported; a nonzero result shows no toast. The byte casts keep the low
        // eight bits, so a time of 180 goes out as 0xB4.
        GduApplication.getSingleApp().gduCommunication.setTakePhoto(new SocketCallBack() {
            @Override
            public void callBack(byte recvMsgResult, GduFrame frame) {
                if (recvMsgResult == 0) {
                    handler.obtainMessage(SET_OK).sendToTarget();
                }
            }
        }, (byte) type, (byte) time, (byte) num);

        Log.d("IrCameraSetting", "confirmPhotoMode-->" + type + " time-->" + time + " num-->" + num);

    }

    /**
     * Maps a gallery position to a palette value: 1 to 9 map to themselves and any other position,
     * including 0, gives 0.
     */
    private void setPseudoColor(final int position) {
        int index = 0;
        switch (position) {
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 3;
                break;
            case 4:
                index = 4;
                break;
            case 5:
                index = 5;
                break;
            case 6:
                index = 6;
                break;
            case 7:
                index = 7;
                break;
            case 8:
                index = 8;
                break;
            case 9:
                index = 9;
                break;
        }

        // On success the position is passed as arg1 along with the success message; on failure
        // only a toast follows, with no rollback of the gallery.
        GduApplication.getSingleApp().gduCommunication.setColor(new SocketCallBack() {
            @Override
            public void callBack(byte recvMsgResult, GduFrame frame) {
                if (recvMsgResult == 0) {
                    handler.obtainMessage(SET_OK, position, 0).sendToTarget();
                } else {
                    handler.sendEmptyMessage(SET_PSEUDO_FAILED);
                }
            }
        }, (byte) index);
    }

    /**
     * Positions 1 and 2 are sent as-is and anything else as 0, matching the three zoom labels.
     */
    private void setDigitalZoom(int position) {
        int index = 0;
        switch (position) {
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
        }

        GduApplication.getSingleApp().gduCommunication.setAmplification(new SocketCallBack() {
            @Override
            public void callBack(byte recvMsgResult, GduFrame frame) {
                if (recvMsgResult == 0) {
                    handler.obtainMessage(SET_OK).sendToTarget();
                } else {
                    handler.sendEmptyMessage(SET_DIGITAL_ZOOM_FAILED);
                }
            }
        }, (byte) index);
    }

    /**
     * Positions 1 to 3 are sent as-is and anything else as 0, matching the four image-mode labels;
     * here the mode byte comes before the callback in the call.
     */
    private void setPictureMode(int position) {
        int imgMode = 0;
        switch (position) {
            case 1:
                imgMode = 1;
                break;
            case 2:
                imgMode = 2;
                break;
            case 3:
                imgMode = 3;
                break;
        }

        GduApplication.getSingleApp().gduCommunication.setImgMode((byte) imgMode, new SocketCallBack() {
            @Override
            public void callBack(byte recvMsgResult, GduFrame frame) {
                if (recvMsgResult == 0) {
                    handler.obtainMessage(SET_OK).sendToTarget();
                } else {
                    handler.sendEmptyMessage(SET_PICTURE_MODE_FAILED);
                }
            }
        });
    }


    /**
     * 监听各选项选中
     */
    private void initItemSelectListener() {
        // Each gallery forwards its new position to its set method, but only while
        // mGalleryListenerEnabled is true; this runs only from the delayed step in
        // getGTIR800Setting.
        mPictureModeGallery.setOnGduGalleryListener(new GduGallery.OnGduGalleryListener() {
            @Override
            public void onItemSelected(int position) {
                if (mGalleryListenerEnabled) {
                    setPictureMode(position);
                }
            }
        });
        mDigitalZoomGallery.setOnGduGalleryListener(new GduGallery.OnGduGalleryListener() {
            @Override
            public void onItemSelected(int position) {
                if (mGalleryListenerEnabled) {
                    setDigitalZoom(position);
                }
            }
        });
        mPseudoColorGallery.setOnGduGalleryListener(new GduGallery.OnGduGalleryListener() {
            @Override
            public void onItemSelected(int position) {
                if (mGalleryListenerEnabled) {
                    setPseudoColor(position);
                }
            }
        });
    }


    private void initSelect() {
    }


    /**
     * Created with the no-argument constructor while the view is built, so it runs on that
     * thread's looper; socket callbacks post here rather than touching views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEFAULT:
                    initSelect();
                    break;
                // Shared success toast for every set command and for the take-photo confirmation.
                case SET_OK:
                    dialogUtils.Toast(R.string.Label_SettingSuccess);
                    break;
                // Restoring the seek bar also fires onProgressChanged, so the brightness label
                // follows the rolled-back value.
                case SET_BRIGHTNESS_FAILED:
                    dialogUtils.Toast(R.string.Label_SettingFail);
                    // 失败回到之前进度
                    mBrightnessSeek.setProgress(mBrightnessPrevValue);
                    break;
                case SET_CONTRAST_FAILED:
                    dialogUtils.Toast(R.string.Label_SettingFail);
                    mContrastSeek.setProgress(mContrastPrevValue);
                    break;
                // Pseudo-color, image-mode and zoom failures only show a toast; the gallery keeps
                // the failed selection.
                case SET_PSEUDO_FAILED:
                    dialogUtils.Toast(R.string.Label_SettingFail);
                    break;
                case SET_PICTURE_MODE_FAILED:
                    dialogUtils.Toast(R.string.Label_SettingFail);
                    break;
                case SET_DIGITAL_ZOOM_FAILED:
                    dialogUtils.Toast(R.string.Label_SettingFail);
                    break;
                // Readback values arrive here; setting progress from code passes fromUser false
                // and starts no tracking, so no set command is sent.
                case SET_CONTRAST:
                    mContrastSeek.setProgress(msg.arg1);
                    break;
                case SET_BRIGHTNESS:
                    mBrightnessSeek.setProgress(msg.arg1);
                    break;
                // Readback selections move the galleries; if a listener is attached then, the flag
                // set false earlier keeps them from being sent back.
                case SET_PICTURE_MODE:
                    mPictureModeGallery.setSelection(msg.arg1);
                    break;
                case SET_DIGITAL_ZOOM:
                    mDigitalZoomGallery.setSelection(msg.arg1);
                    break;
                case SET_PSEUDO_COLOR:
                    mPseudoColorGallery.setSelection(msg.arg1);
                    break;
            }
        }
    };

}
