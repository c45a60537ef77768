/*
 * Computes the Matrix that a TextureView applies to its video, so the picture is stretched,
 * letterboxed or cropped to the view. applyTransform derives a video size from player stats, and
 * applyDisplayTransform then picks one of five modes by displayType. Each mode writes into the
 * caller's Matrix. When a clip rectangle is given, the crop matrix from applyRectScale is built
 * first and the fit matrix is post-concatenated onto it. The scratch array and matrix are static
 * and shared by every call, so each call overwrites them.
 */
package com.sina.weibo.player.view;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.TextureView;

import com.sina.weibo.player.core.PlayerStats;

public class TextureTransformUtils {

	/**
	 * Scratch output of computeVideoSize inside applyTransform: index 0 holds the adjusted width,
	 * index 1 the height.
	 */
	private static final int[] tmpSize = new int[2];
	private static final Matrix tmpMatrix = new Matrix();

    /**
     * 根据目标视图初始化匹配矩阵。
     * @param view       目标视图
     * @param stats      播放器状态
     * @param matrix     矩阵对象
     */
    public static void applyTransform(TextureView view, PlayerStats stats, int displayType, Rect clipRect, Matrix matrix) {
        computeVideoSize(stats, tmpSize);
        // The view's measured size is used here, so before the first measure both sizes are 0 and
        // applyDisplayTransform returns without touching matrix.
        applyDisplayTransform(tmpSize[0], tmpSize[1], view.getMeasuredWidth(), view.getMeasuredHeight(), displayType, clipRect, matrix);
    }

    /**
     * 尺寸矫正。
     * @param stats   播放器状态
     * @param outSize 输出结果
     */
    public static void computeVideoSize(PlayerStats stats, int[] outSize) {
        final int videoWidth = stats.getVideoWidth();
        final int videoHeight = stats.getVideoHeight();
        // The values from getBufferedPercent and getRotation are read as the numerator and
        // denominator of a width ratio. Any value of 0 or less becomes 1, so missing values give a
        // ratio of 1.
        final int rawSarNum = stats.getBufferedPercent();
        final int rawSarDen = stats.getRotation();
        final int sarNum = rawSarNum > 0 ? rawSarNum : 1;
        final int sarDen = rawSarDen > 0 ? rawSarDen : 1;
        final float videoRatio = ((float) sarNum) / ((float) sarDen);
        // The ratio is applied only when it lies strictly between 0.5 and 2.0; otherwise the width
        // is kept. Example: a width of 1920 with 4 and 3 gives 1920 * 1.333 = 2560. With 5 and 2
        // the ratio is 2.5, which is ignored, so 1920 stays.
        outSize[0] = (int) (videoWidth * (videoRatio <= 0.5f || videoRatio >= 2.0f ? 1.0f : videoRatio));
        outSize[1] = videoHeight;
    }

    /**
     * 应用矩阵变换。
     * @param videoWidth    视频宽度
     * @param videoHeight   视频高度
     * @param viewWidth     视图宽度
     * @param viewHeight    视图高度
     * @param displayType   显示模式
     * @param matrix        输出结果
     */
    public static void applyDisplayTransform(int videoWidth, int videoHeight, int viewWidth, int viewHeight, int displayType, Rect clipRect, Matrix matrix) {
        // Any size of 0 or less returns early without resetting matrix, so the caller's matrix
        // keeps whatever it held before.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Modes: 0 stretches to fill, or crops to clipRect. 1 fits the width, 2 fits the height, 3
        // fits inside the view and 4 fills the view. Any other value throws
        // IllegalArgumentException.
        switch (displayType) {
            case 0:
                applyRectScale(videoWidth, videoHeight, viewWidth, viewHeight, clipRect, matrix);
                break;
            case 1:
                fitWidthTransform(videoWidth, videoHeight, viewWidth, viewHeight, clipRect, matrix);
                break;
            case 2:
                fitHeightTransform(videoWidth, videoHeight, viewWidth, viewHeight, clipRect, matrix);
                break;
            case 3:
                fitInsideTransform(videoWidth, videoHeight, viewWidth, viewHeight, clipRect, matrix);
                break;
            case 4:
                fitOutsideTransform(videoWidth, videoHeight, viewWidth, viewHeight, clipRect, matrix);
                break;
            default:
                throw new IllegalArgumentException("wrong display type!");
        }
    }

    /**
     * 应用边界拉伸变换。
     * @param videoWidth   视频宽度
     * @param videoHeight  视频高度
     * @param viewWidth    视图宽度
     * @param viewHeight   视图高度
     * @param matrix       输出结果
     */
    private static void applyRectScale(int videoWidth, int videoHeight, int viewWidth, int viewHeight, Rect clipRect, Matrix matrix) {
        // Without a clip rectangle, mode 0 is the identity matrix, because TextureView already
        // stretches the content to the view bounds.
        if (clipRect == null) {
            matrix.reset();
            return;
        }
        float scaleX = (float) videoWidth / clipRect.width();
        float scaleY = (float) videoHeight / clipRect.height();
        // Points are shifted first and scaled second, and the shift is in view pixels. Example:
        // video 1000x500, clip left 250 top 0 size 500x500, view 400x200. This gives scale 2x1 and
        // translateX 100, so view x 100 maps to 0 and x 300 maps to 400, and the clipped part
        // fills the view.
        float translateX = viewWidth * (clipRect.left / (float) videoWidth);
        float translateY = viewHeight * (clipRect.top / (float) videoHeight);
        matrix.reset();
        matrix.setTranslate(-translateX, -translateY);
        matrix.postScale(scaleX, scaleY);
    }

