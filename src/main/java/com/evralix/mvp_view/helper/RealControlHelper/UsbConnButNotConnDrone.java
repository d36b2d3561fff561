/*
 * Runs a timed waiting screen: beginAnim reveals the view, spins the radar image, starts the frame
 * animation and launches a thread that counts a progress value up through the handler, driven by
 * time alone. stopAnim stops all of that and hides the view. If the count reaches 90 before
 * stopAnim is called, the handler stops everything itself and shows a connection error dialog.
 * initView must run before beginAnim, and beginAnim before stopAnim, since each uses the views and
 * objects the earlier call assigns.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.phonedrone.R;
import com.evralix.util.dialog.RonDialogUtil;
import com.evralix.util.logs.RonLog;

/**
 * 使用USB连接摇控器 为连接到飞机的状态
 */

public class UsbConnButNotConnDrone {
    private TextView tv_progress;

    private ImageView imageView_conn;
    private ImageView iv_conn_radar;
    private ProgressBar progressBar;

    private View content_connView;

    private Activity context;
    private RonDialogUtil ronDialogUtil;


    private AnimationDrawable animationDrawable;
    private RotateAnimation rotateAnimation;
    private boolean isRun;

    public UsbConnButNotConnDrone(Activity context){
        this.context=context;
    }

    public void initView(View view){

        // isRun is set here, not in beginAnim, so after stopAnim clears it, the counting thread of
        // a later beginAnim exits at once unless initView runs again.
        isRun=true;
        content_connView= view;
        this.imageView_conn = (ImageView)view.findViewById(R.id.iv_rc_conn_anim);
        this.iv_conn_radar= (ImageView) view.findViewById(R.id.iv_rc_conn_radar);
        tv_progress= (TextView) view.findViewById(R.id.rc_conn_waitTxt);
        progressBar= (ProgressBar) view.findViewById(R.id.rc_conn_progressBar);
    }

    public void beginAnim(){
        RonLog.LogE("beginAnim ===========");
        // A rotation still running makes the call a no-op; with repeat count -1 it loops until
        // stopAnim cancels it.
        if(rotateAnimation!=null&& !rotateAnimation.hasEnded()){
            return;
        }
        content_connView.setVisibility(View.VISIBLE);
        // Rotates from 360 to 0 degrees around the image centre, one turn every 2 s.
        rotateAnimation=new RotateAnimation(360,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(2*1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        iv_conn_radar.startAnimation(rotateAnimation);

        progess_value=0;

        // The image's drawable must be an AnimationDrawable, or this cast throws.
        animationDrawable= (AnimationDrawable) imageView_conn.getDrawable();
        animationDrawable.start();



        progressBar.setProgress(0);
        thread=new Thread(runnable);
        thread.start();
    }

    /**
     * Fading in makes the image visible at the start and fading out hides it only at the end, so
     * it stays visible throughout either 800 ms fade.
     */
    private void startAlphaAnim(final boolean isShow, final ImageView imageView){
        AlphaAnimation alphaAnimation;
        if(isShow){
            alphaAnimation =new AlphaAnimation(0,1);
        }else{
            alphaAnimation =new AlphaAnimation(1,0);
        }

        alphaAnimation.setDuration(800);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                if(isShow){
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!isShow){
                    imageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(alphaAnimation);
    }

    public void stopAnim(){
        animationDrawable.stop();
        rotateAnimation.cancel();
        // Clearing isRun and interrupting both end the counting loop; the interrupt breaks out of
        // a sleep that could otherwise last 1.3 s.
        isRun=false;
        thread.interrupt();
        content_connView.setVisibility(View.GONE);
    }

    /**
     * Only closes a dialog created by showConnErrDialog; before one exists it does nothing.
     */
    public void cancelDialog() {
        if(ronDialogUtil!=null){
            ronDialogUtil.cancelDialog();
        }
    }

    private Thread thread;
    private int progess_value=0;
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            while(isRun) {
                try {
                    // Each value is posted after its sleep: 0 to 49 take 500 ms each, about 25 s,
                    // then 50 to 90 take 1.3 s each, about 53 s more, so 90% arrives roughly 78 s
                    // after beginAnim.
                    if(progess_value <50){
                        Thread.sleep(500);
                    }else{
                        Thread.sleep(1300);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                handler.obtainMessage(0, progess_value++,0).sendToTarget();

                // After posting 90 the counter is 91 and the loop ends, so 90 is the last value
                // sent.
                if(progess_value >90){
                    //未响应
                    break;
                }
            }
        }
    };

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                progressBar.setProgress(msg.arg1);
                tv_progress.setText(msg.arg1 +"%");

                // Reaching 90 counts as no response: the animation is stopped and the error dialog
                // shown.
                if(msg.arg1 >=90){
                    stopAnim();
                    showConnErrDialog();
                }
            }

        }
    };

    private void showConnErrDialog(){
        // The dialog helper is created on first use and reused for later errors.
        if(ronDialogUtil==null){
            ronDialogUtil=new RonDialogUtil();
        }
        ronDialogUtil.createDialogWithSingleBtn2(context, R.string.Label_RcConn_Err_Title
                , R.string.Label_RcConn_Err_Content, R.string.Label_RcConn_Err_Btn);

    }

}
