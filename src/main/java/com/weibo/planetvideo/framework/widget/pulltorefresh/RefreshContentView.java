/*
 * ViewGroup that shows only its first child, gives it its full natural height and pins its bottom
 * edge to its own bottom, so any extra height sticks out above the top. Its own size comes from
 * the measure specs alone, never from the child. Any other children are neither measured nor laid
 * out.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RefreshContentView extends ViewGroup {
    public RefreshContentView(Context context) {
        this(context, null);
    }

    public RefreshContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new RefreshLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // A MarginLayoutParams built from plain LayoutParams copies only width and height, so
        // margins start at zero.
        return new RefreshLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any MarginLayoutParams passes, which the cast in layoutChild relies on.
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new RefreshLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (getChildCount() > 0) {
            //主动测量child,但是不需要为child占有高度
            final int expectHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureChildWithMargins(getChildAt(0), widthMeasureSpec, 0, expectHeightMeasureSpec, 0);
        }

        // View's default measuring sizes this view from the specs and its minimum size, ignoring
        // the child.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChild();
    }

    private void layoutChild() {
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        if (getChildCount() > 0) {
            final View child = getChildAt(0);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            MarginLayoutParams p = (MarginLayoutParams) child.getLayoutParams();

            int childL = paddingLeft + p.leftMargin;
            int childT = paddingTop + p.topMargin;
            // child底部对齐本view底部
            childT -= (childHeight - h);

            child.layout(childL, childT, childL + childWidth, childT + childHeight);
        }

    }


    public static class RefreshLayoutParams extends MarginLayoutParams {

        public RefreshLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RefreshLayoutParams(int width, int height) {
            super(width, height);
        }

        public RefreshLayoutParams(LayoutParams source) {
            super(source);
        }
    }

}
