/*
 * Shows a fixed array of labels as centred rows, each built by ChannelAdapter.selectableRow, and
 * marks the row whose position equals the value given to setCurValue.
 */
package com.evralix.mvp_view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Choices of the remote controller's custom keys C1 and C2; the current value is shown selected.
 */
public class PlaneSetControlC1C2Adapter extends BaseAdapter {

    private final Activity activity;
    private final String[] data;
    /**
     * -1 matches no position, so no row is selected until setCurValue is called.
     */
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
        // With 8 dp padding and curValue 2, the third row shows orange and every other row white.
        return ChannelAdapter.selectableRow(activity, convertView, 8, data[position], position == curValue);
    }
}
