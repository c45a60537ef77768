/*
 * Hosts the quality-selector layout and builds its rows. setLayoutStyle inflates one of three
 * layouts into this frame, and each getter then finds child views by id in that layout.
 * createItemView inflates a row in the matching style and tags it with its QualityItem. It shows a
 * state icon only on the row whose quality matches the current download task. The presenter uses
 * this view for its panels, storage text and download dot, and as the container for the flight
 * animation.
 */
package com.weibo.planetvideo.download.ui.selector;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.download.manager.DownloadTask;
import com.weibo.planetvideo.download.manager.DownloadUtils;
import com.weibo.planetvideo.video.definition.QualityItem;

public class VideoDownloadQualitySelectorView extends FrameLayout {

    /**
     * Also chooses the row layouts and dot color. Nothing is inflated until setLayoutStyle is
     * called, so the getters find no views before then.
     */
    private int layoutStyle = 2;

    public VideoDownloadQualitySelectorView(Context context) {
        super(context);
    }

    public VideoDownloadQualitySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutStyle(int style) {
        layoutStyle = style;
        int layoutResId = R.layout.view_video_download_quality_select;
        // Styles 1, 2 and 3 map to the light, black and black vertical layouts, and any other
        // value keeps the light layout.
        switch (style) {
            case 1:
                layoutResId = R.layout.view_video_download_quality_select;
                break;
            case 2:
                layoutResId = R.layout.view_video_download_quality_select_black;
                break;
            case 3:
                layoutResId = R.layout.view_video_download_quality_select_black_v;
                break;
        }
        inflate(getContext(), layoutResId, this);
    }

    public ViewGroup getItemContainer() {
        return (ViewGroup) findViewById(R.id.item_container);
    }

    public TextView getStorageView() {
        return findViewById(R.id.tv_storage);
    }

    public View getDotView() {
        return findViewById(R.id.dot_download);
    }

    public View createItemView(DownloadTask task, QualityItem item) {
        int layoutResId = R.layout.video_item_view_download_quality_select;
        // Rows follow the same style mapping, and unknown styles fall back to the light row.
        switch (layoutStyle) {
            case 1:
                layoutResId = R.layout.video_item_view_download_quality_select;
                break;
            case 2:
                layoutResId = R.layout.video_item_view_download_quality_select_dark;
                break;
            case 3:
                layoutResId = R.layout.video_item_view_download_quality_select_dark_v;
                break;
        }
        QualityItem downloadingItem = task != null ? task.getQuality() : null;
        View v = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        ImageView stateIcon = v.findViewById(R.id.view_state_icon);
        // The state icon shows only when a task exists, has a quality, and that quality's
        // displayQuality equals this row's. State 2 shows the done icon, and any other state shows
        // the downloading icon.
        if (task == null || downloadingItem == null || item.displayQuality != downloadingItem.displayQuality) {
            stateIcon.setVisibility(GONE);
        } else {
            stateIcon.setImageResource(task.getState() == 2 ? R.drawable.ic_download_done : R.drawable.ic_downloading);
            stateIcon.setVisibility(VISIBLE);
        }

        TextView tag = v.findViewById(R.id.tv_text);
        tag.setText(DownloadUtils.getDefinitionName(item, false));
        // The presenter reads this tag back when handling clicks and when matching the row for the
        // flight animation.
        v.setTag(item);
        ImageView item_icon = v.findViewById(R.id.tv_icon);
        // Rows without a display icon URL hide the icon view. Other rows load it center-cropped
        // with a loading placeholder.
        if (item == null || TextUtils.isEmpty(item.displayIcon)) {
            item_icon.setVisibility(GONE);
        } else {
            item_icon.setVisibility(VISIBLE);
            ImageLoader.with(getContext()).load(item.displayIcon).placeholder(R.drawable.common_rec_loading_bg).centerCrop().into(item_icon);
        }
        return v;
    }

    public void setOnViewCachesClick(OnClickListener l) {
        View btnGoDownload = findViewById(R.id.go_download_list);
        btnGoDownload.setOnClickListener(l);
    }

    public void setOnCloseClickListener(OnClickListener l) {
        View btn = findViewById(R.id.bt_close);
        // The close button may be absent from a layout, so a missing one is skipped.
        if (btn != null) {
            btn.setOnClickListener(l);
        }
    }

    public void setDownloadDotVisible(boolean show) {
        // INVISIBLE rather than GONE keeps the dot's space in the layout.
        findViewById(R.id.dot_download).setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public View getLoadingView() {
        return findViewById(R.id.loadingView);
    }

    public View getReloadView() {
        return findViewById(R.id.reloadView);
    }

    public int getDotColor() {
        // Style 1 and unknown styles use the brighter color, while styles 2 and 3 share the darker
        // one.
        switch (layoutStyle) {
            case 1:
            default:
                return 0xFFE14123;
            case 2:
                return 0xFFAC341D;
            case 3:
                return 0xFFAC341D;
        }
    }

    public ViewGroup getAnimContainer() {
        // The flight overlay is added to this frame, so its FrameLayout parameters apply and it
        // covers the content area.
        return this;
    }
}
