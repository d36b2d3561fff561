/*
 * Draws one dot per real item of the attached ViewFlow. The dot count is the flow's sideBuffer,
 * and the filled dot is the flow's selected position modulo that count, so the positions of an
 * endless adapter wrap onto the same dots. ViewFlow.setFlowIndicator links the two views. The flow
 * then re-lays out this view when the item count changes and redraws it when the position changes.
 */
package com.evralix.views.AdBanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewFlow, one per real item, the current one filled.
 */
public class CircleFlowIndicator extends View {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewFlow viewFlow;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp, converted to pixels: at density 2 the radius is 6 px and the gap 16 px.
        radius = 3 * density;
        spacing = 8 * density;
        activePaint.setColor(Color.WHITE);
        inactivePaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
    }

    public void setViewFlow(ViewFlow viewFlow) {
        this.viewFlow = viewFlow;
        requestLayout();
        invalidate();
    }

    private int count() {
        return viewFlow == null ? 0 : viewFlow.getSideBuffer();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        // Dot diameters plus the gaps between them, e.g. 4 dots at density 2: 4*12 + 3*16 = 96 px,
        // plus padding.
        int w = (int) (getPaddingLeft() + getPaddingRight() + n * 2 * radius + Math.max(0, n - 1) * spacing);
        int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count();
        // The count is 0 only when no flow is attached, so this guards both the null viewFlow and
        // the modulo below.
        if (n == 0) {
            return;
        }
        // E.g. 4 real items and position 9 fill dot 1.
        int active = viewFlow.getSelectedItemPosition() % n;
        float total = n * 2 * radius + (n - 1) * spacing;
        // The row is centred in the full width, and x starts at the first dot's centre: width 200
        // and total 96 give x = 52 + 6 = 58.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(x, y, radius, i == active ? activePaint : inactivePaint);
            x += 2 * radius + spacing;
        }
    }
}
