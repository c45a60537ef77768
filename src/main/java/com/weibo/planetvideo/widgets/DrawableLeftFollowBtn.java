/*
 * Follow button that shifts its drawing so that the left drawable, the padding and the text are
 * centered together.
 */
package com.weibo.planetvideo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * <br/>Description : 左侧带Drawable的关注按钮，需要在Drawable和Text总体居中时使用
 */
public class DrawableLeftFollowBtn extends FollowBtn {

    public DrawableLeftFollowBtn(Context context) {
        super(context);
    }

    public DrawableLeftFollowBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableLeftFollowBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index 0 of the compound drawables is the left one.
        Drawable leftDrawable = getCompoundDrawables()[0];
        String followText = getText().toString().trim();

        // The text is trimmed, so leading and trailing spaces do not widen the group.
        int textWidth = (int) getPaint().measureText(followText) + 0;
        int totalWidth;

        if (leftDrawable != null) {
            totalWidth = leftDrawable.getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
        } else {
            totalWidth = textWidth;
        }

        canvas.save();
        // Shifts right by half the free width. For example, width 300 with a drawable 40 wide,
        // padding 8 and text 100 gives a total of 148 and a shift of 76. The restore call undoes
        // the shift after drawing.
        canvas.translate((getWidth() - totalWidth) / 2, 0);

        super.onDraw(canvas);
        canvas.restore();
    }

}
