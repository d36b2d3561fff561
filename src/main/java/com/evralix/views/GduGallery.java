/*
 * Turns Gallery's item-selected callback into a one-method listener that receives only the
 * position.
 */
package com.evralix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/** A sideways-swiping option picker that reports the option that settles in the middle. */
public class GduGallery extends Gallery {

    public interface OnGduGalleryListener {
        void onItemSelected(int position);
    }

    public GduGallery(Context context) {
        super(context);
    }

    public GduGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGduGalleryListener(final OnGduGalleryListener listener) {
        // Replaces any OnItemSelectedListener set before. The listener is called without a null
        // check, so it must not be null.
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
