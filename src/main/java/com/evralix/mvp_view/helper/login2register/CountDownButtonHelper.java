package com.evralix.mvp_view.helper.login2register;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Turns the "get code" button into a countdown: while it runs the button is disabled and shows
 * the seconds left; at the end it is enabled again and the listener is told.
 */
public class CountDownButtonHelper {

    public interface OnFinishListener {
        void finish();
    }

    private final TextView button;
    private final CountDownTimer countDownTimer;
    private OnFinishListener listener;

    /**
     * @param max      length of the countdown in seconds
     * @param interval step in seconds
     */
    public CountDownButtonHelper(final TextView button, int max, int interval) {
        this.button = button;
        // Rounded up, so the first tick shows max and the last 1s; the button is enabled at 0.
        countDownTimer = new CountDownTimer(max * 1000L, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(String.valueOf((millisUntilFinished + 999) / 1000) + "s");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void start() {
        button.setEnabled(false);
        countDownTimer.start();
    }

    public void cancel() {
        countDownTimer.cancel();
        button.setEnabled(true);
    }
}
