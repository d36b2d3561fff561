/*
 * Plays the button_login2register_loading animation on a TextView at constant speed and stops it
 * either at once or 1200 ms later. The delayed stop is sent as a Handler message with what 1,
 * which the Handler turns into EndAnimation on the thread whose Looper it was created on.
 * isRunAnimation records whether the animation is running.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.evralix.phonedrone.R;

public class Up2DowAnimationHelper {
    private TextView mTv_upadte;
    private Animation animation;
    private Context context;
    public boolean isRunAnimation;

    public Up2DowAnimationHelper(Context context,TextView mTv_upadte) {
        this.mTv_upadte = mTv_upadte;
        this.context = context;
    }
    public void StartAnimation() {
        // Drops a delayed stop still pending from an earlier run, so that stop cannot end this new
        // one.
        handler.removeMessages(1);
        animation = AnimationUtils.loadAnimation(context, R.anim.button_login2register_loading);// 设置动画
        LinearInterpolator interpolator = new LinearInterpolator();// 设置匀速运动
        animation.setInterpolator(interpolator);
        // 开始动画
        mTv_upadte.startAnimation(animation);
        isRunAnimation = true;
    }

    public void DelayEndAnimation(){
        if (handler != null) {
            handler.removeMessages(1);
        }
        // Calling this again restarts the 1200 ms wait rather than queuing a second stop.
        handler.sendEmptyMessageDelayed(1,1200);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                EndAnimation();
            }
        }
    };

    public void EndAnimation() {
        isRunAnimation = false;
        mTv_upadte.clearAnimation();
    }
}
