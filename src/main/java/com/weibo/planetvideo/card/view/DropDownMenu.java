/*
 * Builds a vertical menu with a row of equal-width tabs, a divider, and a content area where one
 * popup view at a time drops down over a dimmed mask. The constructor creates the tab row, divider
 * and content container; setDropDownMenu must then be called once with matching lists of tab texts
 * and popup views. Tabs and transparent separators alternate in the tab row, so selectedIndex
 * holds an even child index and the matching popup sits at selectedIndex / 2. Clicking a tab opens
 * its popup, clicking it again or tapping the mask closes the menu, and setTabText relabels the
 * open tab.
 */
package com.weibo.planetvideo.card.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.utils.DimenUtils;

import java.util.List;

public class DropDownMenu extends LinearLayout {

    // 顶部菜单布局
    private LinearLayout tabRow;
    // 底部容器，包含popupContainer，maskView
    private FrameLayout contentContainer;
    // 弹出菜单父布局
    private FrameLayout popupContainer;
    private View maskView;

    /**
     * Child index in tabRow of the open tab, counting separators, or -1 when the menu is closed;
     * e.g. the third tab is child 4 and uses popup 2.
     */
    private int selectedIndex = -1;

    // 遮罩颜色
    private int maskColor = 0x4d000000;
    // tab背景色
    private int tabBackgroundColor = 0xFFFFFFFF;
    // 分割线颜色
    private int dividerColor = 0xffffffff;
    // tab高度
    private int tabHeight = 42; // dp
    // tab字体大小
    private int tabTextSize = 13; // dp
    // tab上默认的提示图标
    private int arrowDownIcon = R.drawable.search_icon_down;
    // tab上弹出菜单的提示图标
    private int arrowUpIcon = R.drawable.search_icon_up;
    /**
     * Arrow for a closed tab marked selected; it is the same drawable as arrowDownIcon, so only
     * the text colour tells the two states apart.
     */
    private int arrowSelectedIcon = R.drawable.search_icon_down;
    /**
     * Colour resource ids, resolved through getResources().getColor in updateTabStyle.
     */
    private int normalTextColor = R.color.c_737375;
    private int selectedTextColor = R.color.c_ff4f54;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    /**
     * Children go at fixed positions: tab row at 0, divider at 1, and content container at 2,
     * which takes the remaining height.
     */
    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        // 初始化tabRow并添加
        tabRow = new LinearLayout(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(tabHeight));
        tabRow.setOrientation(HORIZONTAL);
        tabRow.setBackgroundColor(tabBackgroundColor);
        tabRow.setLayoutParams(params);
        addView(tabRow, 0);

        View divider = new View(getContext());
        // The divider height is a raw 1 pixel, not converted from dp.
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(dividerColor);
        addView(divider, 1);

