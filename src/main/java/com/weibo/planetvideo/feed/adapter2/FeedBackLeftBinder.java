/*
 * Renders feedback messages whose from value is 1 with the left-side layout, alongside
 * FeedBackRightBinder, which takes from value 0. The manager asks isForViewType to pick a
 * delegate. onBindViewHolder then casts the item and holder and fills the message text, with its
 * spans made clickable.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.widget.ImageView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.FeedBackData;
import com.weibo.planetvideo.feed.view.CustomTextView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.spannableparse.ClickSpanMovementMethod;

public class FeedBackLeftBinder extends LayoutDelegate {

    private CustomTextView introView;
    private ImageView avatarView;

    /**
     * Kept from the constructor but not read in the binding shown.
     */
    private DefaultAdapterManager adapter;

    public FeedBackLeftBinder(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(Object data, int position) {
        // The data is cast unchecked, so this delegate must only be asked about FeedBackData
        // items. A from of 1 selects it, and any other value leaves the item to another delegate.
        return matchesLeft((FeedBackData) data, position);
    }

    // items with from == 1 use the left-hand layout
    protected boolean matchesLeft(FeedBackData data, int position) {
        return data.getFrom() == 1;
    }

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        FeedBackData model = (FeedBackData) data;
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        bindFeedBack(model, viewHolder, position);

    }

    protected void bindFeedBack(FeedBackData model, ItemViewHolder holder, int position) {
        // Views are looked up on each bind and stored in fields, so the fields refer only to the
        // most recently bound row.
        avatarView = (ImageView) holder.findView(R.id.avatar_left);
        introView = (CustomTextView) holder.findView(R.id.introduce);
        // Set before the text so that taps on the spans inside decTextSapnned reach their click
        // handlers.
        introView.setMovementMethod(ClickSpanMovementMethod.getInstance());
        introView.setText(model.decTextSapnned);
    }

    @Override
    public Class getModelType() {
        return FeedBackData.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_feed_back;
    }


}
