/*
 * Linear layout that holds a list of hot search items, a click listener and a text gravity for its
 * labels; it stores these values but adds no child views itself.
 */
package com.weibo.planet.cardlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.weibo.planet.singleton.model.HotSearchItem;

import java.util.ArrayList;

public class RecommendSearchLabelLayout extends LinearLayout {

    private ArrayList<HotSearchItem> items;
    private ClickListener clickListener;
    /**
     * Starts as Gravity.LEFT; setTextGravity replaces it.
     */
    private int gravity = Gravity.LEFT;

    /**
     * Every constructor ends in the three-argument one, so items is never null after construction.
     */
    private void initItems() {
        items = new ArrayList<HotSearchItem>();
    }

    public RecommendSearchLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initItems();
    }

    public RecommendSearchLabelLayout(Context context) {
        this(context, null);
    }

    public RecommendSearchLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTextGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setLabelClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
    }
}
