/*
 * Rounded image view that, after its normal drawing, paints a small rounded label containing the
 * picTag text in its bottom-right corner. The label is skipped when the view has no width yet or
 * the tag is empty.
 */
package com.weibo.planetvideo.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.view.RoundedImageView;

public class TaggedImageView extends RoundedImageView {

    private String picTag;

    public TaggedImageView(Context context) {
        super(context);
    }

    public TaggedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaggedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (getWidth() <= 0 || TextUtils.isEmpty(picTag)) {
            return;
        }
        drawPicTag(canvas, picTag);
    }

    private void drawPicTag(Canvas canvas, String picTag) {
        RectF rectF = new RectF();
        int width = KeyboardUtils.dpToPx(30f);
        int height = KeyboardUtils.dpToPx(16f);
        // Example: if dpToPx returns 30, 16 and 4 and the view is 100 by 60 px, then left = 100 -
        // 30 - 4 = 66, top = 60 - 16 - 4 = 40, right = 96 and bottom = 56.
        int left = getWidth() - width - KeyboardUtils.dpToPx(4f);
        int top = getHeight() - height - KeyboardUtils.dpToPx(4f);
        int right = left + width;
        int bottom = top + height;

        rectF.set(left, top, right, bottom);
        int textColor = Color.parseColor("#537faf");
        Paint paint = new Paint();
        paint.setColor(textColor);
        canvas.drawRoundRect(rectF, KeyboardUtils.dpToPx(2f), KeyboardUtils.dpToPx(2f), paint);

        Paint textP = new Paint();
        textP.setTextSize(KeyboardUtils.dpToPx(11f));
        textP.setColor(0xFFFFFFFF);
        textP.setAntiAlias(true);
        float textWidth = textP.measureText(picTag);
        Paint.FontMetrics fontMetrics = textP.getFontMetrics();
        int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // Centres the text horizontally within the label box.
        float x = (width - textWidth) / 2 + left;
        // Baseline = bottom - (height - textHeight) / 2 - descent; e.g. a height of 16 and a
        // textHeight of 13 lift the text box 1.5 px off the label bottom, and subtracting descent
        // puts the baseline inside it.
        float y = -(height - textHeight) / 2f + bottom - fontMetrics.descent;
        canvas.drawText(picTag, x, y, textP);
    }

    /**
     * Does not invalidate the view, so a new tag only appears on the next draw.
     */
    public void setPicTag(String picTag) {
        this.picTag = picTag;
    }
}
