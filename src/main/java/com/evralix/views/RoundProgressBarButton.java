/*
 * setProgress clamps the value and redraws. onDraw paints, centred in the view, a dark filled
 * disc, a progress arc just inside its rim, and the percentage text. Everything is sized from the
 * view's shorter side on every draw. setClickable in the constructor makes the view take touches
 * and report clicks.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A round button that shows the progress (0-100) of the job it started, e.g. a panorama shot. */
public class RoundProgressBarButton extends View {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public RoundProgressBarButton(Context context) {
        this(context, null);
    }

    public RoundProgressBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setColor(0x88000000);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setColor(0xFFFFA030);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Makes the view take touches and report clicks, as a plain View does not by default.
        setClickable(true);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the shorter side, at least 2 px. A 120 px view gets 10 px.
        float stroke = Math.max(2, size / 12);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, size / 2, mFillPaint);
        mArcPaint.setStrokeWidth(stroke);
        // A square with the disc's width, centred even in a non-square view, and inset by half the
        // stroke so the arc stays inside the disc.
        mOval.set(cx - size / 2 + stroke / 2, cy - size / 2 + stroke / 2, cx + size / 2 - stroke / 2, cy + size / 2 - stroke / 2);
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mArcPaint);
        mTextPaint.setTextSize(size / 4);
        // The ascent is negative and the descent positive, so subtracting half their sum moves the
        // baseline to put the text's middle on cy.
        canvas.drawText(mProgress + "%", cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
