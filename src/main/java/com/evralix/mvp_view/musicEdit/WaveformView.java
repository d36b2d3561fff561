/*
 * Keeps every position in pixels at the current zoom: the selection bounds, the scroll offset and
 * the playback line share that unit and are rescaled together when the zoom changes. A caller sets
 * a SoundFile, then calls recomputeHeights, then setParameters and setPlayback; onDraw paints
 * nothing until heights exist. The conversion helpers translate between seconds, milliseconds,
 * frames and these pixels using the sample rate and the samples per frame. Input changes no
 * positions here; gestures only reach the listener.
 */
package com.evralix.mvp_view.musicEdit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.evralix.mvp_view.musicEdit.soundfile.SoundFile;

/**
 * Draws the loudness of a SoundFile as vertical bars, one pixel per frame at the normal zoom, and
 * scrolls by an offset in pixels. The part between start and end is drawn brighter and the
 * playback position as a line. Touches, flings and pinches are passed to the WaveformListener,
 * which decides the positions.
 */
public class WaveformView extends View {

    /**
     * Touch x values are within the view, not screen positions; waveformFling receives only the
     * horizontal fling velocity.
     */
    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    /** Pixels per frame at each zoom level. */
    private static final float[] ZOOM_FACTORS = {0.25f, 0.5f, 1f, 2f, 4f};
    /**
     * Index 2 is factor 1: one pixel per frame.
     */
    private static final int DEFAULT_ZOOM = 2;

