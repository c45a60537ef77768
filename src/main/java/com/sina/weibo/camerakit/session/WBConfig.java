package com.sina.weibo.camerakit.session;

/**
 * Switches of an edit or export session.
 */
public class WBConfig {
    /**
     * Decode the preview with MediaCodec rather than the player.
     */
    public boolean isMediacodecDecoderEnable = false;
    /**
     * Leaves off the retry after an unknown interruption of the decoder.
     */
    public boolean isFixUnknownInterruptErrorDisbale = false;
}
