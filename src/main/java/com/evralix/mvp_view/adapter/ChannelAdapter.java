package com.evralix.mvp_view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Image-channel list: one row per channel label ("Channel 149"); the channel in use is shown
 * selected.
 */
public class ChannelAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<String> data;
    private String currentChannel;

    public ChannelAdapter(Activity activity, List<String> data) {
        this.activity = activity;
        this.data = data;
    }

    /** label of the channel in use, in the same form as the rows */
    public void setCurrentChannel(String currentChannel) {
        this.currentChannel = currentChannel;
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
        String label = data.get(position);
        return selectableRow(activity, convertView, 10, label, label.equals(currentChannel));
    }

    /** A centred one-line row of a settings list; the selected one is orange, the others white. */
    static TextView selectableRow(Activity activity, View convertView, int paddingDp, String text, boolean selected) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(activity);
            int padding = (int) (paddingDp * activity.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        row.setText(text);
        row.setSelected(selected);
        row.setTextColor(selected ? Color.rgb(0xff, 0x84, 0x00) : Color.WHITE);
        return row;
    }
}
