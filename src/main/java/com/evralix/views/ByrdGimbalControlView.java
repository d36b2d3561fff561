/*
 * Drives a camera gimbal from a drag pad, a roll stepper and a recenter button inside an inflated
 * layout. onFinishInflate looks up the child views by id and attaches the listeners, so the layout
 * must contain those ids. Dragging the pad icon moves it within its background frame and sends
 * pitch and direction values of 0 to 254 on every move; releasing puts the icon back and stops
 * control. Each roll tap steps a byte within -30..30 and sends it. All commands go through the
 * application's shared communication object.
 */
package com.evralix.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;

/***
 * 云台滑动控制视图
 */

public class ByrdGimbalControlView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    public static final int GIMBAL_MAX_VALUE = 255;
    private Handler mHandler ;
    private TextView mTv_zorro_camear_set_confirm;
    private ImageView mGimbalIv;
    private FrameLayout mGimbalBgFl;
    /**
     * Icon position and raw touch point saved on ACTION_DOWN; each move is measured from the touch
     * point and added to the icon position.
     */
    private float mGimbalOriX;
    private float mGimbalOriY;
    private float mGimbalDownX;
    private float mGimbalDownY;
    /**
     * Roll shown and sent, kept within -30..30.
     */
    private byte currentRollValue = 0;
    private TextView mRollValueTv;
    private ImageView mRollMinus;
    private ImageView mRollPlus;
    private TextView tv_holderBack;
    private float mGimbalPitch;
    private float mGimbalDirect;
    private DialogUtils dialogUtils;
    private final Context context;

    public ByrdGimbalControlView(Context context) {
        super(context);
        this.context =context;
    }
    public ByrdGimbalControlView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context =context;
    }
    public ByrdGimbalControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context =context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initHandler();
        findView();
        initClickListener();
    }
    public void init(){

    }
    private void initHandler(){
        mHandler = new Handler();
    }

    private void findView() {
        dialogUtils = new DialogUtils(context);
        mTv_zorro_camear_set_confirm = (TextView) findViewById(R.id.tv_zorro_camear_set_confirm);
        mGimbalIv = (ImageView) findViewById(R.id.iv_gimbal_move);
        mGimbalBgFl = (FrameLayout) findViewById(R.id.fl_gimbal_bg);
        mRollValueTv = (TextView) findViewById(R.id.tv_roll_value);
        mRollMinus = (ImageView) findViewById(R.id.iv_roll_minus);
        mRollPlus = (ImageView) findViewById(R.id.iv_roll_plus);
        tv_holderBack = (TextView) findViewById(R.id.tv_oneKeyBackHolder);

        // Shows the starting roll of 0 before any tap.
        mRollValueTv.setText(currentRollValue + "");
    }

    private void initClickListener() {
        mGimbalIv.setOnTouchListener(this);
        mRollMinus.setOnClickListener(this);
        mRollPlus.setOnClickListener(this);
        tv_holderBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_roll_minus:
                changRoll(false);
                break;
            case R.id.iv_roll_plus:
                changRoll(true);
                break;
            case R.id.tv_oneKeyBackHolder:
                SocketCallBack socketCallBack = new SocketCallBack() {
                    @Override
                    public void callBack(byte command,GduFrame gduFrame) {
                    }
                };
                // The callback ignores the reply, and each tap sends the request once.
                GduApplication.getSingleApp().gduCommunication.holderBack2Center(socketCallBack);
                break;
        }
    }

    //移动云台
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used because the touched icon itself moves with setX and
        // setY, which would shift view-relative coordinates under the finger.
        final float rawX = event.getRawX();
        final float rawY = event.getRawY();
        switch (v.getId()) {
            case R.id.iv_gimbal_move:
                moveGimbal(event, rawX, rawY);
                break;
            default:
                return false;
        }
        return true;
    }

    //改变滚动角的值
    private void changRoll(boolean b) {
        if (b) {
            currentRollValue++;
        } else {
            currentRollValue--;
        }
        // Clamped after the step, so repeated taps stay at ±30; the value is sent even when
        // clamping left it unchanged.
        if (currentRollValue < -30) {
            currentRollValue = -30;
        } else if (currentRollValue > 30) {
            currentRollValue = 30;
        }
        GduApplication.getSingleApp().gduCommunication.holderRollChange(currentRollValue);
        mRollValueTv.setText(currentRollValue+"");
    }

    //云台移动
    private void moveGimbal(MotionEvent event, float rawX, float rawY) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                gimbalActionDown(rawX, rawY);
                mGimbalIv.setBackgroundResource(R.drawable.gimbal_setting_button_activated);
                break;
            case MotionEvent.ACTION_MOVE:
                mGimbalIv.setBackgroundResource(R.drawable.gimbal_setting_button_activated);
                //计算移动的偏移量
                float deltaX = rawX - mGimbalDownX;
                float deltaY = rawY - mGimbalDownY;
                //边界处理
                float boundaryX = mGimbalBgFl.getWidth() / 2 ;
                float boundaryY = mGimbalBgFl.getHeight() / 2 ;
                float halfIvWidth = mGimbalIv.getWidth() / 2;
                float halfIvHeight = mGimbalIv.getHeight() / 2;
                // Clamping starts once the offset plus half the icon size passes half the
                // background, and the clamped value also uses half the icon. For a 300 px background
                // and a 60 px icon, offsets are held within ±120.
                if (Math.abs(deltaX) + halfIvWidth > boundaryX) {
                    if (deltaX > 0) {
                        deltaX = boundaryX - halfIvWidth;
                    } else {
                        deltaX = -boundaryX + halfIvWidth;
                    }
                }
                if (Math.abs(deltaY) + halfIvHeight > boundaryY) {
                    if (deltaY > 0) {
                        deltaY  = boundaryY - halfIvHeight;
                    } else {
                        deltaY  = -boundaryY + halfIvHeight;
                    }
                }
                mGimbalIv.setX(mGimbalOriX + deltaX);
                mGimbalIv.setY(mGimbalOriY + deltaY);
                //发送数据给飞机：将偏移量换算为0~255的云台控制值
                mGimbalPitch = (int)(deltaY / (boundaryY - halfIvHeight) * GIMBAL_MAX_VALUE / 2 + 127);
                mGimbalDirect = (int)(deltaX / (boundaryX - halfIvWidth) * GIMBAL_MAX_VALUE / 2 + 127);
                GduApplication.getSingleApp().gduCommunication.beginControlHolder((byte) 0x80, (byte) mGimbalPitch, (byte) mGimbalDirect);
                Log.d("GimbalControl", "pitch"+mGimbalPitch+"    direct"+mGimbalDirect);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mGimbalIv.setBackgroundResource(R.drawable.button_default_gimbal);
                gimbalActionUp();
                break;
        }
    }

    private void gimbalActionDown(float rawX, float rawY) {
        mGimbalDownX = rawX;
        mGimbalDownY = rawY;
        mGimbalOriX = mGimbalIv.getX();
        mGimbalOriY = mGimbalIv.getY();
    }

    /**
     * Puts the icon back where the last ACTION_DOWN found it, sets the stored values to 128 and
     * tells the gimbal to stop. ACTION_UP and ACTION_CANCEL both call it, and so can other code
     * because it is public.
     */
    public void gimbalActionUp() {
        mGimbalDirect = 128;
        mGimbalPitch = 128;
        mGimbalIv.setX(mGimbalOriX);
        mGimbalIv.setY(mGimbalOriY);
        GduApplication.getSingleApp().gduCommunication.stopControlHolder();
    }
}
