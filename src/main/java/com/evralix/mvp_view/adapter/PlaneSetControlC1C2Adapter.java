package com.evralix.mvp_view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Choices of the remote controller's custom keys C1 and C2; the current value is shown selected.
 */
public class PlaneSetControlC1C2Adapter extends BaseAdapter {

    private final Activity activity;
    private final String[] data;
    private int curValue = -1;

    public PlaneSetControlC1C2Adapter(Activity activity, String[] data) {
        this.activity = activity;
        this.data = data;
    }

    public void setCurValue(int curValue) {
        this.curValue = curValue;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(activity);
            int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        row.setText(data[position]);
        row.setSelected(position == curValue);
        row.setTextColor(position == curValue ? Color.rgb(0xff, 0x84, 0x00) : Color.WHITE);
        return row;
    }
}
