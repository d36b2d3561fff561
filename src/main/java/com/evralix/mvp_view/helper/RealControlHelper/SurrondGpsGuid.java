/*
 * Shows a panel over the activity's content view holding a radius slider, a live height readout
 * and a start button. show builds the views once, adds the panel, plays the enter animation and
 * starts a thread that pings the handler every second so the height text refreshes. dismiss plays
 * the exit animation and only at its end removes the panel, clears isShow and interrupts that
 * thread. Start-button clicks go to the listener passed to the constructor, which can read the
 * chosen value through getValueSurrondGPSRadio.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.phonedrone.R;

import java.text.DecimalFormat;

public class SurrondGpsGuid {

    Activity context;
    ViewGroup decorView;
    ViewGroup guideView;
    View llContent;
    Button btn_BeginSurrond;
    Button btn_close;
    private View spaceView;
    SeekBar seekBar_SurrondRadio;
    TextView tv_height;
    TextView tv_SurrondRadio;

    Animation anim_in;
    Animation anim_out;
    boolean isShow=false;
    /**
     * Seek bar progress plus 10, starting at 10 so a panel whose slider was never moved still
     * reports the minimum.
     */
    private short valueSurrondGPSRadio=10;
    private View.OnClickListener onClickListener;

    /**
     * Both the close button and the space view dismiss the panel.
     */
    private View.OnClickListener onClickL=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.btn_closeSurrondGPS || view.getId()==R.id.space_View){
                dismiss();
            }
        }
    };


    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Only user drags update the value; progress 40 gives 50 and the text "50" followed by
            // the metre label.
            if(b){
                valueSurrondGPSRadio =(short)(i+10);
                tv_SurrondRadio.setText((i+10)+context.getString(R.string.Label_m));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };



    private Thread thread;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The loop ends either when isShow is false after a sleep or when dismiss
                // interrupts the sleep.
                while(isShow) {
                    Thread.sleep(1*1000);
                    handler.sendEmptyMessage(0);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };


    DecimalFormat df=new DecimalFormat("######0.0");
    /**
     * Created without a looper argument, so it binds to the thread that constructs this object,
     * and the height text is updated there rather than on the background thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            StringBuffer sb=new StringBuffer();

            // height_drone is divided by 100: 12345 gives 123.45, shown rounded to 123; 5678 gives
            // 56.78, shown with one decimal as 56.8. A height of zero or less leaves only the unit
            // label.
            double flight_attitude = GlobalVariable.height_drone /100f;
            if(GlobalVariable.height_drone>0){
                if(flight_attitude>100){
                    sb.append((int)(flight_attitude+0.5));
                }else{
                    sb.append(df.format(flight_attitude));
                }
            }

            String s=sb.toString();
            tv_height.setText(s+context.getString(R.string.Label_m));
        }
    };



    public SurrondGpsGuid(Activity context, View.OnClickListener onClick){
        this.context=context;
        this.onClickListener=onClick;
    }

    private void init() {
        // decorView doubles as the built-once marker, so repeated show calls reuse the same
        // inflated views and listeners.
        if(decorView!=null){
            return;
        }
        decorView = (ViewGroup) context.getWindow().getDecorView().findViewById(android.R.id.content);
        guideView = (ViewGroup) context.getLayoutInflater().inflate(R.layout.layout_surrond_gps_guide, decorView,false);
        llContent= guideView.findViewById(R.id.ll_content);
        llContent.setClickable(true);
        tv_height= (TextView) llContent.findViewById(R.id.tv_SurrondGPS_Height);
        tv_SurrondRadio= (TextView) llContent.findViewById(R.id.tv_SurrondGPS_Radio);

        btn_BeginSurrond= (Button) llContent.findViewById(R.id.btn_SurrondGPS);
        btn_close= (Button) guideView.findViewById(R.id.btn_closeSurrondGPS);
        btn_close.setOnClickListener(onClickL);
        spaceView = guideView.findViewById(R.id.space_View);
        spaceView.setOnClickListener(onClickL);

        btn_BeginSurrond.setOnClickListener(onClickListener);
        seekBar_SurrondRadio= (SeekBar) llContent.findViewById(R.id.seekBar_SurrondGPS_Radio);
        seekBar_SurrondRadio.setOnSeekBarChangeListener(onSeekBarChangeListener);

        // The cast relies on llContent having FrameLayout parameters; its margins are zeroed.
        FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) llContent.getLayoutParams();
        params.setMargins(0,0,0,0);
        llContent.setLayoutParams(params);
        anim_in = AnimationUtils.loadAnimation(context, R.anim.pop_enter_anim);
        anim_out = AnimationUtils.loadAnimation(context, R.anim.pop_exit_anim);
    }

    public short getValueSurrondGPSRadio() {
        return valueSurrondGPSRadio;
    }

    public void show(){
        init();
        if(isShow)return;
        isShow=true;

        decorView.addView(guideView);
        llContent.startAnimation(anim_in);
        // A thread from an earlier show that is still alive is kept rather than a second one
        // started.
        if(thread==null || !thread.isAlive()) {
            thread = new Thread(runnable);
            thread.start();
        }
    }

    public void dismiss(){
        if(isShow) {
            anim_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing the view, clearing isShow and interrupting all wait for the exit
                    // animation to end, so a dismiss during that animation still sees isShow true
                    // and restarts it.
                    decorView.removeView(guideView);

                    isShow=false;
                    thread.interrupt();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            llContent.startAnimation(anim_out);
        }
    }
}
