/*
 * Shows a tree of HierarchyNode entries as indented text rows that scroll vertically and sideways,
 * under a title row that shows a help toast when tapped. setHierarchy rebuilds the whole list. A
 * row whose node has children toggles on tap, inserting child rows right after it or removing them
 * again. Every row carries its depth as a view tag, and collapsing uses that tag plus row order in
 * the single content LinearLayout to find which rows sit beneath the tapped one.
 */
package com.weibo.planetvideo.fragment.debug;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.planetvideo.fragment.R;

import java.util.ArrayList;
import java.util.List;

public class DebugHierarchyViewContainer extends ScrollView {

    /**
     * Tag keys: one stores a row's depth as an Integer, the other whether an expandable row is
     * open, which is absent until its first tap.
     */
    private static final int hierarchyTagKey = R.id.hierarchy;
    private static final int expandTagKey = R.id.isexpand;

    private Context context;
    /**
     * Holds the title row followed by every tree row in display order; all row insertion and
     * removal happens in this layout.
     */
    private LinearLayout contentLayout;
    /**
     * Built once by getTitleLayout and reused across setHierarchy calls.
     */
    private LinearLayout titleLayout;

    private int itemHeight;
    private int itemPadding;

    public DebugHierarchyViewContainer(Context context) {
        super(context);
        init(context);
    }

    public DebugHierarchyViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DebugHierarchyViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Nests a HorizontalScrollView inside this vertical ScrollView so long, deeply indented titles
     * can also scroll sideways; row height (50 dp) and indent unit (16 dp) are converted to pixels
     * once here.
     */
    private void init(Context context) {
        this.context = context;
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout);

