package com.evralix.util;

import android.util.DisplayMetrics;

import com.evralix.mvp_view.application.GduApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a target box between screen pixels (the live picture fills the landscape screen) and
 * the coordinates of the aircraft's video frame (1280 x 720) that the tracking commands use.
 * Boxes are returned as [left, top, right, bottom].
 */
public class RectUtil {

    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;

    private final int screenWidth;
    private final int screenHeight;

    public RectUtil() {
        DisplayMetrics dm = GduApplication.context.getResources().getDisplayMetrics();
        screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
    }

    /** A box drawn on the screen (x pair first, then y pair) in video coordinates. */
    public List<Short> screenPoint2VideoArg(int startX, int endX, int startY, int endY) {
        return box(startX, startY, endX, endY, (float) VIDEO_WIDTH / screenWidth,
                (float) VIDEO_HEIGHT / screenHeight, VIDEO_WIDTH, VIDEO_HEIGHT);
    }

    /** A box reported in video coordinates in screen pixels. */
    public List<Short> videoPoint2ScreenArg(int startX, int startY, int endX, int endY) {
        return box(startX, startY, endX, endY, (float) screenWidth / VIDEO_WIDTH,
                (float) screenHeight / VIDEO_HEIGHT, screenWidth, screenHeight);
    }

    private static List<Short> box(int x1, int y1, int x2, int y2, float sx, float sy, int maxX, int maxY) {
        List<Short> args = new ArrayList<Short>(4);
        args.add(clamp(Math.min(x1, x2) * sx, maxX));
        args.add(clamp(Math.min(y1, y2) * sy, maxY));
        args.add(clamp(Math.max(x1, x2) * sx, maxX));
        args.add(clamp(Math.max(y1, y2) * sy, maxY));
        return args;
    }

    private static short clamp(float v, int max) {
        return (short) Math.max(0, Math.min(max, Math.round(v)));
    }
}
