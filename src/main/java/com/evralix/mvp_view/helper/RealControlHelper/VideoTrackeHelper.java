/*
 * Runs the smart-flight modes of the live-control screen. A full-screen arc-menu dialog picks a
 * mode, doSelect checks flight and link state and sends the start request, and each request's ACK
 * callback posts a message to one Handler. That Handler switches the buttons, the smart icon and
 * the target box, and sets the shared GlobalVariable.algorithmType. Cycle callbacks registered in
 * the constructor carry drone reports into getTrackResult or the Handler: tracking state with
 * target rectangle, panorama progress, inclined-flight progress, GPS surround, target type and
 * pose recognition. The stop and quit buttons go through onClick to stop methods whose ACKs again
 * end in Handler messages that reset the UI through clearALGUI, while alg_StepType, BaiscType,
 * stopByManual and preState filter repeated reports so toasts and UI changes fire once per change.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.AlgorithmMark;
import com.evralix.beans.ObstacleStateEvnet;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.event.GestureEvent;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iflytek.VoiceIdentifyHelper;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtils;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.util.RectUtil;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog;
import com.evralix.views.ArcScrollMenuView;
import com.evralix.views.CircleProgressBar;
import com.evralix.views.RonToast;
import com.evralix.views.SelectTargetView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 视觉跟踪Helper
 */
public class VideoTrackeHelper implements View.OnClickListener{

    /**
     * Activity passed to the constructor; used for strings, toasts and the guide dialogs. The
     * WhatVisiableHolderScrollView message casts it to the real-control activity, so for that
     * message it must be that activity.
     */
    private Activity context;

    /**
     * Handler code for the inclined/vertical flight guide: a null obj shows it (creating it once)
     * with arg1 as its show type, and any non-null obj dismisses it; both paths clear the drawn
     * target box.
     */
    private final int WhatCanPopSmartInclinedGuide = 2448;
    /**
     * Handler code that clears GlobalVariable.hadShowObstacle and posts ObstacleStateEvnet(false)
     * on the default EventBus.
     */
    private final int WhatCloseObstacle = 409;
    /**
     * Optional observer of mode changes; each call site in this class checks it for null before
     * calling onTrackType.
     */
    private onTrackTypeListener onTrackTypeListener;

    /**
     * Handler code whose Boolean obj is passed to showHolderScrollView; getTrackResult sends false
     * when a tracked target first appears and true when tracking ends or is lost.
     */
    private final int  WhatVisiableHolderScrollView = 408;
    /**
     * Handler code whose Boolean obj shows (true) or hides (false) the surround speed panel
     * ll_SurrondImg.
     */
    private final int  WhatVisiableSurrondImgView = 512;

    /**
     * Assigned only by createSelectVisionType; showTip, cancelSelectDialog and poseModeCallback
     * read it, so the pose toasts depend on the selection dialog having been opened at least once.
     */
    private Activity activity;

    /**
     * Callback for the hosting screen; onTrackType receives the mode every time the Handler or an
     * ACK callback changes GlobalVariable.algorithmType and the listener is set.
     */
    public interface onTrackTypeListener {
        void onTrackType(AlgorithmMark.AlgorithmType algMark);
        void closeAlgorith(AlgorithmMark.AlgorithmType algMark);
    }

    //视觉跟踪
    private RectUtil rectUtil;
    /**
     * stopButton and quitOutBottom are shown one at a time depending on the phase of the mode
     * (stop while a target is actively followed, quit while waiting or in pose mode); clearALGUI
     * hides both.
     */
    private ImageView stopButton,quitOutBottom,smartIcon,but_breakBackModel, panoramIv;
    /**
     * ll_SurrondImg holds the speed seek bar used during image surround; rl_panoramView holds the
     * panorama progress ring and the rotating icon.
     */
    private View ll_SurrondImg,rl_panoramView;
    private SeekBar seekBar_surrond;
    private CircleProgressBar panoramProgress;
    /**
     * Draws the target rectangle; its setTouchAble decides whether the user may drag a new
     * selection, which then arrives in onselectCb.
     */
    private SelectTargetView selectTargetView;
    private RonToast toast;
    /**
     * Time of the last GPS surround report whose first content byte was 6; doSelect resets it to 0
     * just before the GPS surround guide is shown.
     */
    public long lastReceiverGPSSurrondData;//最后接收数据时间
    private boolean isBackModel;

    /**
     * Built lazily by the WhatCanPopSmartInclinedGuide message with this helper as its click
     * listener, so its btn_smartPull button lands in onClick below.
     */
    private SmartInclinedGuide smartInclinedGuide;
    private VoiceIdentifyHelper voiceIdentifyHelper;
    /**
     * Handler code for a plain toast whose text is msg.obj; lets ACK callbacks hand text to the
     * Handler instead of touching the UI themselves.
     */
    private final int TOASTINDEX = 99;

