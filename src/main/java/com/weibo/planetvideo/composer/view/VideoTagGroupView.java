/*
 * Lays out tag views left to right and wraps to a new row when the next one would pass the inner
 * width, with configurable gaps and a row limit. onMeasure counts rows up to maxRow to size the
 * view. onLayout repeats the same wrapping and leaves out any child that would overflow the last
 * allowed row. setTagViews replaces all children. The spacing and row-limit setters request no new
 * layout, so they take effect on the next measure and layout pass.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.framework.utils.DeviceUtils;

import java.util.List;

public class VideoTagGroupView extends ViewGroup {

    private int verticalSpacing = DeviceUtils.dpToPx(8);
    private int horizontalSpacing = DeviceUtils.dpToPx(10);
    /**
     * Defaults to no limit; rows are counted from 1.
     */
    private int maxRow = Integer.MAX_VALUE;
    /**
     * Zero-based index of the row being filled; it is reset at the start of each layout pass.
     */
    private int currentRow;

    public VideoTagGroupView(Context context) {
        this(context, null);
    }

    public VideoTagGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTagGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setTagViews(List<View> tagViews) {
        // Clears old children first so that repeated calls replace the tags instead of adding to
        // them.
        removeAllViews();

        for (View tagView : tagViews) {
            addView(tagView);
        }
    }

    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children are measured with this view's own specs before the loop reads their measured
        // sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int lineHeight = 0;
        int usedWidth = 0;
        int row = 1;
        int totalHeight = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // The gap after each child is already in usedWidth, so it counts toward the wrap test.
            // Example: inner width 300, two 100 px tags with 10 px gaps give usedWidth 220;
            // another 100 px tag makes 320 > 300, so it wraps.
            if (usedWidth + width > widthSize - getPaddingLeft() - getPaddingRight()) {
                int nextRow = row + 1;
                // Stop counting once the next row would exceed the row limit
                if (nextRow > maxRow) {
                    // Breaking here leaves every later child out of the height, even one that is
                    // narrow enough to fit.
                    break;
                }
                row = nextRow;
                totalHeight += lineHeight;
                lineHeight = 0;
                usedWidth = 0;
            }

            usedWidth += width + horizontalSpacing;

            if (height > lineHeight) {
                lineHeight = height;
            }
        }

        // Example: three rows of 40 px with 8 px spacing give 40 + 40 + 40 + 2*8 = 136.
        totalHeight += lineHeight + (row - 1) * verticalSpacing;

        // A single row shrink-wraps, including the trailing gap after its last tag; more rows take
        // the full offered width.
        int calculatedWidth = row == 1 ? usedWidth + getPaddingLeft() + getPaddingRight() : widthSize;
        int calculatedHeight = totalHeight + getPaddingTop() + getPaddingBottom();
        // Only EXACTLY specs keep the parent's size; in other modes the computed size is used as
        // is.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ?
                widthSize : calculatedWidth, heightMode == MeasureSpec.EXACTLY ? heightSize : calculatedHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        // This is the right content edge measured from the view's left, so x, which already
        // includes left padding, compares against it directly.
        int availableWidth = r - l - getPaddingRight();

        int x = paddingLeft;
        int y = getPaddingTop();
        int lineHeight = 0;
        currentRow = 0;

        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // Skip children that would overflow the last allowed row
            if (currentRow + 1 == maxRow && x + width > availableWidth) {
                // The loop continues instead of breaking, so a later, narrower child can still
                // land in the last row, unlike onMeasure, which stops at the first overflow.
                continue;
            }

            if (x + width > availableWidth) {
                x = paddingLeft;
                currentRow++;
                // A new row starts below the previous row's tallest child plus the spacing, and
                // its height restarts from this child.
                y += lineHeight + verticalSpacing;
                lineHeight = height;
            } else {
                lineHeight = Math.max(lineHeight, height);
            }

            child.layout(x, y, x + width, y + height);
            x += width + horizontalSpacing;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get TagLayoutParams, which read the standard width and height
        // attributes through the base constructor.
        return new TagLayoutParams(getContext(), attrs);
    }

    public static class TagLayoutParams extends LayoutParams {

        public TagLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }
}