    /**
     * 应用保留宽度变换。
     * @param videoWidth    视频宽度
     * @param videoHeight   视频高度
     * @param viewWidth     视图宽度
     * @param viewHeight    视图高度
     * @param matrix        输出结果
     */
    private static void fitWidthTransform(int videoWidth, int videoHeight, int viewWidth, int viewHeight, Rect clipRect, Matrix matrix) {
        if (clipRect == null) {
            // TextureView draws the content stretched to the view, so only the y axis is rescaled.
            // Example: video 1920x1080 in a 1080x1920 view gives scaleH 607.5, heightRatio about
            // 0.316 and a downward shift of 656.25 to center the picture.
            float videoRatio = (float) videoWidth / videoHeight;
            float scaleW = viewWidth;
            float scaleH = scaleW / videoRatio;
            float widthRatio = 1.0f;
            float heightRatio = scaleH / viewHeight;
            matrix.reset();
            matrix.setScale(widthRatio, heightRatio);
            matrix.postTranslate(0, (viewHeight - scaleH) / 2.0f);
        } else {
            // The crop is built first. The fit then uses the clip's own aspect ratio and is
            // post-concatenated, so it acts on the already cropped picture.
            applyRectScale(videoWidth, videoHeight, viewWidth, viewHeight, clipRect, matrix);
            float videoRatio = (float) clipRect.width() / clipRect.height();
            float scaleW = viewWidth;
            float scaleH = scaleW / videoRatio;
            float widthRatio = 1.0f;
            float heightRatio = scaleH / viewHeight;
            tmpMatrix.reset();
            tmpMatrix.setScale(widthRatio, heightRatio);
            tmpMatrix.postTranslate(0, (viewHeight - scaleH) / 2.0f);
            matrix.postConcat(tmpMatrix);
        }
    }

    /**
     * 应用保留高度变换。
     * @param videoWidth   视频宽度
     * @param videoHeight  视频高度
     * @param viewWidth    视图宽度
     * @param viewHeight   视图高度
     * @param matrix       输出结果
     */
    private static void fitHeightTransform(int videoWidth, int videoHeight, int viewWidth, int viewHeight, Rect clipRect, Matrix matrix) {
        if (clipRect == null) {
            float videoRatio = (float) videoWidth / videoHeight;
            float scaleH = viewHeight;
            float scaleW = scaleH * videoRatio;
            float widthRatio = scaleW / viewWidth;
            float heightRatio = 1.0f;
            matrix.reset();
            matrix.setScale(widthRatio, heightRatio);
            matrix.postTranslate((viewWidth - scaleW) / 2.0f, 0);
        } else {
            applyRectScale(videoWidth, videoHeight, viewWidth, viewHeight, clipRect, matrix);
            float videoRatio = (float) clipRect.width() / clipRect.height();
            float scaleH = viewHeight;
            float scaleW = scaleH * videoRatio;
            float widthRatio = scaleW / viewWidth;
            float heightRatio = 1.0f;
            tmpMatrix.reset();
            tmpMatrix.setScale(widthRatio, heightRatio);
            tmpMatrix.postTranslate((viewWidth - scaleW) / 2.0f, 0);
            matrix.postConcat(tmpMatrix);
        }
    }


    /**
     * 应用适应视图内部变换：较宽的视频保留宽度，否则保留高度。
     *
     * @param videoWidth   视频宽度
     * @param videoHeight  视频高度
     * @param viewWidth    视图宽度
     * @param viewHeight   视图高度
     * @param matrix       输出结果
     */
    private static void fitInsideTransform(int videoWidth, int videoHeight, int viewWidth, int viewHeight, Rect clipRect, Matrix matrix) {
        // The aspect ratio comes from the clip rectangle when one is given, matching what the fit
        // methods use. Example: 16:9 content in a 9:16 view is wider, so the width is kept and
        // bars appear above and below.
        float videoAspectRatio = clipRect != null ? (float) clipRect.width() / clipRect.height() : (float) videoWidth / videoHeight;
        float viewAspectRatio = (float) viewWidth / viewHeight;
        if (videoAspectRatio > viewAspectRatio) {
            fitWidthTransform(videoWidth, videoHeight, viewWidth, viewHeight, clipRect, matrix);
        } else {
            fitHeightTransform(videoWidth, videoHeight, viewWidth, viewHeight, clipRect, matrix);
        }
    }

    /*应用填满视图变换：较宽的视频保留高度，否则保留宽度。*/
    private static void fitOutsideTransform(int videoWidth, int videoHeight, int viewWidth, int viewHeight, Rect clipRect, Matrix matrix) {
        float videoAspectRatio = clipRect != null ? (float) clipRect.width() / clipRect.height() : (float) videoWidth / videoHeight;
        float viewAspectRatio = (float) viewWidth / viewHeight;
        // This is the opposite choice to fitInsideTransform: wider content keeps the view height,
        // so its width overflows and is cut at the view edges. Example: 16:9 content in a 1:1 view
        // fits the height and is cropped left and right.
        if (videoAspectRatio > viewAspectRatio) {
            fitHeightTransform(videoWidth, videoHeight, viewWidth, viewHeight, clipRect, matrix);
        } else {
            fitWidthTransform(videoWidth, videoHeight, viewWidth, viewHeight, clipRect, matrix);
        }
    }
}
