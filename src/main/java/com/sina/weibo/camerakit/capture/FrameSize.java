/*
 * Width and height pair compared by value and printed as width x height, for example 1280x720.
 */
package com.sina.weibo.camerakit.capture;

public final class FrameSize {

    private int width;
    private int height;

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (this == other) {
            return true;
        }

        if (!(other instanceof FrameSize)) {
            return false;
        }

        final FrameSize o = (FrameSize) other;
        return this.width == o.width
                && this.height == o.height;
    }

    @Override
    public final String toString() {
        return width + "x" + height;
    }

    @Override
    public final int hashCode() {
        // Rotates width by 16 bits and XORs in height, e.g. 1280x720 gives 0x05000000 ^ 0x2D0 =
        // 0x050002D0.
        return (width << 16 | width >>> 16) ^ height;
    }
}
