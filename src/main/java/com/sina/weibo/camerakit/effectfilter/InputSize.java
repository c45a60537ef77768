package com.sina.weibo.camerakit.effectfilter;

/**
 * The size of the frames a renderer takes in, and of the output it draws.
 */
public class InputSize {
    private int width;
    private int height;
    private int outputWidth;
    private int outputHeight;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /**
     * The frames are cropped to this size, so it is also the output's.
     */
    public void setCropSize(int width, int height) {
        setSize(width, height);
    }

    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }
}
