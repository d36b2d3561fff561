/*
 * Animates sparkles on a transparent SurfaceView from its own drawing thread. start() waits until
 * surfaceChanged has stored the view size in Configs, then lays out PATH_COUNT curved paths and
 * starts the thread. Each frame clears the canvas, draws every started path's head and fading
 * trail, and lays out new paths once all have ended. The thread runs until onDestroy or
 * surfaceDestroyed clears running, and the frame counter alone decides which point of each path is
 * shown.
 */
package com.evralix.mvp_view.pictureprocess.StarAnimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evralix.mvp_view.pictureprocess.StarAnimation.particle.model.Point;
import com.evralix.mvp_view.pictureprocess.StarAnimation.particle.model.Star;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Transparent surface over the photo on which sparkles fly along curved paths while the picture
 * is being beautified. start() runs the animation on its own thread, Configs.FPS frames a second;
 * onDestroy() stops it.
 */
public class GalleryAnimationView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final int PATH_COUNT = 8;
    /** Frames between the starts of two paths. */
    private static final int PATH_DELAY = 4;
    /**
     * Points drawn behind each head; head plus trail is six stars.
     */
    private static final int TRAIL = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final List<List<Star>> paths = new ArrayList<List<Star>>();
    /**
     * Written on the UI thread and read by the drawing loop, so it is volatile.
     */
    private volatile boolean running;
    /**
     * Set by surfaceChanged; a start() that comes before it only sets startPending, which
     * surfaceChanged replays.
     */
    private boolean surfaceReady;
    private boolean startPending;
    private Thread thread;
    /**
     * Frames since the current paths were laid out; start() resets it before the thread begins,
     * and after that only the drawing thread changes it.
     */
    private int frame;

    public GalleryAnimationView(Context context) {
        this(context, null);
    }

    public GalleryAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        if (!surfaceReady) {
            startPending = true;
            return;
        }
        // A second start() while running leaves the current thread and paths alone.
        if (running) {
            return;
        }
        createPaths();
        frame = 0;
        running = true;
        thread = new Thread(this, "GalleryAnimation");
        thread.start();
    }

    public void onDestroy() {
        running = false;
        startPending = false;
        // Waits up to 500 ms for the loop to see running false; skipped on the drawing thread
        // itself, which cannot usefully join itself.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                // Keeps the interrupt status for the caller.
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    /** Each path is a curve from the bottom edge to the top part of the picture. */
    private void createPaths() {
        paths.clear();
        int w = Math.max(1, Configs.getWidth());
        int h = Math.max(1, Configs.getHeight());
        for (int i = 0; i < PATH_COUNT; i++) {
            // Start on the bottom edge, end in the top half, control point anywhere; on a 1000×800
            // view the end y lies in 0..400.
            Point start = new Point(random.nextFloat() * w, h);
            Point end = new Point(random.nextFloat() * w, random.nextFloat() * h / 2);
            Point control = new Point(random.nextFloat() * w, random.nextFloat() * h);
            List<Star> stars = BezierStar.createStars(start, end, 1f / 15, control);
            for (Star star : stars) {
                // Each star gets its own size, from 4 to just under 10 pixels.
                star.size = 4 + random.nextFloat() * 6;
            }
            paths.add(stars);
        }
    }

    @Override
    public void run() {
        while (running) {
            // lockCanvas gives null when the surface can't be drawn; that frame is skipped but the
            // counter still advances.
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                try {
                    // Clears to full transparency so the photo below shows through; every star is
                    // redrawn from scratch.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    boolean anyLeft = drawFrame(canvas);
                    if (!anyLeft) {
                        // All paths flown: new ones, so it keeps going until stopped.
                        createPaths();
                        frame = 0;
                    }
                } finally {
                    // Posted in finally so the surface is released even if drawing throws.
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
            frame++;
            try {
                // Whole milliseconds per frame; drawing time is not subtracted.
                Thread.sleep(1000 / Configs.FPS);
            } catch (InterruptedException e) {
                // An interrupt ends the thread.
                return;
            }
        }
    }

    /** Draws each path's head and a fading trail; false once every path has ended. */
    private boolean drawFrame(Canvas canvas) {
        boolean anyLeft = false;
        for (int p = 0; p < paths.size(); p++) {
            List<Star> stars = paths.get(p);
            // Each point of a path is held for FRAME_DURATION frames.
            int head = (frame - p * PATH_DELAY) / Configs.FRAME_DURATION;
            // Path p waits p * PATH_DELAY frames, so path 3 begins at frame 12. A path not yet
            // begun counts as left, so the paths are not rebuilt early.
            if (head < 0) {
                anyLeft = true;
                continue;
            }
            // Ended once even the last trail point has run past the end of the list.
            if (head - TRAIL >= stars.size()) {
                continue;
            }
            anyLeft = true;
            for (int t = 0; t <= TRAIL; t++) {
                int index = head - t;
                if (index < 0 || index >= stars.size()) {
                    continue;
                }
                Star star = stars.get(index);
                // Opacity falls in equal steps from the head: t = 0 gives 255, and t = 5 gives 255
                // * 1 / 6 = 42 with integer division.
                star.alpha = 255 * (TRAIL + 1 - t) / (TRAIL + 1);
                drawStar(canvas, star, t == 0);
            }
        }
        return anyLeft;
    }

    private void drawStar(Canvas canvas, Star star, boolean head) {
        paint.setAlpha(star.alpha);
        // The head is drawn at full size, trail stars at half.
        float r = head ? star.size : star.size / 2;
        // A dot of radius r/3 under a cross whose arms reach r each way with stroke r/4; a head of
        // size 6 gives dot 2, arms 6 and stroke 1.5.
        canvas.drawCircle(star.x, star.y, r / 3, paint);
        paint.setStrokeWidth(r / 4);
        canvas.drawLine(star.x - r, star.y, star.x + r, star.y, paint);
        canvas.drawLine(star.x, star.y - r, star.x, star.y + r, paint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Configs holds the size that createPaths reads.
        Configs.setWidth(width);
        Configs.setHeight(height);
        // Ready once the size is known, since the paths are laid out over it.
        surfaceReady = true;
        if (startPending) {
            startPending = false;
            start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Later start() calls wait for the next surfaceChanged.
        surfaceReady = false;
        onDestroy();
    }
}