        addView(scrollView);
        itemHeight = dpToPx(50);
        itemPadding = dpToPx(16);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 50 dp is 137.5, and adding 0.5 before
     * truncating gives 138.
     */
    private int dpToPx(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    public void setHierarchy(List<HierarchyNode> hierarchy) {
        // Clearing first also detaches the cached title row, which must have no parent before it
        // can be added again.
        contentLayout.removeAllViews();

        LinearLayout titleLayout = getTitleLayout();
        contentLayout.addView(titleLayout);

        // A null list leaves only the title row, and an empty list ends the same way through
        // addItems.
        if (hierarchy == null) {
            return;
        }

        addItems(hierarchy, 0, null);
    }

    private LinearLayout getTitleLayout() {
        if (titleLayout != null) {
            return titleLayout;
        }

        titleLayout = new LinearLayout(context);
        titleLayout.setPadding(dpToPx(24), dpToPx(24), 0, dpToPx(8));
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams blp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(blp);

        TextView textView = new TextView(context);
        textView.setText(R.string.fragmentation_stack_view);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vlp.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(vlp);
        titleLayout.addView(textView);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.icon_fragment_stack_help);
        LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivlp.leftMargin = dpToPx(16);
        ivlp.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(ivlp);
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, R.string.fragmentation_stack_help, Toast.LENGTH_LONG).show();
            }
        });
        titleLayout.addView(imageView);

        return titleLayout;
    }

    /**
     * Walks the list from its end. Top-level rows are appended, so [A, B, C] shows as C, B, A.
     * Child rows are each inserted right after parent, so C goes in first, then B ahead of it,
     * then A, giving parent, A, B, C in list order.
     */
    private void addItems(List<HierarchyNode> hierarchy, int depth, TextView parent) {
        for (int idx = hierarchy.size() - 1; idx >= 0; idx--) {
            HierarchyNode node = hierarchy.get(idx);
            TextView textView = createItemView(node, depth);
            // The depth tag is what removeChildrenAfter reads to find where a subtree ends.
            textView.setTag(hierarchyTagKey, depth);

            List<HierarchyNode> children = node.children;
            if (children != null && children.size() > 0) {
                // Children sit one level deeper; the value and the row are captured for the click
                // listener.
                int finalDepth = depth + 1;
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fragment_stack_arrow_right, 0, 0, 0);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No tag yet means the row has never been tapped, so its first tap always
                        // expands.
                        if (v.getTag(expandTagKey) != null) {
                            boolean expanded = (boolean) v.getTag(expandTagKey);
                            if (expanded) {
                                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fragment_stack_arrow_right, 0, 0, 0);
                                int i = contentLayout.indexOfChild(textView);
                                // Removes only the deeper rows directly below this one.
                                // Grandchildren opened earlier go too, and re-expanding builds
                                // fresh rows that start closed.
                                removeChildrenAfter(finalDepth, i);
                            } else {
                                expandItems(children, finalDepth, textView);
                            }
                            v.setTag(expandTagKey, !expanded);
                        } else {
                            textView.setTag(expandTagKey, true);
                            expandItems(children, finalDepth, textView);
                        }
                    }
                });
            } else {
                // Leaf rows get no arrow drawable, so their text is pushed right by one more
                // itemPadding instead.
                textView.setPadding(textView.getPaddingLeft() + itemPadding, 0, itemPadding, 0);
            }

            if (parent == null) {
                contentLayout.addView(textView);
            } else {
                int idx2 = contentLayout.indexOfChild(parent);
                contentLayout.addView(textView, idx2 + 1);
            }
        }
    }

    private void expandItems(List<HierarchyNode> hierarchy, int depth, TextView parent) {
        addItems(hierarchy, depth, parent);
        parent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fragment_stack_arrow_down, 0, 0, 0);
    }

    /**
     * Scans forward from the row after idx, collecting rows whose depth is at least depth and
     * stopping at the first shallower row. Example: with rows P(0), A(1), A1(2), B(1), Q(0),
     * collapsing P at depth 1 removes A, A1 and B and stops at Q. A row without an Integer depth
     * tag is skipped, not treated as a stop.
     */
    private void removeChildrenAfter(int depth, int idx) {
        int count = contentLayout.getChildCount();
        List<View> needRemove = new ArrayList<>();
        while (++idx < count) {
            View child = contentLayout.getChildAt(idx);
            Object td = child.getTag(hierarchyTagKey);
            if (!(td instanceof Integer)) {
                continue;
            }
            int tagDepth = (int) td;
            if (tagDepth >= depth) {
                needRemove.add(child);
            } else {
                break;
            }
        }

        // Removal waits until the scan ends so child indices do not shift during the loop.
        for (View v : needRemove) {
            contentLayout.removeView(v);
        }
    }

    private TextView createItemView(HierarchyNode node, int depth) {
        TextView itemView = new TextView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        itemView.setLayoutParams(lp);

        // Only top-level rows get the darker, larger text; deeper rows keep TextView defaults.
        if (depth == 0) {
            itemView.setTextColor(Color.parseColor("#333333"));
            itemView.setTextSize(16);
        }

        itemView.setGravity(Gravity.CENTER_VERTICAL);
        // The indent grows by 1.5 units per level: with itemPadding 48 px, depth 2 gives 48 + 2 *
        // 48 * 1.5 = 192 px.
        int paddingLeft = (int) (itemPadding + depth * itemPadding * 1.5);
        itemView.setPadding(paddingLeft, 0, itemPadding, 0);
        itemView.setCompoundDrawablePadding(itemPadding / 2);
        // Uses the theme's selectable background for touch feedback, then recycles the TypedArray
        // once the drawable is read.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        itemView.setBackgroundDrawable(typedArray.getDrawable(0));
        typedArray.recycle();

        // " *" marks a node that is not committed, and a trailing symbol marks a highlighted one;
        // both can appear together.
        StringBuilder title = new StringBuilder(node.title);
        if (!node.committed) {
            title.append(" *");
        }
        if (node.highlighted) {
            title.append(" \u2600");
        }
        itemView.setText(title.toString());
        return itemView;
    }
}
