/*
 * Feeds a gallery with one square view per item: image resources when isPhoto is set, text labels
 * otherwise. The count, the items and the views all read only the array that isPhoto chooses, so
 * the other array is never touched.
 */
package com.evralix.views.GalleryAdapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.views.GduGallery;

/**
 * Items of a camera-setting gallery: texts (names), or images when isPhoto is set. The gallery
 * itself dims the items that are not selected.
 */
public class ZorroCameraSettingAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mNames;
    private final boolean isPhoto;
    private final int[] mImages;

    public ZorroCameraSettingAdapter(Context context, String[] names, GduGallery gallery, boolean isPhoto, int[] images) {
        this.mContext = context;
        this.mNames = names;
        this.isPhoto = isPhoto;
        this.mImages = images;
    }

    @Override
    public int getCount() {
        return isPhoto ? mImages.length : mNames.length;
    }

    @Override
    public Object getItem(int position) {
        // The cast to Object boxes the resource id, so both branches of the conditional yield an
        // Object.
        return isPhoto ? (Object) mImages[position] : mNames[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 48 dp converted to pixels, for example 96 px at density 2, is used as both the width and
        // the height of every item.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, mContext.getResources().getDisplayMetrics());
        if (isPhoto) {
            // A recycled view is reused only if it is an ImageView; otherwise a new one is made.
            // The text branch below checks for a TextView in the same way.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
            imageView.setImageResource(mImages[position]);
            imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
            return imageView;
        }
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        textView.setText(mNames[position]);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new Gallery.LayoutParams(size, size));
        return textView;
    }
}
