/*
 * Renders an empty-state row for NoContentStateKey items. The key's stateType selects an entry in
 * DefaultViewState.scenes, and that entry's image, title and description fill the three views of
 * the no-content layout. Adding a NoContentStateKey through the editor makes DelegatesManager
 * route that row here.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.DefaultViewState;

public class NoContentDelegate extends LayoutDelegate<NoContentDelegate.NoContentStateKey> {

    @Override
    protected void onBindViewHolder(NoContentDelegate.NoContentStateKey items, ItemViewHolder holder, int position) {
        bindViewState(items, holder, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.no_content_layout;
    }

    protected void bindViewState(NoContentStateKey items, ItemViewHolder holder, int position) {

        ImageView imageView = (ImageView) holder.findView(R.id.default_empty_image);
        TextView title = (TextView) holder.findView(R.id.default_empty_message);
        TextView desc = (TextView) holder.findView(R.id.default_empty_desc);
        DefaultViewState.SceneContent content = DefaultViewState.scenes.get(items.stateType);

        // An unknown stateType leaves the views untouched, so they show the layout defaults or
        // whatever a recycled holder last displayed.
        if (content == null) {
            return;
        }
        imageView.setImageDrawable(BaseApp.getApp().getDrawable(content.imageRes));
        title.setText(content.title);
        desc.setText(content.desc);
    }


    @Override
    public Class getModelType() {
        return NoContentDelegate.NoContentStateKey.class;
    }

    /**
     * Only this exact class matches getModelType; the outer class reads stateType directly.
     */
    public final static class NoContentStateKey {

        private int stateType;

        public NoContentStateKey(int stateType) {
            this.stateType = stateType;
        }
    }

}
