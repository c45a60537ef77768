/*
 * Lays out clickable text labels left to right and wraps to a new row when the next label would
 * pass the available width, with itemPaddingH between labels and itemPaddingV between rows.
 * setLabels inflates one TextView per string. measureHeight, run from onMeasure, walks the
 * children to find the total height and, when layoutOpen is true, the index of the first label
 * that would start a third row. onLayout repeats the same walk to place the children and gives
 * every label from that index on an empty rectangle. Clicks come back as the label text and its
 * position.
 */
package com.weibo.planet.cardlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weibo.planet.framework.utils.ActivityUtils;
import com.weibo.planetvideo.R;

import java.util.ArrayList;

public class SearchLabelLayout extends FrameLayout {
    private LayoutInflater inflater;
    private ArrayList<String> labels;
    /**
     * Holds the size from the width MeasureSpec. Row wrapping in both measureHeight and onLayout
     * compares against it.
     */
    private int maxWidth;
    private int measuredHeight;
    private boolean heightComputed = false;
    private int itemPaddingH, itemPaddingV;
    private int itemBackgroundRes = -1;

    private LabelItemClickListener labelItemClickListener;
    private boolean layoutOpen = true;
    /**
     * Index of the first label hidden because it would fall on a third row. It is -1 when every
     * label fits or when layoutOpen is false.
     */
    private int collapseIndex = -1;

    public SearchLabelLayout(Context context) {
        this(context, null);
    }

    public SearchLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemPaddingH = ActivityUtils.dpToPx(12f);
        itemPaddingV = itemPaddingH;
        labels = new ArrayList<>();
    }

    public void setLayoutOpen(boolean isOpen) {
        this.layoutOpen = isOpen;
        requestLayout();
    }

    public void setLabels(ArrayList<String> labels) {
        if (labels == null) {
            return;
        }
        // The height is reset here and recomputed by measureHeight on the measure pass that
        // requestLayout below triggers.
        measuredHeight = 0;
        this.labels.clear();
        this.labels.addAll(labels);
        this.removeAllViews();
        ItemClickListener itemClickListener = new ItemClickListener();
        int size = labels.size();
        for (int i = 0; i < size; i++) {
            String label = labels.get(i);
            // The item is inflated with no parent, so explicit WRAP_CONTENT params are passed to
            // addView. The tag holds the item's index, which lets the one shared listener look up
            // the text in labels.
            TextView labelItem = (TextView) inflater.inflate(R.layout.card_layout_label_item, null);
            if (itemBackgroundRes != -1) {
                labelItem.setBackgroundResource(itemBackgroundRes);
            }
            this.addView(labelItem, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            labelItem.setText(label);
            labelItem.setTag(i);
            labelItem.setOnClickListener(itemClickListener);
        }
        requestLayout();
    }

    public void setItemPadding(int h, int v) {
        itemPaddingH = h;
        itemPaddingV = v;
        requestLayout();
    }

    private void measureHeight() {
        int xMove = 0;
        int yMove = 0;
        int lineCount = 1;
        collapseIndex = -1;

        for (int i = 0; i < getChildCount(); i++) {
            if (i == 0) {
                yMove = getChildAt(i).getMeasuredHeight();
                xMove = getChildAt(i).getMeasuredWidth() + itemPaddingH;
            } else {
                if (layoutOpen && lineCount > 2) {
                    // 开的状态下，行数已超过2行，就停止布局，记录为不显示
                    collapseIndex = i;
                    break;
                }
                // Example with maxWidth 300, labels 100 px wide and itemPaddingH 12: after label
                // 0, xMove is 112. Label 1 fits (212 ≤ 300) and xMove becomes 224. Label 2 gives
                // 324 > 300, so it wraps.
                if (getChildAt(i).getMeasuredWidth() + xMove > maxWidth) {
                    if (layoutOpen && lineCount == 2) {
                        // 开的状态下，已有2行，下一个超出控件宽度了，就不显示
                        collapseIndex = i;
                        break;
                    }
                    // yMove adds each row's height plus itemPaddingV. Two rows of 40 px labels
                    // with 12 px spacing give 40 + 40 + 12 = 92. With no children it stays 0.
                    yMove += (getChildAt(i).getMeasuredHeight() + itemPaddingV);
                    xMove = getChildAt(i).getMeasuredWidth() + itemPaddingH;
                    lineCount++; // 记录行数
                } else {
                    xMove += (getChildAt(i).getMeasuredWidth() + itemPaddingH);
                }

            }
        }
        if (yMove != measuredHeight) {
            measuredHeight = yMove;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (!heightComputed) {
            measureHeight();
        }
        // The height comes from measureHeight and ignores heightMeasureSpec.
        setMeasuredDimension(maxWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int xMove = 0;
        int yMove = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // Hidden labels stay attached but get a zero-size frame at the origin, so they draw
            // nothing and cannot be tapped.
            if (layoutOpen && collapseIndex != -1 && i >= collapseIndex) {
                getChildAt(i).layout(0, 0, 0, 0);
                continue;
            }
            if (getChildAt(i).getMeasuredWidth() + xMove > maxWidth) {
                // The new row starts below the previous label's height plus itemPaddingV. This
                // matches measureHeight when all labels have the same height.
                yMove = yMove + (i >= 1 ? getChildAt(i - 1).getMeasuredHeight() : 0) + itemPaddingV;
                getChildAt(i).layout(0, yMove, getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight() + yMove);
                xMove = getChildAt(i).getMeasuredWidth() + itemPaddingH;
            } else {
                getChildAt(i).layout(xMove, yMove, getChildAt(i).getMeasuredWidth() + xMove, getChildAt(i).getMeasuredHeight() + yMove);
                xMove = xMove + getChildAt(i).getMeasuredWidth() + itemPaddingH;
            }

        }
    }

    public void setLabelItemClickListener(LabelItemClickListener labelItemClickListener) {
        this.labelItemClickListener = labelItemClickListener;
    }

    /**
     * item点击事件
     */
    private class ItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the Integer set in setLabels, and the text is read from labels at click
            // time.
            int index = (int) v.getTag();
            if (labelItemClickListener != null) {
                String label = labels.get(index);
                labelItemClickListener.onLabelClick(label, index);
            }
        }
    }

    public interface LabelItemClickListener {
        void onLabelClick(String name, int pos);
    }
}
