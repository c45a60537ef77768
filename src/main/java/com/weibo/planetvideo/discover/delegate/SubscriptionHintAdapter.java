/*
 * Renders the hint row shown with the user's subscriptions. It is chosen only for the model string
 * my_subscription_hint, and its text depends on an edit-mode flag set through setEditMode.
 */
package com.weibo.planetvideo.discover.delegate;

import android.text.TextUtils;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;

public class SubscriptionHintAdapter extends LayoutDelegate {

    private boolean editMode;

    @Override
    protected boolean isForViewType(Object model, int viewType) {
        return matchesHint((String) model, viewType);
    }

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder viewHolder, int itemPosition) {
        bindHint((String) model, (ItemViewHolder) viewHolder, itemPosition);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    protected void bindHint(final String data, ItemViewHolder holder, final int position) {
        TextView tvHint = (TextView) holder.findView(R.id.item_my_subscription_hint);
        // Both texts say the home page shows eight channels; outside edit mode the text also says
        // that dragging sorts them, which matches the drag handle that MySubscriptionAdapter shows
        // only in that mode.
        if (editMode) {
            tvHint.setText("首页展示8个频道");
        } else {
            tvHint.setText("首页展示8个频道，拖拽可排序");
        }
    }

    @Override
    public Class getModelType() {
        return String.class;
    }

    protected boolean matchesHint(String data, int viewType) {
        // TextUtils.equals treats two nulls as equal, but the literal here is not null, so a null
        // model never matches.
        return TextUtils.equals(data, "my_subscription_hint");
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_my_subscription_hint;
    }
}
