/*
 * Shows a test dialog for choosing a power value and sending it through setImgPower on the
 * application's shared communication object. Dragging the slider sets the value to the progress
 * minus 20 and shows it in a text view. Confirm sends that value, while three preset buttons first
 * overwrite it with -20, 1 or 17 and then send. Each reply shows a success message with the value
 * when the result byte is 0, and a failure message otherwise. Every button press, whether it sends
 * or not, closes the dialog afterwards.
 */
package com.evralix.test;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;

/**
 * 测试Dialog带Seekbar
 */

public class TestDialog_SeekBar {

    private Dialog dialog;
    private SeekBar seekBar;
    /**
     * Signed value used by the next send; it starts at 0 and persists on this object across
     * showings, so confirming right after reopening sends the last slider or preset value.
     */
    private int currentPowerNum;
    private TextView textView;

    public void showDialog(Context context) {
        // Returns early while a previous dialog is still showing; otherwise a new dialog and view
        // are built, and the text view shows the layout's own text until the slider moves.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context, R.style.myDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_test_seekbar, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_sure).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_RoomTest).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_OutRoomTestFunction).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_OutRoomTestFly).setOnClickListener(onClickListener);
        textView = view.findViewById(R.id.tv_setPower);
        seekBar = view.findViewById(R.id.seekbar_power);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the value, so programmatic progress changes leave it
                // alone. For example, progress 0 gives -20, progress 20 gives 0 and progress 37
                // gives 17, the same as the last preset.
                if (fromUser) {
                    currentPowerNum = progress - 20;
                    textView.setText(String.valueOf(currentPowerNum));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    break;
                case R.id.btn_sure:
                    // The byte cast leaves values from -128 to 127 unchanged. The callback reads
                    // the field when the reply arrives, so the message shows the value held at
                    // that moment.
                    GduApplication.getSingleApp().gduCommunication.setImgPower((byte) currentPowerNum, new SocketCallBack() {
                        @Override
                        public void callBack(byte result, GduFrame mReqframe) {
                            // A result byte of 0 counts as success; any other byte shows the
                            // failure text without the value.
                            if (result == 0x00) {
                                GduApplication.getSingleApp().show("切换功率成功:" + currentPowerNum);
                            } else {
                                GduApplication.getSingleApp().show("切换功率失败");
                            }
                        }
                    });
                    break;
                case R.id.btn_RoomTest:    //一键入室内测试
                    // Presets set the field before sending, so both the success message and a
                    // later confirm use the preset; the slider and text view are not moved to
                    // match it.
                    currentPowerNum = -20;
                    GduApplication.getSingleApp().gduCommunication.setImgPower((byte) currentPowerNum, new SocketCallBack() {
                        @Override
                        public void callBack(byte result, GduFrame mReqframe) {
                            if (result == 0x00) {
                                GduApplication.getSingleApp().show("切换功率成功:" + currentPowerNum);
                            } else {
                                GduApplication.getSingleApp().show("切换功率失败");
                            }
                        }
                    });
                    break;
                case R.id.btn_OutRoomTestFunction:   //功能室外测试
                    currentPowerNum = 1;
                    GduApplication.getSingleApp().gduCommunication.setImgPower((byte) currentPowerNum, new SocketCallBack() {
                        @Override
                        public void callBack(byte result, GduFrame mReqframe) {
                            if (result == 0x00) {
                                GduApplication.getSingleApp().show("切换功率成功:" + currentPowerNum);
                            } else {
                                GduApplication.getSingleApp().show("切换功率失败");
                            }
                        }
                    });
                    break;
                case R.id.btn_OutRoomTestFly:   //起飞室外测试
                    currentPowerNum = 17;
                    GduApplication.getSingleApp().gduCommunication.setImgPower((byte) currentPowerNum, new SocketCallBack() {
                        @Override
                        public void callBack(byte result, GduFrame mReqframe) {
                            if (result == 0x00) {
                                GduApplication.getSingleApp().show("切换功率成功:" + currentPowerNum);
                            } else {
                                GduApplication.getSingleApp().show("切换功率失败");
                            }
                        }
                    });
                    break;
            }
            // Runs after every branch, so each button closes the dialog; for the cancel button
            // this is a second cancel call.
            if (dialog != null) {
                dialog.cancel();
            }
        }
    };


}
