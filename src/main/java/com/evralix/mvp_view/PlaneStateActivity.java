/*
 * Lists label and value rows for the drone's current state, read from GlobalVariable fields. A
 * Runnable on a main-thread Handler rebuilds the values array, tells the adapter to redraw, and
 * reposts itself every REFRESH_MS. It is posted in onResume and removed in onPause, so polling
 * happens only while the screen is in the foreground. The adapter pairs labels[i] with values[i].
 */
package com.evralix.mvp_view;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;

/**
 * Aircraft state, opened from the flight screen's title: the drone's link, battery, position and
 * sensor values as the drone reports them, refreshed every second. Row labels come from
 * R.array.Array_PlaneStateLabels, in the order of values().
 */
public class PlaneStateActivity extends BaseActivity {

    private static final long REFRESH_MS = 1000;

    private ListView listView;
    private String[] labels;
    /**
     * Starts empty, so the list shows no rows until the first refresh that onResume posts.
     */
    private String[] values = new String[0];
    private final Handler handler = new Handler();

    @Override
    public int getContentView() {
        return R.layout.activity_plane_state;
    }

    @Override
    public void findViews() {
        listView = (ListView) findViewById(R.id.lv_plane_state);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_PlaneState));
        labels = getResources().getStringArray(R.array.Array_PlaneStateLabels);
        listView.setAdapter(adapter);
    }

    @Override
    public void initLisenter() {
    }

    /**
     * Connection, plane type, serial number, drone battery (%), remote battery (%), satellites,
     * position, height (m), distance (m), flying, locked, temperature, compass calibration needed,
     * firmware version. Heights come in cm, the distance in m.
     */
    private String[] values() {
        // Builds 14 entries that must stay in the order of the label array. Negative battery and
        // distance values, a GPS_Lat_valid of -1 and a null planeVersion show "--". A battery of
        // 80 shows "80%". Coordinates get six decimals, e.g. "22.543100, 113.934500". height_drone
        // is divided by 100 with one decimal, so 1234 shows "12.3". Compass calibration is true
        // for any non-zero value.
        return new String[]{
                String.valueOf(GlobalVariable.connStateEnum),
                String.valueOf(GlobalVariable.planType),
                GlobalVariable.SN,
                GlobalVariable.power_drone < 0 ? "--" : GlobalVariable.power_drone + "%",
                GlobalVariable.power_rc < 0 ? "--" : GlobalVariable.power_rc + "%",
                String.valueOf(GlobalVariable.satellite_drone),
                GlobalVariable.GPS_Lat_valid == -1 ? "--"
                        : String.format("%.6f, %.6f", GlobalVariable.GPS_Lat_valid, GlobalVariable.GPS_Lon_valid),
                String.format("%.1f", GlobalVariable.height_drone / 100f),
                GlobalVariable.flyDistance < 0 ? "--" : String.valueOf(GlobalVariable.flyDistance),
                // droneFlyState 1 and -1 mean landed, as the main screen reads it.
                String.valueOf(GlobalVariable.droneFlyState != 1 && GlobalVariable.droneFlyState != -1),
                String.valueOf(GlobalVariable.planeHadLock),
                GlobalVariable.DroneTemp + "°C",
                String.valueOf(GlobalVariable.magnetometerNeedCalibration != 0),
                GlobalVariable.planeVersion == null ? "--" : GlobalVariable.planeVersion};
    }

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // The whole array is replaced rather than edited in place, and the adapter then
            // redraws every row.
            values = values();
            adapter.notifyDataSetChanged();
            // Reposting itself turns this into a one-second loop on the main thread, which runs
            // until removeCallbacks in onPause.
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // post rather than postDelayed, so values appear at once on resume instead of a second
        // later.
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        // Removing the callback ends the loop, so no refresh runs while the screen is paused.
        handler.removeCallbacks(refresh);
        super.onPause();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // If the label array and values() differ in length, only the shorter count of rows is
            // shown; for example, 14 values and 12 labels give 12 rows.
            return Math.min(labels.length, values.length);
        }

        @Override
        public Object getItem(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews; a recycled row keeps its padding and layout parameters,
            // and only its text is reset.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(PlaneStateActivity.this);
                int padding = (int) (10 * getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                // AbsListView.LayoutParams is the type a ListView expects for its child views.
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.setText(labels[position] + ": " + values[position]);
            return row;
        }
    };
}
