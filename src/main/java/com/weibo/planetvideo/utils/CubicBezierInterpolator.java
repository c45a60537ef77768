package com.weibo.planetvideo.utils;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * 3次贝塞尔样条曲线通用插值器。参数分别为起点和终点（0-1.0f）之间
 */
public class CubicBezierInterpolator implements Interpolator {

    /** 贝塞尔曲线在坐标轴上的起点和终点 */
    protected PointF startPoint;
    protected PointF endPoint;

    protected PointF derivativeC = new PointF();
    protected PointF coefficientB = new PointF();
    protected PointF coefficientA = new PointF();

    /**
     * Only x is bounded to [0,1], which keeps x(t) non-decreasing. y may lie outside that range to
     * produce overshoot.
     */
    public CubicBezierInterpolator(PointF start, PointF end) {
        if (start.x < 0.0f || start.x > 1.0f) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
        if (end.x < 0.0f || end.x > 1.0f) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }

        this.startPoint = start;
        this.endPoint = end;
    }

    public CubicBezierInterpolator(float startX, float startY, float endX, float endY) {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    public CubicBezierInterpolator(double startX, double startY, double endX, double endY) {
        this((float)startX, (float)startY, (float)endX, (float)endY);
    }

    @Override
    public float getInterpolation(float input) {
        // Find the interpolation t for the curve where the x coordinate (time) equals the input.
        float t = solveCurveX(input);

        // Having found t, the y coordinate on the interpolator's curve at that t value
        // yields our output value.
        return sampleCurveY(t);
    }

    protected float sampleCurveY(float t) {
        // Coefficients of y(t) = C·t³ + B·t² + A·t, which gives y(0)=0 and y(1)=1. They are
        // recomputed on each call.
        coefficientA.y = startPoint.y * 3;
        coefficientB.y = (endPoint.y - startPoint.y) * 3 - coefficientA.y;
        derivativeC.y = 1.0f - coefficientA.y - coefficientB.y;

        return ((derivativeC.y * t + coefficientB.y) * t + coefficientA.y) * t;
    }

    /**
     * Use Newton's method to solve for the interpolation's t value corresponding to the
     * input's x coordinate on the spline's curve. In this case, Newton's method
     * iteratively converges to the curve where it crosses the desired x.
     *
     * @param x the x value for which we're trying to find the corresponding t on the spline curve.
     * @return the t value of the curve at the position x. Once we have t, we can use the t to get the y.
     */
    protected float solveCurveX(float x) {
        // The input time doubles as the starting guess for t.
        float t2 = x;

        // First try a few iterations of Newton's method -- normally very fast.
        // 对于函数f(x)，在x附近展开成一阶泰勒展开（带皮亚诺余项），我们有f(x) = f(x0) + f'(x0)(x-x0) + o(x-x0)。由于f(x)=0，
        // 解得x=x0-f(x0)/f'(x0)。该公式提供了求解f(x)=0的一种方法：先取初值x0，带入上述公式可得x1，再将x1带入公式，得到x2……
        for (int i = 1; i < 14; i++) {
            // 这是一个弧形,将第一个值带入，获得第一个y
            float x2 = sampleCurveX(t2) - x;
            // Stops once x(t) is within 0.001 of the target. Otherwise it takes at most 13 Newton
            // steps and returns the last t, unclamped.
            if (Math.abs(x2) < 0.001) {
                break;
            }
            // 根据初值 第一个Y 曲线的切线斜率
            float d2 = derivativeX(t2);
            // 曲线切线带入曲线函数求方程得到下一个X值，再做。判断下一个值是否符合精度要求
            t2 = t2 - x2 / d2;
        }
        return t2;
    }

    /**
     * 样条曲线x的导数
     */
    private float derivativeX(float t) {
        // Reads the x coefficients that sampleCurveX sets, so it must be called after
        // sampleCurveX.
        return coefficientA.x + (2 * coefficientB.x + 3 * derivativeC.x * t) * t;
    }

    /**
     * 样条曲线在x方向的公式
     *
     * @return x方向上的y
     */
    private float sampleCurveX(float t) {
        // Example: start (0.25, 0.1) and end (0.25, 1) give A=0.75, B=-0.75, C=1, so x(1) = A+B+C
        // = 1.
        coefficientA.x = startPoint.x * 3;
        coefficientB.x = (endPoint.x - startPoint.x) * 3 - coefficientA.x;
        derivativeC.x = 1.0f - coefficientA.x - coefficientB.x;
        return ((derivativeC.x * t + coefficientB.x) * t + coefficientA.x) * t;
    }
}
