/*
 * Image view that paints one solid color over everything it has drawn. The color comes from the
 * maskColor attribute and is transparent when the attribute is absent.
 */
package com.weibo.planetvideo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.weibo.planetvideo.R;

/**
 * canvas属性控制达到需要的遮罩的view
 */
public class ColorMaskingImageView extends AppCompatImageView {
    private int maskColor;

    public ColorMaskingImageView(Context context) {
        this(context, null);
    }

    public ColorMaskingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorMaskingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorMaskingImageView, defStyleAttr, 0);
        // Without the attribute the mask is c_transparent, so the image shows unchanged.
        maskColor = array.getColor(R.styleable.ColorMaskingImageView_maskColor, getContext().getResources().getColor(R.color.c_transparent));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // drawColor blends over what super drew, so a translucent mask tints the whole view,
        // including its background.
        canvas.drawColor(maskColor);
    }
}
