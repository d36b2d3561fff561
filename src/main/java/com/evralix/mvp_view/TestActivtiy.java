/*
 * Debug screen for drone commands. The first button fetches a picture listing from a local HTTP
 * endpoint on a background thread and posts the reply through a main-thread handler into the text
 * view; the second clears it; the third and fourth send gimbal pitch angles of -40 and -90.
 */
package com.evralix.mvp_view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralix.gdulive.R;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.util.HttpUtil;

public class TestActivtiy extends BaseActivity {
    private TextView textView;

    @Override
    public void findViews() {
        textView = (TextView) findViewById(R.id.text);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case com.evralix.phonedrone.R.id.btn_01:
                // A new thread on each click, so the blocking HTTP request stays off the UI
                // thread; repeated clicks run requests in parallel.
                new Thread(runnable).start();
                break;
            case com.evralix.phonedrone.R.id.btn_02:
                textView.setText("");
                break;
            case com.evralix.phonedrone.R.id.btn_03://俯仰角
                GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte) -40, null);
                break;
            case com.evralix.phonedrone.R.id.btn_04:
                GduApplication.getSingleApp().gduCommunication.setHolderAngle((byte) -90, null);
                break;
        }
    }


    @Override
    public void initLisenter() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public int getContentView() {
        return com.evralix.phonedrone.R.layout.activity_test;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj is the reply string from the runnable, never null, because an empty
                    // reply is replaced first.
                    textView.setText(msg.obj.toString());
                    break;
            }
        }
    };


    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String url = "http://127.0.0.1:7068/uav.cgi?op=select&type=pic&startPos=1";
            String receive = HttpUtil.sendGet(url);
            // An empty or null reply becomes a fixed placeholder, so the handler always has text
            // to show.
            if (TextUtils.isEmpty(receive)) {
                receive = "0000000000";
            }
            // sendToTarget queues the message on the handler's thread, so textView is only touched
            // on the main thread.
            handler.obtainMessage(0, receive).sendToTarget();
        }
    };

}
