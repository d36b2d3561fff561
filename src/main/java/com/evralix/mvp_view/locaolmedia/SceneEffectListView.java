/*
 * Builds a horizontal RecyclerView whose first item is an undo button and whose other items are
 * round coloured buttons, one for each entry of EFFECT_CODES. Each effect button gets its own
 * PressListener. That listener schedules the press on a main-thread Handler and cancels it on
 * release, so the delegate sees a press and its release as a pair only when the hold outlasts
 * PRESS_DELAY. The undo item's look and clickability follow mUndoEnabled, and
 * updateUndoButtonState refreshes them.
 */
package com.evralix.mvp_view.locaolmedia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row of scene effect buttons, led by an undo button. An effect is applied for as long as its
 * button is held: pressing longer than a moment starts it (onPressSceneEffect) and letting go
 * ends it (onReleaseSceneEffect); a short tap only reports onItemSignalClick.
 */
public class SceneEffectListView extends RecyclerView {

    public interface SceneEffectListViewDelegate {
        void onUndo();

        void onPressSceneEffect(String code);

        void onReleaseSceneEffect(String code);

        void onItemSignalClick();
    }

    /** Codes of the scene effects, in button order. */
    public static final String[] EFFECT_CODES = {
            "Shake", "Blur", "SoulOut", "Signal", "Lightning", "XRay", "Heartbeat", "Mirror", "Flash", "OldTV"};
    /**
     * Matched to EFFECT_CODES by index, so both arrays must keep the same length and order.
     */
    private static final int[] EFFECT_COLORS = {
            0xFFF5A623, 0xFF4A90E2, 0xFF9B59B6, 0xFF2ECC71, 0xFFF1C40F,
            0xFF1ABC9C, 0xFFE74C3C, 0xFF3498DB, 0xFFECF0F1, 0xFF95A5A6};
    /** How long a button must be held before the effect starts, in ms. */
    private static final long PRESS_DELAY = 200;

    private SceneEffectListViewDelegate mDelegate;
    private boolean mUndoEnabled;
    /**
     * Bound to the main looper, so the delayed press runs on the UI thread whatever thread posted
     * it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SceneEffectListView(Context context) {
        this(context, null);
    }

    public SceneEffectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new EffectAdapter());
    }

    /**
     * Linear search by code; an unknown or null code gives white.
     */
    public static int colorOf(String code) {
        for (int i = 0; i < EFFECT_CODES.length; i++) {
            if (EFFECT_CODES[i].equals(code)) {
                return EFFECT_COLORS[i];
            }
        }
        return Color.WHITE;
    }

    public void setDelegate(SceneEffectListViewDelegate delegate) {
        mDelegate = delegate;
    }

    /** Undo is usable only while there is an effect to remove. */
    public void updateUndoButtonState(boolean enabled) {
        mUndoEnabled = enabled;
        // Rebinds only position 0, the undo item.
        getAdapter().notifyItemChanged(0);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the undo image and type 1 is an effect text button; onCreateViewHolder
            // builds the view from this.
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                ImageView undo = new ImageView(getContext());
                undo.setImageResource(android.R.drawable.ic_menu_revert);
                undo.setScaleType(ImageView.ScaleType.CENTER);
                view = undo;
            } else {
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setTextColor(Color.WHITE);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                view = button;
            }
            // Every item is a 56 dp square with 4 dp of margin on the left and right.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(dp(56), dp(56));
            params.setMargins(dp(4), 0, dp(4), 0);
            view.setLayoutParams(params);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                holder.itemView.setEnabled(mUndoEnabled);
                holder.itemView.setAlpha(mUndoEnabled ? 1f : 0.4f);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads mUndoEnabled at the moment of the click, not the value it had at
                        // bind time.
                        if (mUndoEnabled && mDelegate != null) {
                            mDelegate.onUndo();
                        }
                    }
                });
                return;
            }
            // Shifted by one because the undo button takes position 0, so position 1 shows
            // "Shake".
            final String code = EFFECT_CODES[position - 1];
            TextView button = (TextView) holder.itemView;
            button.setText(code);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            // Masking the alpha byte with 0xCC draws the button at 80 percent opacity; for example
            // 0xFFF5A623 becomes 0xCCF5A623.
            background.setColor(colorOf(code) & 0xCCFFFFFF);
            button.setBackground(background);
            // Each bind gives the view a new listener tied to this position's code.
            button.setOnTouchListener(new PressListener(code));
        }

        @Override
        public int getItemCount() {
            return EFFECT_CODES.length + 1;
        }
    }

    /** Turns holding a button into press and release of its effect. */
    private class PressListener implements OnTouchListener {
        private final String code;
        /**
         * Becomes true only when pressRun has run, which means the hold lasted PRESS_DELAY.
         */
        private boolean pressed;
        private final Runnable pressRun = new Runnable() {
            @Override
            public void run() {
                pressed = true;
                if (mDelegate != null) {
                    mDelegate.onPressSceneEffect(code);
                }
            }
        };

        PressListener(String code) {
            this.code = code;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The list must not scroll away while an effect is held.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    pressed = false;
                    v.setPressed(true);
                    // If the finger lifts first, removeCallbacks cancels this and the touch counts
                    // as a tap.
                    mHandler.postDelayed(pressRun, PRESS_DELAY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    mHandler.removeCallbacks(pressRun);
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    if (mDelegate != null) {
                        if (pressed) {
                            mDelegate.onReleaseSceneEffect(code);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            mDelegate.onItemSignalClick();
                        }
                    }
                    // Cleared so the next touch on this button starts from a plain state.
                    pressed = false;
                    return true;
            }
            // All other actions, moves included, are consumed too, so the button keeps the whole
            // gesture.
            return true;
        }
    }
}
