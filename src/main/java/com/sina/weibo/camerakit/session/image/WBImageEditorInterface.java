package com.sina.weibo.camerakit.session.image;

/**
 * Draws an image through effects and writes the result.
 */
public interface WBImageEditorInterface {
    void setListener(WBImageEditorListener listener);

    void start(WBImageBuilder builder);

    /**
     * Draws again with the builder's current effects.
     */
    void update();

    interface WBImageEditorListener {
        void onProcessFinish();

        void onProcessFailed();
    }
}
