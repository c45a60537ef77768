package com.sina.weibo.camerakit.effectTools;

import android.opengl.Matrix;

public class WBGPUImageMatrix {
    /**
     * Rotates a model matrix by the degrees given about the z axis, after moving it by (x, y).
     */
    public static void getRotateModelMatrix(float[] matrix, float x, float y, float degrees) {
        Matrix.translateM(matrix, 0, x, y, 0);
        Matrix.rotateM(matrix, 0, degrees, 0, 0, 1);
    }
}
