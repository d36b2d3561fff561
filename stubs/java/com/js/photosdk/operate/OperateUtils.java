/* Stand-in for the photosdk sticker library (not served by any registry): builds ImageObjects placed on an OperateView. */
package com.js.photosdk.operate;

import android.content.Context;
import android.graphics.Bitmap;

public class OperateUtils {

    public OperateUtils(Context context) {
    }

    /**
     * Places the bitmap on the view. quadrant 1..4 puts its centre at (x, y) from the top-left,
     * top-right, bottom-left or bottom-right corner; 5 centres it on the view, moved by
     * (x, y) / 10 so that several stickers added in a row do not hide each other exactly.
     * Bitmaps larger than half the view are scaled down to fit into half of it.
     */
    public ImageObject getImageObject(Bitmap bm, OperateView view, int quadrant, int x, int y) {
        int w = view.getWidth();
        int h = view.getHeight();
        float cx;
        float cy;
        switch (quadrant) {
            case 1:
                cx = x;
                cy = y;
                break;
            case 2:
                cx = w - x;
                cy = y;
                break;
            case 3:
                cx = x;
                cy = h - y;
                break;
            case 4:
                cx = w - x;
                cy = h - y;
                break;
            default:
                int n = view.getItemCount() % 5;
                cx = w / 2f + n * x / 10f;
                cy = h / 2f + n * y / 10f;
                break;
        }
        ImageObject item = new ImageObject(bm, cx, cy);
        if (w > 0 && h > 0) {
            float scale = Math.min(w / 2f / bm.getWidth(), h / 2f / bm.getHeight());
            if (scale < 1f) {
                item.setScale(scale);
            }
        }
        return item;
    }
}
