package com.evralix.mvp_view.helper;

import android.content.Context;
import android.text.TextUtils;

import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.util.HttpUtil;
import com.evralix.util.logs.YhLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Flight reporting: when the drone connects, asks the server (CheckReportZone) whether flights
 * at the drone's position must be reported, and if so sends the drone's record (SendFlyRecord):
 * serial number, model, position and time. Runs once per connection, off the main thread.
 */
public class DroneInfoUploadHelper {

    private static DroneInfoUploadHelper instance;

    public static synchronized DroneInfoUploadHelper getInstance() {
        if (instance == null) {
            instance = new DroneInfoUploadHelper();
        }
        return instance;
    }

    public void initAndCheck(Context context) {
        final Map<String, String> params = new HashMap<>();
        params.put(WebUrlConfig.uav_number, GlobalVariable.SN);
        params.put(WebUrlConfig.uav_model, String.valueOf(GlobalVariable.planType));
        params.put(WebUrlConfig.location, GlobalVariable.GPS_Lat + "," + GlobalVariable.GPS_Lon);
        new Thread("DroneInfoUpload") {
            @Override
            public void run() {
                try {
                    String answer = HttpUtil.sendPost(WebUrlConfig.BASEURL + WebUrlConfig.CheckReportZone, params);
                    if (TextUtils.isEmpty(answer)) {
                        return;
                    }
                    JSONObject json = new JSONObject(answer);
                    JSONObject data = json.optJSONObject("data");
                    // "need_report" 1: flights here must be reported.
                    if (json.optInt("error", -1) != 0 || data == null || data.optInt("need_report") != 1) {
                        return;
                    }
                    params.put(WebUrlConfig.started_at, String.valueOf(System.currentTimeMillis() / 1000));
                    String sent = HttpUtil.sendPost(WebUrlConfig.BASEURL + WebUrlConfig.SendFlyRecord, params);
                    YhLog.LogE("flight record sent: " + sent);
                } catch (Exception e) {
                    YhLog.LogE("flight record not sent: " + e.getMessage());
                }
            }
        }.start();
    }
}
