/*
 * Computes points on a cubic Bézier curve for Android property animation. The animator supplies
 * the elapsed fraction and the start and end points. The two control points, fixed in the
 * constructor, bend the path between them.
 */
package com.easemob.easeui.addfavor;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 贝塞尔曲线路径执行的类
 */
public class BezierEvaluator implements TypeEvaluator<PointF> {

    private PointF pointF1;
    private PointF pointF2;

    public BezierEvaluator(PointF pointF1, PointF pointF2) {
        this.pointF1 = pointF1;
        this.pointF2 = pointF2;
    }

    @Override
    public PointF evaluate(float time, PointF startValue, PointF endValue) {
        // At time 0.5, timeLeft is 0.5 and the four weights are 0.125, 0.375, 0.375 and 0.125,
        // which sum to 1. Time 0 gives startValue and time 1 gives endValue.
        float timeLeft = 1.0f - time;
        PointF point = new PointF();

        /**
         * 这是属于三次贝塞尔曲线的方程式
         */
        point.x = timeLeft * timeLeft * timeLeft * startValue.x +
                3 * timeLeft * timeLeft * time * pointF1.x +
                3 * timeLeft * time * time * pointF2.x +
                time * time * time * endValue.x;
        point.y = timeLeft * timeLeft * timeLeft * startValue.y +
                3 * timeLeft * timeLeft * time * pointF1.y +
                3 * timeLeft * time * time * pointF2.y +
                time * time * time * endValue.y;
        return point;
    }
}
