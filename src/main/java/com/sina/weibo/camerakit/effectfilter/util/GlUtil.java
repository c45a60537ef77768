/*
 * Creates textures with linear filtering and edge clamping, either for the external (OES) target
 * that a SurfaceTexture writes into or for the 2D target.
 */
package com.sina.weibo.camerakit.effectfilter.util;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class GlUtil {
    /**
     * A texture for a SurfaceTexture's external (OES) frames.
     */
    public static int createOesTextureId() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * A 2D texture, for frames uploaded from memory.
     */
    public static int createTexture() {
        return createTexture(GLES20.GL_TEXTURE_2D);
    }

    /**
     * External textures accept only linear or nearest filtering and clamp-to-edge wrapping, which
     * these settings meet; the new texture is left bound to target, and the caller owns it.
     */
    private static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }
}
