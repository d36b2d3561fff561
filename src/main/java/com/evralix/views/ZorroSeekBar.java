/*
 * Implements a vertical 11-step stepper built from an inflated layout: an add button, a reduce
 * button, eleven level images and a floating indicator image. Holding either button starts a
 * worker thread that posts one step to the handler every 500 ms until release. Each step moves num
 * by one, reports num*15 - 135 to the listener, moves the indicator and refreshes which level
 * images are selected. setValue sets num from an angle, and the handler applies it to the views 5
 * s later. onMeasure supplies the heights behind moveValue1, so the indicator is placed correctly
 * only after a measure pass.
 */
package com.evralix.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evralix.phonedrone.R;
import com.evralix.util.ViewUtils;

import java.util.ArrayList;

public class ZorroSeekBar extends LinearLayout {

    /**
     * True while the add button is held; showUI then lowers num, otherwise it raises it.
     */
    private boolean isAdd;
    private ImageView iv_value1;
    private ImageView iv_value2;
    private ImageView iv_value3;
    private ImageView iv_value4;
    private ImageView iv_value5;
    private ImageView iv_value6;
    private ImageView iv_value7;
    private ImageView iv_value8;
    private ImageView iv_value9;
    private ImageView iv_value10;
    private ImageView iv_value11;
    private ImageView iv_add;
    private ImageView iv_reduce;
    private ImageView iv_value_at;
    private int addHeight;
    private int valueHeight;
    private Context context;
    /**
     * Holds iv_value11 first down to iv_value1 last; showValue compares each index with num - 1.
     */
    private ArrayList<ImageView> ivList;
    /**
     * Current step; the buttons keep it in 1..11, but setValue stores whatever its arithmetic
     * gives.
     */
    private int num = 1;
    /**
     * Replaced by start() on every press and set to null by stop().
     */
    private Thread thread;

    private int atHeight;
    private MarginLayoutParams layoutParams;
    /**
     * Indicator Y for step 1; each later step adds one valueHeight.
     */
    private int moveValue1;
    /**
     * Written on the UI thread and read by the worker thread, hence volatile; it ends the worker
     * loop.
     */
    private volatile boolean isRun = true;
    private OnAdjustCloundListener adjustCloundListener;
    /**
     * Receives the angle for each step: num 1 gives -120 and num 11 gives 30, in steps of 15.
     */
    public interface OnAdjustCloundListener{
        void setAngle(int angle);
    }

