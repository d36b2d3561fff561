/*
 * Paints one filled rectangle whose top edge follows value divided by max. The setters only store
 * their values and invalidate; onDraw does the arithmetic.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One bar of a bar chart, growing from the bottom: value out of max, in the set colour. */
public class HistogramView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mValue;
    /**
     * Until setData is called, value is read out of 100.
     */
    private int mMax = 100;

    public HistogramView(Context context) {
        this(context, null);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GREEN);
    }

    public void setmColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setData(float value, int max) {
        mValue = value;
        mMax = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A max of zero or less draws nothing and avoids dividing by it.
        if (mMax <= 0) {
            return;
        }
        // The ratio is clamped to 0..1. For example, value 30 with max 120 gives 0.25, so on a 200
        // px view the bar's top is at 150. Value 150 with max 100 fills the view, and a negative
        // value draws a bar of no height.
        float ratio = Math.max(0, Math.min(1, mValue / mMax));
        canvas.drawRect(0, getHeight() * (1 - ratio), getWidth(), getHeight(), mPaint);
    }
}
