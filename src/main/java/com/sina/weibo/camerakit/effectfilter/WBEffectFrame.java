/*
 * Value object for one frame passed between effects: a texture id with its size, plus visibility,
 * timestamp, frame index, key-frame mark, flip flag and scale mode. inheritFrom lets an effect's
 * output frame carry the display flags of its input.
 */
package com.sina.weibo.camerakit.effectfilter;

import com.sina.weibo.camerakit.effect.WBGPUImageResult;

public class WBEffectFrame {

    private int textureId;
    private int width;
    private int height;

    /**
     * Frames are visible unless set otherwise.
     */
    private boolean visible = true;

    private long timestamp;

    private int frameIndex;

    /**
     * WBGLRenderModel uses key frames to match camera samples against render drops.
     */
    private boolean keyFrame;

    private boolean flipped;

    /**
     * No setter exists; inheritFrom is the only way to change the mode, and only to Fit_X.
     */
    private SCALE_Mode scaleMode = SCALE_Mode.Fit_Y;

    public WBEffectFrame(int tex, int width, int height) {
        this.textureId = tex;
        this.width = width;
        this.height = height;
    }

    /**
     * Takes only the texture and its size from the result; the other fields keep their defaults.
     */
    public WBEffectFrame(WBGPUImageResult result) {
        this.textureId = result.getTexture2DId();
        this.width = result.getWidth();
        this.height = result.getHeight();
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Copies visibility and flip. The scale mode is copied only when the source is Fit_X, so a
     * Fit_Y source never resets a Fit_X frame. Timestamp, index and key-frame mark are not copied.
     * Returns this so calls can chain.
     */
    public WBEffectFrame inheritFrom(WBEffectFrame sourceFrame) {
        this.visible = sourceFrame.visible;
        this.flipped = sourceFrame.flipped;
        if (sourceFrame.scaleMode == SCALE_Mode.Fit_X) {
            this.scaleMode = sourceFrame.scaleMode;
        }
        return this;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFrameIndex(int index) {
        this.frameIndex = index;
    }

    public long getTimestamp() {
        return timestamp;
    }


    public int getFrameIndex() {
        return frameIndex;
    }

    public boolean isKeyFrame() {
        return keyFrame;
    }

    public void setKeyFrame(boolean isKeyFrame) {
        this.keyFrame = isKeyFrame;
    }

    /**
     * One way only: nothing clears the flag.
     */
    public void flip() {
        this.flipped = true;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public enum SCALE_Mode {
        Fit_Y,
        Fit_X
    }

    public SCALE_Mode getScaleMode() {
        return scaleMode;
    }
}
