/* Stand-in for the photosdk sticker library (not served by any registry): one image (a sticker) placed on the OperateView at a point, with a scale. */
package com.js.photosdk.operate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class ImageObject {

    protected Bitmap srcBm;
    /** Centre of the image on the view. */
    protected final PointF mPoint = new PointF();
    protected float mScale = 1f;
    protected boolean mSelected;

    public ImageObject(Bitmap srcBm, float centerX, float centerY) {
        this.srcBm = srcBm;
        mPoint.set(centerX, centerY);
    }

    public Bitmap getSrcBm() {
        return srcBm;
    }

    public PointF getPoint() {
        return mPoint;
    }

    public void moveBy(float dx, float dy) {
        mPoint.offset(dx, dy);
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /** Where the image is drawn on the view. */
    public RectF getBounds() {
        float w = srcBm.getWidth() * mScale / 2;
        float h = srcBm.getHeight() * mScale / 2;
        return new RectF(mPoint.x - w, mPoint.y - h, mPoint.x + w, mPoint.y + h);
    }

    public boolean contains(float x, float y) {
        return getBounds().contains(x, y);
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(srcBm, null, getBounds(), paint);
    }
}