    private final Paint mSelectedPaint = new Paint();
    private final Paint mUnselectedPaint = new Paint();
    private final Paint mPlaybackPaint = new Paint();
    private final Paint mGridPaint = new Paint();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    private SoundFile mSoundFile;
    /** Height of each frame, 0..1. */
    private float[] mHeights;
    private int mZoomLevel = DEFAULT_ZOOM;
    private int mSampleRate;
    private int mSamplesPerFrame;
    /**
     * Pixel of the whole waveform, at the current zoom, shown at the view's left edge.
     */
    private int mOffset;
    private int mSelectionStart;
    private int mSelectionEnd;
    /**
     * -1 draws no playback line; any other value is a waveform pixel.
     */
    private int mPlaybackPos = -1;
    /**
     * Horizontal span at the last zoom step, the baseline for the next 40-pixel change.
     */
    private float mInitialScaleSpan;
    private WaveformListener mListener;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        mSelectedPaint.setColor(Color.WHITE);
        mUnselectedPaint.setColor(0xFF7A7A7A);
        mPlaybackPaint.setColor(0xFFFFC000);
        mGridPaint.setColor(0x33FFFFFF);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // vx is in pixels per second; the vertical velocity is not passed on.
                if (mListener != null) {
                    mListener.waveformFling(vx);
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                mInitialScaleSpan = Math.abs(d.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // A spread or pinch of 40 pixels changes the zoom by one level.
                float span = Math.abs(d.getCurrentSpanX());
                if (span - mInitialScaleSpan > 40 && mListener != null) {
                    mListener.waveformZoomIn();
                    // The baseline moves after each step, so a spread of 85 pixels from the start
                    // gives two zoom-ins, one past 40 and one past 80.
                    mInitialScaleSpan = span;
                } else if (span - mInitialScaleSpan < -40 && mListener != null) {
                    mListener.waveformZoomOut();
                    mInitialScaleSpan = span;
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    public boolean hasSoundFile() {
        return mSoundFile != null;
    }

    public void setSoundFile(SoundFile soundFile) {
        mSoundFile = soundFile;
        mSampleRate = soundFile.getSampleRate();
        mSamplesPerFrame = soundFile.getSamplesPerFrame();
        // A new file starts back at the normal zoom and drops the old heights, so recomputeHeights
        // must run before anything is drawn.
        mZoomLevel = DEFAULT_ZOOM;
        mHeights = null;
    }

    /**
     * Turns the frame gains into heights 0..1: lightly smoothed with the neighbours and scaled so
     * that the loudest 1% of frames reach the top.
     */
    public void recomputeHeights(float density) {
        if (mSoundFile == null) {
            return;
        }
        int[] gains = mSoundFile.getFrameGains();
        int n = gains.length;
        float[] smoothed = new float[n];
        for (int i = 0; i < n; i++) {
            // At the edges the missing neighbour is the frame itself, so gains 0, 8, 0 smooth to
            // 2, 4, 2.
            float prev = gains[Math.max(0, i - 1)];
            float next = gains[Math.min(n - 1, i + 1)];
            smoothed[i] = prev / 4f + gains[i] / 2f + next / 4f;
        }
        float[] sorted = smoothed.clone();
        java.util.Arrays.sort(sorted);
        // For 100 frames this is index 98 of the sorted values, so the loudest frame clips to 1;
        // with no frames the divisor is 1.
        float top = n == 0 ? 1 : sorted[Math.max(0, (int) (n * 0.99f) - 1)];
        // Silent input would give a top of 0; using 1 avoids dividing by zero and leaves every
        // height at 0.
        if (top <= 0) {
            top = 1;
        }
        mHeights = new float[n];
        for (int i = 0; i < n; i++) {
            mHeights[i] = Math.min(1f, smoothed[i] / top);
        }
        // Stroke widths of one density pixel are only set here, so the grid and playback lines get
        // them once heights are computed.
        mGridPaint.setStrokeWidth(density);
        mPlaybackPaint.setStrokeWidth(density);
        invalidate();
    }

    private float zoomFactor() {
        return ZOOM_FACTORS[mZoomLevel];
    }

    public boolean canZoomIn() {
        return mZoomLevel < ZOOM_FACTORS.length - 1;
    }

    public boolean canZoomOut() {
        return mZoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(mZoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(mZoomLevel - 1);
        }
    }

    /** Rescales every pixel position and keeps the centre of the view on the same moment. */
    private void setZoomLevel(int level) {
        // From level 2 to 3 the ratio is 2: a start of 100 becomes 200, and with offset 50 in a
        // 400-pixel view the centre 250 becomes 500, giving offset 300.
        float ratio = ZOOM_FACTORS[level] / zoomFactor();
        mZoomLevel = level;
        mSelectionStart = (int) (mSelectionStart * ratio);
        mSelectionEnd = (int) (mSelectionEnd * ratio);
        // -1 stays -1, so no line appears after a zoom.
        if (mPlaybackPos >= 0) {
            mPlaybackPos = (int) (mPlaybackPos * ratio);
        }
        int center = mOffset + getMeasuredWidth() / 2;
        // Clamped at 0 so zooming out near the start never scrolls before the first pixel.
        mOffset = Math.max(0, (int) (center * ratio) - getMeasuredWidth() / 2);
        invalidate();
    }

    /** Width of the whole waveform in pixels at the current zoom. */
    public int maxPos() {
        return mSoundFile == null ? 0 : (int) (mSoundFile.getNumFrames() * zoomFactor());
    }

    private double pixelsPerSecond() {
        // Frames per second times pixels per frame: 44100 Hz over 1024 samples is about 43.07
        // frames, so about 43 pixels a second at factor 1.
        return (double) mSampleRate / mSamplesPerFrame * zoomFactor();
    }

    public int secondsToFrames(double seconds) {
        // Frames do not depend on zoom; rounded to the nearest, so 1 s at 44100 Hz is 43.07 and
        // gives 43.
        return (int) (seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * pixelsPerSecond() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // Returns 0 before a sound file sets a sample rate, when pixelsPerSecond cannot be used.
        return mSampleRate == 0 ? 0 : pixels / pixelsPerSecond();
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs / 1000.0 * pixelsPerSecond() + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        // Rounded to the nearest millisecond: at about 43.07 pixels a second, 100 pixels gives
        // 2322.
        return mSampleRate == 0 ? 0 : (int) (pixels * 1000.0 / pixelsPerSecond() + 0.5);
    }

    /**
     * Values are pixels at the current zoom; no redraw is requested here.
     */
    public void setParameters(int start, int end, int offset) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
    }

    public int getStart() {
        return mSelectionStart;
    }

    public int getEnd() {
        return mSelectionEnd;
    }

    public int getOffset() {
        return mOffset;
    }

    /** Pixel of the playback line, or -1 for none. */
    public void setPlayback(int pos) {
        mPlaybackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches are tracked even when another
        // detector or the listener also handles the event.
        mScaleDetector.onTouchEvent(event);
        // A fling consumes its up event, so the listener gets waveformFling and no
        // waveformTouchEnd for that lift.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (mListener == null) {
            // Events are consumed even without a listener so the detectors keep receiving the rest
            // of the gesture.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSoundFile == null || mHeights == null) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        int maxPos = maxPos();

        // A faint line every second.
        double pps = pixelsPerSecond();
        // With 50 pixels a second, offset 120 and a 300-pixel view, seconds 3 to 8 get lines at x
        // 30, 80 and so on up to 280.
        int firstSecond = (int) Math.ceil(mOffset / pps);
        for (int s = firstSecond; s * pps < mOffset + width; s++) {
            float x = (float) (s * pps - mOffset);
            canvas.drawLine(x, 0, x, height, mGridPaint);
        }

        // One bar per view column, painted over the grid; past the end of the waveform the rest of
        // the view stays blank.
        for (int x = 0; x < width; x++) {
            int pos = mOffset + x;
            if (pos >= maxPos) {
                break;
            }
            // Two pixels short of half the height so full bars keep a margin; each bar runs from
            // center - h to center + 1 + h.
            float h = heightAt(pos) * (center - 2);
            // Half-open: the end pixel itself is drawn unselected.
            Paint paint = pos >= mSelectionStart && pos < mSelectionEnd ? mSelectedPaint : mUnselectedPaint;
            canvas.drawLine(x, center - h, x, center + 1 + h, paint);
            // Drawn straight after its own column so it sits over that bar; a position beyond the
            // waveform gets no line.
            if (pos == mPlaybackPos) {
                canvas.drawLine(x, 0, x, height, mPlaybackPaint);
            }
        }

        if (mListener != null) {
            // Only reached after a full paint, not when the early return above skips drawing.
            mListener.waveformDraw();
        }
    }

    /** Height at a pixel: the loudest frame under it when zoomed out, the frame itself otherwise. */
    private float heightAt(int pos) {
        float factor = zoomFactor();
        if (factor >= 1f) {
            // Zoomed in, several pixels share a frame: at factor 2, pixels 10 and 11 both show
            // frame 5.
            int frame = (int) (pos / factor);
            return frame < mHeights.length ? mHeights[frame] : 0;
        }
        // At factor 0.25 each pixel covers 4 frames, so pixel 10 shows the largest of frames 40 to
        // 43; frames past the end are skipped.
        int per = (int) (1 / factor);
        int first = pos * per;
        float max = 0;
        for (int i = first; i < first + per && i < mHeights.length; i++) {
            max = Math.max(max, mHeights[i]);
        }
        return max;
    }
}
