/*
 * Builds the list adapter for the download screen from row delegates chosen by mode. In-progress
 * mode gets only the downloading row. Finished mode gets the leaf-video row and the folder row.
 * Every delegate that passes through addDelegate is also kept in a local list, which getDelegates
 * exposes.
 */
package com.weibo.planetvideo.download.ui;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadDoneAdapter extends DefaultAdapterManager {

    private List<AdapterDelegate<?, ? extends WeiboViewHolder>> delegates = new ArrayList<>();

    public DownloadDoneAdapter(StatisticsContext context, boolean isDownloading) {
        super(context);
        if (isDownloading) {
            addDelegate(new DownloadingItemAdapter());
        } else {
            addDelegate(new DownloadDoneItemDelegate());
            addDelegate(new DownloadFolderAdapter());
        }
    }

    public List<AdapterDelegate<?, ? extends WeiboViewHolder>> getDelegates() {
        return delegates;
    }

    @Override
    public DefaultAdapterManager addDelegate(AdapterDelegate<?, ? extends WeiboViewHolder> delegate) {
        // Records the delegate before handing it to the base manager, so getDelegates returns
        // delegates in registration order.
        delegates.add(delegate);
        return super.addDelegate(delegate);
    }
}
