/*
 * Renders a row of the user's subscribed channels whose controls depend on an edit mode: outside
 * edit mode a drag handle is shown, and inside it a subscribe button. The button works
 * optimistically: a tap sends the request for the current state, flips the channel's flag and
 * restyles the button at once. The request callback flips the flag back and refreshes the row only
 * if the server rejects the change or the call fails. Touching the drag handle posts the row's
 * holder on the main-thread bus.
 */
package com.weibo.planetvideo.discover.delegate;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.discover.bean.ViewHolderRef;
import com.weibo.planetvideo.discover.model.Channel;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;

public class MySubscriptionAdapter extends LayoutDelegate {

    /**
     * Read only while binding, so a change made through setEditMode shows on rows only once they
     * are bound again.
     */
    boolean editMode = false;

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder viewHolder, int itemPosition) {
        bindChannel((Channel) model, (ItemViewHolder) viewHolder, itemPosition);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    protected void bindChannel(final Channel data, ItemViewHolder holder, final int position) {
        ImageView ivIcon = (ImageView) holder.findView(R.id.item_my_subscription_icon);
        TextView tvTitle = (TextView) holder.findView(R.id.item_my_subscription_title);
        ImageView ivDragBar = (ImageView) holder.findView(R.id.item_my_subscription_drag_bar);
        TextView btnSubscribe = (TextView) holder.findView(R.id.item_my_subscription_subscribe);

        if (editMode) { // 编辑模式
            ivDragBar.setVisibility(View.GONE);
            btnSubscribe.setVisibility(View.VISIBLE);
        } else {
            ivDragBar.setVisibility(View.VISIBLE);
            btnSubscribe.setVisibility(View.GONE);
        }

        ImageLoader.with(getWeiboContext().getSourceContext())
                .load(data.channel_cover)
                .centerCrop()
                .placeholder(R.drawable.common_rec_loading_bg)
                .into(ivIcon);
        tvTitle.setText(data.channel_name);
        // Every touch event on the handle posts this holder and is consumed by returning true, so
        // the handle's touches go to bus listeners rather than to the row.
        ivDragBar.setOnTouchListener((v, event) -> {
            MainThreadBus.getInstance().post(new ViewHolderRef().setHolder(holder));
            return true;
        });

        holder.itemView.setOnClickListener(v -> openChannelSchema(data, v));

        updateSubscribeButton(btnSubscribe, data.subscribe);

        MTarget target = new MTarget<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                onSubscribeResult(result);
            }

            public void onSubscribeResult(Boolean isSuccess) {
                super.onRequestSuccess(isSuccess);
                // Success needs no work because the flag was already flipped at tap time; a false
                // result undoes that flip and rebinds the row, so updateSubscribeButton restores
                // the old label.
                if (!isSuccess) {
                    data.subscribe = !data.subscribe;
                    getAdapterManager().getEditor().notifyItemChanged(position);
                    ToastUtils.showShortRes(R.string.operation_failure);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                // A failed call is rolled back the same way as a rejected one.
                data.subscribe = !data.subscribe;
                getAdapterManager().getEditor().notifyItemChanged(position);
                ToastUtils.showShortRes(R.string.operation_failure);
            }
        };
        btnSubscribe.setOnClickListener(v -> {
            // The request is chosen from the flag before it is flipped: a subscribed channel gets
            // an unsubscribe call, then the flag becomes false and the button shows the undo
            // label.
            if (data.subscribe) {
                ApiRequests.unsubscribeChannel(getWeiboContext(), data.channel_id, target);
            } else {
                ApiRequests.subscribeChannel(getWeiboContext(), data.channel_id, target);
            }
            data.subscribe = !data.subscribe;
            updateSubscribeButton(btnSubscribe, data.subscribe);
        });

    }

    private void openChannelSchema(Channel data, View v) {
        Router.getInstance()
                .build(Uri.parse(data.schema))
                .navigate(getWeiboContext());
    }

    @Override
    public Class getModelType() {
        return Channel.class;
    }

    private void updateSubscribeButton(TextView btn, boolean subscribe) {
        // A subscribed channel shows the red unsubscribe label, and an unsubscribed one shows the
        // grey undo label, so tapping again subscribes it again.
        if (subscribe) {
            btn.setText("取消订阅");
            btn.setTextColor(BaseApp.getApp().getResources().getColor(R.color.c_ff4f54));
            btn.setBackgroundResource(R.drawable.bg_channel_subscribe);
        } else {
            btn.setText("撤销");
            btn.setTextColor(BaseApp.getApp().getResources().getColor(R.color.c_828282));
            btn.setBackgroundResource(R.drawable.bg_channel_unsubscribe);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_my_subscription_drag;
    }

}