    /**
     * Cycle callback for GPS surround reports; when no mode is active it adopts GPS surround so
     * the UI matches a surround started outside this screen.
     */
    private SocketCallBack gpsSurrondCB = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {
            // Only a successful frame with first content byte 6 counts. With mode NONE, the empty
            // message takes the start branch of the GPS surround case (its obj is null), and the
            // second message swaps the smart icon through arg1.
            if (code == 0 && bean.frame_content[0] == 6){
                GduApplication.getSingleApp().show(context.getString(R.string.Label_GPSSurronding));
                lastReceiverGPSSurrondData = System.currentTimeMillis();
                if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE){
                    handler.obtainMessage(R.drawable.smart_surround_gps_smart).sendToTarget();
                    handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_surrond_gps,0).sendToTarget();
                }

            }
        }
    };

    /**
     * Maps the speed bar to a direction flag and a magnitude around the centre value 500 and
     * passes both to SurrondImgHelper.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListenerSurrond = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Only user drags are forwarded, so the programmatic setProgress(700) in message 101
            // doesn't reach updateArgs. Example: 700 gives (true, 200), 300 gives (false, 200) and
            // exactly 500 gives (false, 0).
            if (fromUser) {
                if (surrondImgHelper != null) {
                    surrondImgHelper.updateArgs(progress > 500, (short) (progress < 500 ? 500-progress : progress - 500));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Finds the views inside view, wires the buttons, seek bar and selection callback, then
     * registers six cycle ACK callbacks keyed by command byte. The Handler and callback fields are
     * declared further down but Java runs all field initialisers before the constructor body, so
     * they already exist when registered here.
     */
    public VideoTrackeHelper( Activity context,View view,RonToast toast,ImageView smartIcon)
    {

        this.toast = toast;
        this.context = context;
        stopButton = (ImageView) view.findViewById(R.id.but_stop);
        selectTargetView = (SelectTargetView) view.findViewById(R.id.view_selectTargetView);
        this.smartIcon = smartIcon;
        stopButton.setOnClickListener(this);

        videoTrackTypeSpace = context.getResources().getDimensionPixelOffset(R.dimen.padLeft_gesture_intro_dialog);

        ll_SurrondImg = view.findViewById(R.id.ll_surrond_img);
        rl_panoramView = view.findViewById(R.id.rl_panorama);
        panoramProgress = view.findViewById(R.id.panorama_progressbar);
        panoramIv = view.findViewById(R.id.panorama_iv);
        seekBar_surrond = (SeekBar) view.findViewById(R.id.seekBar_Surrond_img);
        seekBar_surrond.setOnSeekBarChangeListener(seekBarChangeListenerSurrond);
        // Both buttons start hidden; a Handler case reveals one of them once a mode starts.
        stopButton.setVisibility(View.GONE);
        selectTargetView.setOnSelectCallBack(onselectCb);
        quitOutBottom = (ImageView) view.findViewById(R.id.but_quitOut);
        but_breakBackModel = (ImageView) view.findViewById(R.id.but_breakBackModel);
        quitOutBottom.setOnClickListener(this);
        quitOutBottom.setVisibility(View.GONE);

        // Without a communication object the constructor returns before registering any callback,
        // which also leaves rectUtil null.
        if (GduApplication.getSingleApp().gduCommunication == null){
            return;
        }
        // Each command byte gets exactly one callback here; the panorama, tracking,
        // inclined-flight, GPS surround, target-type and pose reports each have their own handler
        // object below.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x39, panoramaCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x32, videoTrackCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x41, Cycle_Smart_FlyPhoto);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x3D, gpsSurrondCB);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x34, trackTargetTypeCallback);
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 0x47, poseModeCallback);
        // Converts rectangles between screen and video coordinates in both directions, used by
        // detectTarget and getTrackResult.
        rectUtil = new RectUtil();
    }

    /**
     * The one place where UI and mode state change, fed by ACK callbacks and cycle reports. Codes
     * are menu drawable ids, R.id.iv_smart_icon, the small numbers 2, 3, 4, 99, 101, 102, 203 and
     * the What constants; Java rejects duplicate case labels, so none of these can coincide. For
     * mode entries a null obj starts the mode and a non-null obj stops it, except where the case
     * casts obj to boolean. Built with the no-argument constructor, it runs on the looper of the
     * thread that creates the helper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){

                // Null obj comes from a successful gesture start or recovery: the type is set,
                // quit is shown, a GestureEvent is posted and the capture button background is
                // swapped by photo or video mode. A non-null obj comes from closeGesture or
                // clearGestureUI.
                case R.drawable.smart_gesture_control_easy:

                    if (msg.obj == null){

                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Gesture;
                        if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Gesture);}
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new GestureEvent());
                        if (GlobalVariable.isPhoto)
                            ZorroRealControlActivity.video.setBackgroundResource(R.drawable.smart_gesture_photo_mode);
                        else
                            ZorroRealControlActivity.video.setBackgroundResource(R.drawable.smart_gesture_video_default_mode);
                        GduApplication.getSingleApp().show(context.getResources().getString(R.string.Toast_HadOpenGesture));

                    }
                    else
                    {
                        // clearALGUI still sees the type Gesture here, restores the capture button
                        // and resets the type to NONE; the lines below set the background again by
                        // recording tag and notify the listener with NONE.
                        clearALGUI();

                        if (ZorroRealControlActivity.tag == 3)
                        {
                            ZorroRealControlActivity.video.setBackgroundResource(GlobalVariable.isPhoto?R.drawable.selector_zorro_camera_but:R.drawable.selector_zorro_video_but);
                        }else{
                            ZorroRealControlActivity.video.setBackgroundResource(!GlobalVariable.isPhoto?R.drawable.normal_video:R.drawable.selector_zorro_camera_but);
                        }

                        GduApplication.getSingleApp().show(context.getString(R.string.Toast_stopGesture));
                        smartIcon.setImageResource(R.drawable.smart_shot_icon);
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(GlobalVariable.algorithmType);}

                    }

                    break;

                //视觉环绕
                case R.drawable.smart_surrond_control_easy:

                    GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Surrond_IMG;
                    if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Surrond_IMG);}

                    selectTargetView.setTouchAble(true);
                    quitOutBottom.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                    if (msg.arg2!= 2){
                        GduApplication.getSingleApp().show(context.getString(R.string.Label_PleaseSelectTarget));
                    }
                    break;

                case R.drawable.smart_vertical_pull:

                    // Null obj comes from the vertical flight ACK in onClick or from recovery;
                    // either way any open guide is dismissed because the flight has begun.
                    if (msg.obj == null){

                        GduApplication.getSingleApp().show(context.getString(R.string.Toast_beginVerticalFly));
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Vertical_pull;
                        if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(GlobalVariable.algorithmType);}
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);
                        if (smartInclinedGuide!=null&&smartInclinedGuide.isShow){
                            smartInclinedGuide.dismiss();
                        }

                    }else {

                        // The stop toast shows only if this mode was active, but the reset below
                        // runs for any type because this branch is also reached from
                        // Cycle_Smart_FlyPhoto's stop report and from stopVerticalPull.
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Vertical_pull)
                            GduApplication.getSingleApp().show(context.getString(R.string.Toast_StopVerticalFly));
                        clearALGUI();
                        smartIcon.setImageResource(R.drawable.smart_shot_icon);
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        if (smartInclinedGuide!=null&&smartInclinedGuide.isShow){
                            smartInclinedGuide.dismiss();
                        }

                    }

                    break;

                case R.drawable.smart_panorama_control_easy:

                    // Null obj follows a successful panorama start and shows the progress view; a
                    // non-null obj comes from panoramaCallback end states or closePanorrama.
                    if (msg.obj == null){
                        rl_panoramView.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);

                    }else{
                        clearALGUI();
                        selectTargetView.setTouchAble(false);
                        rl_panoramView.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.GONE);
                        stopButton.setVisibility(View.GONE);
                        smartIcon.setImageResource(R.drawable.smart_shot_icon);
                        // Progress 0 and rotation -90 match what message 203 computes for a
                        // fraction of 0, so the next panorama starts from the same point.
                        panoramProgress.setProgress(0);
                        panoramIv.setRotation(-90);
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.NONE);}
                    }

                    break;

                //全景拍摄进度
                case 203:{
                    // arg1 and arg2 are the second and third content bytes of the panorama frame.
                    // Example: arg1 3 and arg2 12 give 0.25, so the ring shows 25 and the icon
                    // turns to 0 degrees; 12 of 12 gives 100 and 270 degrees.
                    float progress = (float) msg.arg1 / msg.arg2;
                    panoramProgress.setProgress(100 * progress);
                    panoramIv.animate().rotation(progress * 360 - 90);
                    break;
                }

                case R.id.iv_smart_icon:
                    // arg1 carries the drawable id for the smart icon; arg2 and obj are ignored
                    // here.
                    smartIcon.setImageResource(msg.arg1);
                    break;

                case R.drawable.smart_inverted_photo:

                    // Null obj follows a successful inclined flight start from doSelect or
                    // recovery; a non-null obj comes from stopInvertedPull or a stop report in
                    // Cycle_Smart_FlyPhoto.
                    if (msg.obj == null){
                        RonLog.LogE("斜飞开始==============");
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Inverted_Photo;
                        if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Inverted_Photo);}
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);

                    }else {

                        GduApplication.getSingleApp().show(context.getString(R.string.Toast_stopInverted));
                        clearALGUI();
                        smartIcon.setImageResource(R.drawable.smart_shot_icon);
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        if (smartInclinedGuide!=null&&smartInclinedGuide.isShow){
                            smartInclinedGuide.dismiss();
                        }

                    }

                    break;

                case R.drawable.smart_vf_none:

                    // GPS tracking shows the stop button straight away since no target box has to
                    // be drawn first.
                    GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Track_GPS;
                    if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Track_GPS);}
                    stopButton.setVisibility(View.VISIBLE);
                    quitOutBottom.setVisibility(View.GONE);
                    break;

                case R.drawable.smart_surround_gps_smart:

                    // A non-null obj comes from stopGPSSurrond after its ACK and clears the UI. A
                    // null obj adopts the mode, from onClick's btn_SurrondGPS ACK or from
                    // gpsSurrondCB, and dismisses the GPS guide if one was created.
                    if (msg.obj != null){
                        clearALGUI();
                    }else{
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Surrond_GPS;
                        if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Surrond_GPS);}
                        stopButton.setVisibility(View.GONE);
                        quitOutBottom.setVisibility(View.VISIBLE);
                        if (surrondGpsGuid != null){
                            surrondGpsGuid.dismiss();
                        }
                    }

                    break;

                case R.drawable.smart_track_control_easy:
                    // obj must be a Boolean here. true is the selection phase (touch on, quit
                    // shown, prompt unless arg2 is 2); false is a track that runs without a new
                    // selection, where touch is off and pose mode keeps quit visible instead of
                    // stop.
                    if ((boolean)msg.obj){
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Track_VIDEO;
                        if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Track_VIDEO);}
                        selectTargetView.setTouchAble(true);
                        quitOutBottom.setVisibility(View.VISIBLE);
                        RonLog.LogE("quitOutBottom============开始跟踪了");
                        stopButton.setVisibility(View.GONE);
                        if (msg.arg2 != 2) GduApplication.getSingleApp().show(context.getString(R.string.Label_PleaseSelectTarget));

                    }else {
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Track_VIDEO;
                        if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Track_VIDEO);}
                        selectTargetView.setTouchAble(false);
                        if (GlobalVariable.poseModeAlgorithm){
                           quitOutBottom.setVisibility(View.VISIBLE);
                           stopButton.setVisibility(View.GONE);
                        }else {
                            quitOutBottom.setVisibility(View.GONE);
                            stopButton.setVisibility(View.VISIBLE);
                        }

                    }
                    break;

                case R.drawable.smart_pose_recognition:
                    // obj must be a Boolean: true after openPosture succeeds shows and enables the
                    // selection view, false after stopPose clears the mode UI.
                    if ((boolean) msg.obj){
                        quitOutBottom.setVisibility(View.VISIBLE);
                        selectTargetView.setVisibility(View.VISIBLE);
                        selectTargetView.setTouchAble(true);
                    }else {
                        clearALGUI();
                    }
                    break;

                case 101:
                    // Posted 300 ms after the first state-0 report. For image surround it also
                    // opens the speed panel, sets the bar to 700 and starts SurrondImgHelper with
                    // (true, 200), the same pair the seek-bar listener derives from 700.
                    stopButton.setVisibility(View.VISIBLE);
                    quitOutBottom.setVisibility(View.GONE);
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG){
                        ll_SurrondImg.setVisibility(View.VISIBLE);
                        seekBar_surrond.setProgress(700);
                        if (surrondImgHelper == null){
                            surrondImgHelper = new SurrondImgHelper();
                        }
                        surrondImgHelper.start();
                        surrondImgHelper.updateArgs(true,(short)200);
                    }
                    break;
                // obj must be non-null; its toString() becomes the toast text.
                case TOASTINDEX:GduApplication.getSingleApp().show(msg.obj.toString());break;
                case 102:
                    // Sent when a target-selection request fails; the drawn box is removed so the
                    // user can draw again.
                    selectTargetView.clearDraw();
                    GduApplication.getSingleApp().show(context.getString(R.string.Label_TrackVideoErr));break;
                case (byte)3:
                    // Ends the follow phase but keeps the mode: stop hidden, quit shown, the
                    // view's track drawing stopped, and the surround panel and its helper stopped
                    // if visible. Sent after cancel and stop ACKs and for state 1 and 7 reports.
                    stopButton.setVisibility(View.GONE);
                    selectTargetView.stopTrack();
                    quitOutBottom.setVisibility(View.VISIBLE);
                    if (ll_SurrondImg.getVisibility() == View.VISIBLE){
                        ll_SurrondImg.setVisibility(View.GONE);
                        if (surrondImgHelper != null){surrondImgHelper.stop();}
                    }
                    break;

                case (byte)4:
                    // Full reset to NONE with the listener told; getTrackResult state 7 posts this
                    // 500 ms after message 3 so the follow phase ends before the mode is dropped.
                    stopButton.setVisibility(View.GONE);
                    clearALGUI();
                    smartIcon.setImageResource(R.drawable.smart_shot_icon);
                    GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                    if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.NONE);}
                    break;

                case (byte) 2:
                    // Posted by state 9 when the stop button isn't visible; touch is turned off
                    // and pose mode decides between quit and stop.
                    selectTargetView.setTouchAble(false);
                    if (GlobalVariable.poseModeAlgorithm){
                      stopButton.setVisibility(View.GONE);
                      quitOutBottom.setVisibility(View.VISIBLE);
                    }else {
                      stopButton.setVisibility(View.VISIBLE);
                      quitOutBottom.setVisibility(View.GONE);
                    }
                    break;

                case WhatCloseObstacle:
                    GlobalVariable.hadShowObstacle = false;
                    EventBus.getDefault().post(new ObstacleStateEvnet(false));
                    break;
                case WhatVisiableHolderScrollView:
                    ((ZorroRealControlActivity)context).showHolderScrollView((boolean)msg.obj, (boolean)msg.obj);
                    break;
                case WhatVisiableSurrondImgView:
                    if ((boolean)msg.obj){
                        ll_SurrondImg.setVisibility(View.VISIBLE);
                    }else {
                        ll_SurrondImg.setVisibility(View.GONE);
                    }
                    break;

                case WhatCanPopSmartInclinedGuide:
                    // arg1 is cast to a byte and becomes the guide's show type: doSelect sends 0
                    // for vertical flight and Cycle_Smart_FlyPhoto sends 1 once an inclined flight
                    // has a target; flagCallback sends obj true to dismiss.
                    if (msg.obj == null){
                        if (smartInclinedGuide == null){
                            smartInclinedGuide = new SmartInclinedGuide(context,VideoTrackeHelper.this,onSmartInclinedGuideListener);
                        }
                        smartInclinedGuide.show((byte) msg.arg1);
                    }else {
                        if (smartInclinedGuide!=null){
                            smartInclinedGuide.dismiss();
                        }
                    }
                    selectTargetView.clearDraw();

                    break;
                // Posted 500 ms after the guide closes and the location request is ended;
                // BaiscType 2 tells Cycle_Smart_FlyPhoto that a target must be chosen again, and
                // touch is re-enabled for that.
                case WhatFlyAwayNeedRetrtSelectTarget:

                    //这时候说明状态已经变了，那么就改变按钮，重新绘制
                    BaiscType = 2;
                    selectTargetView.clearDraw();
                    selectTargetView.setTouchAble(true);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Panorama cycle reports: status byte 0 carries progress for message 203, 1 is success and 2,
     * 3 or 4 is failure. Both end states post a toast and then the panorama stop branch (obj
     * true); other status values are ignored.
     */
    private SocketCallBack panoramaCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {
            if (code == 0){
                switch (bean.frame_content[0]){
                    case (byte)0:
                        handler.obtainMessage(203,bean.frame_content[1],bean.frame_content[2]).sendToTarget();break;
                    case (byte)1:
                        handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_TakePhotoSuccess)).sendToTarget();
                        handler.obtainMessage(R.drawable.smart_panorama_control_easy,true).sendToTarget();
                        break;
                    case (byte)2:
                    case (byte)3:
                    case (byte)4:
                        handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_TakePhotoErr)).sendToTarget();
                        handler.obtainMessage(R.drawable.smart_panorama_control_easy,true).sendToTarget();
                        break;
                }
            }
        }
    };

    public void isBackModel(boolean isBackModel){
        this.isBackModel = isBackModel;

        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_GPS&&isBackModel){
        }

    }

    /**
     * Replaces any previous listener; null turns notifications off, since every call site checks
     * for null.
     */
    public void setOnTrackTypeListener(onTrackTypeListener onTrackTypeListener) {
        this.onTrackTypeListener = onTrackTypeListener;
    }

    /**
     * Mode selection dialog; kept so cancelSelectDialog can close it from ACK paths and button
     * clicks.
     */
    private Dialog dialog;

    /**
     * Builds and shows the full-screen mode picker. It also stores the activity and voice helper
     * used later by showTip, the pose callback and onVideoTypeClick.
     */
    public void createSelectVisionType(Activity context, VoiceIdentifyHelper voiceIdentifyHelper){

        this.activity = context;
        this.voiceIdentifyHelper = voiceIdentifyHelper;

        dialog = new Dialog(context, R.style.dialog_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_select_alg, null);
        ArcScrollMenuView arcMenu = (ArcScrollMenuView) contentView.findViewById(R.id.cv_View);

        // resId supplies both the icons and every later index lookup, so the icon order and the
        // order of resId must stay the same.
        arcMenu.setMenuItemIcons(resId);
        arcMenu.setPadScale(0.18f);
        arcMenu.setArcSelectListener(onArcSelectListener);

        contentView.findViewById(R.id.iv_close).setOnClickListener(onVideoTypeClick);
        tv_ALG_Intro = contentView.findViewById(R.id.tv_alg_intro);
        tv_ALGName = contentView.findViewById(R.id.tv_alg_name);
        rl_gesture = contentView.findViewById(R.id.rl_gesture);
        contentView.findViewById(R.id.btn_sure).setOnClickListener(onVideoTypeClick);

        dialog.setContentView(contentView);
        ToolManager.setHideVirtualKey(dialog.getWindow());
        // Stretches the dialog window to fill the screen in both directions after the content is
        // set.
        WindowManager.LayoutParams mImageSetLayParams = dialog.getWindow().getAttributes();
        mImageSetLayParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mImageSetLayParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(mImageSetLayParams);
        dialog.show();

        // Preselects the middle entry: with the six entries in resId, 6 / 2 = 3 selects
        // smart_vertical_pull, fills the texts and sets index, so pressing confirm at once starts
        // that mode.
        onArcSelectListener.onArcSelect(resId.length / 2);

    }

    /**
     * 选择指定项时，ui显示
     * */
    private void showSelectUI(int position){
        // Guards against index -1, which onArcBeginScroll sets while the menu is moving.
        if (position < 0 || position >= resId.length){
            return;
        }
        // The gesture entry is the only one that shows the extra gesture view under the texts.
        if (resId[position] == R.drawable.smart_gesture_control_easy){
            rl_gesture.setVisibility(View.VISIBLE);
        }else {
            rl_gesture.setVisibility(View.GONE);
        }
        switch (resId[position]){

            case R.drawable.smart_surrond_control_easy:
                tv_ALGName.setText(R.string.Label_Visition_Round);
                tv_ALG_Intro.setText(R.string.Intro_Visition_Round);
                break;
            case R.drawable.smart_track_control_easy:
                tv_ALGName.setText(R.string.Label_Visition_Track);
                tv_ALG_Intro.setText(R.string.Intro_Visition_Track);
                break;
            case R.drawable.smart_gesture_control_easy:
                tv_ALGName.setText(R.string.Label_Visition_Gesture);
                tv_ALG_Intro.setText(R.string.Intro_Visition_Gesture);
                break;
            case R.drawable.smart_vertical_pull:
                tv_ALGName.setText(R.string.Label_VelticalPullUp);
                tv_ALG_Intro.setText(R.string.Intro_VelticalPullUp);
                break;
            case R.drawable.smart_surround_gps_smart:
                tv_ALGName.setText(R.string.Label_GPSSurrond);
                tv_ALG_Intro.setText(R.string.intro_GPSSurrond);
                break;
            case R.drawable.smart_inverted_photo:
                tv_ALGName.setText(R.string.Label_inverted);
                tv_ALG_Intro.setText(R.string.intro_inverted);
                break;
            case R.drawable.smart_vf_none:
                tv_ALGName.setText(R.string.Label_GPSTrack);
                tv_ALG_Intro.setText("");
                break;
            case R.drawable.smart_pose_recognition:
                tv_ALGName.setText(R.string.Label_pose);
                tv_ALG_Intro.setText(R.string.intro_pose);
                break;
            case R.drawable.smart_panorama_control_easy:
                tv_ALGName.setText(R.string.Label_Visition_Pano);
                tv_ALG_Intro.setText(R.string.Intro_Visition_Pano);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the picker if it is showing, then re-hides the navigation keys on the stored activity
     * when the device has a navigation bar.
     */
    public void cancelSelectDialog(){
        if (dialog != null && dialog.isShowing()){
            dialog.cancel();
        }
        if (activity != null && UavStaticVar.isHasNavigationBar) {ToolManager.setHideVirtualKey(activity.getWindow());}
    }

    /**
     * 确定选择时的调用方法
     * */
    private void sureSelect(int index){
        // Rejects index -1 set while scrolling, so pressing confirm mid-scroll does nothing.
        if (index < 0 || index >= resId.length){
            return;
        }

        doSelect(index);
    }

    /**
     * 点击选择项之后的的调用
     * */
    private void doSelect(final int index){

        // Checks run in this order: flight state 1 (unless the test environment flag is on), link
        // state, route planning, electronic fence. Each refusal toasts and returns before
        // cancelSelectDialog, so the picker stays open.
        if (GlobalVariable.droneFlyState == 1 && !UavStaticVar.isOpenTextEnvironment){
            Toast.makeText(context, R.string.Tip_FirstTakeOff, Toast.LENGTH_SHORT).show();
            return;
        }else if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess){
            Toast.makeText(context,R.string.DeviceNoConn, Toast.LENGTH_SHORT).show();
            return;
        }else if (GlobalVariable.isOpenFlightRoutePlan){
            Toast.makeText(context,R.string.exit_route_can_do_it, Toast.LENGTH_SHORT).show();
            return;
        }else if (GlobalVariable.isOpenElectronicRail){
            Toast.makeText(context,R.string.exit_wall_can_do_it, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (resId[index]){

            case R.drawable.smart_surrond_control_easy:
                cancelSelectDialog();
                // Starts image surround with sub-command 5 and zero rectangle; the target is sent
                // later by detectTarget.
                GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 5, (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {

                        if (code == 0){
                            // Resetting alg_StepType to -1 makes the first state-0 report count as
                            // a change in getTrackResult and bring up the stop button.
                            alg_StepType = -1;
                            handler.sendEmptyMessage(resId[index]);
                            handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_surrond_video,0).sendToTarget();

                        }else{
                            handler.obtainMessage(TOASTINDEX,
                                    context.getResources().getString(R.string.Label_OperationFail)).sendToTarget();
                        }
                    }
                    });
                break;

            case R.drawable.smart_track_control_easy:
                cancelSelectDialog();
                GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 1, (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {

                        if (code == 0){
                            alg_StepType = -1;
                            // obj true sends the track case into its selection branch, which
                            // enables touch and shows the prompt.
                            handler.obtainMessage(resId[index],true).sendToTarget();
                            handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_track_video,0).sendToTarget();

                        }else{
                            handler.obtainMessage(TOASTINDEX,
                                    context.getResources().getString(R.string.Label_OperationFail)).sendToTarget();
                        }
                    }
                });
                break;

            case R.drawable.smart_panorama_control_easy:
                cancelSelectDialog();
                GduApplication.getSingleApp().gduCommunication.panoramaALG((byte) 1, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {

                        if (code == 0){
                            // The mode is set only after a successful ACK; a failure toasts and
                            // resets the type to NONE.
                            GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Panorrama;
                            if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Panorrama);}
                            handler.obtainMessage(resId[index],null).sendToTarget();
                            handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_panorama,0).sendToTarget();
                        }else{
                            handler.obtainMessage(TOASTINDEX,
                                    context.getResources().getString(R.string.Label_BeginPanoramaErr)).sendToTarget();
                            GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        }

                    }
                });
                break;

            case R.drawable.smart_gesture_control_easy:
                // Gesture is refused while the activity's tag is 3; the picker stays open because
                // the dialog isn't closed first.
                if (ZorroRealControlActivity.tag == 3){
                    Toast.makeText(context,R.string.Label_RecordingNotGestrue, Toast.LENGTH_SHORT).show();
                    return;
                }
                cancelSelectDialog();
                // The type is set before the request so reports arriving meanwhile already see
                // Gesture; a failed ACK puts it back to NONE.
                GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Gesture;
                if (onTrackTypeListener != null){onTrackTypeListener.onTrackType(AlgorithmMark.AlgorithmType.Gesture);}
                GduApplication.getSingleApp().gduCommunication.gestureALG(true, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {

                        if (code == 0){

                            // On success the continuous, timed and resized photo options and the
                            // delay position are cleared before the gesture UI is shown.
                            GlobalVariable.continuePhoto = false;
                            GlobalVariable.timerContinuePhoto = false;
                            GlobalVariable.changePhotoSize = false;
                            GlobalVariable.DelayPhotoPosition = 0;
                            handler.obtainMessage(resId[index],null).sendToTarget();
                            handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_gestrue,0).sendToTarget();

                        }else{

                            handler.obtainMessage(TOASTINDEX,
                                    context.getResources().getString(R.string.Label_OperationFail)).sendToTarget();
                            GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        }

                    }
                             });
                break;

            case R.drawable.smart_surround_gps_smart:

                // GPS surround sends nothing here; it opens SurrondGpsGuid, built with this helper
                // as click listener, and the real request goes out from btn_SurrondGPS in onClick.
                lastReceiverGPSSurrondData = 0;
                if (gpsIsWeak(tv_ALGName.getText().toString())) return;
                cancelSelectDialog();
                if (surrondGpsGuid == null) {
                    surrondGpsGuid = new SurrondGpsGuid(context, VideoTrackeHelper.this);
                }
                surrondGpsGuid.show();
                break;

            case R.drawable.smart_inverted_photo:

                if (gpsIsWeak(tv_ALGName.getText().toString())) return;
                // Inclined flight: BaiscType 1 and a cleared flag make Cycle_Smart_FlyPhoto begin
                // from its first step, and touch is enabled ahead of target selection.
                selectTargetView.setTouchAble(true);
                cancelSelectDialog();
                BaiscType = 1;
                inverted_VideoTracktype = false;
                GduApplication.getSingleApp().gduCommunication.biasFly(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        if (code == 0){
                            handler.obtainMessage(resId[index],null).sendToTarget();
                            handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_inverted,0).sendToTarget();
                        }else {
                            GduApplication.getSingleApp().show(context.getString(R.string.Label_OperationFail));
                        }
                    }
                },(byte)2, (short)0, (short)200,(short)45,(byte)1,(byte)1);
                break;

            case R.drawable.smart_vertical_pull:

                if (gpsIsWeak(tv_ALGName.getText().toString())) return;
                cancelSelectDialog();
                BaiscType = 1;
                inverted_VideoTracktype = false;
                // Vertical flight only opens the guide with show type 0; the flight request is
                // sent by btn_smartPull in onClick.
                handler.obtainMessage(WhatCanPopSmartInclinedGuide,0,0).sendToTarget();
                break;

            case R.drawable.smart_pose_recognition:
                cancelSelectDialog();
                // The pose icon is set before the ACK arrives; a failure only toasts and clears
                // the pose flag.
                handler.obtainMessage(R.id.iv_smart_icon, R.drawable.selector_smart_pose, 0).sendToTarget();
                GduApplication.getSingleApp().gduCommunication
                        .openPosture((byte) 1, (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        if (code == 0){
                            handler.obtainMessage(R.drawable.smart_pose_recognition, true).sendToTarget();
                            // On success pose mode is flagged and isCallback cleared, so showTip
                            // reminds the user after 10 s if no pose report has arrived by then.
                            GlobalVariable.poseModeAlgorithm = true;
                            isCallback = false;
                            showTip();
                        }else {
                            GduApplication.getSingleApp().show(context.getString(R.string.Label_OperationFail));
                            GlobalVariable.poseModeAlgorithm = false;
                            isCallback = false;
                        }
                    }
                });
                break;

            default:
                break;
        }

    }

    /**
     * Set by poseModeCallback and stopPose, cleared when pose mode starts; showTip reads it to
     * decide whether to remind.
     */
    private boolean isCallback;

    private void showTip(){
        // After 10000 ms the reminder toasts only if no pose report came in; it reads activity,
        // which createSelectVisionType must have set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               if (!isCallback){
                   GduApplication.getSingleApp().show(activity.getString(R.string.please_select_target));
               }
            }
        },10000);
    }

    private boolean gpsIsWeak(String action){
        return false;
    }

    /**
     * Rebuilds the mode UI from GlobalVariable.AlgOpenType. Zero means nothing runs, so the
     * surround panel and its helper are stopped, the scroll view is shown and the UI cleared.
     * Otherwise bits 1 to 5 are tested in that order and the first one set picks the mode.
     */
    public void recoverUIAndData(){

        if(GlobalVariable.AlgOpenType == 0 )
        {
            if (ll_SurrondImg.getVisibility() == View.VISIBLE){
                ll_SurrondImg.setVisibility(View.GONE);
                if (surrondImgHelper != null){surrondImgHelper.stop();}
            }

            handler.obtainMessage(WhatVisiableHolderScrollView,true).sendToTarget();
            clearALGUI();
        }
        else
        { byte [] bits = ByteUtils.getBit(GlobalVariable.AlgOpenType);
            YhLog.LogE("bits=" + bits[3]);
            if (bits[1] == (byte)1){
                GlobalVariable.continuePhoto = false;
                GlobalVariable.timerContinuePhoto = false;
                GlobalVariable.changePhotoSize = false;
                // Gesture restore uses the same flag resets as a fresh start and sends a null obj
                // so the start branch runs.
                handler.obtainMessage(R.drawable.smart_gesture_control_easy,null).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_gestrue,0).sendToTarget();
            }
            else if (bits[2] == (byte)1){
                // arg1 and arg2 are 2 with obj false; the surround case checks arg2 = 2 and skips
                // the select-target prompt during recovery.
                handler.obtainMessage(R.drawable.smart_surrond_control_easy,2,2,false).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_surrond_video,2).sendToTarget();
            }
            else if (bits[3] == (byte) 1){
                // obj true takes the selection branch of the track case and arg2 = 2 suppresses
                // its prompt; the icon message passes the drawable in arg1 and 2 as obj.
                handler.obtainMessage(R.drawable.smart_track_control_easy,2,2,true).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_track_video,0,2).sendToTarget();
            }
            else if (bits[4] == (byte)1){
                // No obj means the vertical start branch runs, which also toasts that vertical
                // flight has begun.
                handler.obtainMessage(R.drawable.smart_vertical_pull).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_vertical,0).sendToTarget();
            }
            else if (bits[5] == (byte)1){
                handler.obtainMessage(R.drawable.smart_inverted_photo,null).sendToTarget();
                handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_inverted,0).sendToTarget();
            }
        }
    }

    public void setCanTouchAbel(boolean able){
        RonLog2File.getSingle().saveData("setCanTouchAbel =================able");
        // Called from outside to allow or block drawing a new target box.
        selectTargetView.setTouchAble(able);
    }

    /**
     * Ends video tracking with sub-command 2. On success nothing is posted here; with isUIACK
     * false a failure is silent too.
     */
    public void closeTrack(final boolean isUIACK){
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 2, (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                if (code != 0&&isUIACK) {
                    handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_stopFollowErr)).sendToTarget();
                }
            }
        });
    }

    /**
     * Ends image surround with sub-command 6, handled like closeTrack: only a failure with isUIACK
     * set reaches the user.
     */
    public void closeSurrondImg(final boolean isUIACK){
        RonLog.LogE("closeTrack:开始Cancel");
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 6, (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                RonLog.LogE("closeTrack:" + code);
                if (code != 0&&isUIACK){
                    handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_stopFollowErr)).sendToTarget();
                }
            }
        });
    }

    /**
     * Resets the mode UI: stop and quit hidden, box cleared, touch off, default smart icon and
     * type NONE. It doesn't call the listener; the Handler cases that need to notify do so
     * themselves.
     */
    public void clearALGUI(){

        stopButton.setVisibility(View.GONE);
        selectTargetView.clearDraw();
        RonLog.LogE("clearALGUI========");
        selectTargetView.setTouchAble(false);
        quitOutBottom.setVisibility(View.GONE);

        // A gesture start swaps the capture button background, so it is put back here by recording
        // tag and photo mode before the type is cleared.
        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Gesture)
        {
            if (ZorroRealControlActivity.tag == 3)
            {
                ZorroRealControlActivity.video.setBackgroundResource(GlobalVariable.isPhoto?R.drawable.selector_zorro_camera_but:R.drawable.selector_zorro_video_but);
            }else{
                ZorroRealControlActivity.video.setBackgroundResource(!GlobalVariable.isPhoto?R.drawable.normal_video:R.drawable.selector_zorro_camera_but);
            }
        }
        smartIcon.setImageResource(R.drawable.smart_shot_icon);
        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
    }

    /**
     * Cancels the current track target with sub-command 4; on success message 3 is posted after
     * 200 ms to end the follow phase while the mode stays selected.
     */
    public void cancleTrack(final boolean isUIACK){
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 4, (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                RonLog.LogE("cancleTrack");
                if (code == 0){
                    if (isUIACK) handler.sendEmptyMessageDelayed((byte)3,200);
                }
                else
                {
                    if (isUIACK) handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_stopFollowErr)).sendToTarget();
                }
            }
        });
    }

    /**
     * Stops image surround with sub-command 8; on success message 3 runs at once, keeping the mode
     * but ending the follow phase.
     */
    public void stopSurrond(final boolean isUIACK){
        GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 8, (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                if (code == 0){
                    if (isUIACK) handler.sendEmptyMessage((byte)3);
                }
                else
                {
                    if (isUIACK){
                        handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_stopSurroundErr)).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Sends panorama sub-command 2 and, on success, ends the follow phase through message 3
     * instead of dropping the mode.
     */
    public void stopPanorrama(final boolean isUIACK){
        GduApplication.getSingleApp().gduCommunication.panoramaALG((byte) 2, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                if (code == 0){
                    if (isUIACK) handler.sendEmptyMessage((byte)3);                }else {
                    if (isUIACK) handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_StopPanoramaErr)).sendToTarget();
                }
            }
        });
    }

    /**
     * Sends the GPS surround stop with 10 as radius and the raw height; on success the toast shows
     * and the stop branch of the GPS surround case runs 500 ms later.
     */
    public void stopGPSSurrond(){
        RonLog.LogE("开始停止GPS环绕 -----leo");
        GduApplication.getSingleApp().gduCommunication.gpsSurrondALG(false, (short)10, (short) GlobalVariable.height_drone, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                RonLog.LogE("开始停止GPS环绕 -----leo："+code);
                if (code == 0){
                    handler.obtainMessage(TOASTINDEX,context.getString(R.string.Label_HadStopGPSSurrond)).sendToTarget();
                    Message message = handler.obtainMessage(R.drawable.smart_surround_gps_smart,true);
                    handler.sendMessageDelayed(message,500);

                }

            }
        });
    }


    /**
     * Sends the bias-flight stop with mode byte 2 (the vertical flight uses 2 when started); after
     * a successful ACK the stop branch runs 1500 ms later.
     */
    public void stopVerticalPull(){
        RonLog.LogE("Smart---停止垂直拉伸");
        GduApplication.getSingleApp().gduCommunication.biasFly(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {

                RonLog.LogE("stopVerticalPull:Smart停止的ACK："+code);
                if (code == 0){

                    Message message = handler.obtainMessage(R.drawable.smart_vertical_pull,true);
                    handler.sendMessageDelayed(message,1500);
                }
            }
        },(byte)1, (short)0, (short)200,(short)0,(byte)2, Vertical_pull_lastArg);

    }

    /**
     * Same stop request as stopVerticalPull but with mode byte 1, the one the inclined flight
     * uses; the stop branch runs as soon as the ACK succeeds.
     */
    public void stopInvertedPull(){

        GduApplication.getSingleApp().gduCommunication.biasFly(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {

                RonLog.LogE("Smart停止的ACK："+code);
                if (code == 0){
                    handler.obtainMessage(R.drawable.smart_inverted_photo,true).sendToTarget();
                }
            }
        },(byte)1, (short)0, (short)200, (short) 0,(byte)1, Inverted_pull_lastArg);
    }

    /**
     * Sends the same panorama sub-command 2 as stopPanorrama, but on success takes the panorama
     * stop branch, which drops the mode and resets the progress view.
     */
    public void closePanorrama(final boolean isUIACK){
        GduApplication.getSingleApp().gduCommunication.panoramaALG((byte) 2, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
                if (code == 0){
                    if (isUIACK) handler.obtainMessage(R.drawable.smart_panorama_control_easy,true).sendToTarget();
                }else {
                    if (isUIACK) handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_ExitPanoramaErr)).sendToTarget();
                }
            }

        });

    }

    public void stopGPSTrack(){
        //无操作

    }

    /**
     * Turns gesture recognition off; only a successful ACK resets the UI, a failure leaves the
     * gesture UI as it is.
     */
    public void closeGesture(){
        GduApplication.getSingleApp().gduCommunication.gestureALG(false, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {

                if (code == 0){
                    handler.obtainMessage(R.drawable.smart_gesture_control_easy,true).sendToTarget();
                }
            }
        });
    }

    /**
     * Resets the gesture UI without sending any request, using the stop branch of the gesture
     * case.
     */
    public void clearGestureUI(){

        handler.obtainMessage(R.drawable.smart_gesture_control_easy,true).sendToTarget();
    }

    public void onRequestPermissionsResult(int requestCode) {
    }

    public void checkAlgIsRun(){
    }


    /**
     * Click handler for the stop and quit buttons and, because this helper is passed into both
     * guides, for their start buttons btn_SurrondGPS and btn_smartPull.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_SurrondGPS:

                // A drone temperature of 75 or more refuses the start with a toast; the guide
                // stays open.
                if (GlobalVariable.DroneTemp >= 75){
                    ToastFactory.toastShort(context,context.getString(R.string.state_plane_temp_abnormal_can_not_use));
                    return;
                }

                // Radius from the guide is scaled by 10 and the height divided by 10. Example:
                // radius 5 and height 300 send 50 and 30.
                GduApplication.getSingleApp().gduCommunication.gpsSurrondALG(true, (short) (surrondGpsGuid.getValueSurrondGPSRadio() * 10), (short) (GlobalVariable.height_drone / 10), new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {
                        RonLog.LogE("surrondGpsGuid:"+code);
                        if (code == 0){
                            // Uses index from the picker, so index must still point at the GPS
                            // surround entry chosen there for the right Handler case to run.
                            handler.obtainMessage(resId[index]).sendToTarget();
                            handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_surrond_gps,0).sendToTarget();
                        }else{
                            handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_OperationFail)).sendToTarget();
                        }

                    }
                });

                break;
            case R.id.btn_smartPull:
                // Distance from the guide is scaled by 10; a negative result returns without
                // sending.
                short height = (short) (smartInclinedGuide.getValueDistense() * 10);
                if (height < 0) return;
                int exitFlyModel,angle;
                // exitFlyModel table: exit action 0 with camera action 0, 1 or other gives 10, 6
                // or 2; any other exit action gives 9, 5 or 1. Example: exit action 1 with camera
                // action 1 gives 5.
                if (smartInclinedGuide.getExitAction() == 0){
                    if (smartInclinedGuide.getCameraAction() == 0) exitFlyModel = 10;
                    else if (smartInclinedGuide.getCameraAction() == 1) exitFlyModel = 6;
                    else exitFlyModel = 2;
                }else{
                    if (smartInclinedGuide.getCameraAction() == 0) exitFlyModel = 9;
                    else if (smartInclinedGuide.getCameraAction() == 1) exitFlyModel = 5;
                    else exitFlyModel = 1;
                }
                // The temperature check comes after the table is built, so nothing is sent when it
                // fails.
                if (GlobalVariable.DroneTemp >= 75){
                    ToastFactory.toastShort(context,context.getString(R.string.state_plane_temp_abnormal_can_not_use));
                    return;
                }

                // Show type 1 sends the inclined flight at 45 degrees with mode byte 1 and
                // flagCallback; any other show type sends the vertical flight at 90 degrees with
                // mode byte 2 and starts the vertical UI on success.
                if (smartInclinedGuide.currentShowType == 1){
                    angle = 45;
                    GduApplication.getSingleApp().gduCommunication.biasFly(flagCallback,(byte)0, height, (short)200,(short)angle,(byte)1, (byte) exitFlyModel);
                }else {
                    angle = 90;
                    GduApplication.getSingleApp().gduCommunication.biasFly(new SocketCallBack() {
                        @Override
                        public void callBack(byte code, GduFrame bean) {
                            RonLog.LogE("垂飞的CODE:" + code);
                            if (code==0){
                                handler.obtainMessage(R.drawable.smart_vertical_pull).sendToTarget();
                                handler.obtainMessage(R.id.iv_smart_icon,R.drawable.seletor_smart_vertical,0).sendToTarget();

                            }else {
                                GduApplication.getSingleApp().show(context.getString(R.string.Label_OperationFail));
                            }
                        }
                    },(byte)0, height, (short)200,(short)angle,(byte)2, (byte) exitFlyModel);
                }

                break;
            case R.id.but_stop:

                // With no link or with AlgOpenType 0 or 1 only the UI is reset; otherwise the box
                // is cleared, touch enabled and the stop request for the current mode sent.
                if(GlobalVariable.connStateEnum!=ConnStateEnum.Conn_Sucess||GlobalVariable.AlgOpenType == 0 || GlobalVariable.AlgOpenType == 1)
                {
                    clearALGUI();
                }
                else
                {
                    selectTargetView.clearDraw();
                    selectTargetView.setTouchAble(true);
                    switch (GlobalVariable.algorithmType){

                        case Gesture:
                            closeGesture();
                            break;
                        case Inverted_Photo:
                            stopInvertedPull();
                            break;
                        case Surrond_IMG:
                            // stopByManual marks this stop as user-driven, so the following
                            // state-1 report skips the target-lost toast and clears the flag
                            // again.
                            stopByManual = true;
                            stopSurrond(true);
                            break;
                        case Track_GPS:
                            stopGPSTrack();
                            break;
                        case Surrond_GPS:
                            stopGPSSurrond();
                            break;
                        case Track_VIDEO:
                            stopByManual = true;
                            cancleTrack(true);
                            break;
                        case Vertical_pull:
                            stopVerticalPull();
                            break;
                         default:
                            break;
                    }
                }
                break;
            case R.id.but_quitOut:
                // Pose mode is ended first, independent of the link and mode checks that follow.
                if (GlobalVariable.poseModeAlgorithm){
                  stopPose();
                }
                // Without a link, or with AlgOpenType 0 or 1 and a mode other than GPS surround,
                // the UI is cleared locally and nothing is sent.
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess ||
                        ((GlobalVariable.AlgOpenType == 0 || GlobalVariable.AlgOpenType == 1)&&GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Surrond_GPS)){
                    clearALGUI();
                    return;
                }

                StopCurSmartMode();
        }
    }

    /**
     * Sends the full exit request for the current mode; unlike the stop button it uses the close
     * variants for panorama, image surround and track, and with NONE it just clears the UI.
     */
    public void StopCurSmartMode(){
        switch (GlobalVariable.algorithmType){

            case Gesture:
                closeGesture();
                break;
            case Inverted_Photo:
                stopInvertedPull();
                break;
            case Panorrama:
                closePanorrama(true);
                break;
            case Surrond_IMG:
                closeSurrondImg(true);
                break;
            case Surrond_GPS:
                stopGPSSurrond();
                break;
            case Track_VIDEO:
                closeTrack(true);
                break;
            case Vertical_pull:
                stopVerticalPull();
                break;
            case NONE:
                clearALGUI();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the running-mode flags of the AlgorithmMark singleton in a fixed priority: GPS track,
     * video track, gesture, image surround, GPS surround, panorama, else NONE.
     */
    public AlgorithmMark.AlgorithmType checkAlgorithmStatus(){

        if (AlgorithmMark.getSingleton().Track_GPS){
           return AlgorithmMark.AlgorithmType.Track_GPS;
        }else if (AlgorithmMark.getSingleton().Track_VIDEO){

          return AlgorithmMark.AlgorithmType.Track_VIDEO;

        }else if (AlgorithmMark.getSingleton().Gesture){
            return AlgorithmMark.AlgorithmType.Gesture;
        }else if (AlgorithmMark.getSingleton().Surrond_IMG){
          return AlgorithmMark.AlgorithmType.Surrond_IMG;
        }else if (AlgorithmMark.getSingleton().Surrond_GPS){
            return AlgorithmMark.AlgorithmType.Surrond_GPS;
        }else if (AlgorithmMark.getSingleton().Panorrama){
          return AlgorithmMark.AlgorithmType.Panorrama;
        }else {
           return AlgorithmMark.AlgorithmType.NONE;
        }
    }

    private void stopPose(){
        // Ends pose mode with sub-command 2; on success the flag is cleared, isCallback set so a
        // pending reminder stays silent, and the pose stop branch clears the UI.
        GduApplication.getSingleApp().gduCommunication.openPosture((byte) 2, (short) 0, (short) 0, (short) 0, (short) 0, new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame bean) {
               if (code == 0){
                  GlobalVariable.poseModeAlgorithm = false;
                  isCallback = true;
                  handler.obtainMessage(R.drawable.smart_pose_recognition, false).sendToTarget();
               }else {
                   GduApplication.getSingleApp().show(context.getString(R.string.Label_OperationFail));
               }

            }
        });
    }

    /**
     * Sends a user-drawn rectangle to the drone for the current mode, after converting it from
     * screen to video coordinates.
     */
    private void detectTarget(int startX,int startY,int endX,int endY){
        // When the singleton flags report video track, GPS track or gesture, touch is re-enabled
        // and a toast shown instead of sending anything.
        switch (checkAlgorithmStatus()){

            case Track_VIDEO:
            case Track_GPS:
                selectTargetView.setTouchAble(true);
                Toast.makeText(context,R.string.Label_follow_NotClose,Toast.LENGTH_SHORT).show();
                return;
            case Gesture:
                selectTargetView.setTouchAble(true);
                Toast.makeText(context,R.string.Label_Gesture_NotClose,Toast.LENGTH_SHORT).show();
                return;
        }
        // The converter takes the x values first and then the y values; the four shorts are then
        // passed in list order to each request.
        List<Short> args = rectUtil.screenPoint2VideoArg(startX, endX, startY, endY);
        switch (GlobalVariable.algorithmType){

            case Track_VIDEO:

                // Track sends the rectangle with sub-command 3 and image surround with sub-command
                // 7; a failed ACK posts message 102, and a test-environment build toasts success.
                GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 3, args.get(0), args.get(1), args.get(2), args.get(3), new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {

                        if (code == 0){
                            if (UavStaticVar.isOpenTextEnvironment){
                                handler.obtainMessage(TOASTINDEX,"视觉跟踪发送成功").sendToTarget();
                            }
                        }else{
                            handler.sendEmptyMessage(102);
                        }
                    }
                    });
                break;

            case Surrond_IMG:
                GduApplication.getSingleApp().gduCommunication.videoTrackOrSurrondALG((byte) 7, args.get(0), args.get(1), args.get(2), args.get(3), new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame bean) {

                        if (code == 0){
                            if (UavStaticVar.isOpenTextEnvironment){
                                handler.obtainMessage(TOASTINDEX,"视觉环绕发送成功").sendToTarget();
                            }
                        }else{
                            handler.sendEmptyMessage(102);
                        }

                    }
                });
                break;

            case Vertical_pull:
            case Inverted_Photo:

                // Vertical and inclined flight send the rectangle as a location request whose ACK
                // goes to flagCallback.
                GduApplication.getSingleApp().gduCommunication.videoLocation(true, flagCallback,args.get(0),args.get(1),args.get(2), args.get(3));
                break;
        }
        // In pose mode the same rectangle is also sent with openPosture sub-command 3, on top of
        // any mode request above.
        if (GlobalVariable.poseModeAlgorithm) {
            GduApplication.getSingleApp().gduCommunication.openPosture((byte) 3, args.get(0),args.get(1),args.get(2),args.get(3), new SocketCallBack() {
                @Override
                public void callBack(byte code, GduFrame bean) {
                    if (code != 0){
                        handler.sendEmptyMessage(102);
                    }
                }
            });
        }
    }

    /**
     * Accepts a selection if it is at least 120 pixels in both directions or is a single tap where
     * start equals end; anything else toasts that the box is too small and clears it.
     */
    private SelectTargetView.OnSelectCallBack onselectCb = new SelectTargetView.OnSelectCallBack() {
        @Override
        public void onSelect(Point startPoint, Point endPoint) {
            if (startPoint == null || endPoint == null) return;
            //框选区域足够大或单击某一点时才识别目标
            if (Math.abs(endPoint.x - startPoint.x) >= 120 && Math.abs(endPoint.y - startPoint.y) >= 120){
                // Example: a drag from (100, 100) to (250, 240) is 150 by 140 and is sent; 150 by
                // 90 falls through, is not a tap and is rejected.
                detectTarget(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
                return;
            }
            if (startPoint.x == endPoint.x && startPoint.y == endPoint.y){
                detectTarget(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
                return;
            }
            GduApplication.getSingleApp().show(context.getString(R.string.Label_SelectTargetTooSmall));
            selectTargetView.clearDraw();
        }
    };

    /**
     * ACK handler shared by the inclined flight start and the location request. A success with
     * frame command 0x40 toasts that inclined flight began and closes the guide; any failure
     * toasts.
     */
    private SocketCallBack flagCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {
            if (code == 0){
                if (bean.frame_CMD == (byte)0x40){
                    GduApplication.getSingleApp().show(context.getString(R.string.Toast_beginInverted));
                    handler.obtainMessage(WhatCanPopSmartInclinedGuide,true).sendToTarget();
                }
            }else {
                GduApplication.getSingleApp().show(context.getString(R.string.Label_OperationFail));
            }
        }
    };

    /**
     * Set once an inclined flight has found its target and the guide was reopened; cleared on each
     * restart so Cycle_Smart_FlyPhoto doesn't reopen it twice.
     */
    private boolean inverted_VideoTracktype;

    //根据算法反馈的状态和目标坐标更新界面
    private void getTrackResult(byte type,short startx,short starty,short endx,short endy){

        // Turns a tracking state byte and a video-space rectangle into UI changes. Most states
        // update alg_StepType, and states 0, 1 and 7 act only when the state differs from the
        // previous one, so repeated reports don't repeat toasts.
        switch (type){
            case (byte)0:
                // First state-0 report during track or image surround hides the scroll view and
                // posts message 101 after 300 ms if stop is hidden; for image surround a hidden
                // speed panel gets 101 again and is shown.
                if (alg_StepType != type && (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO ||
                        GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG)){
                    handler.obtainMessage(WhatVisiableHolderScrollView,false).sendToTarget();
                    if (stopButton.getVisibility() != View.VISIBLE){
                        RonLog.LogE("发送101==================");
                        handler.sendEmptyMessageDelayed(101,300);
                    }
                    if (ll_SurrondImg.getVisibility() != View.VISIBLE && GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG){
                        handler.sendEmptyMessageDelayed(101,300);
                        handler.obtainMessage(WhatVisiableSurrondImgView,true).sendToTarget();
                    }
                }

                // Every state-0 report redraws the box, whether or not it was the first one.
                List<Short> newArgs0 = rectUtil.videoPoint2ScreenArg(startx,starty,endx,endy);
                selectTargetView.updateUi(newArgs0.get(0),newArgs0.get(1),newArgs0.get(2),newArgs0.get(3));
                alg_StepType = type;
                break;

            case (byte)1:
                // State 1 ends tracking: outside track or image surround the box is cleared and
                // its drawing stopped; inside them a target-lost toast is shown unless
                // stopByManual was set.
                if (alg_StepType != type){
                    alg_StepType = type;
                    handler.obtainMessage(WhatVisiableHolderScrollView, true).sendToTarget();
                    if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Track_VIDEO&&GlobalVariable.algorithmType !=AlgorithmMark.AlgorithmType.Surrond_IMG){
                        YhLog.LogE("停止跟踪了================");
                        selectTargetView.updateUi(0,0,0,0);
                        selectTargetView.stopTrack();
                    }else {
                        if (!stopByManual){
                            if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG){
                                handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_margetLoss_stop_surrond)).sendToTarget();
                            }else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO){
                                handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_margetLoss_stop_track)).sendToTarget();
                            }
                        }else {
                            stopByManual = false;
                        }

                        // Message 3 is posted only while the stop button is visible or pose mode
                        // is on, that is while the follow phase is on screen.
                        if (stopButton.getVisibility() == View.VISIBLE || GlobalVariable.poseModeAlgorithm){
                            handler.sendEmptyMessage((byte)3);
                        }
                    }
                }
                break;

            case (byte)2:
                // State 2 clears the box and toasts a lost target except for vertical and inclined
                // flight, whose lost states are handled by Cycle_Smart_FlyPhoto.
                alg_StepType = type;
                if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Vertical_pull && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Inverted_Photo){
                    handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_margetLoss)).sendToTarget();
                }
                selectTargetView.updateUi(0,0,0,0);
                break;


            // State 3 redraws the box at the new position and toasts that the target was found
            // again, again not for vertical or inclined flight.
            case (byte) 3:
                alg_StepType = type;
                List<Short> newArgs2 = rectUtil.videoPoint2ScreenArg(startx,starty,endx,endy);
                selectTargetView.updateUi(newArgs2.get(0),newArgs2.get(1),newArgs2.get(2),newArgs2.get(3));
                if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Vertical_pull && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Inverted_Photo){
                    handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_margetReGet)).sendToTarget();
                }
                break;

            // State 4 only redraws and doesn't touch alg_StepType, so it doesn't disturb the
            // change checks of other states.
            case (byte) 4:

                List<Short> newArgs1 = rectUtil.videoPoint2ScreenArg(startx,starty,endx,endy);
                selectTargetView.updateUi(newArgs1.get(0),newArgs1.get(1),newArgs1.get(2),newArgs1.get(3));
                break;

            // State 5 toasts that a target was detected, except for vertical and inclined flight.
            case (byte) 5:
                alg_StepType = type;
                if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Vertical_pull && GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Inverted_Photo){
                    handler.obtainMessage(TOASTINDEX,context.getResources().getString(R.string.Label_DetectedTarget)).sendToTarget();
                }
                break;
            case (byte)7:
                // State 7 ends the follow phase for track and image surround with message 3 and,
                // for any mode, resets everything through message 4 500 ms later.
                if (alg_StepType != type){
                    alg_StepType = type;
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Track_VIDEO ||
                            GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Surrond_IMG){
                        handler.obtainMessage(WhatVisiableHolderScrollView,true).sendToTarget();

                        handler.sendEmptyMessage((byte)3);
                    }
                    handler.sendEmptyMessageDelayed(4,500);
                }
                break;

            case (byte)9:

                // alg_StepType is set without a change check, so each state-9 report draws the red
                // box and repeats the toast.
                this.alg_StepType = type;
                List<Short> newArgs4 = rectUtil.videoPoint2ScreenArg(startx,starty,endx,endy);
                // State 9 draws the box in red, hides the surround speed panel and shows the
                // low-altitude toast. Message 2 then chooses between the stop
                // and quit buttons based on pose mode.
                selectTargetView.updateUiWithRed(newArgs4.get(0),newArgs4.get(1),newArgs4.get(2),newArgs4.get(3));
                handler.obtainMessage(WhatVisiableSurrondImgView,false).sendToTarget();
                handler.obtainMessage(TOASTINDEX, context.getResources().getString(R.string.fly_altitude_low)).sendToTarget();
                if (stopButton.getVisibility() != View.VISIBLE){
                    handler.sendEmptyMessage(2);
                }
                break;

            default:
                break;
        }
    }

    //上一次收到的算法状态，用于过滤重复的状态
    private byte alg_StepType = -1;
    /**
     * stopByManual is set by the stop button for track and image surround and cleared by the next
     * state-1 report; isOnDismiss is set when the inclined guide closes.
     */
    private boolean stopByManual, isOnDismiss;

    /**
     * Handles the close and confirm buttons of the picker; confirm starts the entry at index.
     * Either way the voice helper, if present, is resumed afterwards.
     */
    private View.OnClickListener onVideoTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_close:
                    cancelSelectDialog();
                    break;
                case R.id.btn_sure:
                    sureSelect(index);
                    break;
            }
            if(voiceIdentifyHelper!=null){
                voiceIdentifyHelper.onResume();
            }
        }
    };

    /**
     * Handler code sent after the inclined guide closes; its case puts BaiscType back to 2.
     */
    private final int WhatFlyAwayNeedRetrtSelectTarget = 513;
    /**
     * When the inclined guide closes the location request is ended with a zero rectangle, and a
     * successful ACK starts the reselect step 500 ms later.
     */
    private SmartInclinedGuide.OnSmartInclinedGuideListener onSmartInclinedGuideListener = new SmartInclinedGuide.OnSmartInclinedGuideListener() {
        @Override
        public void onDismiss() {
            isOnDismiss = true;
            GduApplication.getSingleApp().gduCommunication.videoLocation(false, new SocketCallBack() {
                @Override
                public void callBack(byte code, GduFrame bean) {
                    if (code==0) {
                        handler.sendEmptyMessageDelayed(WhatFlyAwayNeedRetrtSelectTarget, 500);
                    }
                }
            },(short)0,(short)0,(short)0,(short)0);
        }
    };

    /**
     * Keeps index in step with the arc menu: a settled selection stores the position, updates the
     * texts and plays a sound, and the start of a scroll sets index to -1 so confirm is ignored
     * until the menu stops.
     */
    private ArcScrollMenuView.OnArcSelectListener onArcSelectListener = new ArcScrollMenuView.OnArcSelectListener() {
        @Override
        public void onArcSelect(int position) {
            index = position;
            showSelectUI(position);
            GduApplication.getSingleApp().wifiConnServer.playSound((byte) 3);
        }

        @Override
        public void onArcBeginScroll() {
            index = -1;
        }
    };

    private int videoTrackTypeSpace;
    private TextView tv_ALGName,tv_ALG_Intro;
    /**
     * Menu entries in display order; each id is also a Handler case, and doSelect posts
     * resId[index] as the message code, so an entry added here needs a case in doSelect and the
     * Handler.
     */
    int [] resId = {
            R.drawable.smart_gesture_control_easy,
            R.drawable.smart_surrond_control_easy,
            R.drawable.smart_track_control_easy,
            R.drawable.smart_vertical_pull,
            R.drawable.smart_inverted_photo,
            R.drawable.smart_surround_gps_smart,
    };
    private RelativeLayout rl_gesture;
    /**
     * Current picker position, -1 while nothing is selected or the menu scrolls; sureSelect and
     * btn_SurrondGPS read it.
     */
    private int index = -1;

    /**
     * Passed as the last bias-flight argument by stopVerticalPull and stopInvertedPull.
     */
    private byte Vertical_pull_lastArg,Inverted_pull_lastArg;

    /**
     * Besides the values in the note below, 1 is set when an inclined flight starts or restarts
     * and 4 after a stop report; while it is 4 the rectangle is no longer parsed.
     */
    private byte BaiscType = 1; //当前模式(基础模式下:2：等待画面框选目标，3：已经识别到了目标)

    private SurrondGpsGuid surrondGpsGuid;
    private SurrondImgHelper surrondImgHelper;

    /**
     * Last pose byte 0 and byte 1 seen by poseModeCallback; both start at 0, so a first report of
     * 0 shows nothing.
     */
    private byte preState;
    private byte preState1;

    /**
     * Inclined and vertical flight cycle reports. Byte 0 is a step code, byte 2 a tracking state
     * for getTrackResult (-1 meaning none) and bytes 3 to 10 four little-endian shorts for the
     * rectangle.
     */
    private SocketCallBack Cycle_Smart_FlyPhoto = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {

            // Eleven bytes are the minimum because the last short starts at offset 9 and needs
            // bytes 9 and 10.
            if (bean == null || bean.frame_content == null ||  bean.frame_content.length < 11) return;
            switch (bean.frame_content[0]) {
                case 0x01:
                    // Step 0x01 is ignored in vertical flight or with no mode; otherwise it toasts
                    // and restarts the selection step with BaiscType 1.
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Vertical_pull || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE) return;
                    GduApplication.getSingleApp().show(context.getString( R.string.Label_DroneChangIng));
                    inverted_VideoTracktype = false;
                    BaiscType = 1;
                    break;
                case 0x02:
                    if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Vertical_pull || GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.NONE) return;
                    // Step 0x02 first moves from 1 to 2: prompt to select a target and enable
                    // touch. Example: BaiscType 1, flag false and byte 2 = 0 give BaiscType 2, the
                    // guide with show type 1, the flag set and, after the switch, BaiscType 3.
                    if (!inverted_VideoTracktype && BaiscType == 0x01) {
                        GduApplication.getSingleApp().show(context.getString( R.string.Label_PleaseSelectTarget));
                        selectTargetView.setTouchAble(true);
                        BaiscType = 2;
                    }

                    if (bean.frame_content[2] == 0x00 && BaiscType == 2 && !inverted_VideoTracktype ) {
                        inverted_VideoTracktype = true;
                        handler.obtainMessage(WhatCanPopSmartInclinedGuide,1,1).sendToTarget();
                    } else if (bean.frame_content[2] != -1 && BaiscType == 2){
                        inverted_VideoTracktype = false;
                        BaiscType = 1;
                    }
                    break;
                case 0x05:
                case 0x04:
                    // Steps 0x04 and 0x05 act once: BaiscType becomes 4 and the stop branch of
                    // vertical or inclined flight runs, depending on the current mode.
                    if (BaiscType != 0x04) {
                        BaiscType = 4;
                        if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Vertical_pull) {
                            RonLog.LogE("张三主动告诉我停止了————Vertical_pull");
                            handler.obtainMessage(R.drawable.smart_vertical_pull, true).sendToTarget();
                        } else if (GlobalVariable.algorithmType == AlgorithmMark.AlgorithmType.Inverted_Photo) {

                            RonLog.LogE("张三主动告诉我停止了");
                            handler.obtainMessage(R.drawable.smart_inverted_photo, true).sendToTarget();
                        }
                    }
                    break;
                case 0x03:
                    break;

                default:
                    RonLog.LogD("Smart_In:BaiscType" + BaiscType+"bean.frame_content[0]--->"+bean.frame_content[0]);

            }
            // While not stopped, a valid state is passed on (state 0 while waiting also moves
            // BaiscType to 3); once stopped, a zero state-0 call makes getTrackResult clear the
            // drawn box.
            if (bean.frame_content[2] != -1 && BaiscType != 4) {
                if (bean.frame_content[2] == 0x00 && BaiscType == 0x02) BaiscType = 3;
                if (bean.frame_content.length > 10) {
                    getTrackResult(
                            bean.frame_content[2],
                            ByteUtilsLittleEndian.byte2short(bean.frame_content, 3),
                            ByteUtilsLittleEndian.byte2short(bean.frame_content, 5),
                            ByteUtilsLittleEndian.byte2short(bean.frame_content, 7),
                            ByteUtilsLittleEndian.byte2short(bean.frame_content, 9)
                    );
                }
            }else if(BaiscType == 4){
                getTrackResult((byte) 0, (short) 0, (short) 0, (short) 0, (short) 0);
            }
        }
    };

    /**
     * Tracking and surround reports. Outside those two modes the running-mode bits are read to
     * adopt image surround (bit 2) or track (bit 3), and this frame is dropped; the next report is
     * then processed.
     */
    private SocketCallBack videoTrackCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {

            //当前算法不是跟踪或环绕时，按算法开启状态位同步算法类型
            if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Track_VIDEO&&GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Surrond_IMG){
                byte[] algorithmStatus_bits = ByteUtils.getBit(GlobalVariable.AlgOpenType);
                if (algorithmStatus_bits[2] == 1) GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Surrond_IMG;
                else if (algorithmStatus_bits[3] == 1) GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.Track_VIDEO;
                return;
            }

            // Byte 0 is the state and bytes 1 to 8 hold four little-endian shorts for the
            // rectangle, one byte earlier than in the inclined-flight frame.
            getTrackResult(
                    bean.frame_content[0],
                    ByteUtilsLittleEndian.byte2short(bean.frame_content, 1) ,
                    ByteUtilsLittleEndian.byte2short(bean.frame_content, 3),
                    ByteUtilsLittleEndian.byte2short(bean.frame_content, 5),
                    ByteUtilsLittleEndian.byte2short(bean.frame_content, 7)
            );
        }
    };

    /**
     * Forwards byte 0 as the target type to the selection view, only during track or image
     * surround.
     */
    private SocketCallBack trackTargetTypeCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {

            if (GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Track_VIDEO&&GlobalVariable.algorithmType != AlgorithmMark.AlgorithmType.Surrond_IMG){
                return;
            }
            selectTargetView.setTargetType(bean.frame_content[0]);
        }
    };

    private SocketCallBack poseModeCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, GduFrame bean) {
            // Any pose report marks that the drone answered, which silences the 10 s reminder from
            // showTip.
            isCallback = true;
            // Byte 0 values 1, 2 and 3 each toast once per change, so a steady stream of the same
            // value shows one toast.
            if (preState != bean.frame_content[0]){
                preState = bean.frame_content[0];
                switch (bean.frame_content[0]){
                    case 1:
                        GduApplication.getSingleApp().show(activity.getString(R.string.no_recongnize_people));
                        break;
                    case 2:
                        GduApplication.getSingleApp().show(activity.getString(R.string.no_recongnize_pose));
                        break;
                    case 3:
                        GduApplication.getSingleApp().show(activity.getString(R.string.recongnize_pose));
                        break;
                }
            }
            // With byte 0 at 3, byte 1 values 1 to 5 each toast once per change; preState1 isn't
            // reset when byte 0 leaves 3, so the same byte 1 value later shows no toast.
            if (bean.frame_content[0] == 3 && preState1 != bean.frame_content[1]){
                preState1 = bean.frame_content[1];
                switch (bean.frame_content[1]){
                    case 1:
                        GduApplication.getSingleApp().show(activity.getString(R.string.open_track));
                        break;
                    case 2:
                        GduApplication.getSingleApp().show(activity.getString(R.string.open_soround));
                        break;
                    case 3:
                        GduApplication.getSingleApp().show(activity.getString(R.string.open_away));
                        break;
                    case 4:
                        GduApplication.getSingleApp().show(activity.getString(R.string.open_vertical));
                        break;
                    case 5:
                        GduApplication.getSingleApp().show(activity.getString(R.string.open_take_photo));
                        break;
                }
            }
        }
    };
}
