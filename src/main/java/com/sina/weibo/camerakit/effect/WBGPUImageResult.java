/*
 * Holds an output texture id with its width and height; when WBGPUImageFilter builds it, the id
 * refers to a texture the filter still owns, valid until that filter rebuilds or frees its
 * framebuffer.
 */
package com.sina.weibo.camerakit.effect;

/**
 * A filter's output: a 2D texture and its size.
 */
public class WBGPUImageResult {
    private final int texture2DId;
    private final int width;
    private final int height;

    public WBGPUImageResult(int texture2DId, int width, int height) {
        this.texture2DId = texture2DId;
        this.width = width;
        this.height = height;
    }

    public int getTexture2DId() {
        return texture2DId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
