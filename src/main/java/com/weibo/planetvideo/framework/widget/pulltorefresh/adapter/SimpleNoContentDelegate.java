/*
 * Lighter empty-state row for SimpleNoContentStateKey items. It uses the same
 * DefaultViewState.scenes lookup as NoContentDelegate but its own layout, and it binds only the
 * image and title, never using the scene's description.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.DefaultViewState;

public class SimpleNoContentDelegate extends LayoutDelegate<SimpleNoContentDelegate.SimpleNoContentStateKey> {

    @Override
    protected void onBindViewHolder(SimpleNoContentDelegate.SimpleNoContentStateKey items, ItemViewHolder holder, int position) {
        bindViewState(items, holder, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.no_content_layout2;
    }

    protected void bindViewState(SimpleNoContentStateKey items, ItemViewHolder holder, int position) {

        ImageView imageView = (ImageView) holder.findView(R.id.default_empty_image);
        TextView title = (TextView) holder.findView(R.id.default_empty_message);
        DefaultViewState.SceneContent content = DefaultViewState.scenes.get(items.stateType);

        // An unmatched stateType returns early, so the views keep the layout defaults or the
        // previous scene of a recycled holder.
        if (content == null) {
            return;
        }
        imageView.setImageDrawable(BaseApp.getApp().getDrawable(content.imageRes));
        title.setText(content.title);
    }


    @Override
    public Class getModelType() {
        return SimpleNoContentDelegate.SimpleNoContentStateKey.class;
    }

    /**
     * A separate class from NoContentStateKey; because view types follow the exact item class, the
     * key's class decides which of the two layouts a row gets.
     */
    public final static class SimpleNoContentStateKey {

        private int stateType;

        public SimpleNoContentStateKey(int stateType) {
            this.stateType = stateType;
        }
    }

}
