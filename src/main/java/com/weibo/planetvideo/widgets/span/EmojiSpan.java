/*
 * An ImageSpan with a text source; every argument is passed unchanged to ImageSpan's constructor.
 */
package com.weibo.planetvideo.widgets.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 文字中的表情图片；source 是表情的文字形式（如 [微笑]），复制文字时用它。
 */
public class EmojiSpan extends ImageSpan {

    /**
     * verticalAlignment takes ImageSpan's alignment constants, such as ALIGN_BOTTOM or
     * ALIGN_BASELINE.
     */
    public EmojiSpan(Drawable drawable, String source, int verticalAlignment) {
        super(drawable, source, verticalAlignment);
    }
}
