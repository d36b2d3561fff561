package com.evralix.gduclient.base;

import android.os.Handler;
import android.os.Looper;

import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.gduclient.helper.HttpHelper;
import com.evralix.server.WifiConnConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP action of a Wi-Fi module (aircraft side or remote controller side):
 * GET http://AP_STA_IP:AP_STA_PORT/NAME?param=value... answered with a JSON text such as
 * {"result":"success"}.
 */
public abstract class Action {
    /** Where the actions go; ActionUtil.setUrlAndPort changes them. */
    public static volatile String AP_STA_IP = WifiConnConfig.ipAddr_drone;
    public static volatile int AP_STA_PORT = 8001;

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = -1;

    /** The action's name, the path of its URL. */
    protected abstract String getName();

    /** The action's parameters, in order. */
    protected Map<String, String> getParams() {
        return new LinkedHashMap<>();
    }

    public String getUrl() {
        StringBuilder url = new StringBuilder("http://").append(AP_STA_IP).append(':').append(AP_STA_PORT)
                .append('/').append(getName());
        char sep = '?';
        for (Map.Entry<String, String> e : getParams().entrySet()) {
            url.append(sep).append(e.getKey()).append('=').append(encode(e.getValue()));
            sep = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Runs the action. async false: on the calling thread, the handler is told before this
     * returns. async true: on a new thread, the handler is told on the main thread.
     */
    public void execute(boolean async, final ActionHandler handler) {
        if (!async) {
            report(handler, request());
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String answer = request();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(handler, answer);
                    }
                });
            }
        }, "Action-" + getName()).start();
    }

    private String request() {
        try {
            return new HttpHelper().doGet(getUrl());
        } catch (IOException e) {
            return null;
        }
    }

    private void report(ActionHandler handler, String answer) {
        if (handler == null) {
            return;
        }
        handler.doActionStart();
        if (answer != null) {
            handler.doActionRawData(answer);
        }
        handler.doActionResponse(answer != null ? RESULT_OK : RESULT_FAIL, answer);
        handler.doActionEnd();
    }
}
