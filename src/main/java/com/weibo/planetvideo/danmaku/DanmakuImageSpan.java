/*
 * ImageSpan that sizes its drawable to a square and draws it vertically centred on the text line,
 * with small dp offsets chosen by an align mode.
 */
package com.weibo.planetvideo.danmaku;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.weibo.planetvideo.framework.utils.DeviceUtils;

public class DanmakuImageSpan extends ImageSpan {
    private int alignMode;

    public DanmakuImageSpan(Drawable d, int imageSize, int alignMode) {
        super(d);
        // Mode 2 enlarges the square's side by 4dp; mode 1 instead shifts the drawing 2dp left in
        // draw.
        if (alignMode == 2) {
            imageSize += DeviceUtils.dpToPx(4);
        }
        d.setBounds(0, 0, imageSize, imageSize);
        this.alignMode = alignMode;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // center the drawable vertically on the text line
        int transY = (y + y + fontMetricsInt.descent + fontMetricsInt.ascent) / 2 - drawable.getBounds().bottom / 2;
        if (alignMode == 1) {
            x -= DeviceUtils.dpToPx(2);
        }
        // With y=100, ascent -30, descent 10 and a 40px drawable, transY is (200-20)/2-20 = 70, so
        // the image spans 70..110 around the text's midpoint at 90.
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
