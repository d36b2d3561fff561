/*
 * Every public call only posts a Runnable to a main-looper handler, so the dialog field is read
 * and written on the main thread alone, and the calls take effect in the order they were made. An
 * updateProgress made before createProgressDialog, or after cancelDialog, finds no dialog and is
 * dropped.
 */
package com.evralix.util.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A progress bar dialog (0..100) for long media work. The calls may come from any thread; the
 * dialog is handled on the main thread.
 */
public class RonProgressDialog {

    /**
     * One handler with plain posts runs its Runnables first in, first out, which keeps create,
     * update and cancel in call order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;

    public void createProgressDialog(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(context);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                // With both switched off, neither the back key nor a touch outside closes the
                // dialog, so only cancelDialog ends it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    public void updateProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.setProgress(progress);
                }
            }
        });
    }

    public void cancelDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        });
    }
}
