package com.weibo.planetvideo.utils;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.weibo.planetvideo.framework.utils.DimenUtils;

import java.util.Map;

/**
 * Turns plain text with bracketed emoji tokens into HTML for Html.fromHtml: each token that
 * EmojiDrawables knows becomes an img tag whose source is the token, and line breaks become br.
 */
public class HtmlHelper {

    public static String toHtml(String text) {
        if (text == null) {
            return "";
        }
        String html = text.replace("\n", "<br>");
        for (Map.Entry<String, Integer> entry : EmojiDrawables.emojiResources.entrySet()) {
            html = html.replace(entry.getKey(), "<img src=\"" + entry.getKey() + "\"/>");
        }
        return html;
    }

    /**
     * Resolves an img source back to its emoji drawable, sized to 18 dp.
     */
    public static Html.ImageGetter getImageGetter() {
        return source -> {
            Drawable drawable = EmojiDrawables.getEmojiDrawable(source);
            if (drawable != null) {
                int size = DimenUtils.dpToPx(18f);
                drawable.setBounds(0, 0, size, size);
            }
            return drawable;
        };
    }
}
