/*
 * Binds three sliders and a switch image to the drone's flight limits, going through FlySetBiz for
 * every read and write. Each slider's progress is the metre value minus its minimum, and height,
 * distance and backHeight turn it back into metres. Labels follow every progress change, while
 * values are sent only when a touch ends and the drone is connected. FlySetBiz answers through the
 * IFlySetBiz callbacks, which move the sliders, set the switch and show a success or failure
 * toast.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_biz.FlySetBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IFlySetBiz;
import com.evralix.phonedrone.R;

/**
 * The "fly" tab of the aircraft settings: height limit, distance limit, the switch that lifts
 * both limits, and the return-home height. Values are in metres; a slider sends its value when
 * let go, and the drone's answer comes back through IFlySetBiz.
 */
public class FlySetHelper implements IFlySetBiz {

    /**
     * Slider ranges in metres; the constructor sets each maximum to MAX minus MIN, so the height
     * slider runs 0 to 90 for 30 to 120 m.
     */
    private static final int MIN_HEIGHT = 30;
    private static final int MAX_HEIGHT = 120;
    private static final int MIN_DISTANCE = 30;
    private static final int MAX_DISTANCE = 1000;
    private static final int MIN_BACK_HEIGHT = 30;
    private static final int MAX_BACK_HEIGHT = 120;
    /** What setHeightDistanceSwitch sends to lift the limits (read back as "no limit"). */
    private static final int NO_LIMIT_HEIGHT = 2000;
    private static final int NO_LIMIT_DISTANCE = 20000;

    private final Activity activity;
    private final FlySetBiz flySetBiz;
    private final SeekBar sbHeight;
    private final SeekBar sbDistance;
    private final SeekBar sbBackHeight;
    private final TextView tvHeight;
    private final TextView tvDistance;
    private final TextView tvBackHeight;
    private final ImageView ivLimitSwitch;

