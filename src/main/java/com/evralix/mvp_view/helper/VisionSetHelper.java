/*
 * Runs the obstacle-avoidance settings panel: it binds the switch and instruction image views,
 * shows their selected state from global flags, and sends on/off commands for the main, return and
 * rear switches through the application's shared communication object. A click stores the wanted
 * state in a switch_* field and in setFlyType, calls obstacleALG with visionCallback, and
 * optimistically updates the view. The callback turns the reply flag into a success or failure
 * message on handler. The handler then either commits the state into the pre_* fields and globals
 * or rolls the view back from pre_*. A polling thread started by the constructor posts a message
 * whenever GlobalVariable.DroneFlyMode changes, which re-runs initSwitchBtn; onDestory stops that
 * thread, drops the handler and unregisters from EventBus.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.AlgorithmMark;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.SwitchType;
import com.evralix.event.EventConnState;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.logs.RonLog2File;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 智能避障设置页面的操作的集中处理类
 */
public class VisionSetHelper implements View.OnClickListener{

    /**
     * Used as the context for strings, dialogs and SPUtils preference writes, so it must be set
     * before initView runs.
     */
    private Activity activity;
    private View view;

    private ImageView iv_switch_vision_obstacle;		//智能避障的开关
    private ImageView iv_switch_vision_obstacle_return;//返航的开关
    private ImageView iv_switch_vision_obstacle_back;//后方观察的开关
    private ImageView iv_switch_show_rocker;		//是否显示避障测距摇杆
    private ImageView iv_instruction;				//智能避障的说明
    private ImageView iv_instruction_rocker;		//避障摇杆说明
    private ImageView iv_instruction_return;		//返航说明
    private ImageView iv_instruction_back;			//后方避障的说明

    private TextView tv_rocker_instrution;			//视觉模式下开启超声避障摇杆的说明
    private TextView tv_return_instruction;			//视觉模式下开启返航避障的说明
    private TextView tv_back_instruction;			//后方避障的说明


    /**
     * Last confirmed states; changeSwitchStateFailed restores the views from these when the flight
     * controller rejects a change.
     */
    private boolean pre_switch_vision_obstacle;     //智能避障的主开关的前一个的状态
    private boolean pre_switch_vision_obstacle_return;//返航开关的前一个的状态
    private boolean pre_switch_vision_obstacle_back;  //后方避障开关的前一个的状态

    /**
     * Requested states set by onClick before the reply arrives; changeSwitchStateSuccess copies
     * them into the pre_* fields.
     */
    private boolean switch_vision_obstacle;         //智能避障主开关的当前的状态
    private boolean switch_vision_obstacle_return;	//返航开关的当前的状态
    private boolean switch_vision_obstacle_back;	//后方避障开关的当前的状态

    /**
     * Code (1 to 6) of the last command sent; the handler reads it when a reply message arrives,
     * so a reply is always interpreted against the most recent command, not necessarily the one it
     * answers.
     */
    private int setFlyType;        //避障的类型

    /**
     * These two are message.what values for handler, unlike the 1 to 6 codes below, which are
     * setFlyType values; SWITCH_FAILED and SWITCH_VISION_ON are both 1 but are never compared with
     * each other.
     */
    private  final int SWITCH_SUCCESS = 0, SWITCH_FAILED = 1;
    private  final int SWITCH_VISION_ON = 1;
    private  final int SWITCH_VISION_OFF = 2;
    private  final int SWITCH_VISION_RETURN_ON = 3;
    private  final int SWITCH_VISION_RETURN_OFF = 4;
    private  final int SWITCH_VISION_BACK_ON = 5;
    private  final int SWITCH_VISION_BACK_OFF = 6;
    /**
     * Also a message.what value, posted by the polling thread when the fly mode changes.
     */
    private  final int SPORTMODEHADCHANGDE = 7;

    private DialogUtils dialogUtils;

    /**
     * Preference key for showing the rocker; the rocker branch of onClick writes the same key as a
     * literal string.
     */
    private  final String ISSHOWROCKER  ="isShowRocker";

