/*
 * Renders feedback messages whose from value is 0 with the right-side layout, showing the
 * signed-in user's large avatar next to the message text. The avatar comes through a callback from
 * the account service and is loaded as a circle. The clickable span text is set directly during
 * the same bind, independent of the callback.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.text.TextUtils;
import android.widget.ImageView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleTransform;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.FeedBackData;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.view.CustomTextView;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.spannableparse.ClickSpanMovementMethod;

public class FeedBackRightBinder extends LayoutDelegate {

    private CustomTextView introView;
    private ImageView avatarView;

    private DefaultAdapterManager adapter;

    public FeedBackRightBinder(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(Object data, int position) {
        // The data is cast unchecked, so only FeedBackData items may reach this check. A from of 0
        // picks this delegate, so a value other than 0 or 1 matches neither feedback binder.
        return matchesRight((FeedBackData) data, position);
    }

    // items with from == 0 use the right-hand layout with the current user's avatar
    protected boolean matchesRight(FeedBackData data, int position) {
        return data.getFrom() == 0;
    }

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        FeedBackData model = (FeedBackData) data;
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        bindFeedBack(model, viewHolder, position);

    }

    protected void bindFeedBack(FeedBackData model, ItemViewHolder holder, int position) {
        // Stored in a field, which the callback below reads when it runs rather than a local copy.
        avatarView = (ImageView) holder.findView(R.id.avatar_right);
        // The account service is fetched from the app core on every bind.
        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
        accountManager.getFullUserInfo(new AccountManager.FullUserInfoCallback() {
            @Override
            public void onGetFullUserInfo(UserInfo userInfo) {
                // If there is no user, or the large-avatar URL is null or empty, no load is
                // started and the view keeps its current image.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatar_large())) {
                    // Requests the image with the application context, using the logged-out head
                    // drawable as placeholder, a CircleTransform for the round crop, and no
                    // animation.
                    ImageLoader.with(AppCore.getInstance().getContext())
                            .load(userInfo.getAvatar_large())
                            .placeholder(R.drawable.login_head_log_out)
                            .transform(new CircleTransform())
                            .dontAnimate()
                            .into(avatarView);
                }
            }
        });
        // The text is set outside the callback, so the message shows even when no avatar loads.
        introView = (CustomTextView) holder.findView(R.id.introduce);
        introView.setMovementMethod(ClickSpanMovementMethod.getInstance());
        introView.setText(model.decTextSapnned);
    }

    @Override
    public Class getModelType() {
        return FeedBackData.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_feed_back_right;
    }


}
