/*
 * Turns forward obstacle-distance frames from the drone link into the on-screen distance readout,
 * a three-bar warning graphic and warning sounds. Incoming frames arrive through detectionListener
 * and are posted to handler, so parsing and all view changes run on the thread that built this
 * helper. changeDistenceBarrier picks a colour tier from lastDistenceBarrier, which handler,
 * onResume and onDestroy all share. The shared GlobalVariable flags (obstacleIsOpen,
 * hadShowObstacle, connStateEnum, droneFlyState) decide what is drawn and whether sound may play.
 * Callers must pair the constructor with onDestroy, which unregisters the listeners and saves the
 * display preference.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.event.EventConnState;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ByteUtilsLittleEndian;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.logs.RonLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;

public class ObstacleHelper {
    /**
     * 距离摄像机的距离
     */
    private final float REDWARNNUM = 2f;
    /**
     * Distances above this and up to GREENWARNNUM get green bars; distances above REDWARNNUM and
     * up to this get yellow bars and sound.
     */
    private final float YELLOWWARNNUM = 3.5f;
    /**
     * Not final because the constructor replaces it with 13 in the test environment, which widens
     * the green band.
     */
    private float GREENWARNNUM = 5.0f;
    /**
     * 显示在右侧的 父控件
     */
    private View imgContent;
    private ImageView iv_barrier_3, iv_barrier_2, iv_barrier_1;
    /**
     * 显示检测到的距离 的父控件
     */
    private View ll_showDistence;
    /**
     * 显示检测到的距离
     */
    private TextView tv_showBarrier;
    /**
     * 显示前视避障
     */
    private TextView tv_ObstacleLabel;

    /**
     * 修改imgage的高度，在显示检测到的距离的时候；
     */
    private View spaceView;
    /**
     * 显示前视避障关闭 的父控件
     */
    private View ll_barrier_off;

    private Activity context;
    /**
     * Written from the socket callback without going through handler, so readers may see it change
     * on another thread.
     */
    public  boolean      isWakeLight;
    /**
     * -1 means no reading yet (also restored in onDestroy), and changeDistenceBarrier hides the
     * readout for it; -2 marks the weak-light case.
     */
    private float        lastDistenceBarrier      = -1f;
    private int          receiveDataNum           = 0;
    /**
     * Handles the periodic frames registered under command byte 55 in the constructor; it forwards
     * the frame itself and leaves parsing to handler case 0.
     */
    private SocketCallBack detectionListener = new SocketCallBack() {
        @Override
        public void callBack(byte  cmdIndex, GduFrame gduFrame) {
            if (handler!=null) {
                handler.obtainMessage(0, gduFrame).sendToTarget();
            }
            // Status byte 5 is the one handler case 0 reports with the vision_light_weak message.
            if (gduFrame.frame_content[0]==5){
                //视觉光线过弱
                isWakeLight = true;
            }else {
                isWakeLight = false;
            }
        }
    };

    public ObstacleHelper(View imgContent, View ll_showDistence, Activity context) {
        this.imgContent = imgContent;
        this.context = context;
        // Registration must be undone in onDestroy.
        EventBus.getDefault().register(this);
        iv_barrier_3 = imgContent.findViewById(R.id.iv_obstacle_avoidance_3);
        iv_barrier_2 = imgContent.findViewById(R.id.iv_obstacle_avoidance_2);
        iv_barrier_1 = imgContent.findViewById(R.id.iv_obstacle_avoidance_1);

        // Unlike the other views, this one is looked up in the whole activity layout, not inside
        // the passed containers.
        this.ll_barrier_off = context.findViewById(R.id.ll_barrier_off);
        this.ll_showDistence = ll_showDistence;
        ll_barrier_off.setVisibility(View.GONE);
        this.ll_showDistence.setVisibility(View.GONE);
        tv_showBarrier = ll_showDistence.findViewById(R.id.tv_showBarrier);
        tv_ObstacleLabel = ll_showDistence.findViewById(R.id.tv_ObstacleLabel);
        spaceView = ll_showDistence.findViewById(R.id.view_space);
        // With no link object the periodic distance callback is never added, so the readout only
        // changes through onResume and handler messages.
        if (GduApplication.getSingleApp().gduCommunication != null) {
            GduApplication.getSingleApp().gduCommunication.addCycleACKCB((byte) 55, detectionListener);
        }
        // Restores the user's choice saved by onDestroy under the same key.
        GlobalVariable.hadShowObstacle = SPUtils.getBoolean(context, "SHOWOBSTACLEVIEW");
        if (UavStaticVar.isOpenTextEnvironment) {
            GREENWARNNUM = 13;
        } else {
            GREENWARNNUM = 5.0f;
        }
        ll_barrier_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both button handlers are empty; the dialog only informs the user, and
                // setOnlyButton leaves it a single button.
                GeneralDialog generalDialog = new GeneralDialog(context, R.style.NormalDialog) {
                    @Override
                    public void positiveOnClick() {

                    }

                    @Override
                    public void negativeOnClick() {

                    }
                };
                generalDialog.setOnlyButton();
                generalDialog.setTitleText(R.string.Label_FrontBarrier_off);
                generalDialog.setContentText(R.string.Label_FrontBarrier_off_tips);
                generalDialog.show();
            }
        });
    }

    public void onResume() {
        RonLog.LogE("onResume__obstacle:" + GlobalVariable.hadShowObstacle);
        // Bars are hidden first; changeDistenceBarrier shows them again only in the green, yellow
        // or red tiers.
        imgContent.setVisibility(View.GONE);
        if (GlobalVariable.hadShowObstacle && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {//打开了查看避障
            changeDistenceBarrier(lastDistenceBarrier);
        } else {
            clearShowAbstacle();
        }
    }

    public void onPause() {
    }

    /**
     * 发送开关避障指令
     *
     * @param open true:打开避障；
     */
    public void controlBarrier(boolean open) {
        // Both branches send the command and, on any reply, post what=1 with arg1 1 for opened or
        // 2 for closed; arg2 is always 1 here.
        if (open) {
            RonLog.LogE("开始视觉避障");
            GduApplication.getSingleApp().gduCommunication.obstacleALG(true, new SocketCallBack() {
                @Override
                public void callBack(byte cmdIndex, GduFrame gduFrame) {
                    if (handler!=null) {
                        handler.obtainMessage(1, 1, 1).sendToTarget();
                    }
                }
            });
        } else {
            GduApplication.getSingleApp().gduCommunication.obstacleALG(false, new SocketCallBack() {
                @Override
                public void callBack(byte cmdIndex, GduFrame gduFrame) {
                    if (handler!=null) {
                        handler.obtainMessage(1, 2, 1).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object, normally the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Reads the two-byte value at offset 9 and scales it by 1/100, e.g. raw 350
                    // gives 3.5.
                    lastDistenceBarrier = ByteUtilsLittleEndian.byte2short(((GduFrame) msg.obj).frame_content, 9) * 1.0f / 100;
                    if (((GduFrame) msg.obj).frame_content[0]== 5){
                        // Overrides the parsed value so changeDistenceBarrier shows the error
                        // label instead of a number.
                        lastDistenceBarrier=-2;
                        GduApplication.getSingleApp().show(context.getString(R.string.vision_light_weak));
                    }
                    changeDistenceBarrier(lastDistenceBarrier);
                    break;
                case 1:
                    switch (msg.arg1) {
                        case 1:
                            if (msg.arg2==1){
                                // Sets the global flag that changeDistenceBarrier checks first, so
                                // readings start drawing only after this reply.
                                GlobalVariable.obstacleIsOpen = true;
                                ll_barrier_off.setVisibility(View.GONE);
                                ll_showDistence.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            if (msg.arg2==1){
                                // Closing also turns off the bar display preference before the
                                // view is cleared.
                                GlobalVariable.hadShowObstacle = false;
                                clearShowAbstacle();
                            }
                            break;
                    }
                    break;
                // Sent only by clearShowAbstacle; it resets every obstacle view and shows the off
                // prompt only while connected.
                case 3:
                    if (GlobalVariable.connStateEnum==ConnStateEnum.Conn_Sucess){
                        ll_barrier_off.setVisibility(View.VISIBLE);
                    }else {
                        ll_barrier_off.setVisibility(View.GONE);
                    }
                    imgContent.setVisibility(View.GONE);
                    ll_showDistence.setVisibility(View.GONE);
                    stopObstacleMusic();
                    break;
            }
        }
    };
    /**
     * Pattern keeps one decimal digit, used for the distance text.
     */
    private DecimalFormat df = new DecimalFormat("######0.0");

    public void onDestroy() {
        // Reset so a later onResume does not redraw a stale distance.
        lastDistenceBarrier = -1f;
        SPUtils.put(context, "SHOWOBSTACLEVIEW", GlobalVariable.hadShowObstacle);
        // These balance the register calls in the constructor.
        EventBus.getDefault().unregister(this);
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB((byte) 55);
    }
    /**
     * Goes through handler so callers on any thread get their view changes on the handler's
     * thread.
     */
    public void clearShowAbstacle(){
        RonLog.LogE("clearShowAbstacle");
        handler.sendEmptyMessage(3);
    }

    /***
     * 停止避障音乐 红色和黄色
     */
    private void stopObstacleMusic() {
        // -1 in these handles means no sound is playing; each is reset after stopping so the
        // checks in changeDistenceBarrier can start a new one.
        if (GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay != -1) {
            GduApplication.getSingleApp().getWifiConnServer().stopCurrentSoundPool(GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay);
            GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay = -1;
        }
        if (GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay != -1) {
            GduApplication.getSingleApp().getWifiConnServer().stopCurrentSoundPool(GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay);
            GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay = -1;
        }
    }

    /**
     * 更新 前视避障 距离 及 显示处理；
     *
     * @param floatDistance 检测到的障碍物距离
     */
    private void changeDistenceBarrier(float floatDistance) {
        // Nothing is drawn until the open reply (handler case 1, arg1 1) has set this flag.
        if (!GlobalVariable.obstacleIsOpen) {
            return;
        }
        // Sounds are allowed only in fly states 0 and 4; any other state silences them here and
        // the tiers below will not start new ones.
        if (GlobalVariable.droneFlyState != 0&&GlobalVariable.droneFlyState!= 4){
            stopObstacleMusic();
        }
        RonLog.LogE("lastDistenceBarrier:" + lastDistenceBarrier);
        // Both -1 and 0 are treated as no reading and only hide the readout panel, leaving bars
        // and sounds as they were.
        if ( floatDistance== -1f||floatDistance == 0) {//当前处于没有连接状态或者摄像头处于未开启状态
            ll_showDistence.setVisibility(View.GONE);
        } else {//正常显示
            if (ll_showDistence.getVisibility()!=View.VISIBLE){
                ll_barrier_off.setVisibility(View.GONE);
                ll_showDistence.setVisibility(View.VISIBLE);
            }
            tv_ObstacleLabel.setVisibility(View.VISIBLE);
            // Returns before the tier checks, so tv_showBarrier keeps its old text while hidden.
            if (floatDistance == -2) {//障碍物相机异常,不显示障碍物模块；
                tv_ObstacleLabel.setText(R.string.Label_ObstacleIsErr);
                tv_ObstacleLabel.setTextColor(context.getResources().getColor(R.color.obstacle_red));
                imgContent.setVisibility(View.GONE);
                stopObstacleMusic();
                tv_showBarrier.setVisibility(View.GONE);
                spaceView.setVisibility(View.VISIBLE);
                return;
            } else {//正常显示距离
                // Relabels only on the first normal reading after the error label, so repeated
                // frames do not reset text and colour.
                if (tv_showBarrier.getVisibility() != View.VISIBLE) {
                    tv_ObstacleLabel.setText(R.string.Label_FrontBarrier);
                    tv_ObstacleLabel.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    tv_showBarrier.setVisibility(View.VISIBLE);
                    spaceView.setVisibility(View.GONE);
                }
            }
            // Example with the default 5.0: 6.2 is safe, 4.0 is green, 3.5 is yellow because the
            // tests are strict, 2.0 is red. The safe tier returns early, so the safe label stays
            // and no number is written.
            if (floatDistance > GREENWARNNUM) {//安全距离
                tv_showBarrier.setText(R.string.Label_ObstacleSafe);
                tv_showBarrier.setTextColor(context.getResources().getColor(R.color.obstacle_green));
                imgContent.setVisibility(View.GONE);
                stopObstacleMusic();
                return;
            } else if (floatDistance > YELLOWWARNNUM) {
                if (GlobalVariable.hadShowObstacle) {
                    // The bar graphic is drawn only if the user enabled it, and stays hidden while
                    // the map is switched in.
                    imgContent.setVisibility(UavStaticVar.isSwitchMap ? View.GONE : View.VISIBLE);
                    iv_barrier_1.setImageResource(R.drawable.obstacle_avoidance_green1);
                    iv_barrier_2.setImageResource(R.drawable.obstacle_avoidance_green2);
                    iv_barrier_3.setImageResource(R.drawable.obstacle_avoidance_green3);
                }
                tv_showBarrier.setTextColor(context.getResources().getColor(R.color.obstacle_green));
                stopObstacleMusic();
            } else if (floatDistance > REDWARNNUM) {
                if (GlobalVariable.hadShowObstacle) {
                    imgContent.setVisibility(UavStaticVar.isSwitchMap ?View.GONE : View.VISIBLE);
                    iv_barrier_1.setImageResource(R.drawable.obstacle_avoidance_yellow1);
                    iv_barrier_2.setImageResource(R.drawable.obstacle_avoidance_yellow2);
                    iv_barrier_3.setImageResource(R.drawable.obstacle_avoidance_gray3);
                }
                // Starts the yellow sound only if none is stored, stopping any red sound first so
                // the two never overlap; the red tier below mirrors this with sound 17.
                if (GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay == -1) {
                    if (GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay != -1) {
                        GduApplication.getSingleApp().getWifiConnServer().stopCurrentSoundPool(GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay);
                        GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay = -1;
                    }
                    if (GlobalVariable.droneFlyState==0||GlobalVariable.droneFlyState== 4) {
                        GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 18);
                    }
                }
                tv_showBarrier.setTextColor(context.getResources().getColor(R.color.obstacle_yellow));
            } else {//红色告警区域；
                if (GlobalVariable.hadShowObstacle) {
                    imgContent.setVisibility(UavStaticVar.isSwitchMap ?View.GONE : View.VISIBLE);
                    iv_barrier_1.setImageResource(R.drawable.obstacle_avoidance_red);
                    iv_barrier_2.setImageResource(R.drawable.obstacle_avoidance_gray2);
                    iv_barrier_3.setImageResource(R.drawable.obstacle_avoidance_gray3);
                }
                tv_showBarrier.setTextColor(context.getResources().getColor(R.color.obstacle_red));
                if (GduApplication.getSingleApp().getWifiConnServer().obstacleRedSourdPlay == -1) {
                    if (GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay != -1) {
                        GduApplication.getSingleApp().getWifiConnServer().stopCurrentSoundPool(GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay);
                        GduApplication.getSingleApp().getWifiConnServer().obstacleYellowSourdPlay = -1;
                    }
                    if (GlobalVariable.droneFlyState==0||GlobalVariable.droneFlyState== 4) {
                        GduApplication.getSingleApp().getWifiConnServer().playSound((byte) 17);
                    }
                }
            }
            // Reached only in the green, yellow and red tiers.
            tv_showBarrier.setText(RonStringUtils.disValue2String(df, floatDistance));
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(EventConnState event) {
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                ll_barrier_off.setVisibility(View.GONE);
                break;
            case Conn_Sucess:
                if (!GlobalVariable.obstacleIsOpen) {
                    ll_barrier_off.setVisibility(View.VISIBLE);
                }else {
                    ll_barrier_off.setVisibility(View.GONE);
                }
                break;
            case Conn_MoreOne:
                ll_barrier_off.setVisibility(View.GONE);
                break;
        }
    }
}
