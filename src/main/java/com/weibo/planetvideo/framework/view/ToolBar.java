/*
 * Builds its whole layout in code when constructed: two 44dp square image buttons pinned to the
 * start and end and vertically centred, and a FrameLayout between them into which setTitleView
 * places one view, centred. RelativeLayout rules tie the container to the buttons' generated ids,
 * so the title gets the width left between them. Both buttons take an image and a click listener;
 * only the right one's visibility can be changed.
 */
package com.weibo.planetvideo.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A title bar: a button at each end and, between them, a title view the page supplies.
 */
public class ToolBar extends RelativeLayout {

    private ImageView leftButton;
    private ImageView rightButton;
    private FrameLayout titleContainer;

    public ToolBar(Context context) {
        this(context, null);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 44dp converted to pixels for this screen, used as both width and height of each button.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        leftButton = new ImageView(getContext());
        // Generated ids are required because the title container's END_OF and START_OF rules find
        // the buttons by id.
        leftButton.setId(View.generateViewId());
        // CENTER draws the icon at its own size in the middle of the square, without scaling.
        leftButton.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams leftParams = new LayoutParams(size, size);
        leftParams.addRule(ALIGN_PARENT_START);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftButton, leftParams);

        rightButton = new ImageView(getContext());
        rightButton.setId(View.generateViewId());
        rightButton.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams rightParams = new LayoutParams(size, size);
        rightParams.addRule(ALIGN_PARENT_END);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightButton, rightParams);

        titleContainer = new FrameLayout(getContext());
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With these two rules, the MATCH_PARENT width only fills the space between the buttons.
        titleParams.addRule(END_OF, leftButton.getId());
        titleParams.addRule(START_OF, rightButton.getId());
        titleParams.addRule(CENTER_VERTICAL);
        addView(titleContainer, titleParams);
    }

    public void setLeftButtonBackgroundResource(int resId) {
        // Sets the image the button shows, not its background.
        leftButton.setImageResource(resId);
    }

    public void setRightButtonBackgroundResource(int resId) {
        rightButton.setImageResource(resId);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    /**
     * Replaces the title view.
     */
    public void setTitleView(View view, ViewGroup.LayoutParams params) {
        // The earlier title is removed first, so the container holds one title at a time; only
        // params' width and height are used, and params must not be null.
        titleContainer.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(params.width, params.height, Gravity.CENTER);
        titleContainer.addView(view, lp);
    }

    public void setButtonClickListener(OnClickListener leftListener, OnClickListener rightListener) {
        leftButton.setOnClickListener(leftListener);
        rightButton.setOnClickListener(rightListener);
    }
}
