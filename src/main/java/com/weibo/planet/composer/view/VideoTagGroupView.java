/*
 * Flow-layout container: children are placed left to right and wrap to a new row when the next one
 * would pass the right padding edge, with horizontal spacing after each child and vertical spacing
 * between rows. maxRow caps the row count. Measuring stops counting once a new row would exceed
 * it, while layout keeps scanning and places any later child that still fits on the last allowed
 * row. GONE children take no space in either pass.
 */
package com.weibo.planet.composer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planet.framework.utils.DimenUtils;

import java.util.List;

/**
 * 流布局容器
 */
public class VideoTagGroupView extends ViewGroup {

    private int horizontalSpacing = DimenUtils.dp(10); //元素之间的水平间距

    private int verticalSpacing = DimenUtils.dp(8); //元素之间的垂直间距

    /**
     * Row index of the child being placed, reset at the start of each layout pass.
     */
    private int currentRow = 0;

    /**
     * Default imposes no row limit.
     */
    private int maxRow = Integer.MAX_VALUE;

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public VideoTagGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoTagGroupView(Context context) {
        this(context, null);
    }

    public VideoTagGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * 添加子View
     *
     * @param views
     */
    public void setTagViews(List<View> views) {
        // Replaces all current children with the given views in list order.
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
    }

    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get TagLayoutParams built from their attributes.
        return new TagLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //测量子视图
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        //自定义ViewGroup的宽高
        int viewGroupWidth;
        int viewGroupHeight;
        // Counting starts at one row, so an empty group measures as zero content plus padding.
        int rows = 1;
        int rowSpaceWidth = 0;
        int rowSpaceHeight = 0;
        int rowHeight = 0;

        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();
            if (childView.getVisibility() == GONE) {
                continue;
            }

            // Wrapping is checked against the measured width minus horizontal padding. rowSpaceWidth
            // already includes a trailing spacing after each child.
            if (rowSpaceWidth + cWidth > widthSize - getPaddingLeft() - getPaddingRight()) { //换行判断
                // Once a new row would exceed maxRow, counting stops and the remaining children
                // add nothing to the height.
                if (rows + 1 > maxRow) {
                    break;
                }
                rows++;
                rowSpaceHeight += rowHeight;
                rowSpaceWidth = 0;
                rowHeight = 0;
            }

            // Every child adds its width plus one trailing spacing, which the wrap check above
            // already counts.
            rowSpaceWidth += cWidth + horizontalSpacing;
            rowHeight = Math.max(rowHeight, cHeight);
        }
        // Rows are summed with spacing between them: row heights 40 and 30 with spacing 8 give 40
        // + 30 + 8 = 78 before padding.
        rowSpaceHeight += rowHeight + (rows - 1) * verticalSpacing;
        viewGroupHeight = rowSpaceHeight + getPaddingTop() + getPaddingBottom();
        // A single row is exactly as wide as its children plus their trailing spacings: widths 50
        // and 60 with spacing 10 give 120 plus padding. More than one row takes the full width
        // offered.
        viewGroupWidth = rows == 1 ? rowSpaceWidth + getPaddingLeft() + getPaddingRight() : widthSize;

        //非EXACTLY模式时使用自己计算好的宽高
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : viewGroupWidth,
                heightMode == MeasureSpec.EXACTLY ? heightSize : viewGroupHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        // Right content edge in local coordinates; a child whose right side would pass it wraps.
        int maxWidth = r - l - getPaddingRight();

        int childLeft = paddingLeft;
        int childTop = getPaddingTop();

        currentRow = 0;
        int rowHeight = 0;

        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();
            if (childView.getVisibility() == GONE) {
                continue;
            }

            // On the last allowed row a child that would overflow is skipped instead of wrapped,
            // while later narrower children can still be placed there. With maxRow 1, a 100px
            // child after 250px of a 300px row is dropped.
            boolean show = (currentRow + 1 != maxRow) || (childLeft + cWidth <= maxWidth);
            if (!show) {
                continue;
            }
            if (childLeft + cWidth > maxWidth) { //换行判断
                childLeft = paddingLeft;
                currentRow++;
                childTop += rowHeight + verticalSpacing;
                // A wrapped child starts the new row, so the row height resets to its height
                // instead of taking the maximum.
                rowHeight = cHeight;
            } else {
                rowHeight = Math.max(rowHeight, cHeight);
            }

            childView.layout(childLeft, childTop, childLeft + cWidth, childTop + cHeight);
            childLeft += cWidth + horizontalSpacing;
        }
    }

    public static class TagLayoutParams extends ViewGroup.LayoutParams {

        public TagLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

}