        contentContainer = new FrameLayout(context);
        contentContainer.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(contentContainer, 2);

    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Throws if the list sizes differ or the tab row already has children, so it works once per
     * instance; two empty lists pass both checks and create only the mask and popup container.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews) {
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be " +
                    "equal popupViews.size()");
        }
        if (tabRow.getChildCount() > 0) {
            throw new IllegalArgumentException("already set data before!");
        }

        // 添加tab
        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts, i);
        }

        // 添加蒙层
        maskView = new View(getContext());
        maskView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(maskColor);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        // The mask is child 0 and popupContainer child 1 of the content area, so popups draw over
        // the mask.
        contentContainer.addView(maskView, 0);
        maskView.setVisibility(GONE);

        // 添加弹窗
        popupContainer = new FrameLayout(getContext());
        popupContainer.setVisibility(GONE);
        contentContainer.addView(popupContainer, 1);
        for (int i = 0; i < popupViews.size(); i++) {
            // Full width and wrapped height keep the mask visible and tappable below a short
            // popup; popups are added in tab order, which onTabClicked relies on when it maps tab
            // child i to popup i / 2.
            popupViews.get(i).setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            popupContainer.addView(popupViews.get(i), i);
        }
    }

    /**
     * Sets the open tab's selected state, which updateTabStyle later reads to choose the
     * closed-tab colour and arrow; does nothing while the menu is closed.
     */
    public void setTabText(String text, boolean selected) {
        if (selectedIndex != -1) {
            ((TextView) tabRow.getChildAt(selectedIndex)).setText(text);
            ((TextView) tabRow.getChildAt(selectedIndex)).setSelected(selected);
        }
    }

    /**
     * close menu
     */
    public void closeMenu() {
        // Restores the open tab's closed style, hides the container and mask, and resets
        // selectedIndex; the open popup child stays VISIBLE inside the hidden container until
        // onTabClicked hides it.
        if (selectedIndex != -1) {
            updateTabStyle(((TextView) tabRow.getChildAt(selectedIndex)), false);
            popupContainer.setVisibility(GONE);
            popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.video_search_dd_menu_out));
            maskView.setVisibility(GONE);
            maskView.setAnimation(AnimationUtils.loadAnimation(
                    getContext(), R.anim.video_search_dd_mask_out));
            selectedIndex = -1;
        }
    }

    /**
     * 添加tab到tabRow
     *
     * @param tabTexts tabTexts
     * @param i        tabTexts.get(i)
     */
    private void addTab(final List<String> tabTexts, int i) {

        // DropDownTabView recomputes its horizontal padding on every layout to centre text and
        // arrow, replacing the padding set below and zeroing top and bottom.
        DropDownTabView tab = new DropDownTabView(getContext());
        tab.setSingleLine();
        tab.setEllipsize(TextUtils.TruncateAt.END);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tabTextSize);
        // Zero width with weight 1 splits the row evenly between the tabs.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        tab.setLayoutParams(lp);
        updateTabStyle(tab, false);
        tab.setText(tabTexts.get(i));
        tab.setDrawablePadding(DimenUtils.dpToPx(4));
        tab.setPadding(DimenUtils.dpToPx(12), DimenUtils.dpToPx(12), DimenUtils.dpToPx(12), DimenUtils.dpToPx(12));

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(tab);
            }
        });
        tabRow.addView(tab);
        // A 1 dp transparent separator follows every tab except the last, so tab k sits at child
        // 2k.
        if (i < tabTexts.size() - 1) {
            View view = new View(getContext());
            LayoutParams lp2 = new LayoutParams(DimenUtils.dpToPx(1), LayoutParams.MATCH_PARENT);
            lp2.gravity = Gravity.CENTER_VERTICAL;
            view.setLayoutParams(lp2);
            view.setBackgroundColor(Color.TRANSPARENT);
            tabRow.addView(view);
        }
    }

    /**
     * 处理tab点击，弹出或关闭popupView
     *
     * @param tab tab
     */
    private void onTabClicked(View tab) {

        // Visits only the even children, which are the tabs. A tab that is already open closes the
        // menu. Otherwise the container and mask animate in only if the menu was closed, so
        // switching tabs swaps popups without replaying the open animation. Every other tab is
        // reset and its popup hidden.
        for (int i = 0; i < tabRow.getChildCount(); i += 2) {
            if (tab == tabRow.getChildAt(i)) {
                if (selectedIndex == i) {
                    closeMenu();
                } else {
                    if (selectedIndex == -1) {
                        popupContainer.setVisibility(VISIBLE);
                        popupContainer.setAnimation(
                                AnimationUtils.loadAnimation(getContext(),
                                        R.anim.video_search_dd_menu_in));
                        maskView.setVisibility(VISIBLE);
                        maskView.setAnimation(
                                AnimationUtils.loadAnimation(
                                        getContext(), R.anim.video_search_dd_mask_in));
                    }
                    popupContainer.getChildAt(i / 2).setVisibility(VISIBLE);
                    selectedIndex = i;
                    updateTabStyle((TextView) tabRow.getChildAt(i), true);
                }
            } else {
                updateTabStyle(((TextView) tabRow.getChildAt(i)), false);
                popupContainer.getChildAt(i / 2).setVisibility(GONE);
            }
        }
    }

    /**
     * 更改tab
     *
     * @param tab        被点击的
     * @param isPopupIcon 是否显示弹出图标
     */
    private void updateTabStyle(TextView tab, boolean isPopupIcon) {
        // isPopupIcon true means this tab's popup is open: selected colour with the up arrow. A
        // closed tab uses the selected colour and arrowSelectedIcon if setTabText marked it
        // selected, and otherwise the normal colour with the down arrow.
        if (isPopupIcon) {//显示上拉箭头
            tab.setTextColor(getResources().getColor(selectedTextColor));
            tab.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(arrowUpIcon), null);
        } else {
            if (tab.isSelected()) {
                tab.setTextColor(getResources().getColor(selectedTextColor));
                tab.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(arrowSelectedIcon), null);
            } else {
                tab.setTextColor(getResources().getColor(normalTextColor));
                tab.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(arrowDownIcon), null);
            }
        }
    }
}