    public FlySetHelper(View view, Activity activity) {
        this.activity = activity;
        this.flySetBiz = new FlySetBiz(this);
        sbHeight = (SeekBar) view.findViewById(R.id.sb_limit_height);
        sbDistance = (SeekBar) view.findViewById(R.id.sb_limit_distance);
        sbBackHeight = (SeekBar) view.findViewById(R.id.sb_back_height);
        tvHeight = (TextView) view.findViewById(R.id.tv_limit_height);
        tvDistance = (TextView) view.findViewById(R.id.tv_limit_distance);
        tvBackHeight = (TextView) view.findViewById(R.id.tv_back_height);
        ivLimitSwitch = (ImageView) view.findViewById(R.id.iv_limit_switch);

        sbHeight.setMax(MAX_HEIGHT - MIN_HEIGHT);
        sbDistance.setMax(MAX_DISTANCE - MIN_DISTANCE);
        sbBackHeight.setMax(MAX_BACK_HEIGHT - MIN_BACK_HEIGHT);
        sbHeight.setOnSeekBarChangeListener(seekBarListener);
        sbDistance.setOnSeekBarChangeListener(seekBarListener);
        sbBackHeight.setOnSeekBarChangeListener(seekBarListener);
        ivLimitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnected()) {
                    return;
                }
                // The switch image is not changed here: the request asks for the opposite of its
                // selected state, and the image only flips in changeSwitchStateSuccess once the
                // drone agrees. Turning limits on sends the current slider values plus 20, e.g. a
                // height slider at 100 m sends 120.
                boolean limit = !ivLimitSwitch.isSelected();
                if (limit) {
                    flySetBiz.setHeightDistanceSwitch(true, height() + 20, distance() + 20);
                } else {
                    flySetBiz.setHeightDistanceSwitch(false, NO_LIMIT_HEIGHT, NO_LIMIT_DISTANCE);
                }
            }
        });

        // The drone keeps the return height in decimetres, 20 m above what is shown.
        int backHeight = GlobalVariable.backHeight / 10 - 20;
        // Math.max keeps low stored values at the 30 m minimum; e.g. 700 gives 700 / 10 - 20 = 50
        // m, while 400 gives 20 and is raised to 30.
        setProgress(sbBackHeight, tvBackHeight, Math.max(MIN_BACK_HEIGHT, backHeight), MIN_BACK_HEIGHT);
        // Until the drone answers, height and distance show their maxima; the request for the real
        // values is made only when already connected.
        setProgress(sbHeight, tvHeight, MAX_HEIGHT, MIN_HEIGHT);
        setProgress(sbDistance, tvDistance, MAX_DISTANCE, MIN_DISTANCE);
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            flySetBiz.getPlaneHeightDistance();
        }
    }

    /**
     * onProgressChanged ignores fromUser, so the labels also follow the setProgress calls made by
     * the drone's answers.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == sbHeight) {
                tvHeight.setText(height() + "m");
            } else if (seekBar == sbDistance) {
                tvDistance.setText(distance() + "m");
            } else {
                tvBackHeight.setText(backHeight() + "m");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Without a connection nothing is sent and only a toast appears; the slider keeps the
            // position it was moved to.
            if (!isConnected()) {
                return;
            }
            if (seekBar == sbHeight) {
                // Height and distance always travel together: each call also passes the other
                // slider's current value.
                flySetBiz.setHeightLimit(height(), distance());
            } else if (seekBar == sbDistance) {
                flySetBiz.setDistanceLimit(distance(), height());
            } else {
                flySetBiz.setBackHeight(backHeight());
            }
        }
    };

    private int height() {
        return sbHeight.getProgress() + MIN_HEIGHT;
    }

    private int distance() {
        return sbDistance.getProgress() + MIN_DISTANCE;
    }

    private int backHeight() {
        return sbBackHeight.getProgress() + MIN_BACK_HEIGHT;
    }

    /**
     * SeekBar clamps progress to 0..max and the label is built from the clamped progress, so an
     * out-of-range value shows the nearest limit: a 150 m height gives progress 90 and the label
     * 120m.
     */
    private static void setProgress(SeekBar seekBar, TextView textView, long value, int min) {
        seekBar.setProgress((int) (value - min));
        textView.setText((seekBar.getProgress() + min) + "m");
    }

    private boolean isConnected() {
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            toast(R.string.fly_no_conn);
            return false;
        }
        return true;
    }

    private void toast(int resId) {
        GduApplication.getSingleApp().show(activity.getString(resId));
    }

    @Override
    public void setBackHeightSuccess() {
        toast(R.string.Label_SettingSuccess);
    }

    @Override
    public void setBackHeightFaile() {
        toast(R.string.Label_SettingFail);
    }

    @Override
    public void setHeightLimitSuccess() {
        toast(R.string.Label_SettingSuccess);
    }

    @Override
    public void setHeightLimitFaile() {
        toast(R.string.Label_SettingFail);
    }

    @Override
    public void setDistanceSuccess() {
        toast(R.string.Label_SettingSuccess);
    }

    @Override
    public void setDistanceFaile() {
        toast(R.string.Label_SettingFail);
    }

    /**
     * The value goes through setProgress as given, with the same clamping to 30..120.
     */
    @Override
    public void getBackHeight(int backHeight) {
        setProgress(sbBackHeight, tvBackHeight, backHeight, MIN_BACK_HEIGHT);
    }

    @Override
    public void getHeightLimit(long height) {
        setProgress(sbHeight, tvHeight, height, MIN_HEIGHT);
    }

    @Override
    public void getDistanceLimit(long distance) {
        setProgress(sbDistance, tvDistance, distance, MIN_DISTANCE);
    }

    @Override
    public void failedGetLimit() {
        toast(R.string.Label_SettingFail);
    }

    /**
     * The sliders are enabled only while limits are on, so they cannot be moved while the limits
     * are lifted.
     */
    @Override
    public void getLimitHeightDistanceSwitch(boolean isLimit) {
        ivLimitSwitch.setSelected(isLimit);
        sbHeight.setEnabled(isLimit);
        sbDistance.setEnabled(isLimit);
    }

    /** type 1: the limit switch. */
    @Override
    public void changeSwitchStateSuccess(int type) {
        if (type == 1) {
            // Success of the switch request flips the shown state, matching the opposite state the
            // click asked for; other types only show the toast.
            getLimitHeightDistanceSwitch(!ivLimitSwitch.isSelected());
        }
        toast(R.string.Label_SettingSuccess);
    }

    @Override
    public void changeSwitchStateFaile(int type) {
        toast(R.string.Label_SettingFail);
    }

    @Override
    public void destroySUccess() {
    }

    /**
     * Only the slider listeners are removed; the switch's click listener stays attached.
     */
    public void onDestory() {
        sbHeight.setOnSeekBarChangeListener(null);
        sbDistance.setOnSeekBarChangeListener(null);
        sbBackHeight.setOnSeekBarChangeListener(null);
    }
}
