/*
 * Image span that draws its drawable vertically centered on the surrounding text instead of
 * sitting on the baseline. getSize reshapes the line metrics around the drawable's height, and
 * draw translates the canvas to the text's vertical middle.
 */
package com.weibo.planetvideo.utils.spannableparse.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable bd) {
        super(bd);
    }

    // Sizes the line so the drawable sits vertically centered against the text.
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: font height 40 and drawable height 20 give top -(10 + 10) = -20 and bottom 10 -
        // 10 = 0. The returned width is the right edge of the bounds.
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmpi = paint.getFontMetricsInt();
            int fh = fmpi.bottom - fmpi.top;
            int drHeight = rect.bottom - rect.top;
            int centerYoffset = fh / 4;
            int halfDrHeight = drHeight / 2;
            int top = -(halfDrHeight + centerYoffset);
            int bottom = halfDrHeight - centerYoffset;
            fm.ascent = top;
            fm.top = top;
            fm.bottom = bottom;
            fm.descent = bottom;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        // Baseline plus descent minus half the text height gives the text's middle, and
        // subtracting half the drawable height centres the drawable there. Example: ascent -30,
        // descent 10 and drawable height 20 give y + 10 - 20 - 10 = y - 20.
        int transY = y + paint.getFontMetricsInt().descent
                - (paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent) / 2
                - d.getBounds().bottom / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

}
