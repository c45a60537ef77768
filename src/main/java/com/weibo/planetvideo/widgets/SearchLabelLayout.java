/*
 * Lays out its children left to right in wrapping rows, capped at maxLines rows. onMeasure
 * measures every child with the incoming specs and records the width limit. measureContent then
 * walks the children to find the total height and the index of the first child that no longer fits
 * within the row cap. onLayout reuses availableWidth and overflowIndex from that pass, so a
 * measure must run before layout. Children at or past overflowIndex are laid out with zero size,
 * and rows are separated by 8dp both horizontally and vertically.
 */
package com.weibo.planetvideo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.weibo.planetvideo.framework.utils.KeyboardUtils;

import java.util.ArrayList;

/**
 * 标签布局
 */
public class SearchLabelLayout extends FrameLayout {
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Width from the last measure spec; both measureContent and onLayout wrap rows against it.
     */
    private int availableWidth;
    /**
     * Height reported by onMeasure: the first child's height plus, for each further row, that
     * row's first child height plus verticalSpacing.
     */
    private int totalHeight;
    private LayoutInflater layoutInflater;
    private ArrayList<String> labels;
    private LabelItemClickListener labelClickListener;

    /**
     * Index of the first child cut off by the row cap, or -1 when all fit; written during measure
     * and read during layout.
     */
    private int overflowIndex = -1;
    private int maxLines = 4;

    public SearchLabelLayout(Context context) {
        this(context, null);
    }

    public SearchLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        horizontalSpacing = KeyboardUtils.dpToPx(8);
        verticalSpacing = horizontalSpacing;
        labels = new ArrayList<>();
    }

    private void measureContent() {
        // availableSpace is the x reached on the current row, trailing spacing included; -1 until
        // the first child sets it.
        int availableSpace = -1;
        int lineCount = 1;
        overflowIndex = -1;
        int totalHeightStart = 0;

        for (int i = 0; i < getChildCount(); i++) {
            if (i == 0) {
                totalHeightStart = getChildAt(i).getMeasuredHeight();
                availableSpace = getChildAt(i).getMeasuredWidth() + horizontalSpacing;
            } else {
                if (lineCount > maxLines) {
                    overflowIndex = i;
                    break;
                }
                // A child fits if its width plus the space already used stays within
                // availableWidth. Example: width 300, spacing 8, children 100 wide: the first
                // leaves 108, the second 216, the third needs 316 > 300 and starts row 2 with 108.
                if (getChildAt(i).getMeasuredWidth() + availableSpace > availableWidth) {
                    // On the last allowed row, a child that would start a new row becomes the
                    // overflow point; it and every later child add nothing to the height.
                    if (lineCount == maxLines) {
                        overflowIndex = i;
                        break;
                    }
                    totalHeightStart += getChildAt(i).getMeasuredHeight() + verticalSpacing;
                    availableSpace = getChildAt(i).getMeasuredWidth() + horizontalSpacing;
                    lineCount++;
                } else {
                    availableSpace += getChildAt(i).getMeasuredWidth()
                            + horizontalSpacing;
                }
            }
        }
        if (totalHeightStart != totalHeight) {
            totalHeight = totalHeightStart;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        availableWidth = maxWidth;
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        measureContent();
        setMeasuredDimension(maxWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rows start at 0,0; a child that does not fit at x moves to the left edge of a new row.
        int x = 0;
        int y = 0;

        for (int i = 0; i < getChildCount(); i++) {
            // Cut-off children get a zero-size rect at the origin, so they take no space.
            if (overflowIndex != -1 && i >= overflowIndex) {
                getChildAt(i).layout(0,0,0,0);
                continue;
            }
            if (getChildAt(i).getMeasuredWidth() + x > availableWidth) {
                // The row advances by the preceding child's height plus verticalSpacing; for i = 0
                // nothing precedes, so only the spacing is added.
                y += (i >= 1 ? getChildAt(i - 1).getMeasuredHeight() : 0) + verticalSpacing;
                getChildAt(i).layout(0, y, getChildAt(i).getMeasuredWidth() + 0, y + getChildAt(i).getMeasuredHeight());
                x = 0 + getChildAt(i).getMeasuredWidth() + horizontalSpacing;
            } else {
                getChildAt(i).layout(x, y, x + getChildAt(i).getMeasuredWidth(), y + getChildAt(i).getMeasuredHeight());
                x += getChildAt(i).getMeasuredWidth() + horizontalSpacing;
            }
        }
    }

    public void setLabelItemClickListener(LabelItemClickListener listener) {
        this.labelClickListener = listener;
    }

    public interface LabelItemClickListener {
    }
}
