/*
 * Builds rectangular GradientDrawable backgrounds with per-corner radii. The fill is a single
 * color, a single color plus a stroke, or a linear gradient. Radii are given in dp and converted
 * to pixels with AppHelper.dp2px and the application context. Every builder ends in
 * createCornerDrawable or createOrientedGradientDrawable, which lay out the four radii. The
 * default-color and gradient variants only choose the fill: a color resource, or a lazily created
 * two-color array held in a static field.
 */
package com.weibo.planetvideo.framework.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.base.BaseApp;

public class DrawableUtils {

    /**
     * 获取带圆角矩形背景，各角弧度相同，无描边
     * @param radius 圆角半径
     * @param color 背景填充颜色
     */
    public static GradientDrawable createRoundedDrawable(float radius, int color) {
        return createCornerDrawable(radius, radius, radius, radius, color);
    }

    /**
     * 获取带圆角描边图形
     * @param radius 圆角半径
     * @param background 背景色
     * @param stroke 描边宽度
     * @param strokeColor 描边颜色
     */
    public static GradientDrawable createStrokedRoundedDrawable(float radius, int background,
            int stroke, int strokeColor) {
        // All four corners share one dp radius, and background is the fill color.
        return createStrokedCornerDrawable(radius, radius, radius, radius, background, stroke, strokeColor);
    }

    /**
     * 获取带圆角矩形背景
     * 参数依次是左上，右上，右下，左下的弧度
     */
    public static GradientDrawable createCornerDrawable(float cornerTopLeft, float cornerTopRight,
            float cornerBottomRight, float cornerBottomLeft, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        float topLeftRadius = AppHelper.dp2px(AppHelper.getAppContext(), cornerTopLeft);
        float topRightRadius = AppHelper.dp2px(AppHelper.getAppContext(), cornerTopRight);
        float bottomRightRadius = AppHelper.dp2px(AppHelper.getAppContext(), cornerBottomRight);
        float bottomLeftRadius = AppHelper.dp2px(AppHelper.getAppContext(), cornerBottomLeft);
        // setCornerRadii expects eight values, an x and a y radius per corner in the order
        // top-left, top-right, bottom-right, bottom-left. Repeating each value gives circular
        // corners; for example, 4 dp at density 2.5 becomes 10 px for both entries.
        float[] radii = new float[]{
                topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius};
        gradientDrawable.setCornerRadii(radii);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * 获取带圆角描边矩形背景
     * 参数依次是左上，右上，右下，左下的弧度
     * @param stroke 描边宽度
     * @param strokeColor 描边颜色
     */
    public static GradientDrawable createStrokedCornerDrawable(float cornerTopLeft, float cornerTopRight,
            float cornerBottomRight, float cornerBottomLeft, int color, int stroke, int strokeColor) {
        GradientDrawable gradientDrawable = createCornerDrawable(cornerTopLeft, cornerTopRight,
                cornerBottomRight, cornerBottomLeft, color);
        // The stroke width goes straight to setStroke as pixels, unlike the corner radii, which
        // are converted from dp.
        gradientDrawable.setStroke(stroke, strokeColor);
        return gradientDrawable;
    }

    /***************************************** 以下为默认背景色设置 ****************************************/
    /**
     * 获取默认颜色的圆角矩形，无描边
     */
    public static GradientDrawable createRoundedDefaultDrawable(float radius) {
        return createDefaultCornerDrawable(radius, radius, radius, radius);
    }

    public static GradientDrawable createDefaultCornerDrawable(float cornerTopLeft, float cornerTopRight,
            float cornerBottomRight, float cornerBottomLeft) {
        // The fill comes from the framework's c_d8d8d8 color resource, read through the
        // application's resources.
        return createCornerDrawable(cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft,
                BaseApp.getApp().getResources().getColor(R.color.c_d8d8d8));
    }

    /************************************ 以下为渐变色背景图 *******************************************/
    // 渐变色
    private static int[] gradientColors;

    /**
     * Every corner gets the same radius, with a top-to-bottom gradient built from the shared
     * default colors.
     */
    public static GradientDrawable createGradientDrawable(float radius) {
        if (gradientColors == null) {
            initGradientColors();
        }
        return createGradientCornerDrawable(radius, radius, radius, radius);
    }

    public static GradientDrawable createGradientCornerDrawable(float cornerTopLeft, float cornerTopRight,
            float cornerBottomRight, float cornerBottomLeft) {
        if (gradientColors == null) {
            // Creates the shared color pair on first use, and later calls reuse the same array.
            initGradientColors();
        }
        return createOrientedGradientDrawable(cornerTopLeft, cornerTopRight, cornerBottomRight,
                cornerBottomLeft, GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
    }

    private static void initGradientColors() {
        gradientColors = new int[2];
        // ARGB hex strings: fully transparent at the top, black with partial alpha at the bottom.
        gradientColors[0] = Color.parseColor("#00000000");
        gradientColors[1] = Color.parseColor("#50000000");
    }

    ////////////// 此方法适用于 自定义颜色及渐变方向的情况 //////////////
    // 自定义颜色的圆角渐变色
    public static GradientDrawable createOrientedGradientDrawable(float cornerTopLeft, float cornerTopRight,
            float cornerBottomRight, float cornerBottomLeft, GradientDrawable.Orientation orientation, int[] colors) {
        // Orientation and colors go to the constructor and no solid color is set, so the gradient
        // is the only fill. Radii are converted and laid out the same way as in
        // createCornerDrawable.
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        float topLeftRadius = AppHelper.dp2px(AppHelper.getAppContext(), cornerTopLeft);
        float topRightRadius = AppHelper.dp2px(AppHelper.getAppContext(), cornerTopRight);
        float bottomRightRadius = AppHelper.dp2px(AppHelper.getAppContext(), cornerBottomRight);
        float bottomLeftRadius = AppHelper.dp2px(AppHelper.getAppContext(), cornerBottomLeft);
        float[] radii = new float[]{
                topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius};
        gradientDrawable.setCornerRadii(radii);
        return gradientDrawable;
    }
}
