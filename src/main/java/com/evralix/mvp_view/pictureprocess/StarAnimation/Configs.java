/*
 * Static frame-timing constants and screen size shared by the animation code; width and height
 * stay 0 until the setters are called.
 */
package com.evralix.mvp_view.pictureprocess.StarAnimation;

public class Configs {
    private static int sWidth;
    private static int sHeight;

    /**
     * 每秒帧数
     */
    public static final int FPS = 10;

    /**
     * 改变一帧的时间
     */
    public static final int FRAME_DURATION = 2;

    public static int getWidth() {
        return sWidth;
    }

    public static void setWidth(int width) {
        sWidth = width;
    }

    public static int getHeight() {
        return sHeight;
    }

    public static void setHeight(int sHeight) {
        Configs.sHeight = sHeight;
    }
}
