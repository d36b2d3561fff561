/* Stand-in for the photosdk sticker library (not served by any registry): a View that draws image objects (stickers) over a background bitmap; the user selects, drags, pinch-scales and deletes them, and save() leaves the composed picture without the editing marks. */
package com.js.photosdk.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class OperateView extends View {

    /** Told when the user deletes a sticker with its corner button. */
    public interface OnDeleteStickerListener {
        void onClick();
    }

    private final Bitmap bgBmp;
    private final List<ImageObject> imgLists = new ArrayList<ImageObject>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float buttonRadius;
    private boolean multiAdd;
    private OnDeleteStickerListener deleteListener;
    private ImageObject dragged;
    private float lastX, lastY;
    private float startDistance;
    private float startScale;

    public OperateView(Context context, Bitmap resizeBmp) {
        super(context);
        bgBmp = resizeBmp;
        float density = getResources().getDisplayMetrics().density;
        buttonRadius = 10 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(density);
        buttonPaint.setColor(Color.WHITE);
        buttonPaint.setStrokeWidth(2 * density);
    }

    /** With multiAdd, added stickers stay; otherwise a new one replaces the previous one. */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void setOnDeleteStickerListener(OnDeleteStickerListener listener) {
        deleteListener = listener;
    }

    public int getItemCount() {
        return imgLists.size();
    }

    public void addItem(ImageObject item) {
        if (item == null) {
            return;
        }
        if (!multiAdd) {
            imgLists.clear();
        }
        for (ImageObject o : imgLists) {
            o.setSelected(false);
        }
        item.setSelected(true);
        imgLists.add(item);
        invalidate();
    }

    /** Ends editing: no sticker stays selected, so the view shows only the composed picture. */
    public void save() {
        for (ImageObject o : imgLists) {
            o.setSelected(false);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(bgBmp.getWidth(), widthMeasureSpec),
                resolveSize(bgBmp.getHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bgBmp, null, new RectF(0, 0, getWidth(), getHeight()), paint);
        for (ImageObject o : imgLists) {
            o.draw(canvas, paint);
            if (o.isSelected()) {
                RectF r = o.getBounds();
                canvas.drawRect(r, framePaint);
                // Delete button: a white circle with a cross at the top-right corner.
                canvas.drawCircle(r.right, r.top, buttonRadius, buttonPaint);
                buttonPaint.setColor(Color.BLACK);
                float d = buttonRadius / 2;
                canvas.drawLine(r.right - d, r.top - d, r.right + d, r.top + d, buttonPaint);
                canvas.drawLine(r.right - d, r.top + d, r.right + d, r.top - d, buttonPaint);
                buttonPaint.setColor(Color.WHITE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ImageObject selected = selectedItem();
                if (selected != null && onDeleteButton(selected, x, y)) {
                    imgLists.remove(selected);
                    dragged = null;
                    if (deleteListener != null) {
                        deleteListener.onClick();
                    }
                    invalidate();
                    return true;
                }
                dragged = null;
                // The topmost sticker under the finger is selected.
                for (int i = imgLists.size() - 1; i >= 0; i--) {
                    if (imgLists.get(i).contains(x, y)) {
                        dragged = imgLists.get(i);
                        break;
                    }
                }
                for (ImageObject o : imgLists) {
                    o.setSelected(o == dragged);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (dragged != null && event.getPointerCount() >= 2) {
                    startDistance = distance(event);
                    startScale = dragged.getScale();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    if (event.getPointerCount() >= 2 && startDistance > 0) {
                        dragged.setScale(Math.max(0.1f, startScale * distance(event) / startDistance));
                    } else {
                        dragged.moveBy(x - lastX, y - lastY);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                startDistance = 0;
                // Dragging goes on with the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startDistance = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private ImageObject selectedItem() {
        for (ImageObject o : imgLists) {
            if (o.isSelected()) {
                return o;
            }
        }
        return null;
    }

    private boolean onDeleteButton(ImageObject o, float x, float y) {
        RectF r = o.getBounds();
        float dx = x - r.right;
        float dy = y - r.top;
        return dx * dx + dy * dy <= buttonRadius * buttonRadius * 4;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
