/*
 * Shows eight report-reason items and a submit button; tapping an item makes it the only
 * selection, highlights it and enables submit. Submitting shows a toast, hides the view, clears
 * the selection and passes the chosen item's text to the listener. selectedItem is the one piece
 * of state that the click handler, the colour refresh and the submit-state refresh all read.
 */
package com.weibo.planetvideo.video.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.utils.ToastUtils;

public class VideoReportView extends FrameLayout implements View.OnClickListener {

    /**
     * The order here fixes the itemViews indices; it must have as many entries as itemViews has
     * slots (eight), since initViews fills one slot per id.
     */
    private final int[] itemIds = new int[]{R.id.video_report_item_0,
            R.id.video_report_item_1, R.id.video_report_item_2,
            R.id.video_report_item_3, R.id.video_report_item_4,
            R.id.video_report_item_5, R.id.video_report_item_6,
            R.id.video_report_item_7};

    private TextView[] itemViews = new TextView[8];
    /**
     * Null means nothing is chosen; submit stays disabled while it is null.
     */
    private TextView selectedItem;
    private TextView submitView;
    private OnVideoReportListener reportListener;

    public VideoReportView(Context context) {
        this(context, null);
    }

    public VideoReportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoReportView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this view, so the lookups below find the layout's children.
        LayoutInflater.from(context).inflate(R.layout.video_report_layout, this);

        for (int i = 0; i < itemIds.length; i++) {
            itemViews[i] = (TextView) findViewById(itemIds[i]);
            itemViews[i].setOnClickListener(this);
        }
        submitView = (TextView) findViewById(R.id.video_report);
        submitView.setOnClickListener(l -> onSubmitClicked(l));
        // Starts with no selection: submit is disabled and every item has the unselected colour.
        updateSubmitState();
        updateItemColors();
    }

    private void onSubmitClicked(View l) {
        ToastUtils.showShort("举报成功！我们将尽快处理");
        // The view hides itself, and the selection is reset so the next time it is shown it starts
        // empty.
        setVisibility(View.GONE);
        // keep the chosen reason before the selection is cleared
        TextView reportedItem = selectedItem;
        selectedItem = null;
        updateItemColors();
        updateSubmitState();
        // Submit is disabled without a selection and the listener is optional, so both are
        // checked.
        if (reportedItem != null && reportListener != null) {
            reportListener.onVideoReport(reportedItem.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Same colour pass as updateItemColors, but it also records the tapped view as the
        // selection; tapping the selected item again keeps it selected.
        for (TextView itemView : itemViews) {
            if (itemView == v) {
                selectedItem = itemView;
                itemView.setTextColor(getContext().getResources().getColor(com.weibo.planetvideo.video.R.color.c_ff595e));
            } else {
                itemView.setTextColor(getContext().getResources().getColor(com.weibo.planetvideo.video.R.color.c_bbbbbb));
            }
        }
        updateSubmitState();
    }

    private void updateSubmitState() {
        if (selectedItem == null) {
            submitView.setEnabled(false);
            // #33ffffff is white at about 20% alpha, used for the disabled look.
            submitView.setTextColor(Color.parseColor("#33ffffff"));
        } else {
            submitView.setEnabled(true);
            submitView.setTextColor(getContext().getResources().getColor(com.weibo.planetvideo.video.R.color.c_bbbbbb));
        }
    }


    private void updateItemColors() {
        for (TextView itemView : itemViews) {
            if (itemView == selectedItem) {
                itemView.setTextColor(getContext().getResources().getColor(com.weibo.planetvideo.video.R.color.c_ff595e));
            } else {
                itemView.setTextColor(getContext().getResources().getColor(com.weibo.planetvideo.video.R.color.c_bbbbbb));
            }
        }
    }

    /**
     * Holds one listener; a new call replaces it, and null turns callbacks off.
     */
    public void setListener(OnVideoReportListener listener) {
        reportListener = listener;
    }

    public interface OnVideoReportListener {
        void onVideoReport(String reason);
    }

}
