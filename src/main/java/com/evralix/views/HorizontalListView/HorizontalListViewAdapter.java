/*
 * Supplies one inflated item per icon and reuses recycled views through a holder kept in the
 * view's tag. The count follows the icon array, so the titles array needs at least as many
 * entries. On each getView, the position is compared with the selected index and the result is set
 * as the selected state of the image, the title and the container.
 */
package com.evralix.views.HorizontalListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * Strip of crop ratios: an icon with its title text ("1:1", "4:3", ...). One item is highlighted,
 * chosen with setSelectIndex.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final String[] mTitles;
    private final int[] mIconIDs;
    /**
     * -1 matches no position, so nothing is highlighted until setSelectIndex is called.
     */
    private int selectIndex = -1;

    public HorizontalListViewAdapter(Context context, String[] titles, int[] icons) {
        mInflater = LayoutInflater.from(context);
        mTitles = titles;
        mIconIDs = icons;
    }

    @Override
    public int getCount() {
        return mIconIDs.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, boxed.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        if (v == null) {
            // Inflating with a null root leaves the view without layout params; HorizontalListView
            // then gives it its defaults.
            v = mInflater.inflate(R.layout.list_item_filter, null);
            holder = new ViewHolder();
            holder.mImage = (ImageView) v.findViewById(R.id.img_list_item);
            holder.mTitle = (TextView) v.findViewById(R.id.text_list_item);
            holder.mContainer = (FrameLayout) v.findViewById(R.id.image_container);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Selected is set to true or false every time, because a recycled view may still carry
        // another position's selection.
        boolean selected = position == selectIndex;
        holder.mImage.setSelected(selected);
        holder.mTitle.setSelected(selected);
        holder.mContainer.setSelected(selected);
        holder.mImage.setImageResource(mIconIDs[position]);
        holder.mTitle.setText(mTitles[position]);
        return v;
    }

    /** Takes effect on the next getView; call notifyDataSetChanged to redraw. */
    public void setSelectIndex(int i) {
        selectIndex = i;
    }

    private static class ViewHolder {
        ImageView mImage;
        TextView mTitle;
        FrameLayout mContainer;
    }
}
