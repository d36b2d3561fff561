/*
 * Runs a background check after a drone connects. The worker thread first works out the country,
 * by reverse geocoding the phone position in GduApplication or else falling back to
 * GlobalVariable.countryCode, and stops unless the country is CN. It then polls GlobalVariable.SN
 * until a serial number appears and sends it to the registry query. When the answer says the drone
 * is absent, it posts a reminder dialog to the main thread. The destroyed flag, set by onDestory,
 * is read on both threads, so a late answer shows nothing once the screen is gone.
 */
package com.evralix.mvp_view.uav_realname_register;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name registration check on the Device tab: when a drone connects inside China (found by
 * reverse geocoding the phone's position), the drone's serial number is looked up in the UAV
 * registry (WebUrlConfig.UAV_URL); an unregistered drone gets a reminder dialog. Each serial
 * number is checked once per run.
 */
public class DeviceFragmentUAVRegisterHelper {

    /**
     * Together these cap the wait for the serial number at 10 × 500 ms, about five seconds, before
     * the check gives up.
     */
    private static final int SN_WAIT_STEPS = 10;
    private static final long SN_WAIT_STEP_MS = 500;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by onDestory on the caller's thread and read by the worker and by the posted dialog
     * task, hence volatile.
     */
    private volatile boolean destroyed;
    /**
     * Set only after the registry gave a definite 0 or 1, so a serial whose query failed (-1) is
     * tried again on the next call.
     */
    private String checkedSN;
    private Thread thread;

    public DeviceFragmentUAVRegisterHelper(Activity activity) {
        this.activity = activity;
    }

    public void startReverseGeocod() {
        // At most one check runs at a time; a call made while the previous thread is alive is
        // dropped, not queued.
        if (thread != null && thread.isAlive()) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Geocoder.getFromLocation blocks on I/O, which is one reason the whole check runs
                // off the main thread.
                if (!"CN".equals(countryCode())) {
                    return;
                }
                // The serial number is asked from the drone right before this runs.
                String sn = GlobalVariable.SN;
                // Polls while the serial is empty. Example: if SN arrives 1.2 s in, the reads
                // after 0.5 s and 1.0 s find nothing and the read after the third sleep (1.5 s)
                // finds it. If it never arrives, the loop ends after ten sleeps with sn still
                // empty.
                for (int i = 0; i < SN_WAIT_STEPS && TextUtils.isEmpty(sn) && !destroyed; i++) {
                    try {
                        Thread.sleep(SN_WAIT_STEP_MS);
                    } catch (InterruptedException e) {
                        // onDestory interrupts the thread, so an interrupt simply ends the check.
                        return;
                    }
                    sn = GlobalVariable.SN;
                }
                // destroyed is tested again because the wait loop can also end on it.
                if (TextUtils.isEmpty(sn) || sn.equals(checkedSN) || destroyed) {
                    return;
                }
                int registered = queryRegistered(sn);
                // A network or parse failure shows nothing and leaves checkedSN unchanged.
                if (registered < 0) {
                    return;
                }
                checkedSN = sn;
                if (registered == 0) {
                    showReminder();
                }
            }
        });
        thread.start();
    }

    /** Country of the phone's position, or the one the main screen located. */
    private String countryCode() {
        // A position of exactly 0,0 is taken as unknown and skips geocoding.
        if (GduApplication.gpsLat != 0 || GduApplication.gpsLon != 0) {
            try {
                List<Address> addresses = new Geocoder(activity, Locale.getDefault())
                        .getFromLocation(GduApplication.gpsLat, GduApplication.gpsLon, 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                    // Upper-cased so the caller's comparison with "CN" does not depend on the case
                    // the geocoder returns.
                    return addresses.get(0).getCountryCode().toUpperCase();
                }
            } catch (IOException e) {
                // A geocoder failure falls through to the stored country code instead of ending
                // the check.
                e.printStackTrace();
            }
        }
        return GlobalVariable.countryCode;
    }

    /** 1 registered, 0 not registered, -1 no answer. */
    private int queryRegistered(String sn) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(WebUrlConfig.factoryid, WebUrlConfig.FACTORYID);
        params.put(WebUrlConfig.uav_ident, sn);
        try {
            String result = HttpUtil.sendPost(WebUrlConfig.UAV_URL + WebUrlConfig.QueryUavRegisterState, params);
            if (TextUtils.isEmpty(result)) {
                return -1;
            }
            JSONObject answer = new JSONObject(result);
            // A missing error field reads as -1, so only an explicit error of 0 counts as an
            // answer.
            if (answer.optInt("error", -1) != 0) {
                return -1;
            }
            JSONObject data = answer.optJSONObject("data");
            // A successful reply with no data object, or without a true exist flag, is taken as
            // not registered (0).
            return data != null && data.optBoolean("exist") ? 1 : 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void showReminder() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The task may run after the screen is gone, so both conditions are checked again
                // here on the main thread.
                if (destroyed || activity.isFinishing()) {
                    return;
                }
                new DialogUtils(activity).createDialogWithSingleBtn(activity.getString(R.string.uav_register_title),
                        activity.getString(R.string.uav_register_content), activity.getString(R.string.Label_Sure));
            }
        });
    }

    public void onDestory() {
        // The flag stops the wait loop and any pending dialog. The interrupt wakes a thread
        // sleeping in the wait loop.
        destroyed = true;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
