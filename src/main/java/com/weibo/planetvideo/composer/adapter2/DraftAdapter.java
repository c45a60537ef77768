/*
 * Adapter delegate for Draft items, drawn with the shared composer_item_publish layout in a
 * ManageItemHolder whose action handler is this delegate's adapter manager. A plain bind calls
 * holder.bindDraft. A bind carrying payloads refreshes only the upload progress from getProgress,
 * so progress ticks do not rebind the whole row.
 */
package com.weibo.planetvideo.composer.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.send.data.Draft;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

import java.util.List;

public class DraftAdapter extends AdapterDelegate {

    @Override protected void onBindViewHolder(Object item, WeiboViewHolder viewHolder, int position) {
        bindDraft((Draft) item, (ManageItemHolder) viewHolder, position);
    }

    @Override protected void onBindViewHolder(Object item, WeiboViewHolder viewHolder, int position, List payloads) {
        bindDraftWithPayload((Draft) item, (ManageItemHolder) viewHolder, position, payloads);
    }

    @Override protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createItemViewHolder(parent);
    }

    protected ManageItemHolder createItemViewHolder(ViewGroup parent) {
        // Inflates with the application context rather than the parent's context.
        View viewRoot = LayoutInflater.from(BaseApp.getApp()).inflate(R.layout.composer_item_publish, parent, false);
        ManageItemHolder holder = new ManageItemHolder(viewRoot);
        holder.setActionHandler(getAdapterManager());
        return holder;
    }

    protected void bindDraft(Draft model, ManageItemHolder holder, int position) {
        holder.bindDraft(model);
    }

    protected void bindDraftWithPayload(Draft model, ManageItemHolder holder, int position, List payloads) {
        // Any non-empty payload list counts as a progress update, whatever it contains; a null or
        // empty list falls back to the full bind.
        if (payloads != null && !payloads.isEmpty()) {
            holder.showUploadProgress(model.getProgress());
        } else {
            bindDraft(model, holder, position);
        }
    }

    @Override public Class getModelType() {
        return Draft.class;
    }
}
