/*
 * Lays out a flowing list of text labels in rows, left to right, with a toggle button that folds
 * the list to foldRowCount rows or expands it up to maxRowCount rows. Children are the label views
 * at indices 0 to labelCount - 1 followed by the button, all placed by hand rather than by
 * FrameLayout. onMeasure runs computeLayoutHeight, which sets foldIndex, showMoreButton and
 * totalHeight; onLayout positions children from those same fields, so it depends on the measure
 * pass before it. setLabels rebuilds the children, and a button click flips folded and requests a
 * new pass.
 */
package com.weibo.planetvideo.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class FoldLabelLayout extends FrameLayout {

    /**
     * When true, only labels up to foldIndex are shown; every setLabels call with new content sets
     * it back to true.
     */
    private boolean folded = true;
    private int foldRowCount;
    private int maxRowCount;
    /**
     * Last visible label index in folded mode, set during measure; -1 until then.
     */
    private int foldIndex = -1;
    private boolean showMoreButton = true;

    // moreDrawable、label_layout、item_interval_lr、item_interval_tb、max_row_count。
    private int itemSpacingLr;
    private int itemSpacingTb;
    private int moreDrawableRes;
    private int labelLayoutRes;

    private ArrayList<String> labels;
    private ImageView moreButton;
    private OnLabelClickListener labelClickListener;

    private LayoutInflater inflater;
    private int totalHeight;
    private int labelCount;
    private int availableWidth;
    private OnFoldListener foldListener;

    public FoldLabelLayout(Context context) {
        this(context, null);
    }

    public FoldLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoldLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FoldLabelLayout, defStyleAttr, 0);
        if (a != null) {
            moreDrawableRes = a.getResourceId(R.styleable.FoldLabelLayout_more_drawable, 0);
            labelLayoutRes = a.getResourceId(R.styleable.FoldLabelLayout_label_layout, 0);
            itemSpacingLr = a.getDimensionPixelSize(R.styleable.FoldLabelLayout_item_interval_lr, 0);
            itemSpacingTb = a.getDimensionPixelSize(R.styleable.FoldLabelLayout_item_interval_tb, 0);
            // Defaults give one folded row and, in practice, no row limit when expanded.
            foldRowCount = a.getInteger(R.styleable.FoldLabelLayout_fold_row_count, 1);
            maxRowCount = a.getInteger(R.styleable.FoldLabelLayout_max_row_count, Integer.MAX_VALUE);
            a.recycle();
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        labels = new ArrayList<>();

        moreButton = new ImageView(getContext());
        moreButton.setImageDrawable(getContext().getResources().getDrawable(moreDrawableRes));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DimenUtils.dpToPx(28.0F));
        moreButton.setLayoutParams(params);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onLayout later sets the rotation outright, 0 when folded and 180 when expanded,
                // so this relative turn only shows until that pass.
                moreButton.setRotation(moreButton.getRotation() + 180);
                folded = !folded;
                if (foldListener != null) {
                    foldListener.onFoldChanged(folded);
                }
                requestLayout();
            }
        });
    }

    private boolean isSameLabels(List<String> oldLabels, List<String> labels) {
        // Null on either side counts as different; TextUtils.equals compares entries and treats
        // two null entries as equal.
        if (oldLabels == null || labels == null) {
            return false;
        }
        if (oldLabels.size() != labels.size()) {
            return false;
        }
        for (int i = 0; i < oldLabels.size(); i++) {
            if (!TextUtils.equals(oldLabels.get(i), labels.get(i))) {
                return false;
            }
        }
        return true;
    }

    public void setLabels(List<String> labels) {
        if (labels == null) {
            return;
        }
        // Skipping an identical list keeps the current fold state instead of collapsing it again.
        if (isSameLabels(this.labels, labels)) {
            return;
        }
        folded = true;
        totalHeight = 0;
        foldIndex = -1;
        this.labels.clear();
        this.labels.addAll(labels);
        removeAllViews();

        labelCount = labels.size();

        for (int i = 0; i < labelCount; i++) {
            String label = labels.get(i);
            // Inflated without a parent; the 28 dp LayoutParams are supplied by addView.
            TextView tv = (TextView) inflater.inflate(labelLayoutRes, null);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DimenUtils.dpToPx(28.0F));
            addView(tv, params);
            tv.setText(label);
            // The tag is the label index, which the click handler uses to look up the text in
            // labels.
            tv.setTag(i);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    if (labelClickListener != null) {
                        String label = FoldLabelLayout.this.labels.get(tag);
                        labelClickListener.onLabelClick(label, tag);
                    }
                }
            });
        }
        // Added last so the button's child index is labelCount and label indices match child
        // indices.
        addView(moreButton);
        requestLayout();
    }

    /**
     * 计算出layout所需的height
     */
    private void computeLayoutHeight() {
        // Needs the children measured first. height starts as one row of the first label's height,
        // and each wrap adds that label's height plus itemSpacingTb.
        List<Integer> labelViewsWidth = new ArrayList<>();
        for (int j = 0; j < labelCount; j++) {
            labelViewsWidth.add(getChildAt(j).getMeasuredWidth());
        }

        // With no labels, totalHeight keeps its previous value, which setLabels has set to 0.
        if (labelCount == 0) {
            return;
        }

        showMoreButton = true;

        int height = getChildAt(0).getMeasuredHeight();
        int bottomHeight = 0;
        foldIndex = -1;
        if (folded) {
            // Example with foldRowCount 1, width 300, labels 100 wide, spacing 10 and button 40:
            // label 0 needs 0+100+10+40=150 and label 1 needs 110+100+10+40=260, so both fit. A
            // label 2 that is not last needs 370, so foldIndex becomes 1 and the button follows
            // label 1; as the last label it needs 220+100=320 and is folded away the same way.
            int foldRow = 1;
            int totalWidth = 0;
            for (int i = 0; i < labelCount; i++) {
                if (i == labelCount - 1) { //处理收起状态最后一条时,增加展开按钮导致的width放不下问题
                    // The last label is tested without the button width, because if it fits every
                    // label is visible and no button is shown.
                    if (totalWidth + getChildAt(i).getMeasuredWidth() > availableWidth) {
                        if (foldRow == foldRowCount) {
                            foldIndex = i - 1;
                            showMoreButton = true;
                        } else {
                            // Not yet on the final folded row, so the last label wraps to a row of
                            // its own, counted through bottomHeight.
                            foldIndex = i;
                            showMoreButton = false;
                            bottomHeight += getChildAt(foldIndex).getMeasuredHeight() + itemSpacingTb;
                        }
                    } else {
                        foldIndex = i;
                        showMoreButton = false;
                    }
                } else {
                    // Wrapping is allowed only before the final folded row, and the fit test
                    // leaves out the spacing; a wrapped label starts the new row's running width.
                    if (foldRow < foldRowCount && totalWidth + getChildAt(i).getMeasuredWidth() > availableWidth) {
                        foldRow++;
                        totalWidth = getChildAt(i).getMeasuredWidth() + itemSpacingLr;
                        height += getChildAt(i).getMeasuredHeight() + itemSpacingTb;
                        continue;
                    }
                    // On the final row a label must leave room for the spacing and the button
                    // after it.
                    if (foldRow == foldRowCount && totalWidth + getChildAt(i).getMeasuredWidth() + itemSpacingLr + moreButton.getMeasuredWidth() > availableWidth) {
                        foldIndex = i - 1;
                        showMoreButton = true;
                        break;
                    } else {
                        totalWidth += getChildAt(i).getMeasuredWidth() + itemSpacingLr;
                    }
                }
            }
            // With the button, the last row's label height is swapped for the button height;
            // without it, bottomHeight covers a wrapped last label.
            totalHeight = height + (showMoreButton ? moreButton.getMeasuredHeight() - getChildAt(0).getMeasuredHeight() : bottomHeight);
        } else {
            showMoreButton = true;
            int foldRow = 1;
            int totalWidth = 0;
            for (int i = 0; i < labelCount; i++) {
                // On the last allowed row, a label that leaves no room for the button ends the
                // list. labelCount drops to i, so later measure and layout passes, folded ones
                // too, skip the remaining labels until setLabels resets it.
                if (foldRow == maxRowCount && totalWidth + getChildAt(i).getMeasuredWidth() + moreButton.getMeasuredWidth() > availableWidth) {
                    labelCount = i;
                    break;
                }
                if (totalWidth + getChildAt(i).getMeasuredWidth() > availableWidth) {
                    foldRow++;
                    totalWidth = getChildAt(i).getMeasuredWidth() + itemSpacingLr;
                    height += getChildAt(i).getMeasuredHeight() + itemSpacingTb;
                } else {
                    totalWidth += getChildAt(i).getMeasuredWidth() + itemSpacingLr;
                }
            }
            // If the button does not fit after the last row's labels it gets a row of its own;
            // otherwise the last row's height is swapped for the button's.
            height += totalWidth + moreButton.getMeasuredWidth() > availableWidth ? (moreButton.getMeasuredHeight() + itemSpacingTb) :
                    (moreButton.getMeasuredHeight() - getChildAt(0).getMeasuredHeight());
            totalHeight = height;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec's size is used as the row width whatever its mode. heightMeasureSpec only
        // feeds the children's measurement; the view's own height is always totalHeight.
        availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        computeLayoutHeight();
        setMeasuredDimension(availableWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l = 0;
        int t = 0;
        for (int i = 0; i < labelCount; i++) {
            // While folded, labels past foldIndex get an empty rectangle at the origin, which
            // hides them without changing their visibility.
            if (!(folded && i > foldIndex)) {
                // Same fit test as measurement: a label that does not fit starts a new row below
                // the previous label.
                if (l + getChildAt(i).getMeasuredWidth() > availableWidth) {
                    t += (i >= 1 ? getChildAt(i - 1).getMeasuredHeight() : 0) + itemSpacingTb;
                    getChildAt(i).layout(0, t, 0 + getChildAt(i).getMeasuredWidth(), t + getChildAt(i).getMeasuredHeight());
                    l = 0 + getChildAt(i).getMeasuredWidth() + itemSpacingLr;
                } else {
                    getChildAt(i).layout(l, t, l + getChildAt(i).getMeasuredWidth(), t + getChildAt(i).getMeasuredHeight());
                    l += getChildAt(i).getMeasuredWidth() + itemSpacingLr;
                }
            } else {
                getChildAt(i).layout(0, 0, 0, 0);
            }
        }

        // The button goes where the last visible label left l and t, so when folded it shares that
        // label's row.
        if (!showMoreButton) {
            moreButton.layout(0, 0, 0, 0);
        } else if (folded) {
            moreButton.layout(l, t, l + moreButton.getMeasuredWidth(), t + moreButton.getMeasuredHeight());
            moreButton.setRotation(0);
        } else {
            moreButton.setRotation(180);
            // When expanded, the button wraps to its own row if it does not fit, matching the
            // extra row counted in computeLayoutHeight.
            if (l + moreButton.getMeasuredWidth() > availableWidth) {
                t += moreButton.getMeasuredHeight() + itemSpacingTb;
                moreButton.layout(0, t, 0 + moreButton.getMeasuredWidth(), t + moreButton.getMeasuredHeight());
            } else {
                moreButton.layout(l, t, l + moreButton.getMeasuredWidth(), t + moreButton.getMeasuredHeight());
            }
        }
    }

    public void setLabelItemClickListener(OnLabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
    }

    public void setOnFoldClickListener(OnFoldListener foldListener) {
        this.foldListener = foldListener;
    }

    public interface OnLabelClickListener {
        void onLabelClick(String labelName, int labelIndex);
    }

    public interface OnFoldListener {
        void onFoldChanged(boolean folded);
    }
}
