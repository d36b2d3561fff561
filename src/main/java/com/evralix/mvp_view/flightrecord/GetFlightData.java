package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.text.TextUtils;

import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_biz.FlightRecordBiz;
import com.evralix.mvp_view.application.GduApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records flights: starttime when the drone takes off, lastFlightTime when it lands or the link
 * is lost. A record holds started_at, duration (s), height and distance (the flight's maxima in
 * cm; the drone gives the distance in m), location (the first waypoint "lat;lon") and
 * flight_path (waypoints joined with '|'); records are kept under SpUtils "fr_json" (newest
 * first) and, when signed in, uploaded to the back end.
 */
public class GetFlightData {

    public static final String UPLOADED = "uploaded";

    private final SpUtils spUtils = SpUtils.getInstance();
    private long startTime;

    /** context: the main screen, which owns the recorder */
    public GetFlightData(Context context) {
    }

    /** The drone took off: a new record starts and the maxima start again from 0. */
    public synchronized void starttime() {
        startTime = System.currentTimeMillis();
        UavStaticVar.MaxHeight = 0;
        UavStaticVar.MaxDistance = 0;
        spUtils.putInt(spUtils.Maxhight, 0);
        spUtils.putInt(spUtils.Maxdistance, 0);
        spUtils.putString(spUtils.Timestamp, String.valueOf(startTime));
    }

    /**
     * The flight ended: its record is stored (and uploaded). Without a running flight this does
     * nothing, so it may be called on every check.
     */
    public synchronized void lastFlightTime(List<String> waypoints) {
        if (startTime == 0) {
            return;
        }
        List<String> points = new ArrayList<String>(waypoints);
        long duration = (System.currentTimeMillis() - startTime) / 1000;
        final JSONObject record = new JSONObject();
        try {
            record.put(WebUrlConfig.started_at, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(startTime)));
            record.put(WebUrlConfig.time_length, duration);
            record.put(WebUrlConfig.height, spUtils.getInt(spUtils.Maxhight));
            record.put(WebUrlConfig.distance, spUtils.getInt(spUtils.Maxdistance) * 100);
            record.put(WebUrlConfig.location, points.isEmpty() ? "" : points.get(0));
            record.put(WebUrlConfig.flight_path, TextUtils.join("|", points));
            record.put(UPLOADED, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startTime = 0;
        spUtils.putString(spUtils.Timestamp, "0");
        spUtils.putInt(spUtils.Flighttime, spUtils.getInt(spUtils.Flighttime) + (int) duration);

        synchronized (GetFlightData.class) {
            List<JSONObject> records = readRecords();
            records.add(0, record);
            saveRecords(records);
        }

        if (!TextUtils.isEmpty(GduApplication.getSingleApp().getToken())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadPending();
                }
            }).start();
        }
    }

    /** Stored records, newest first. */
    public static synchronized List<JSONObject> readRecords() {
        List<JSONObject> records = new ArrayList<JSONObject>();
        SpUtils spUtils = SpUtils.getInstance();
        String json = spUtils.getString(spUtils.Json, "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    private static synchronized void saveRecords(List<JSONObject> records) {
        SpUtils spUtils = SpUtils.getInstance();
        spUtils.putString(spUtils.Json, new JSONArray(records).toString());
    }

    /**
     * Uploads the records not yet on the server, on the calling thread.
     *
     * @return 0 when all are uploaded, else the first failure's code
     */
    public static int uploadPending() {
        FlightRecordBiz biz = new FlightRecordBiz();
        int result = 0;
        List<JSONObject> records = readRecords();
        for (JSONObject record : records) {
            if (record.optBoolean(UPLOADED)) {
                continue;
            }
            int code = biz.upload(record);
            if (code != 0) {
                result = code;
                break;
            }
            try {
                record.put(UPLOADED, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        synchronized (GetFlightData.class) {
            // Records added meanwhile are kept: the uploaded flags are copied onto the stored list.
            List<JSONObject> stored = readRecords();
            for (JSONObject record : stored) {
                for (JSONObject done : records) {
                    if (done.optBoolean(UPLOADED)
                            && done.optString(WebUrlConfig.started_at).equals(record.optString(WebUrlConfig.started_at))) {
                        try {
                            record.put(UPLOADED, true);
                            record.put(WebUrlConfig.log_id, done.optInt(WebUrlConfig.log_id));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            saveRecords(stored);
        }
        return result;
    }
}
