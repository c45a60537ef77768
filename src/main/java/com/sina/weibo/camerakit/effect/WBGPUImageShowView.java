package com.sina.weibo.camerakit.effect;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws a 2D texture on the current surface, in the viewport the caller set.
 */
public class WBGPUImageShowView {
    private GLProgram program;

    /**
     * Stretches the texture over the viewport, turned by rotation degrees; mirror (when not -1)
     * flips it left to right.
     */
    public void showView(int textureId, int x, int rotation, int width, int height, int mirror) {
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        if (rotation != 0) {
            Matrix.rotateM(mvp, 0, rotation, 0, 0, 1);
        }
        if (mirror != -1 && mirror != 0) {
            Matrix.scaleM(mvp, 0, -1, 1, 1);
        }
        draw(textureId, mvp);
    }

    /**
     * Fills a view of the aspect given with the video's frame, cropping what overflows.
     */
    public void videoShowView(int textureId, int videoWidth, int videoHeight, float viewAspect) {
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        float videoAspect = videoHeight == 0 ? 1f : videoWidth / (float) videoHeight;
        if (videoAspect > viewAspect) {
            Matrix.scaleM(mvp, 0, videoAspect / viewAspect, 1, 1);
        } else if (videoAspect < viewAspect && videoAspect > 0) {
            Matrix.scaleM(mvp, 0, 1, viewAspect / videoAspect, 1);
        }
        draw(textureId, mvp);
    }

    private void draw(int textureId, float[] mvp) {
        if (program == null) {
            program = new GLProgram(GLES20.GL_TEXTURE_2D, GLProgram.FRAGMENT_2D);
        }
        program.draw(textureId, mvp, GLProgram.IDENTITY);
    }

    public void releaseShowView() {
        if (program != null) {
            program.release();
            program = null;
        }
    }
}
