/*
 * Draws a vertical bar of equal slots, A to Z then "#", and reports which slot a finger is over.
 * onMeasure splits the available height into slots and fixes the width at the text size plus
 * horizontal padding; onDraw uses those slot metrics to centre each letter and, while pressed,
 * paints a translucent rounded highlight. onTouchEvent maps the touch y to a slot, notifies the
 * listener when it changes, and redraws. itemHeight and touchArea come only from onMeasure, so
 * drawing and touch handling depend on a prior measure pass.
 */
package com.weibo.planet.account.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weibo.planet.account.AppResources;

public class LetterIndexBar extends View {

    private Paint paint = new Paint();

    /**
     * 26 letters plus the trailing "#" slot.
     */
    private int letterCount = 27;
    private RectF touchArea;
    private int textOffset;
    private int itemHeight;
    private int textSize;
    private boolean pressed;
    private int lastIndex = -1;
    private IndexChangeListener indexChangeListener;

    public LetterIndexBar(Context context) {
        super(context);
        initView();
    }

    public LetterIndexBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public LetterIndexBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView();
    }

    private void initView() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Also sets the bar's width in onMeasure.
        textSize = getResources().getDimensionPixelSize(AppResources.Dimens.contacts_remark_size);
    }

    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pressed) {
            int color = paint.getColor();
            paint.setColor(0x88777788);
            // A corner radius of half the width gives rounded ends; the paint colour is restored
            // so the letters keep their own colour.
            canvas.drawRoundRect(touchArea, getMeasuredWidth() / 2, getMeasuredWidth() / 2, paint);
            paint.setColor(color);
        }

        // Clamps the text to the slot height: textSize 40 with itemHeight 30 draws at 30.
        int textSize = this.textSize > itemHeight ? itemHeight : this.textSize;
        paint.setTextSize(textSize);
        char letter = 'A';
        for (int i = 0; i < letterCount; i++){
            // Example: paddingTop 10, itemHeight 30, textSize 24, textOffset 3, slot 2 gives 10 +
            // 60 + 24 + 3 = 97.
            int baseline = getPaddingTop() + itemHeight * i + textSize + textOffset;
            String letterStr;
            if (i == letterCount - 1) {
                // the last slot holds "#" for entries outside A-Z
                letterStr = "#";
            } else {
                letterStr = String.valueOf(letter);
                letter += 1;
            }
            int textWidth = (int) paint.measureText(letterStr);
            canvas.drawText(letterStr, (getMeasuredWidth() - textWidth) / 2, baseline, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division: height 570 with padding 15 + 15 gives 540 / 27 = 20, and any remainder
        // is left unused below the last slot.
        itemHeight = (height - getPaddingTop() - getPaddingBottom()) / letterCount;
        // paint.getTextSize() is whatever the last onDraw set, or the Paint default before the
        // first draw.
        textOffset = (int) ((itemHeight - paint.getTextSize()) / 2);
        // The width spec is ignored; the bar is always exactly one text size wide plus padding.
        super.setMeasuredDimension(textSize + getPaddingLeft() + getPaddingRight(), height);
        touchArea = new RectF(0, getPaddingTop(), getMeasuredWidth(), height - getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                // Example: y 75, paddingTop 15, itemHeight 20 gives 60 / 20 = 3, the "D" slot; a y
                // up to 19 px above the top still truncates to 0.
                int index = ((int) event.getY() - getPaddingTop()) / itemHeight;
                // Fires only when the slot changes and is in range. lastIndex is -1 until a slot
                // is touched, so each new touch notifies.
                if (index != lastIndex && index < letterCount && index >= 0) {
                    lastIndex = index;
                    if (indexChangeListener != null) {
                        indexChangeListener.onLetterSelected(lastIndex);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Resetting lastIndex lets the next touch notify again even on the same slot.
                pressed = false;
                lastIndex = -1;
                break;
        }
        invalidate();
        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }

    public interface IndexChangeListener {
        /**
         * position 0 to 25 are A to Z, and 26 is "#".
         */
        void onLetterSelected(int position);
    }
}
