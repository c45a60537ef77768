/*
 * Renders one 2D texture into the filter's own framebuffer texture, with the quad moved by the
 * model matrix, and returns that texture with its size. The shader program is built on the first
 * call, on the GL thread, and the framebuffer is reused across calls. Each result therefore names
 * the same texture, which the next frame overwrites.
 */
package com.sina.weibo.camerakit.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.sina.weibo.camerakit.effectTools.WBCameraFilterStatisticModel;

/**
 * Draws a 2D texture, moved by a model matrix, into a texture of its own; timed by the
 * statistics given.
 */
public class WBGPUImageFilter {
    private final WBCameraFilterStatisticModel statistics;
    private GLProgram program;
    private final GLProgram.FrameBuffer frameBuffer = new GLProgram.FrameBuffer();
    private float[] modelMatrix = GLProgram.IDENTITY;
    private String assetsItem;

    public WBGPUImageFilter(WBCameraFilterStatisticModel statistics) {
        this.statistics = statistics;
    }

    /**
     * Names the filter's asset folder; the filter draws its input unchanged.
     */
    public void createFilterParseAssetsItem(String assetsItem, Context context) {
        this.assetsItem = assetsItem;
    }

    public String getAssetsItem() {
        return assetsItem;
    }

    public void setModelMatrix(float[] matrix) {
        // Copied, so later edits to the caller's array do not change frames drawn afterwards.
        modelMatrix = matrix.clone();
    }

    public WBGPUImageResult processTexture2DId(int textureId, int width, int height) {
        if (program == null) {
            program = new GLProgram(GLES20.GL_TEXTURE_2D, GLProgram.FRAGMENT_2D);
        }
        frameBuffer.bind(width, height);
        // Clearing to opaque black first stops parts of the texture the moved quad no longer
        // covers from keeping the previous frame.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        program.draw(textureId, modelMatrix, GLProgram.IDENTITY);
        frameBuffer.unbind();
        return new WBGPUImageResult(frameBuffer.texture, width, height);
    }

    public void removeAlltargets() {
        // Frees only the framebuffer; the next processTexture2DId creates a new one.
        frameBuffer.release();
    }

    public void releaseFilter() {
        frameBuffer.release();
        if (program != null) {
            program.release();
            program = null;
        }
    }
}
