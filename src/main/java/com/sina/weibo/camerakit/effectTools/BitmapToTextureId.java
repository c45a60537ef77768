/*
 * Holds one shared instance with no state, whose getTextureId creates a new 2D texture with linear
 * filtering and edge clamping and copies a bitmap's pixels into it.
 */
package com.sina.weibo.camerakit.effectTools;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Uploads bitmaps to 2D textures on the current GL context.
 */
public class BitmapToTextureId {
    private static final BitmapToTextureId INSTANCE = new BitmapToTextureId();

    public static BitmapToTextureId getInstence() {
        return INSTANCE;
    }

    /**
     * Each call creates a new texture that the caller owns and must delete; the texture is left
     * bound to GL_TEXTURE_2D, and GLUtils takes its format and size from the bitmap.
     */
    public int getTextureId(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }
}
