/*
 * Copies the networks passed to setData into its own list and shows each one as a row with its
 * name, its signal in dBm and a connect button. A click hands that row's WifiInfo to the listener
 * set through setOnConnectListener. Rows are built in code rather than from a layout, and a reused
 * row is recognised by the Row holder kept in its tag.
 */
package com.evralix.mvp_view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.drone.WifiInfo;
import com.evralix.phonedrone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi networks found by the remote controller: name, signal (dBm) and a connect button that
 * reports the network to the listener.
 */
public class WifiInfoAdapter extends BaseAdapter {

    public interface OnWifiConnectListener {
        void onConnectClick(WifiInfo wifiInfo);
    }

    private final Activity activity;
    /**
     * Because this is the adapter's own list, adding or removing items in the caller's list shows
     * only after setData is called again.
     */
    private final List<WifiInfo> data = new ArrayList<WifiInfo>();
    private OnWifiConnectListener onConnectListener;

    public WifiInfoAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnConnectListener(OnWifiConnectListener onConnectListener) {
        this.onConnectListener = onConnectListener;
    }

    /** null clears the list */
    public void setData(List<WifiInfo> list) {
        // Clearing first makes each call replace the rows instead of appending to them.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        if (convertView == null) {
            row = new Row();
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // Converts 8 dp to pixels, so a screen with density 2.0 gets 16 px of padding.
            int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.ssid = new TextView(activity);
            row.ssid.setTextColor(Color.WHITE);
            // A width of 0 with weight 1 lets the name take whatever space the signal and the
            // button leave.
            layout.addView(row.ssid, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.rssi = new TextView(activity);
            row.rssi.setTextColor(Color.WHITE);
            row.rssi.setPadding(padding, 0, padding, 0);
            layout.addView(row.rssi);
            row.connect = new Button(activity);
            row.connect.setText(R.string.Label_wifi_connect);
            layout.addView(row.connect);
            // The holder in the tag lets a recycled row skip rebuilding its views.
            layout.setTag(row);
            convertView = layout;
        } else {
            row = (Row) convertView.getTag();
        }
        final WifiInfo wifiInfo = data.get(position);
        row.ssid.setText(wifiInfo.getWifiSSID());
        // A signal of -60 reads "-60 dBm".
        row.rssi.setText(wifiInfo.getWifiRSSI() + " dBm");
        // The click handler is set again on every bind, so a reused row reports its current
        // network rather than the one it was built for. The listener is read at click time, so one
        // set later still applies.
        row.connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConnectListener != null) {
                    onConnectListener.onConnectClick(wifiInfo);
                }
            }
        });
        return convertView;
    }

    private static class Row {
        TextView ssid;
        TextView rssi;
        Button connect;
    }
}
