/*
 * Draws an external (OES) texture into a 2D texture backed by a framebuffer, so later stages can
 * sample it with an ordinary sampler2D. The SurfaceTexture transform is passed as the texture
 * matrix, and the rotation turns the quad about the z axis. Calls with the same size return the
 * same texture id, overwritten on each call.
 */
package com.sina.weibo.camerakit.effect;

import android.opengl.GLES11Ext;
import android.opengl.Matrix;

/**
 * Copies a SurfaceTexture's external (OES) frame into a 2D texture.
 */
public class WBGPUImageTextureOESTo2D {
    private GLProgram program;
    private final GLProgram.FrameBuffer frameBuffer = new GLProgram.FrameBuffer();

    /**
     * Returns the 2D texture; transform is the SurfaceTexture's, rotation in degrees.
     */
    public int setInputTextureOESId(int width, int height, int oesTextureId, float[] transform, int rotation) {
        if (program == null) {
            program = new GLProgram(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLProgram.FRAGMENT_OES);
        }
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        if (rotation != 0) {
            Matrix.rotateM(mvp, 0, rotation, 0, 0, 1);
        }
        frameBuffer.bind(width, height);
        program.draw(oesTextureId, mvp, transform);
        frameBuffer.unbind();
        return frameBuffer.texture;
    }

    public void releaseTextureOESClass() {
        frameBuffer.release();
        if (program != null) {
            program.release();
            program = null;
        }
    }
}
