/*
 * Lays out a single content child, the first one, so that its bottom edge lines up with the bottom
 * of this view while any extra height sticks out above the top. The child is measured with the
 * parent's width spec but no height limit, and this view's own size comes from its specs, not from
 * the child. Other children are neither measured nor placed.
 */
package com.weibo.planet.framework.widget.pulltorefresh;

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

    public RefreshContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new ContentLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new ContentLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any MarginLayoutParams passes as is. Other params fail this check, so the framework
        // converts them through generateLayoutParams(LayoutParams), which keeps the cast in
        // layoutChildren from failing.
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ContentLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            // UNSPECIFIED height lets the child report its full natural height, however tall, and
            // layoutChildren then shifts that height upward.
            int size = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureChildWithMargins(getChildAt(0), widthMeasureSpec, 0, size, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        final int count = getChildCount();
        if (count > 0) {
            final View child = getChildAt(0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            MarginLayoutParams params = (MarginLayoutParams)child.getLayoutParams();

            // the child is aligned to the bottom edge of this view
            int left = paddingLeft + params.leftMargin;
            // Subtracting the overflow pulls the child up: with height 200, child height 500 and
            // no top padding or margin, top is -300 and the child spans -300 to 200.
            int top = paddingTop + params.topMargin - (childHeight - height);
            child.layout(left, top, childWidth + left, childHeight + top);
        }
    }

    public static class ContentLayoutParams extends MarginLayoutParams {

        public ContentLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

        }

        public ContentLayoutParams(int width, int height) {
            super(width, height);
        }

        public ContentLayoutParams(LayoutParams source) {
            super(source);
        }
    }
}
