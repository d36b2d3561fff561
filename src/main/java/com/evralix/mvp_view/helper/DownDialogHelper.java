/*
 * Builds and shows a bottom-anchored, full-width dialog whose two buttons both report to the
 * caller's click listener, and keeps the dialog in a static field until it is dismissed.
 */
package com.evralix.mvp_view.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evralix.phonedrone.R;

public class DownDialogHelper {
    /**
     * The dialog currently on screen, or null once it has been dismissed; each call to
     * createCancelProgress replaces it.
     */
    public static Dialog cancelDialog;

    public static void createCancelProgress(Context context, View.OnClickListener clickListener) {
        cancelDialog = new Dialog(context, R.style.droneSetDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_cancel_upload, null);
        Button cancelUpload = (Button) dialogView.findViewById(R.id.btn_dialog_cancelUpload);
        cancelUpload.setText("取消下载");
        Button cancel = (Button) dialogView.findViewById(R.id.btn_dialog_cancel);
        cancelUpload.setOnClickListener(clickListener);
        // Both buttons share one listener, so the caller tells them apart by view id.
        cancel.setOnClickListener(clickListener);
        Window window = cancelDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        int width = context.getResources().getDimensionPixelOffset(R.dimen.pad_drone_dialog_set);
        int height = 0;
        // The horizontal inset comes from the dimension resource, and the vertical padding stays
        // zero.
        window.getDecorView().setPadding(width, height, width, height);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the dialog spans the padded width and
        // grows only as tall as its content.
        layoutParams.width = -1;
        layoutParams.height = -2;
        window.setAttributes(layoutParams);
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The field is cleared only when the dismissed dialog is still the current one.
                // Dismissing an older dialog after a newer call therefore does not drop the
                // reference to the newer dialog.
                if (cancelDialog == dialog) {
                    cancelDialog = null;
                }
            }
        });
        cancelDialog.setContentView(dialogView);
        cancelDialog.show();
    }
}
