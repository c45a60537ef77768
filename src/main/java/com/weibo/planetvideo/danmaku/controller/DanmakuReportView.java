/*
 * Renders a two-level report picker: a grid of classes and, once a class is tapped, a grid of its
 * tags, plus a title with the danmaku text and submit and close buttons. applyStyle must run
 * before bind or the setters, since it inflates the layout and looks up the child views. bind
 * resets the selection and fills the class grid from ReportData. One shared click listener tells
 * classes from tags by the item stored in each view's tag and keeps one selection per grid, and
 * submit is enabled only when both a class and a tag are chosen. The owner reads the result
 * through getSelectedClass and getSelectedTag.
 */
package com.weibo.planetvideo.danmaku.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.danmaku.item.BaseDanmaku;
import com.weibo.planetvideo.danmaku.model.ReportData;

public class DanmakuReportView extends FrameLayout {

    private GridLayout level1Container;
    private GridLayout level2Container;
    private ScrollView scrollView;
    private TextView titleView;
    private View level2Title;
    private View submitButton;
    private View closeButton;

    /**
     * Read by inflateItemLayout, so the items use the same orientation as the container chosen in
     * applyStyle.
     */
    private int style = 2;

    public DanmakuReportView(Context context) {
        super(context);
    }

    public DanmakuReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyStyle(int style) {
        this.style = style;
        int layoutId;
        // 1、3 为竖向样式，其余为横向样式
        switch (style) {
            case 1:
            case 3:
                layoutId = R.layout.view_video_danmaku_report_vertical;
                break;
            case 2:
            default:
                layoutId = R.layout.view_video_danmaku_report_horizontal;
                break;
        }
        // The layout is appended to this view, and the lookups below find its children.
        inflate(getContext(), layoutId, this);
        closeButton = findViewById(R.id.bt_close);
        scrollView = findViewById(R.id.sv_container);
        titleView = findViewById(R.id.danmakuTextView);
        level1Container = findViewById(R.id.l1_item_container);
        level2Container = findViewById(R.id.l2_item_container);
        level2Title = findViewById(R.id.l2_item_title);
        submitButton = findViewById(R.id.submitBt);
    }

    /**
     * Shared by every item; the object stored with setTag tells which level the item belongs to.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag == null) {
                return;
            }
            if (tag instanceof ReportData.ClassesBean) {
                ReportData.ClassesBean classesBean = (ReportData.ClassesBean) tag;
                // Choosing a class rebuilds the tag grid and clears the tag, since the old tag
                // belonged to another class.
                selectedClass = classesBean;
                showTags(classesBean);
                // Siblings are deselected before the tapped view is selected at the end, which
                // leaves one selection per grid.
                for (int i = 0; i < level1Container.getChildCount(); i++) {
                    View childAt = level1Container.getChildAt(i);
                    childAt.setSelected(false);
                }
                //展示二级菜单
                scrollView.post(this::scrollToLevel2Title);
                selectedTag = null;
            } else if (tag instanceof ReportData.ClassesBean.TagsBean) {
                selectedTag = (ReportData.ClassesBean.TagsBean) tag;
                for (int i = 0; i < level2Container.getChildCount(); i++) {
                    View childAt = level2Container.getChildAt(i);
                    childAt.setSelected(false);
                }
            }
            // Reached for both levels, so the tapped view is always selected and the submit state
            // is rechecked.
            view.setSelected(true);
            updateSubmitState();
        }

        // Runs posted, after the new tags are laid out, so level2Title.getTop reflects the current
        // layout.
        private void scrollToLevel2Title() {
            scrollView.smoothScrollTo(0, level2Title.getTop());
        }
    };

    private BaseDanmaku danmaku;
    private ReportData reportData;
    private ReportData.ClassesBean selectedClass;
    private ReportData.ClassesBean.TagsBean selectedTag;

    public void bind(BaseDanmaku danmaku, ReportData reportData) {
        selectedClass = null;
        selectedTag = null;
        this.danmaku = danmaku;
        this.reportData = reportData;
        // The original text is converted from HTML into styled text, and a trailing space is
        // added.
        titleView.setText(DanmakuUtils.htmlToSpannable(String.valueOf(danmaku.getOriginalText())).append(" "));
        // Clearing both grids and hiding the tag section lets the same view be rebound for a new
        // danmaku.
        level1Container.removeAllViews();
        level2Title.setVisibility(GONE);
        level2Container.removeAllViews();
        level2Container.setVisibility(GONE);
        // One item is added per class, in config order.
        for (ReportData.ClassesBean classesBean :
                this.reportData.getClasses()) {
            View view = createItemView(classesBean);
            level1Container.addView(view);
        }
        // With nothing selected, this disables submit.
        updateSubmitState();
    }

    private void updateSubmitState() {
        submitButton.setEnabled(selectedClass != null && selectedTag != null);
    }

    private void showTags(ReportData.ClassesBean classesBean) {
        // A null class clears and hides the tag grid but leaves the tag title's visibility
        // unchanged.
        if (classesBean == null) {
            level2Container.removeAllViews();
            level2Container.setVisibility(GONE);
        } else {
            level2Container.removeAllViews();
            level2Title.setVisibility(VISIBLE);
            for (ReportData.ClassesBean.TagsBean tagsBean :
                    classesBean.getTags()) {
                // The grid becomes visible only when the class has at least one tag.
                level2Container.setVisibility(VISIBLE);
                View view = createItemView(tagsBean);
                level2Container.addView(view);
            }
        }
    }

    public View createItemView(ReportData.IComplaintItem complaintItem) {
        View view = inflateItemLayout();
        TextView titleView = view.findViewById(R.id.titleView);
        titleView.setText(complaintItem.getTitle());
        // The item itself is stored as the tag so the click listener can cast it back.
        view.setTag(complaintItem);
        view.setOnClickListener(itemClickListener);
        return view;
    }

    private View inflateItemLayout() {
        int layoutId;
        switch (style) {
            case 1:
            case 3:
                layoutId = R.layout.view_video_danmaku_report_item_vertical;
                break;
            case 2:
            default:
                layoutId = R.layout.view_video_danmaku_report_item_horizontal;
                break;
        }
        // Inflated without a parent, so the GridLayout supplies default params when the item is
        // added.
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    public void setOnSubmitClick(OnClickListener listener) {
        submitButton.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        // Looks the close button up again by bt_close, the same id that closeButton was found
        // with.
        findViewById(R.id.bt_close).setOnClickListener(listener);
    }

    public ReportData.ClassesBean getSelectedClass() {
        return selectedClass;
    }

    public ReportData.ClassesBean.TagsBean getSelectedTag() {
        return selectedTag;
    }

    /**
     * Returns this view itself as the container to animate.
     */
    public ViewGroup getAnimContainer() {
        return this;
    }
}
