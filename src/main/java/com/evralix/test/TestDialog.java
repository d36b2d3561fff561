/*
 * Shows a test dialog that sends holder (gimbal) angle commands through the application's shared
 * communication object. Three buttons send fixed angles of -20, -30 and -40, and the confirm
 * button sends an angle typed into the text field. A fourth button starts a background thread that
 * steps through -20, -30, -40 and -90 at ten-second intervals, logging each reply. showDialog must
 * run first, because the click handler uses the dialog and text field it assigns. The sequence
 * thread keeps running after the dialog is cancelled, which happens right after the thread starts.
 */
package com.evralix.test;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.logs.RonLog;

/**
 * 测试Dialog
 */

public class TestDialog {

    /**
     * Assigned in showDialog; the confirm button reads the typed angle from it.
     */
    private EditText editText;
    private Dialog dialog;

    public void showDialog(Context context) {
        // Returns early while a previous dialog is still showing, so repeated calls don't stack
        // dialogs; once it is dismissed, a fresh dialog and view are built.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context, R.style.myDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_test, null);
        view.findViewById(R.id.btn_01).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_02).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_03).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_04).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(onClickListener);
        editText = view.findViewById(R.id.editText);
        view.findViewById(R.id.btn_sure).setOnClickListener(onClickListener);
        // Touches outside are ignored, so the cancel button, a valid confirm or the sequence
        // button closes the dialog; the three fixed-angle buttons leave it open.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_01:
                    // Fixed angles are sent with no callback, so their replies are not reported
                    // here.
                    GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte) (-20), null);
                    break;
                case R.id.btn_02:
                    GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte) (-30), null);
                    break;
                case R.id.btn_03:
                    GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte) (-40), null);
                    break;
                case R.id.btn_04:
                    // Interrupting a running sequence makes its current or next sleep throw, and
                    // its run method then returns, so only the newly started thread keeps
                    // stepping.
                    if (checkHolderThread != null) {
                        if (checkHolderThread.isAlive()) {
                            checkHolderThread.interrupt();
                        }
                    }
                    checkHolderThread = new Thread(checkHolderRun);
                    checkHolderThread.start();
                    dialog.cancel();
                    break;
                case R.id.btn_dialog_cancel:
                    dialog.cancel();
                    break;
                case R.id.btn_sure:
                    // Empty or non-numeric input returns without sending or closing, which leaves
                    // the dialog open for correction.
                    String string = editText.getText().toString();
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    int angle;
                    try {
                        angle = Integer.parseInt(string);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The cast keeps only the low eight bits: 45 stays 45 and -90 stays -90, but
                    // 200 becomes -56 and 300 becomes 44.
                    GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte) angle, null);
                    dialog.cancel();
                    break;
            }
        }
    };

    /**
     * Holds the most recent sequence thread so a later press of the fourth button can interrupt
     * it; it lives on this object, not on the dialog.
     */
    private Thread checkHolderThread;

    /**
     * Shared by every step of the sequence; it only logs the result byte of each reply.
     */
    private SocketCallBack socketCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte result, GduFrame mReqframe) {
            RonLog.LogE("收到云台调节反馈Result:" + result);
        }
    };

    /**
     * Each step sends an angle and then sleeps ten seconds, so the whole run reaches -90 after
     * about thirty seconds. An interrupt during any sleep ends the run without sending the
     * remaining angles.
     */
    private Runnable checkHolderRun = new Runnable() {
        @Override
        public void run() {
            GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte) (-20), socketCallBack);
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte) (-30), socketCallBack);
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte) (-40), socketCallBack);
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte) (-90), socketCallBack);
        }
    };
}
