/*
 * Keeps one boolean that both the click handler and setCheckded write, and onDraw reads it to
 * place and colour the thumb on a pill-shaped track.
 */
package com.evralix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Photo / video switch: off (thumb left) is photo, on (thumb right) is video. A tap flips it and
 * tells the listener; setCheckded changes it without telling anyone.
 */
public class SwitchButtonView extends View {

    public interface OnCheckedChangeListener {
        void OnCheckedChange(boolean isOpen);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every draw so onDraw allocates nothing.
     */
    private final RectF mRect = new RectF();
    private OnCheckedChangeListener mListener;
    private boolean mChecked;

    public SwitchButtonView(Context context) {
        this(context, null);
    }

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(0x88000000);
        mThumbPaint.setColor(0xFFFFFFFF);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the listener runs, so isChecked called inside the
                // callback already returns the new value.
                mChecked = !mChecked;
                invalidate();
                if (mListener != null) {
                    mListener.OnCheckedChange(mChecked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /**
     * Sets the state without the listener, so a caller mirroring a value reported from elsewhere
     * does not trigger a new change.
     */
    public void setCheckded(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the shorter side: a 100 by 40 view gives r = 20, fully rounded ends, thumb radius
        // 16, centred at x = 20 when off and x = 80 when on.
        float r = Math.min(w, h) / 2;
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, r, r, mTrackPaint);
        // The colour is set on each draw because one Paint serves both states.
        mThumbPaint.setColor(mChecked ? 0xFFFF3B30 : 0xFFFFFFFF);
        float cx = mChecked ? w - r : r;
        canvas.drawCircle(cx, h / 2, r * 0.8f, mThumbPaint);
    }
}
