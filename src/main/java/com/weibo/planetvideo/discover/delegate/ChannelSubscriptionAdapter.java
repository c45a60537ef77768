/*
 * Renders a channel row with a cover, name, description and subscribe button, and handles
 * subscribing from that row. Binding picks the button's label, color and background from the
 * channel's subscribe flag, and tapping the row opens the channel's schema through the router. A
 * request callback built on each bind flips that flag only after the server reports success, then
 * asks the adapter manager to redraw the row so the button is bound again. Unsubscribing is
 * confirmed in a dialog first, while subscribing is sent at once.
 */
package com.weibo.planetvideo.discover.delegate;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.discover.bean.IndexHolder;
import com.weibo.planetvideo.discover.model.Channel;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;

public class ChannelSubscriptionAdapter extends LayoutDelegate {

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder viewHolder, int itemPosition) {
        bindChannel((Channel) model, ((ItemViewHolder) viewHolder), itemPosition);
    }

    /**
     * Looks up all four views by id on every bind, so the layout returned by getLayoutId must
     * contain each of them.
     */
    protected void bindChannel(final Channel data, ItemViewHolder holder, final int position) {
        ImageView ivIcon = (ImageView) holder.findView(R.id.item_channel_with_subscription_icon);
        TextView tvName = (TextView) holder.findView(R.id.item_channel_with_subscription_name);
        TextView tvDesc = (TextView) holder.findView(R.id.item_channel_with_subscription_desc);
        TextView tvSubscribe = (TextView) holder.findView(R.id.item_channel_with_subscription_subscribe);

        ImageLoader.with(ivIcon.getContext())
                .load(data.channel_cover)
                .centerCrop()
                .placeholder(R.drawable.common_rec_loading_bg)
                .into(ivIcon);
        tvName.setText(data.channel_name);
        tvDesc.setText(data.text);
        // Subscribed rows show a grey fixed label; other rows show the subscriber count, shortened
        // by AppHelper.formatCountFloor and followed by the subscribe word in red.
        if (data.subscribe) {
            tvSubscribe.setText("已订阅");
            tvSubscribe.setTextColor(BaseApp.getApp().getResources().getColor(R.color.c_828282));
            tvSubscribe.setBackgroundResource(R.drawable.bg_channel_unsubscribe);
        } else {
            tvSubscribe.setText(AppHelper.formatCountFloor(data.subscribe_count) + " 订阅");
            tvSubscribe.setTextColor(BaseApp.getApp().getResources().getColor(R.color.c_ff4f54));
            tvSubscribe.setBackgroundResource(R.drawable.bg_channel_subscribe);
        }

        holder.itemView.setOnClickListener(v -> openChannelSchema(data, v));

        // Created fresh on each bind, it captures this row's channel and position, which the
        // callback uses to update state and refresh that row.
        MTarget target = new MTarget<Boolean>() {

            @Override
            public void onRequestSuccess(Boolean result) {
                onSubscribeResult(result);
            }

            public void onSubscribeResult(Boolean isSuccess) {
                super.onRequestSuccess(isSuccess);
                // A true result means the server accepted the change, so the local flag is flipped
                // to match and a toast names the new state; false leaves the flag as it is and
                // only shows the failure toast.
                if (isSuccess) {
                    data.subscribe = !data.subscribe;
                    if (data.subscribe) ToastUtils.showShort("订阅成功");
                    else ToastUtils.showShort("取消订阅");
                    // Rebinding the row at the position captured during bind is what updates the
                    // button, since nothing here changes tvSubscribe directly.
                    getAdapterManager().getEditor().notifyItemChanged(position);
                } else {
                    ToastUtils.showShortRes(R.string.operation_failure);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                ToastUtils.showShortRes(R.string.operation_failure);
            }
        };
        tvSubscribe.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                // An index holder with index 0 is posted on the main-thread bus on every logged-in
                // tap, before the dialog or the request.
                MainThreadBus.getInstance().post(new IndexHolder().setIndex(0));
                if (data.subscribe) {
                    // Unsubscribing needs confirmation: only the right button sends the request,
                    // while the left button and cancelling do nothing.
                    DialogUtils.createButtonDialog(getWeiboContext().getSourceContext(), new DialogUtils.OnButtonClickListener() {
                        @Override
                        public void onRightClick() {
                            ApiRequests.unsubscribeChannel(getWeiboContext(), data.channel_id, target);
                        }

                        @Override
                        public void onLeftClick() {

                        }
                    }).setContent(String.format("确定不再订阅%s频道？", data.channel_name))
                            .setLeftButtonText("取消").setRightButtonText("确定").setCancelable(true).show();
                } else {
                    ApiRequests.subscribeChannel(getWeiboContext(), data.channel_id, target);
                }
            }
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

    @Override
    public int getLayoutId() {
        return R.layout.item_channel_with_subscription;
    }

}
