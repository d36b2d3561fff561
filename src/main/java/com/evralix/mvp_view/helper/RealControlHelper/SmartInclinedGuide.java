/*
 * Builds the set-up panel in code as a dialog without a title bar. The panel holds a title, a
 * distance label with its seek bar, two radio groups and a cancel/start row. show sets the title
 * from the type and opens the dialog. The getters read the current choices straight from the
 * widgets, so the start listener can call them while the panel is open. isShow and currentShowType
 * are plain public fields that show and dismiss keep for callers to read.
 */
package com.evralix.mvp_view.helper.RealControlHelper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * Set-up of a vertical pull-up (show type 0) or an inclined flight (type 1): the distance to fly,
 * what to do at the end (0 fly back, 1 hover) and what the camera does meanwhile (0 video,
 * 1 photos, 2 nothing). The start button (R.id.btn_smartPull) goes to the given click listener,
 * which reads these choices; closing the panel tells OnSmartInclinedGuideListener.
 */
public class SmartInclinedGuide {

    public interface OnSmartInclinedGuideListener {
        void onDismiss();
    }

    /**
     * Metres. The seek bar runs from 0 to MAX_DISTANCE - MIN_DISTANCE, and getValueDistense adds
     * MIN_DISTANCE back, so progress 0 gives 5 m and progress 95 gives 100 m.
     */
    private static final int MIN_DISTANCE = 5;
    private static final int MAX_DISTANCE = 100;

    /**
     * True from show until dismiss; the dialog cannot be cancelled, so dismiss is the only way it
     * goes back to false.
     */
    public boolean isShow;
    public byte currentShowType;

    private final Dialog dialog;
    private final TextView titleView;
    private final TextView distanceView;
    private final SeekBar distanceBar;
    private final RadioGroup exitGroup;
    private final RadioGroup cameraGroup;

    public SmartInclinedGuide(Activity context, View.OnClickListener startListener,
                              final OnSmartInclinedGuideListener listener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and touches outside do not close it; only the cancel
        // button or a call to dismiss closes it.
        dialog.setCancelable(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        root.setBackgroundColor(0xEE222222);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        root.addView(titleView);

        distanceView = new TextView(context);
        distanceView.setTextColor(Color.WHITE);
        root.addView(distanceView);
        distanceBar = new SeekBar(context);
        distanceBar.setMax(MAX_DISTANCE - MIN_DISTANCE);
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rebuilds the label from the string resource on every move; for example, progress
                // 25 shows the label followed by 30m.
                distanceView.setText(distanceView.getContext().getString(R.string.Label_smart_distance) + " " + getValueDistense() + "m");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Progress 25 is 30 m. Because the listener is already attached, this change from 0 also
        // fills in the distance label.
        distanceBar.setProgress(30 - MIN_DISTANCE);
        root.addView(distanceBar);

        exitGroup = radioGroup(context, R.string.Label_smart_exit_back, R.string.Label_smart_exit_hover);
        root.addView(exitGroup);
        cameraGroup = radioGroup(context, R.string.Label_smart_camera_video, R.string.Label_smart_camera_photo,
                R.string.Label_smart_camera_none);
        root.addView(cameraGroup);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.Label_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog first, then tells the listener; calling dismiss on its own
                // never reaches onDismiss.
                dismiss();
                listener.onDismiss();
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row equally.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button start = new Button(context);
        // The id lets the shared start listener tell this button apart. Pressing start does not
        // close the dialog itself.
        start.setId(R.id.btn_smartPull);
        start.setText(R.string.Label_Sure);
        start.setOnClickListener(startListener);
        buttons.addView(start, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog.setContentView(root);
    }

    /** One choice per label; the first is picked, and getCheckedRadioButtonId gives its index. */
    private static RadioGroup radioGroup(Activity context, int... labels) {
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(context);
            // Ids start at 1 because a RadioGroup reports -1 when nothing is checked. The getters
            // subtract 1 to get the index; for example, the third camera choice (id 3) gives 2.
            button.setId(i + 1);
            button.setText(labels[i]);
            button.setTextColor(Color.WHITE);
            group.addView(button);
        }
        // Checking id 1 means each new group starts with its first choice picked: fly back, and
        // video.
        group.check(1);
        return group;
    }

    /** type 0: vertical pull-up, 1: inclined flight. */
    public void show(byte type) {
        currentShowType = type;
        // Any type other than 1 gets the vertical pull-up title.
        int titleId = type == 1 ? R.string.Label_inverted_Mode : R.string.Label_VelticalPullUp_Mode;
        titleView.setText(titleId);
        dialog.show();
        isShow = true;
    }

    public void dismiss() {
        dialog.dismiss();
        isShow = false;
    }

    /** Distance to fly in metres. */
    public int getValueDistense() {
        return distanceBar.getProgress() + MIN_DISTANCE;
    }

    /** 0: fly back to the start, 1: hover at the end. */
    public int getExitAction() {
        return exitGroup.getCheckedRadioButtonId() - 1;
    }

    /** 0: record video, 1: take photos, 2: camera idle. */
    public int getCameraAction() {
        return cameraGroup.getCheckedRadioButtonId() - 1;
    }
}
