/*
 * A FrameLayout whose one- and two-argument constructors chain to the three-argument one, which
 * runs init with the context. setVertical stores an orientation flag and then calls refreshLayout
 * so the layout can follow it.
 */
package com.weibo.planetvideo.download.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DownloadQualityListView extends FrameLayout {

    private boolean vertical = false;

    public DownloadQualityListView(Context context) {
        this(context,null);
    }

    public DownloadQualityListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadQualityListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        refreshLayout();
    }

    private void init(Context context) {
        
    }

    private void refreshLayout() {

    }
}
