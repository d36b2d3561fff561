/*
 * Runs the on-screen camera controls for the gimbal and relays them to the aircraft through
 * gduCommunication: the focus buttons send focal-distance codes, the zoom view sends zoom steps,
 * and the temperature tools turn screen touches into a point or a rectangle. Zoom replies update a
 * local level clamped to 0–10. That level reaches OnCameraZoomListener through mHandler, and a
 * one-second timer on the same handler adds STOP_ZOOM reports once replies stop. The constructor
 * builds the views before the handler, and the listener must be set before the first zoom reply is
 * handled. onDestroy stops the timer and drops the handler.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.drone.FocusMotion;
import com.evralix.drone.GimbalType;
import com.evralix.drone.ZoomMotion;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;
import com.evralix.views.SelectTargetView;
import com.evralix.views.camera.CameraZoomView;

/**
 * 自定义摄像头控制帮助类，用来控制摄像头的zoom和auto focus,
 * 同时也包括红外的指定位置测温和区域测温
 * */
public class CustomCameraHelper implements View.OnClickListener, View.OnTouchListener {
    private Activity mContext;
    /**
     * What code for handler messages that carry a ZoomMotion in obj, from zoom replies and from
     * the stop timer.
     */
    private static final int ZOOM=1;
    /**
     * Local zoom level, kept within 0–10. It stays -1 until the first zoom reply, and until then
     * handleMessage drops every ZOOM message.
     */
    private int mCurrentZoom=-1;
    private OnCameraZoomListener mOnCameraZoomListener;
    private RelativeLayout mCameraZoomLayout;
    private RelativeLayout mCameraZoomUpLayout;
    private RelativeLayout mCameraZoomDownLayout;
    private GimbalType mGimbalType;
    private ImageView mAutoFocusImage,mPickPointImage,mAreaTempImage;
    private Handler mHandler;
    /**
     * Time of the last handled zoom reply. It starts at 0, so the stop timer sees an elapsed time
     * far above 60 s and stays quiet until a zoom has happened.
     */
    private long mLastZoomTime;
    private SelectTargetView mSelectView;
    private TextView mPoint;
    private DialogUtils dialogUtils;
    private ScaleAnimation mPointAnimation;

    /**
     * 初始化组件及参数
     * @param layout 摄像头控制布局
     * @param selectTargetView 选点选区Target控制View
     * */
    public CustomCameraHelper(Activity context,View layout,SelectTargetView selectTargetView){
        this.mContext=context;
        this.mSelectView=selectTargetView;
        init(layout);
        // Must follow init, because initHandler starts the timer and later code expects the views
        // to exist.
        initHandler();
    }

