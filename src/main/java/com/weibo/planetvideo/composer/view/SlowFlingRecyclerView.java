package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that flings at half the velocity, so the video frame strip stops near the frame
 * the finger left.
 */
public class SlowFlingRecyclerView extends RecyclerView {
    private static final float FLING_SCALE = 0.5f;

    public SlowFlingRecyclerView(Context context) {
        super(context);
    }

    public SlowFlingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowFlingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * FLING_SCALE), (int) (velocityY * FLING_SCALE));
    }
}
