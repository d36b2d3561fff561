package com.evralix.mvp_biz;

import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one flight record (see GetFlightData for its fields) to the signed-in user's records.
 * Runs on the calling thread.
 */
public class FlightRecordBiz {

    /**
     * Stores the server's log_id in the record when it is stored.
     *
     * @return 0 stored, else the server's error code or -1
     */
    public int upload(JSONObject record) {
        Map<String, String> params = ServerApi.tokenParams();
        params.put(WebUrlConfig.project, "3");
        params.put(WebUrlConfig.installation_id, UavStaticVar.Device_id == null ? "" : UavStaticVar.Device_id);
        params.put(WebUrlConfig.started_at, record.optString(WebUrlConfig.started_at));
        params.put(WebUrlConfig.time_length, record.optString(WebUrlConfig.time_length));
        params.put(WebUrlConfig.height, record.optString(WebUrlConfig.height));
        params.put(WebUrlConfig.distance, record.optString(WebUrlConfig.distance));
        params.put(WebUrlConfig.location, record.optString(WebUrlConfig.location));
        params.put(WebUrlConfig.flight_path, record.optString(WebUrlConfig.flight_path));
        JSONObject answer = ServerApi.post(WebUrlConfig.UploadFlightRecord, params);
        int code = ServerApi.errorOf(answer);
        if (code == 0) {
            try {
                record.put(WebUrlConfig.log_id, answer.optJSONObject("data").optInt(WebUrlConfig.log_id));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /** The server's copy of an uploaded record (GetFlightRecordDetail), or null when it has none. */
    public JSONObject detail(int logId) {
        Map<String, String> params = ServerApi.tokenParams();
        params.put(WebUrlConfig.log_id, String.valueOf(logId));
        JSONObject answer = ServerApi.post(WebUrlConfig.GetFlightRecordDetail, params);
        return ServerApi.errorOf(answer) == 0 ? answer.optJSONObject("data") : null;
    }
}