    public void setOnAdjustCloundListener(OnAdjustCloundListener adjustCloundListener){
        this.adjustCloundListener = adjustCloundListener;
    }
    private Runnable checkThread = new Runnable() {
        @Override
        public void run() {
            // Posts a step at once and then one per 500 ms, so even a press shorter than 500 ms
            // moves one step.
            while (isRun) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A step queued just before release can still run after stop(); this check
                        // drops it.
                        if (isRun) {
                            showUI();
                        }
                    }
                });
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Built without a Looper argument, so it runs on the thread that creates the view; what 0 only
     * refreshes the level images, while what 1 also places the indicator for a num set by
     * setValue.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    showValue();
                    break;
                case 1:
                    if(num == 1){
                        iv_value_at.setY(moveValue1);
                    }else if(num > 1 && num < 12){
                        iv_value_at.setY(moveValue1 + valueHeight*(num-1));
                    }
                    showValue();
                    break;
            }
            // Returning false lets Handler fall back to its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });
    public ZorroSeekBar(Context context) {
        super(context);
        this.context = context;
        initView();
        initListener();
    }

    public ZorroSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initListener();
    }

    public ZorroSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initListener();
    }

    private void initListener() {
        // Both listeners return true, so each button keeps receiving the rest of its gesture after
        // the down.
        iv_add.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        iv_add.setSelected(true);
                        isAdd = true;
                        start();
                        break;
                    case MotionEvent.ACTION_UP:
                    // Cancel is treated like release, so the worker also stops when the gesture is
                    // taken away.
                    case MotionEvent.ACTION_CANCEL:
                        iv_add.setSelected(false);
                        stop();
                        break;
                }
                return true;
            }
        });
        iv_reduce.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        iv_reduce.setSelected(true);
                        isAdd = false;
                        start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_reduce.setSelected(false);
                        stop();
                        break;
                }
                return true;
            }
        });
    }

    private void stop() {
        isRun = false;
        // Wakes the worker from its 500 ms sleep instead of waiting for it to finish.
        thread.interrupt();
        thread = null;
    }

    private void start() {
        // the flag must be set before the worker thread checks it
        isRun = true;
        thread = new Thread(checkThread);
        thread.start();
    }

    private void initView() {
        // Inflates with this as the root, so the layout's views become children of this
        // LinearLayout and the lookups below find them.
        View view = View.inflate(context, R.layout.zeero_seek_bar,this);
        ivList = new ArrayList<>();
        iv_value_at = (ImageView) view.findViewById(R.id.iv_value_at);
        iv_add = (ImageView) view.findViewById(R.id.iv_add);
        iv_value11 = (ImageView) view.findViewById(R.id.iv_value11);
        iv_value10 = (ImageView) view.findViewById(R.id.iv_value10);
        iv_value9 = (ImageView) view.findViewById(R.id.iv_value9);
        iv_value8 = (ImageView) view.findViewById(R.id.iv_value8);
        iv_value7 = (ImageView) view.findViewById(R.id.iv_value7);
        iv_value6 = (ImageView) view.findViewById(R.id.iv_value6);
        iv_value5 = (ImageView) view.findViewById(R.id.iv_value5);
        iv_value4 = (ImageView) view.findViewById(R.id.iv_value4);
        iv_value3 = (ImageView) view.findViewById(R.id.iv_value3);
        iv_value2 = (ImageView) view.findViewById(R.id.iv_value2);
        iv_value1 = (ImageView) view.findViewById(R.id.iv_value1);
        iv_reduce = (ImageView) view.findViewById(R.id.iv_reduce);
        ivList.add(iv_value11);
        ivList.add(iv_value10);
        ivList.add(iv_value9);
        ivList.add(iv_value8);
        ivList.add(iv_value7);
        ivList.add(iv_value6);
        ivList.add(iv_value5);
        ivList.add(iv_value4);
        ivList.add(iv_value3);
        ivList.add(iv_value2);
        ivList.add(iv_value1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first, so the measured heights read below are current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        atHeight = iv_value_at.getMeasuredHeight();
        addHeight = iv_add.getMeasuredHeight();
        valueHeight = iv_value10.getMeasuredHeight();
        getMoveValue();
    }

    private void getMoveValue() {
        // Centres the indicator on the first level slot below the add button, raised by 6 dp; e.g.
        // addHeight 90, valueHeight 40, atHeight 20 and 6 dp = 18 px give 90 + 20 - 10 - 18 = 82.
        moveValue1 = addHeight + (valueHeight/2) - (atHeight/2)-ViewUtils.dip2px(context,6.0F);

        layoutParams = (MarginLayoutParams) iv_value_at.getLayoutParams();
        // Also writes the result into the indicator's top margin, through the params object the
        // view holds.
        layoutParams.topMargin = moveValue1;
    }

    /**
     * Posted by the worker thread to the handler's thread, so the listener is called from it too. num stays within 1..11,
     * and the listener fires only when num changes.
     */
    private void showUI() {

        // The add button lowers num, which moves the indicator up, and reduce raises it.
        if(isAdd && num > 1){
            num--;
            if (adjustCloundListener !=null){
                // e.g. num 4 reports 4*15 - 135 = -75.
                adjustCloundListener.setAngle(num*15 - 135);
            }
        }else if(!isAdd &&  num < 11){
            num++;
            if (adjustCloundListener !=null){
                adjustCloundListener.setAngle(num*15 - 135);
            }
        }
        // Step 1 sits at moveValue1 and each later step sits one valueHeight lower: with
        // valueHeight 40, num 3 is at moveValue1 + 80.
        if(num == 1){
            iv_value_at.setY(moveValue1);
        }else if(num > 1 && num < 12){
            iv_value_at.setY(moveValue1 + valueHeight*(num-1));
        }
        // showValue runs on a later pass of the handler instead of inline.
        handler.sendEmptyMessage(0);
    }

    private void showValue() {
        // Unselects the first num - 1 images and selects the rest: num 1 selects all eleven, num
        // 11 selects only iv_value1.
        for (int i = 0; i < 11; i++) {
            if(i<num-1){
                ivList.get(i).setSelected(false);
            }else{
                ivList.get(i).setSelected(true);
            }
        }
    }
    public void setValue(int vector){

        // Inverts the step angle with truncating division: -120 gives 1, 30 gives 11, and -100
        // gives 35/15 = 2.
        num = (vector + 135)/15;
        // num changes now but the views follow only 5 s later, so a button held in that time steps
        // from the new value.
        handler.sendEmptyMessageDelayed(1,5000);
    }
}
