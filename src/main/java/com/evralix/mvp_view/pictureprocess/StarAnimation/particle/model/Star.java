package com.evralix.mvp_view.pictureprocess.StarAnimation.particle.model;

/**
 * A sparkle drawn at (x, y): its size in pixels and opacity 0..255.
 */
public class Star {
    public float x;
    public float y;
    public float size = 6f;
    public int alpha = 255;
}
