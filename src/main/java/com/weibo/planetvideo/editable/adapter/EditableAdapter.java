/*
 * Turns EditableVideoItemData list entries into inflated rows and hands each bound row to
 * EditableViewHolder, together with the channel string and the selection manager. The channel
 * given at construction and the manager set through setEditController are stored here and
 * forwarded unchanged on every bind. A row bound before the manager is set keeps a null manager
 * until it is bound again.
 */
package com.weibo.planetvideo.editable.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.editable.model.EditableVideoItemData;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;
import com.weibo.planetvideo.utils.selection.SelectionManager;

public class EditableAdapter extends AdapterDelegate {

    /**
     * Channel values that the holder and presenter compare against the channel string to choose
     * padding, menu actions, toasts and date sections.
     */
    public static String TYPE_HISTORY = "history";
    public static String TYPE_FAVORITE = "favorite";
    public static String TYPE_LATER = "later";

    private String mChannel;
    private SelectionManager<EditableVideoItemData> mSelectionManager;

    public EditableAdapter(String channel) {
        mChannel = channel;
    }

    public void setEditController(SelectionManager<EditableVideoItemData> manager) {
        mSelectionManager = manager;
    }

    @Override
    public Class getModelType() {
        return EditableVideoItemData.class;
    }

    @Override
    protected void onBindViewHolder(Object bean, WeiboViewHolder viewHolder, int position) {
        bindItem((EditableVideoItemData) bean, (EditableViewHolder) viewHolder, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    /**
     * Inflated with the application context and not attached to parent, which is only used for
     * layout params.
     */
    protected EditableViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(BaseApp.getApp())
                .inflate(R.layout.editable_video_item_layout, parent, false);
        return new EditableViewHolder(view);
    }

    protected void bindItem(EditableVideoItemData bean, EditableViewHolder viewHolder,
            int positions) {
        viewHolder.bind(bean, mChannel, mSelectionManager);
    }
}