    public VisionSetHelper(View view,Activity activity){
        this.view = view;
        this.activity = activity;
        // activity is assigned first because initView calls initSwitchBtn, which writes
        // preferences through it.
        initView(view);
        //创建Dialog类
        dialogUtils = new DialogUtils(activity);
        //注册 EventBus
        EventBus.getDefault().register(this);

        // Snapshot taken before the thread starts so its first check fires only on a real change
        // after construction.
        lastSportMode = GlobalVariable.DroneFlyMode;

        isTrue = true;
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Loop flag of the polling thread; cleared by onDestory.
     */
    private boolean isTrue;
    private Thread thread;
    private byte lastSportMode;
    // 每秒检查一次飞行模式，变化时通知界面刷新
   private Runnable runnable = new Runnable() {
       @Override
       public void run() {
           // One check per second; for example, a mode change from 1 to 0 is seen within about a
           // second and posted once, after which lastSportMode is 0 and no further message is sent
           // until the mode moves again.
           while (isTrue){
               try {
                   Thread.sleep(1000);
               } catch (InterruptedException e) {
                   e.printStackTrace();

                   // onDestory interrupts the thread, so leaving the loop here ends the thread
                   // even if isTrue has not yet been cleared.
                   break;
               }

               if (lastSportMode != GlobalVariable.DroneFlyMode){
                   // The field is read once into a local because onDestory can set it to null from
                   // another thread between the check and the call.
                   Handler h = handler;
                   if (h != null) h.sendEmptyMessage(SPORTMODEHADCHANGDE);
                   lastSportMode = GlobalVariable.DroneFlyMode;
               }
           }
       }
   };



    /**
     * 绑定view
     *
     * @param view
     */
    private void initView(View view) {

        iv_switch_vision_obstacle = (ImageView) view.findViewById(R.id.iv_switch_vision_obstacle);
        iv_switch_vision_obstacle_return = (ImageView) view.findViewById(R.id.iv_switch_vision_obstacle_return);
        iv_switch_vision_obstacle_back = (ImageView) view.findViewById(R.id.iv_switch_vision_obstacle_back);
        iv_switch_show_rocker = (ImageView) view.findViewById(R.id.iv_switch_show_rocker);


        iv_instruction = (ImageView) view.findViewById(R.id.iv_instruction);
        iv_instruction_rocker = (ImageView) view.findViewById(R.id.iv_instruction_rocker);
        iv_instruction_return = (ImageView) view.findViewById(R.id.iv_instruction_return);
        iv_instruction_back = (ImageView) view.findViewById(R.id.iv_instruction_back);

        tv_rocker_instrution = (TextView) view.findViewById(R.id.tv_rocker_instrution);
        tv_return_instruction = (TextView) view.findViewById(R.id.tv_return_instruction);
        tv_back_instruction = (TextView) view.findViewById(R.id.tv_back_instruction);

        //初始化按钮（比如：智能避障按钮是否按下，返航避障是否可用等）
        initSwitchBtn();
        //主开关的初始状态
        pre_switch_vision_obstacle = AlgorithmMark.getSingleton().ObStacle;
        // Read from the views after initSwitchBtn set them, so the starting return and rear states
        // mirror the globals, or false when the main switch is off.
        pre_switch_vision_obstacle_return = iv_switch_vision_obstacle_return.isSelected();
        pre_switch_vision_obstacle_back = iv_switch_vision_obstacle_back.isSelected();

        // Listeners are attached only after every view has its starting state.
        initListener();
    }


    /**
     * 动态的改变view的状态：
     * 1、判断智能避障的主开关是否开启，且飞行模式不为0；
     * 2、当开启时：
     *      1、是否显示超声测距的摇杆根据：GlobalVariable.hadShowObstacle 的值来做改变；
     *      2、返航避障是否开启根据：GlobalVariable.obstacleReturnIsOpen 的值来做改变
     *      3、后方避障是否开启根据：GlobalVariable.obstacleBackIsOpen 的值来做改变
     * 3、否则：
     *      1、后方避障，返航避障应记录为关闭状态；并且show_rocker_image_View记录为关闭状态
     */
    private void initSwitchBtn() {

        // Both conditions are needed: with ObStacle true but DroneFlyMode 0, every switch shows
        // off and the rocker preference is cleared.
        if (AlgorithmMark.getSingleton().ObStacle && GlobalVariable.DroneFlyMode != 0){

            iv_switch_show_rocker.setSelected(GlobalVariable.hadShowObstacle);
            iv_switch_vision_obstacle.setSelected(true);
            iv_switch_vision_obstacle_return.setSelected(GlobalVariable.obstacleReturnIsOpen);
            iv_switch_vision_obstacle_back.setSelected(GlobalVariable.obstacleBackIsOpen);

        }else {
            iv_switch_show_rocker.setSelected(false);
            iv_switch_vision_obstacle.setSelected(false);
            SPUtils.put(activity,ISSHOWROCKER,false);


            // Only hadShowObstacle is reset here; obstacleReturnIsOpen and obstacleBackIsOpen keep
            // their values and only their views are cleared, so they reappear when the main switch
            // is on and the mode is not 0.
            GlobalVariable.hadShowObstacle = false;
            iv_switch_vision_obstacle_return.setSelected(false);
            iv_switch_vision_obstacle_back.setSelected(false);

            SPUtils.put(activity,ISSHOWROCKER,false);

        }
    }


    /**
     * 设置view的点击事件
     */
    private void initListener() {

        iv_switch_vision_obstacle.setOnClickListener(this);//	智能避障开关
        iv_switch_vision_obstacle_return.setOnClickListener(this);//	返航避障开关
        iv_switch_vision_obstacle_back.setOnClickListener(this);//	后方避障开关
        iv_switch_show_rocker.setOnClickListener(this);//	避障测距摇杆开关

        iv_instruction.setOnClickListener(this);//智能避障的说明按钮
        iv_instruction_rocker.setOnClickListener(this);//避障测距摇杆
        iv_instruction_return.setOnClickListener(this);//返航避障说明
        iv_instruction_back.setOnClickListener(this);//后方避障说明
    }


	/*
	 * 改变Switch的开关状态
	 */
    private void changeSwitchStateSuccess(SwitchType type) {
        // Called only from the handler after a success reply; it makes the requested state the new
        // confirmed one.
        switch (type) {
            case OBSTACLE_TYPE_MAIN:  //主开关
                pre_switch_vision_obstacle = switch_vision_obstacle;
                iv_switch_vision_obstacle.setSelected(pre_switch_vision_obstacle);
                // The main switch's confirmed state is also stored in AlgorithmMark, which
                // initSwitchBtn and the main state in initView read.
                AlgorithmMark.getSingleton().ObStacle = pre_switch_vision_obstacle;

                if (switch_vision_obstacle){
                  // Enabling always turns the rocker on and makes its view clickable; disabling
                  // turns it off and makes it unclickable.
                  GlobalVariable.hadShowObstacle = true;
                    //每次设置成功之后 默认摇杆开关是开
                    iv_switch_show_rocker.setSelected(true);
                    //开启按钮
                    iv_switch_show_rocker.setClickable(true);

                }else {
                    GlobalVariable.hadShowObstacle = false;

                    iv_switch_show_rocker.setSelected(false);
                    //禁用按钮
                    iv_switch_show_rocker.setClickable(false);

                }

                break;
            case OBSTACLE_TYPE_RETURN://返航开关
                pre_switch_vision_obstacle_return = switch_vision_obstacle_return;
                iv_switch_vision_obstacle_return.setSelected(pre_switch_vision_obstacle_return);
                break;
            case OBSTACLE_TYPE_BACK:   //后方避障
                pre_switch_vision_obstacle_back = switch_vision_obstacle_back;
                iv_switch_vision_obstacle_back.setSelected(pre_switch_vision_obstacle_back);
                break;

            default:
                break;
        }
    }


	/*
	 * 设置失败时把开关恢复到之前的状态
	 */
    private void changeSwitchStateFailed(SwitchType type) {
        // Restores the view to the last confirmed state and shows the setting-failed toast; the
        // switch_* request field is left as it was and is overwritten by the next click.
        switch (type) {
            case OBSTACLE_TYPE_MAIN://  主开关
                iv_switch_vision_obstacle.setSelected(pre_switch_vision_obstacle);
                dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                break;
            case OBSTACLE_TYPE_RETURN://  返航开关
                iv_switch_vision_obstacle_return.setSelected(pre_switch_vision_obstacle_return);
                dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                break;
            case OBSTACLE_TYPE_BACK://  后方避障开关
                iv_switch_vision_obstacle_back.setSelected(pre_switch_vision_obstacle_back);
                dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
                break;

            default:
                break;
        }
    }


    /*
     * 判断当前飞机与遥控器的连接状态
     */
    private boolean connStateToast() {

        // Only Conn_Sucess returns true; the two known failure states show a toast and any other
        // state returns false silently.
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                return false;
            case Conn_MoreOne:
                dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                return false;
            case Conn_Sucess:
                return true;
            default:
                return false;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_instruction: //智能避障的说明按钮
                // Shows a one-button explanation dialog with no click listener.
                dialogUtils.createDialogWithSingleBtn(false,  activity.getString(R.string.obstacle_instrution_attention), activity.getString(R.string.obstacle_instrution_2),  activity.getString(R.string.OK), null, R.drawable.icon_attention, 3);

                break;
            case R.id.iv_instruction_rocker: //避障测距摇杆
                // The icon's selected state records whether the explanation text is expanded; each
                // click flips it and shows or hides the text.
                if (iv_instruction_rocker.isSelected()) {
                    iv_instruction_rocker.setSelected(false);
                    tv_rocker_instrution.setVisibility(View.GONE);
                } else {
                    iv_instruction_rocker.setSelected(true);
                    tv_rocker_instrution.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.iv_instruction_return:   //返航避障
                if (iv_instruction_return.isSelected()) {
                    iv_instruction_return.setSelected(false);
                    tv_return_instruction.setVisibility(View.GONE);
                } else {
                    iv_instruction_return.setSelected(true);
                    tv_return_instruction.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_instruction_back:   //后方避障
                if (iv_instruction_back.isSelected()) {
                    iv_instruction_back.setSelected(false);
                    tv_back_instruction.setVisibility(View.GONE);
                } else {
                    iv_instruction_back.setSelected(true);
                    tv_back_instruction.setVisibility(View.VISIBLE);
                }
                break;




            // Checks run in order temperature, connection, fly mode; for example, at DroneTemp 75
            // the temperature toast is shown and the connection is never checked.
            case R.id.iv_switch_vision_obstacle://  智能避障开关
                //点击智能避障开关的时候  温度达到75度，就禁止执行
                if (GlobalVariable.DroneTemp >= 75){
                    ToastFactory.toastShort(activity,activity.getString(R.string.state_plane_temp_abnormal_can_not_use));
                    return;
                }

                if (!connStateToast()) return;

                if (GlobalVariable.DroneFlyMode == 0){
                    dialogUtils.Toast(activity.getString(R.string.Label_SportModel_obstaticIsOff));
                    return;
                }

                // Turning off needs confirmation in a dialog, while turning on is sent
                // immediately.
                if (iv_switch_vision_obstacle.isSelected()) {
                    dialogUtils.createDialogWith2Btn(activity.getString(R.string.close_vision_title),
                            activity.getString(R.string.close_vision_content),
                            activity.getString(R.string.Label_cancel),
                            activity.getString(R.string.Label_Sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    switch (view.getId()){
                                        case R.id.dialog_btn_cancel:
                                            dialogUtils.cancelDailog();
                                            break;
                                        case R.id.dialog_btn_sure:
                                            // The command is sent first and the views change at
                                            // once; if the reply fails, the handler restores the
                                            // main view from pre_switch_vision_obstacle.
                                            switchVisionObstacle(false, SwitchType.OBSTACLE_TYPE_MAIN);
                                            switch_vision_obstacle = false;
                                            iv_switch_vision_obstacle.setSelected(false);

                                            // Return and rear views are cleared along with the
                                            // main switch, but their globals are not changed here.
                                            iv_switch_vision_obstacle_return.setSelected(false);
                                            iv_switch_vision_obstacle_back.setSelected(false);
                                            dialogUtils.cancelDailog();
                                            break;
                                    }
                                }
                            });
                } else {
                    switchVisionObstacle(true, SwitchType.OBSTACLE_TYPE_MAIN);
                    switch_vision_obstacle = true;
                    iv_switch_vision_obstacle.setSelected(true);

                    // Enabling starts with return and rear shown off, and the rocker preference is
                    // set before the reply is known.
                    iv_switch_vision_obstacle_return.setSelected(false);
                    iv_switch_vision_obstacle_back.setSelected(false);
                    SPUtils.put(activity,ISSHOWROCKER,true);

                }
                break;
            case R.id.iv_switch_vision_obstacle_return:  // 返航避障开关
                if (!connStateToast()) return;
                // The gate is the main switch's view state, which may already reflect an
                // optimistic change whose reply has not yet arrived.
                if (!iv_switch_vision_obstacle.isSelected()) {
                    dialogUtils.Toast(activity.getString(R.string.open_vision_first_tips));
                    return;
                }
                if (iv_switch_vision_obstacle_return.isSelected()) {   // 已打开

                    // Same optimistic pattern as the main switch: request, record, update the
                    // view, then let the handler confirm or roll back.
                    switchVisionObstacle(false, SwitchType.OBSTACLE_TYPE_RETURN);
                    switch_vision_obstacle_return = false;
                    iv_switch_vision_obstacle_return.setSelected(false);

                } else {                                               // 已关闭

                    switchVisionObstacle(true, SwitchType.OBSTACLE_TYPE_RETURN);
                    switch_vision_obstacle_return = true;
                    iv_switch_vision_obstacle_return.setSelected(true);
                }
                break;
            case R.id.iv_switch_vision_obstacle_back:	  // 后方避障开关

                if (!connStateToast()) return;
                if (!iv_switch_vision_obstacle.isSelected()) {
                    dialogUtils.Toast(activity.getString(R.string.open_vision_first_tips));
                    return;
                }
                if (iv_switch_vision_obstacle_back.isSelected()) {  // 已打开

                    switchVisionObstacle(false, SwitchType.OBSTACLE_TYPE_BACK);
                    switch_vision_obstacle_back = false;
                    iv_switch_vision_obstacle_back.setSelected(false);

                } else {                                            // 已关闭

                    switchVisionObstacle(true, SwitchType.OBSTACLE_TYPE_BACK);
                    switch_vision_obstacle_back = true;
                    iv_switch_vision_obstacle_back.setSelected(true);
                }
                break;



            // The rocker is a local setting only: no command is sent, the global flag and
            // preference change at once, and success is reported immediately.
            case R.id.iv_switch_show_rocker: //  是否显示避障摇杆
                if (!connStateToast()) return;
                if (!iv_switch_vision_obstacle.isSelected()) {
                    dialogUtils.Toast(activity.getString(R.string.open_vision_first_tips));
                    return;
                }
                if (iv_switch_show_rocker.isSelected()){  // 已打开
                    GlobalVariable.hadShowObstacle = false;
                    iv_switch_show_rocker.setSelected(false);
                    SPUtils.put(activity,"isShowRocker",false);
                } else {                                // 已关闭
                    GlobalVariable.hadShowObstacle = true;
                    iv_switch_show_rocker.setSelected(true);
                    SPUtils.put(activity,"isShowRocker",true);
                }
                dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));

                break;
            default:
                break;

        }


    }


    /**
     * 发送飞控改变超声避障类型的指令
     */
    public void switchVisionObstacle(boolean flyState, SwitchType switchType) {

        // setFlyType is set before the command goes out so that the handler knows which switch and
        // direction the reply belongs to; an unknown type leaves the previous code in place.
        switch ( switchType ){
            case OBSTACLE_TYPE_MAIN:
                setFlyType = flyState ?  SWITCH_VISION_ON :SWITCH_VISION_OFF;

                break;
            case OBSTACLE_TYPE_RETURN:
                setFlyType = flyState ?  SWITCH_VISION_RETURN_ON :SWITCH_VISION_RETURN_OFF;

                break;
            case OBSTACLE_TYPE_BACK:
                setFlyType = flyState ?  SWITCH_VISION_BACK_ON :SWITCH_VISION_BACK_OFF;
                break;

            default:
                break;
        }


        // The reply arrives asynchronously through visionCallback.
        GduApplication.getSingleApp().gduCommunication.obstacleALG(flyState,switchType, visionCallback);



    }

    private SocketCallBack visionCallback = new SocketCallBack() {
        @Override
        public void callBack(byte flag, GduFrame result) {

            if(result != null){
                // Logs the first content byte of the reply frame when one is present.
                Log.e("zhaijiang", "obstacleALG code-->" + result.frame_content[0]);
            }


            // After onDestory the handler is null, so replies that arrive later are dropped.
            Handler h = handler;
            if (h != null) {

                // Flags 0 to 5 count as success; every other value, including 6 to 8, is treated
                // as failure.
                switch (flag) {
                    // 设置成功
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                           h.sendEmptyMessage(SWITCH_SUCCESS);
                        break;
                    // 设置失败
                    case 6:
                    case 7:
                    case 8:
                        h.sendEmptyMessage(SWITCH_FAILED);
                        break;

                    default:
                        h.sendEmptyMessage(SWITCH_FAILED);
                        break;
                }
            }
        }
    };
    //接受返回的状态
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case SWITCH_SUCCESS:
                    // Only the enable path sets obstacleIsOpen; a successful disable leaves it
                    // unchanged.
                    if (setFlyType == SWITCH_VISION_ON) {
                        GlobalVariable.obstacleIsOpen = true;
                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_MAIN);

                    } else if (setFlyType == SWITCH_VISION_OFF) {
                        //从App关闭之后要吧遥杆栏位藏起来

                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_MAIN);

                    } else if (setFlyType == SWITCH_VISION_RETURN_ON) {
                        GlobalVariable.obstacleReturnIsOpen = true;
                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_RETURN);

                    }else if (setFlyType == SWITCH_VISION_RETURN_OFF) {
                        GlobalVariable.obstacleReturnIsOpen = false;
                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_RETURN);

                    } else if (setFlyType == SWITCH_VISION_BACK_ON) {
                        GlobalVariable.obstacleBackIsOpen = true;
                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_BACK);

                    } else if (setFlyType == SWITCH_VISION_BACK_OFF) {
                        GlobalVariable.obstacleBackIsOpen = false;
                        changeSwitchStateSuccess(SwitchType.OBSTACLE_TYPE_BACK);

                    }
                    break;

                case SWITCH_FAILED:
                    // 失败之后要回到成功之前的状态
                    if (setFlyType == SWITCH_VISION_ON) {
                        // A failed enable also resets the global algorithm type to NONE before the
                        // view is rolled back.
                        GlobalVariable.algorithmType = AlgorithmMark.AlgorithmType.NONE;
                        changeSwitchStateFailed(SwitchType.OBSTACLE_TYPE_MAIN);
                    } else if (setFlyType == SWITCH_VISION_OFF) {

                        changeSwitchStateFailed(SwitchType.OBSTACLE_TYPE_MAIN);

                    } else if (setFlyType == SWITCH_VISION_RETURN_ON ||
                            setFlyType  == SWITCH_VISION_RETURN_OFF) {
                        changeSwitchStateFailed(SwitchType.OBSTACLE_TYPE_RETURN);

                    } else if (setFlyType == SWITCH_VISION_BACK_ON ||
                            setFlyType  == SWITCH_VISION_BACK_OFF) {
                        changeSwitchStateFailed(SwitchType.OBSTACLE_TYPE_BACK);

                    }
                    break;
                case SPORTMODEHADCHANGDE:
                    // Logs the obstacle flag and the new fly mode, then re-derives every switch
                    // from the globals.
                    RonLog2File.getSingle().saveData("AlgorithmMark.getSingleton().ObStacle:"+ AlgorithmMark.getSingleton().ObStacle+",GlobalVariable.DroneFlyMode:"+GlobalVariable.DroneFlyMode);
                    initSwitchBtn();
                    break;

            }

            // Returning true marks every message as handled, including unknown what values.
            return true;
        }
    });


    /**
     * Must be called when the panel is destroyed; the handler is dropped first so the thread and
     * any late callback stop posting messages.
     */
    public void onDestory() {
        if (handler != null) {
            handler = null;
        }
        if (thread != null){
            // Interrupting wakes the thread from its sleep so it exits without waiting for the
            // next one-second check.
            thread.interrupt();
        }
        thread =  null;
        isTrue = false;
        // Matches the register call in the constructor.
        EventBus.getDefault().unregister(this);
    }


    /**
     * 接收连接状态变化的事件
     *
     * @param eventConnState
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deviceConnChange(EventConnState eventConnState) {

    }
}
