package com.evralix.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The undo/redo history of a picture being edited: every result is added, and the position moves
 * back (undo) and forward (redo) along the list.
 */
public class BitmapQueueUtils {

    private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private int current = -1;

    /** Adds a new result after the current one; results that were undone are dropped. */
    public void addBitmap(Bitmap bitmap) {
        while (bitmaps.size() > current + 1) {
            bitmaps.remove(bitmaps.size() - 1);
        }
        bitmaps.add(bitmap);
        current = bitmaps.size() - 1;
    }

    /** Undo: the result before the current one (the current one when there is none before). */
    public Bitmap getLastBitmap() {
        if (current > 0) {
            current--;
        }
        return current >= 0 ? bitmaps.get(current) : null;
    }

    /** Redo: the result after the current one (the current one when there is none after). */
    public Bitmap getNextBitmap() {
        if (current < bitmaps.size() - 1) {
            current++;
        }
        return current >= 0 ? bitmaps.get(current) : null;
    }

    /** How many steps can be redone. */
    public int getGoForwardCount() {
        return bitmaps.size() - 1 - current;
    }

    /** How many steps can be undone. */
    public int getCanCancelCount() {
        return Math.max(0, current);
    }
}
