/*
 * Builds the calibration panel into the given container and shows or hides it only through
 * visibility. startRectify shows the panel, registers stateCallback as a recurring listener for
 * CMD_RECTIFY, and sends the start step. Each report then reaches showState on the main thread.
 * The listener is unregistered by states 3 and 4, by the close button (stop) and by onDestory, so
 * reports that arrive after that change nothing.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduCommunication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;

/**
 * Compass (magnetometer) calibration in the aircraft settings. startRectify asks the drone to
 * start; the drone then reports its state on the same command: 1 turn it level, 2 turn it nose
 * down, 3 done, 4 failed. The panel shows the step to do and closes with its button.
 */
public class RectifyDroneHelper {

    /** Calibration, to the flight controller: content the step to start; the drone reports the state under the same command. */
    private static final byte CMD_RECTIFY = 0x0C;

    private final Activity activity;
    private final ViewGroup panel;
    private final TextView tvStep;

    /**
     * Registered as a cycle callback, so it is called for every CMD_RECTIFY frame until removed.
     * Only the first content byte is read.
     */
    private final SocketCallBack stateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte code, final GduFrame frame) {
            // A non-zero code, a null frame or empty content is dropped and the text stays as it
            // is.
            if (code != 0 || frame == null || frame.frame_content == null || frame.frame_content.length == 0) {
                return;
            }
            // The text view is only changed on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showState(frame.frame_content[0]);
                }
            });
        }
    };

    public RectifyDroneHelper(Activity activity, ViewGroup panel) {
        this.activity = activity;
        this.panel = panel;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0xDD000000);
        TextView title = new TextView(activity);
        title.setText(R.string.Label_magnetometer_calibration);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        content.addView(title);
        tvStep = new TextView(activity);
        tvStep.setTextColor(Color.WHITE);
        tvStep.setPadding(0, 24, 0, 24);
        content.addView(tvStep);
        Button close = new Button(activity);
        close.setText(R.string.Label_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        content.addView(close);
        // The content is added once per construction and fills the whole panel; after that, the
        // panel's visibility alone decides whether it shows.
        panel.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** step 1 starts from the beginning (turn it level). */
    public void startRectify(byte step) {
        panel.setVisibility(View.VISIBLE);
        // Shows the text for the requested step at once, before the drone answers.
        showState(step);
        // Registered before the send, so a report arriving right after the send has a listener
        // waiting for it.
        GduApplication.getSingleApp().gduCommunication.addCycleACKCB(CMD_RECTIFY, stateCallback);
        GduApplication.getSingleApp().gduCommunication.getGduSocket().sendMsg(new SocketCallBack() {
            @Override
            public void callBack(byte code, GduFrame frame) {
                // Only a failed send changes the text, to state 4, which also unregisters the
                // listener. After a successful send, progress arrives through stateCallback.
                if (code != 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showState((byte) 4);
                        }
                    });
                }
            }
        }, CMD_RECTIFY, GduCommunication.TO_FLY, step);
    }

    private void showState(byte state) {
        // Values other than 1 to 4 leave the text unchanged.
        switch (state) {
            case 1:
                tvStep.setText(R.string.Label_rectify_step_horizontal);
                break;
            case 2:
                tvStep.setText(R.string.Label_rectify_step_vertical);
                break;
            case 3:
                tvStep.setText(R.string.Label_rectify_success);
                // This is a final state: the listener is removed, but the panel stays open until
                // its button is pressed.
                GduApplication.getSingleApp().gduCommunication.removeCycleACKCB(CMD_RECTIFY);
                break;
            case 4:
                tvStep.setText(R.string.Label_rectify_failed);
                GduApplication.getSingleApp().gduCommunication.removeCycleACKCB(CMD_RECTIFY);
                break;
        }
    }

    private void stop() {
        // Hides the panel and stops listening for reports; no frame goes to the drone here.
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB(CMD_RECTIFY);
        panel.setVisibility(View.GONE);
    }

    public void onDestory() {
        // Only unregisters the listener; the panel is left as it is.
        GduApplication.getSingleApp().gduCommunication.removeCycleACKCB(CMD_RECTIFY);
    }
}
