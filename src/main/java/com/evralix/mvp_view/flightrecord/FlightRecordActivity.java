/*
 * Lists flight records stored on the phone, shows their count and total time, and opens a detail
 * dialog for a tapped record. The records list is filled by showRecords from GetFlightData and is
 * the single source for the adapter, the item clicks and the totals. initViews depends on
 * findViews having set the views. A synced record is fetched from the server on a background task
 * before its dialog is shown, while a local one is shown directly. The sync button runs
 * uploadPending off the main thread, reports the result code, and then reloads the list so the
 * upload flags refresh.
 */
package com.evralix.mvp_view.flightrecord;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_biz.FlightRecordBiz;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The flights recorded on this phone (GetFlightData), newest first, with their totals. The sync
 * button uploads the records not yet on the server (signing in first if needed).
 */
public class FlightRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * tv_empty is shown only when there are no records.
     */
    private TextView tv_total, tv_empty, tv_sync;
    private ListView listView;
    /**
     * Its isRunAnimation flag also serves as the guard against starting a second sync.
     */
    private Up2DowAnimationHelper animationHelper;
    /**
     * Emptied and refilled in place, never replaced, so the adapter keeps reading the same list
     * object.
     */
    private final List<JSONObject> records = new ArrayList<JSONObject>();

    @Override
    public int getContentView() {
        return R.layout.activity_flight_record;
    }

    @Override
    public void findViews() {
        tv_total = (TextView) findViewById(R.id.tv_flightRecord_total);
        tv_empty = (TextView) findViewById(R.id.tv_flightRecord_empty);
        tv_sync = (TextView) findViewById(R.id.tv_flightRecord_sync);
        listView = (ListView) findViewById(R.id.lv_flightRecord);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_FlightRecord));
        animationHelper = new Up2DowAnimationHelper(this, tv_sync);
        // The adapter is a field initializer, so it already exists when initViews runs.
        listView.setAdapter(adapter);
        showRecords();
    }

    @Override
    public void initLisenter() {
        tv_sync.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into records because the list has no header rows.
                showDetail(records.get(position));
            }
        });
    }

    /** A synced record opens with the server's copy (GetFlightRecordDetail); one only on this phone as stored here. */
    private void showDetail(final JSONObject record) {
        if (!record.optBoolean(GetFlightData.UPLOADED)) {
            showDetailDialog(record);
            return;
        }
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                // Runs off the main thread and looks the record up by its log_id; a null result is
                // reported as a network failure.
                return new FlightRecordBiz().detail(record.optInt(WebUrlConfig.log_id));
            }

            @Override
            protected void onPostExecute(JSONObject detail) {
                // Set once the activity is torn down; the result is dropped so no dialog or toast
                // is shown on a dead window.
                if (ViewHadDestory) {
                    return;
                }
                if (detail == null) {
                    dialogUtils.Toast(getString(R.string.Label_Record_List_noNetwork));
                } else {
                    showDetailDialog(detail);
                }
            }
        }.execute();
    }

    private void showDetailDialog(JSONObject record) {
        // Stored centimetres are divided by 100: a height of 12345 is shown as 123.45 m.
        String line = getString(R.string.flight_record_item,
                formatDuration(record.optLong(WebUrlConfig.time_length)),
                record.optInt(WebUrlConfig.height) / 100f,
                record.optInt(WebUrlConfig.distance) / 100f);
        new AlertDialog.Builder(this).setTitle(record.optString(WebUrlConfig.started_at))
                .setMessage(line + "\n" + record.optString(WebUrlConfig.location)).show();
    }

    private void showRecords() {
        // Clearing first keeps a reload from duplicating rows.
        records.clear();
        records.addAll(GetFlightData.readRecords());
        // Summed as a long in seconds: 205 and 3725 give 3930, which is shown as "1:05:30".
        long seconds = 0;
        for (JSONObject record : records) {
            seconds += record.optLong(WebUrlConfig.time_length);
        }
        tv_total.setText(getString(R.string.flight_record_total, records.size(), formatDuration(seconds)));
        tv_empty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** 205 s gives "03:25", 3725 s "1:02:05". */
    private static String formatDuration(long seconds) {
        // Hours appear only when nonzero, and minutes are what remains within the hour: 3600 gives
        // "1:00:00" and 59 gives "00:59".
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    @Override
    public void onClick(View v) {
        // Taps during a running sync are ignored, so only one upload runs at a time.
        if (animationHelper.isRunAnimation) {
            return;
        }
        // Without a token the sign-in screen opens and nothing is uploaded.
        if (TextUtils.isEmpty(GduApplication.getSingleApp().getToken())) {
            startActivity(new Intent(this, LoginAndRegisterActivity.class));
            return;
        }
        animationHelper.StartAnimation();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return GetFlightData.uploadPending();
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (ViewHadDestory) {
                    return;
                }
                animationHelper.DelayEndAnimation();
                // Zero means success; any other code is passed to visitHttpResult for its message.
                if (code == 0) {
                    dialogUtils.Toast(getString(R.string.flight_record_synced));
                } else {
                    visitHttpResult(code);
                }
                // Reloads after both success and failure so that partly uploaded records show
                // their new state.
                showRecords();
            }
        }.execute();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only TextView rows are ever created here, so a recycled view can always be cast.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(FlightRecordActivity.this);
                // 12 dp converted to pixels: a density of 2.0 gives 24 px on each side.
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            JSONObject record = records.get(position);
            // Heights and distances are stored in cm.
            String line = getString(R.string.flight_record_item,
                    formatDuration(record.optLong(WebUrlConfig.time_length)),
                    record.optInt(WebUrlConfig.height) / 100f,
                    record.optInt(WebUrlConfig.distance) / 100f);
            // The UPLOADED flag picks the label that marks a row as synced or only on this phone.
            String state = getString(record.optBoolean(GetFlightData.UPLOADED)
                    ? R.string.flight_record_uploaded : R.string.flight_record_local);
            row.setText(record.optString(WebUrlConfig.started_at) + "  " + state + "\n" + line);
            return row;
        }
    };
}
