/*
 * Layout delegate that renders String models as a title row, setting the text of the single
 * TextView in composer_item_title.
 */
package com.weibo.planetvideo.composer.adapter2;

import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;

public class TitleAdapter extends LayoutDelegate {

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder holder, int index) {
        // The casts rely on the model being a String, as getModelType declares, and on the holder
        // being an ItemViewHolder.
        bindTitle((String) model, (ItemViewHolder) holder, index);
    }

    protected void bindTitle(String model, ItemViewHolder holder, int index) {
        final TextView view = (TextView) holder.findView(R.id.item_title_text);
        view.setText(model);
    }

    @Override
    public Class getModelType() {
        return String.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.composer_item_title;
    }

}
