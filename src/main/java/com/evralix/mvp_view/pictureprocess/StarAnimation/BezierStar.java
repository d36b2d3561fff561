/*
 * Samples a Bézier curve from start through the given control points to end with de Casteljau's
 * method, returning one Star per step of t from 0 while t stays at most 1.
 */
package com.evralix.mvp_view.pictureprocess.StarAnimation;

import com.evralix.mvp_view.pictureprocess.StarAnimation.particle.model.Point;
import com.evralix.mvp_view.pictureprocess.StarAnimation.particle.model.Star;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 计算贝塞尔曲线路径点
 */
public class BezierStar {
    /**
     *
     * @param start  起始点
     * @param end    终点
     * @param ratio  参数t的步长
     * @param invit  控制点
     * @return 曲线上的点，控制点为null时返回null
     */
    public static List<Star> createStars(Point start, Point end, float ratio, Point... invit) {
        // This is null only when null is passed explicitly; with no control points the varargs
        // array is empty and the result is a straight line.
        if (invit == null) {
            return null;
        }
        Random rd = new Random();
        List<Star> starList = new ArrayList<Star>();
        // n is the curve's degree. For example, two control points give four points and a cubic, n
        // = 3.
        int n = invit.length + 1;//控制点的最高次数
        Point[] points = new Point[invit.length + 2];
        points[0] = start;
        System.arraycopy(invit, 0, points, 1, invit.length);
        points[points.length - 1] = end;
        starList.clear();
        // Float accumulation decides whether the end point is sampled; ratio 0.25 is exact, giving
        // t = 0, 0.25, 0.5, 0.75, 1 and five stars.
        for (float t = 0; t <= 1.0f; t += ratio) {
            Star[] stars = new Star[n + 1];
            //初始化Stars
            for (int i = 0; i <= n; i++) {
                stars[i] = new Star();
                stars[i].x = points[i].x;
                stars[i].y = points[i].y;
            }
            // Each round overwrites stars[i] with the point between stars[i] and stars[i+1], so
            // after n rounds stars[0] lies on the curve. Example: start (0,0), end (10,0) and t
            // 0.5 give (5,0).
            for (int r = 1; r <= n; r++) {
                for (int i = 0; i <= n - r; i++) {
                    stars[i].x = (1 - t) * stars[i].x + t * stars[i + 1].x;
                    stars[i].y = (1 - t) * stars[i].y + t * stars[i + 1].y;
                }
            }
            starList.add(stars[0]);
        }
        return starList;
    }
}
