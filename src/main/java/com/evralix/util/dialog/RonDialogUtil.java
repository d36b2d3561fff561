/*
 * Keeps at most one single-button notice on screen. Each new notice first closes the previous one
 * through cancelDialog, then builds a GeneralDialog whose two click callbacks are empty.
 */
package com.evralix.util.dialog;

import android.content.Context;

import com.evralix.phonedrone.R;

/**
 * Shows a notice with one button that closes it; cancelDialog closes the last one shown.
 */
public class RonDialogUtil {

    private GeneralDialog dialog;

    public void createDialogWithSingleBtn2(Context context, int titleRes, int contentRes, int buttonRes) {
        // Closing first means the field only ever refers to the newest notice; otherwise an older
        // notice would stay open with nothing left to close it.
        cancelDialog();
        dialog = new GeneralDialog(context, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
            }

            @Override
            public void negativeOnClick() {
            }
        };
        dialog.setOnlyButton();
        dialog.setTitleText(titleRes);
        dialog.setContentText(contentRes);
        dialog.setPositiveButtonText(buttonRes);
        dialog.show();
    }

    public void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a second cancelDialog does nothing.
        dialog = null;
    }
}
