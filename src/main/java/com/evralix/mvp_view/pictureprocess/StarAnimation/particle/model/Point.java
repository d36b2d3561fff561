package com.evralix.mvp_view.pictureprocess.StarAnimation.particle.model;

/**
 * A point of a star's path, in pixels of the animation view.
 */
public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
