/*
 * Supplies one text cell per music category name, read once from the vf_music_types string array.
 * setSelectPosition stores the chosen index and redraws every cell. getView then colours the cell
 * at that index white and marks it selected, and colours every other cell grey.
 */
package com.evralix.mvp_view.locaolmedia.helper;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * The music categories of the video editor, in the order the editor numbers them: 0 the user's
 * own tracks, 1 movie, 2 brisk, 3 sports, 4 soft, 5 adding tracks from a folder. The selected
 * category is drawn in white.
 */
public class MusicTypesAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mTypes;
    /**
     * Starts at 0, so the first category is highlighted until setSelectPosition is called.
     */
    private int selectPosition;

    public MusicTypesAdapter(Context context) {
        mContext = context;
        mTypes = context.getResources().getStringArray(R.array.vf_music_types);
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return mTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and only its text, selected state and colour are
        // reset below; a new cell gets its fixed styling once.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            // Turns 12 dp into pixels for the side padding, e.g. 24 px on a screen with density 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    mContext.getResources().getDisplayMetrics());
            tv.setPadding(padding, 0, padding, 0);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        tv.setText(mTypes[position]);
        tv.setSelected(position == selectPosition);
        tv.setTextColor(position == selectPosition ? Color.WHITE : 0xFF888888);
        return tv;
    }
}
