/*
 * Renders a texture into the current GL viewport at a width capped by maxWidth and saves the
 * pixels to path through WBFFmpegUtils.saveFrame. It then clears the buffers and reports the
 * result to the callback. A GL context must be current on the calling thread.
 */
package com.sina.weibo.camerakit.effectfilter.util;

import android.opengl.GLES20;

import com.sina.weibo.camerakit.effect.WBGPUImageShowView;
import com.sina.weibo.camerakit.session.WBFFmpegUtils;

/**
 * 将最终输出纹理保存为图片
 *
 */
public class FrameSaver {

    private String path;
    private int maxWidth = 720;
    private SaveCallback callback = null;

    public FrameSaver(String filePath, SaveCallback callback, int width) {
        path = filePath;
        this.callback = callback;
        this.maxWidth = width;
    }

    public int renderFrame(int textureId, int width, int height) {
        // The cap only ever shrinks, and it stays lowered for later calls on the same instance.
        if (maxWidth > width) {
            maxWidth = width;
        }
        //控制保存图像的宽度不大于maxWidth
        int outWidth = maxWidth;
        // Keeps the aspect ratio with integer division: a 1080x1920 frame with maxWidth 720 gives
        // 720x1280, and width must not be 0.
        int outHeight = height * outWidth / width;
        GLES20.glViewport(0, 0, outWidth, outHeight);
        WBGPUImageShowView outputView = new WBGPUImageShowView();
        outputView.showView(textureId, 0, 0, maxWidth, outHeight, -1);
        int ret = WBFFmpegUtils.saveFrame(path, maxWidth, outHeight, -1);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        outputView.releaseShowView();

        if (callback != null) {
            // Only a return value of 1 from saveFrame counts as success.
            callback.saveFrame(ret == 1);
        }
        return textureId;
    }

    public interface SaveCallback {
        void saveFrame(boolean isSuccess);
    }
}