    private void initHandler(){
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==ZOOM&&mCurrentZoom>=0){
                    ZoomMotion zoomMotion= (ZoomMotion) msg.obj;
                    // Called without a null check, so setOnCameraZoomListener must run before a
                    // zoom reply comes back.
                    mOnCameraZoomListener.onCameraZoom(zoomMotion,mCurrentZoom);
                }
            }
         };
        startZoomTimer();

    }
    public void setZoomView(CameraZoomView view){
        // Shown only for ByrdT_Zoom, the opposite of init, which hides the focus layout for that
        // gimbal.
        if (mGimbalType!= GimbalType.ByrdT_Zoom){
            view.setVisibility(View.GONE);
        }else {
            view.setVisibility(View.VISIBLE);
        }
        view.setOnCameraZoomViewListener(new CameraZoomView.OnCameraZoomViewListener() {
            @Override
            public void onZoomUp() {
                manualZoom(ZoomMotion.ADD_ZOOM);
            }

            @Override
            public void onZoomDown() {
                manualZoom(ZoomMotion.SUB_ZOOM);
            }

            @Override
            public void onZoomStop() {
                manualZoom(ZoomMotion.STOP_ZOOM);
            }
        });

    }
    public void setOnCameraZoomListener(OnCameraZoomListener listener){
        this.mOnCameraZoomListener = listener;
    }

    private void init(View layout){
        dialogUtils=new DialogUtils(mContext);
        mGimbalType= GlobalVariable.gimbalType;
        // The focus and temperature layout is hidden for ByrdT_Zoom, where manualFocus and
        // autoFocus do nothing either.
        if (mGimbalType== GimbalType.ByrdT_Zoom){
            layout.setVisibility(View.GONE);
        }
        mAutoFocusImage=(ImageView)layout.findViewById(R.id.iv_auto_focus);
        mPickPointImage=(ImageView)layout.findViewById(R.id.iv_camera_pick_point);
        mAreaTempImage=(ImageView)layout.findViewById(R.id.iv_camera_area_temp_measure);
        mCameraZoomLayout=(RelativeLayout) layout.findViewById(R.id.rl_camera_zoom);
        mCameraZoomUpLayout=(RelativeLayout)layout.findViewById(R.id.rl_camera_zoom_up);
        mCameraZoomDownLayout=(RelativeLayout)layout.findViewById(R.id.rl_camera_zoom_down);
        mAutoFocusImage.setOnClickListener(this);
        mAreaTempImage.setOnClickListener(this);
        mPickPointImage.setOnClickListener(this);
        mAreaTempImage.setOnClickListener(this);
        mCameraZoomUpLayout.setOnTouchListener(this);
        mCameraZoomDownLayout.setOnTouchListener(this);
        initPoint();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_auto_focus:
                autoFocus();
                break;
            case R.id.iv_camera_area_temp_measure:
                // Area measuring enables drawing on the select view; mSelectCB receives the drawn
                // rectangle and turns drawing off again.
                mSelectView.setOnSelectCallBack(mSelectCB);
                mSelectView.setTouchAble(true);
                break;
            case R.id.iv_camera_pick_point:
                dialogUtils.Toast("请选择光标点");
                // Routes the next click on the select view back to this listener. If that view
                // carries the view_selectTargetView id, the last case sends its last touch point
                // as the temperature point.
                mSelectView.setOnClickListener(this);
                break;
            case R.id.view_selectTargetView:
                int[] xy=mSelectView.getLastDownXY();
                irSetTempPoint(xy[0],xy[1]);
                break;
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.rl_camera_zoom_up){
                    mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_pressed_up);
                    manualFocus(FocusMotion.ADD_FOCUS);
                }else if (v.getId() == R.id.rl_camera_zoom_down){
                    mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_pressed_down);
                    manualFocus(FocusMotion.SUB_FOCUS);
                }
                // Taking ACTION_DOWN is what lets the same view receive the later UP or CANCEL,
                // which stops the focus motion and resets the background.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCameraZoomLayout.setBackgroundResource(R.drawable.camera_zoom_bg_normal);
                manualFocus(FocusMotion.STOP_FOCUS);
                break;
        }
        return false;
    }

    /**
     * 相机手动改变焦距接口
     * @param zoomMotion 焦距动作
     * */
    private void manualZoom(final ZoomMotion zoomMotion){
        GduApplication.getSingleApp().gduCommunication.zoom(zoomMotion, new SocketCallBack() {
            @Override
            public void callBack(byte b, GduFrame gduFrame) {
                // A failed reply (null frame) or a stop command leaves the level as it is.
                if (gduFrame==null||zoomMotion==ZoomMotion.STOP_ZOOM){
                    return;
                }
                if (mCurrentZoom==-1){
                    // The first reply seeds the level from GlobalVariable.HolderZoom. For example,
                    // HolderZoom 10 plus ADD_ZOOM gives 11, which is clamped to 10.
                    mCurrentZoom=GlobalVariable.HolderZoom;
                }
                if (zoomMotion==ZoomMotion.ADD_ZOOM){
                    mCurrentZoom+=1;
                }else if (zoomMotion==ZoomMotion.SUB_ZOOM){
                    mCurrentZoom-=1;
                }
                if (mCurrentZoom<0){
                    mCurrentZoom=0;
                }
                if (mCurrentZoom>10){
                    mCurrentZoom=10;
                }
                mLastZoomTime=System.currentTimeMillis();
                Message msg=new Message();
                msg.what=ZOOM;
                msg.obj=zoomMotion;
                // Copied to a local so that a reply arriving after onDestroy, which nulls
                // mHandler, skips the send.
                Handler handler=mHandler;
                if (handler!=null){
                    handler.sendMessage(msg);
                }

            }
        });
    }
    private void startZoomTimer(){
        mHandler.postDelayed(zoomTask,1000);
    }
    Runnable zoomTask=new Runnable() {
        @Override
        public void run() {
            // Sends STOP_ZOOM only between 1.5 s and 60 s after the last reply. With the
            // one-second repeat, a reply at time t produces reports about every second from
            // roughly t+2 s to t+59 s, then stops.
            long time=System.currentTimeMillis()-mLastZoomTime;
            if (time>1500&&time<60000){
                Message msg=new Message();
                msg.what=ZOOM;
                msg.obj=ZoomMotion.STOP_ZOOM;
                mHandler.sendMessage(msg);
            }
            // Re-posts itself each second until onDestroy removes it.
            mHandler.postDelayed(zoomTask,1000);
        }
    };
    private void manualFocus(FocusMotion motion){
        switch (mGimbalType){
            case ByrdT_Zoom:
                break;
            default:
                if (motion==FocusMotion.ADD_FOCUS){
                    // Focal-distance codes: 1 focus up, 2 focus down, 0 stop, and autoFocus sends
                    // 3.
                    irZoom(1);
                }else if (motion==FocusMotion.SUB_FOCUS){
                    irZoom(2);
                }else {
                    irZoom(0);
                }
                break;
        }
    }

    private void autoFocus() {
        switch (mGimbalType){
            case ByrdT_Zoom:
                break;
            default:
                irZoom(3);
                break;
        }
    }

    private void irZoom(int type){
        GduApplication.getSingleApp().gduCommunication.setFocalDistance(null,(byte)0,(byte)type);
    }
    public interface OnCameraZoomListener{
        void onCameraZoom(ZoomMotion zoomMotion,int value);
    }

    /**
     * Builds the orange marker shown at a picked point. It is added to the activity content
     * invisible, and its animation shrinks it from 3x to 1x about its centre over 300 ms, then
     * hides it.
     */
    void initPoint(){
        mPoint=new TextView(mContext);
        mPoint.setText("⊹");
        mPoint.setTextColor(Color.parseColor("#fa8000"));
        mContext.addContentView(mPoint,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mPoint.setVisibility(View.INVISIBLE);
        mPointAnimation=new ScaleAnimation(3,1,3,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        mPointAnimation.setDuration(300);
        mPointAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mPointAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPoint.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    private void irSetTempPoint(int x,int y){
        // Scales screen coordinates to an 800 by 600 grid. Here x is divided by screenHeight and y
        // by screenWidth. With screenHeight 1600 and screenWidth 1200, a touch at (400,300) is
        // sent as (200,150).
        float touchDpi_x= (float) 800/GlobalVariable.screenHeight;
        float touchDpi_y= (float) 600/GlobalVariable.screenWidth;
        mPoint.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins centre the marker on the touch, using its size from the last layout.
        layoutParams.setMargins(x-mPoint.getWidth()/2,y-mPoint.getHeight()/2,0,0);
        // A view can have only one parent, so the marker is detached before addContentView places
        // it at the new position.
        if (mPoint.getParent()!=null){
            ((ViewGroup)mPoint.getParent()).removeView(mPoint);
        }
        mContext.addContentView(mPoint,layoutParams);
        mPoint.startAnimation(mPointAnimation);
        GduApplication.getSingleApp().gduCommunication.setPointPosition(null,(short) (x*touchDpi_x),(short)(y*touchDpi_y));
        // Clears the click route set by the pick-point button, so each pick sends exactly one
        // point.
        mSelectView.setOnClickListener(null);
    }
    private void irSetTempArea(Point start,Point end){

        float touchDpi_x= (float) 800/ GlobalVariable.screenHeight;
        float touchDpi_y= (float) 600/GlobalVariable.screenWidth;
        // The centre uses integer half-spans before scaling. With start (100,100), end (300,200)
        // and both scales 0.5, the centre is (100,75) and the size is 100 by 50.
        int centerX=(int)((start.x+(end.x-start.x)/2)*touchDpi_x);
        int centerY=(int)((start.y+(end.y-start.y)/2)*touchDpi_y);
        int width=(int)Math.abs((end.x*touchDpi_x)-(start.x*touchDpi_x));
        int height=(int) Math.abs((end.y*touchDpi_y)-start.y*touchDpi_y);
        GduApplication.getSingleApp().gduCommunication.setRectangle(new SocketCallBack() {
            @Override
            public void callBack(byte b, GduFrame gduFrame) {
                // Clearing the drawn rectangle is posted to the UI thread because it is triggered
                // from the socket callback.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSelectView.clearDraw();
                    }
                });
            }
        },(short)width, (short) height, (short) centerX, (short)centerY);
    }
    private SelectTargetView.OnSelectCallBack mSelectCB=new SelectTargetView.OnSelectCallBack() {
        @Override
        public void onSelect(Point start, Point end) {
            irSetTempArea(start,end);
            mSelectView.setTouchAble(false);
        }
    };

    public void onDestroy(){
        // Removes the timer and pending zoom reports; after mHandler is nulled, late zoom replies
        // no longer post.
        mHandler.removeCallbacks(zoomTask);
        mHandler.removeMessages(ZOOM);
        mHandler=null;
        mOnCameraZoomListener=null;
    }
}
