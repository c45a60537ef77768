/*
 * Renders a plain String model as a title row by writing it into the layout's title text view.
 * Both overrides cast the model and forward to protected hooks, which subclasses can replace.
 */
package com.weibo.planetvideo.video.adapter;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;

public class TitleAdapter extends LayoutDelegate {

    @Override
    protected boolean isForViewType(Object model, int position) {
        return matchesTitle((String) model, position);
    }

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder holder, int position) {
        bindTitle((String) model, (ItemViewHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return String.class;
    }

    /**
     * The default defers to the base matching. A subclass can override this to narrow which
     * strings count as titles.
     */
    protected boolean matchesTitle(String model, int position) {
        return super.isForViewType(model, position);
    }

    protected void bindTitle(String model, ItemViewHolder holder, int position) {
        holder.setText(R.id.item_title_text, model);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_youtube_intro_title_layout;
    }
}
