/*
 * Binds a UserInfo row: avatar, screen name, click targets that open the user page, and a follow
 * button hidden for the signed-in account. The adapter caches the last bound model and follow
 * button. A repeat bind of the same instance into the same row returns before touching any view.
 * Both click targets open the same user page with the adapter's statistics bundle.
 */
package com.weibo.planetvideo.video.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleTransform;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.interaction.event.FollowResultEvent;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.widgets.MixFollowBtn;

public class UserInfoAdapter extends LayoutDelegate {

    /**
     * Together with user, this records the last bind. The early-return check in bindUser compares
     * against both fields.
     */
    private MixFollowBtn mixFollowBtn;
    private UserInfo user;

    @Override
    protected boolean isForViewType(Object model, int position) {
        return matchesUser((UserInfo) model, position);
    }

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder holder, int position) {
        bindUser((UserInfo) model, (ItemViewHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return UserInfo.class;
    }

    protected boolean matchesUser(UserInfo model, int position) {
        return super.isForViewType(model, position);
    }

    protected void bindUser(UserInfo model, ItemViewHolder holder, int position) {
        // A null model leaves the row exactly as it was last bound.
        if (model == null){
            return;
        }
        // Returns early when the same instance was bound last to the same row view, so repeated
        // binds of one model to one view do no work.
        if(user == model && mixFollowBtn == holder.findView(R.id.mix_follow_button)) {
            return;
        }
        // The cache is updated before the views are filled, so the next bind of this model into
        // this row is skipped.
        user = model;
        mixFollowBtn = (MixFollowBtn) holder.findView(R.id.mix_follow_button);
        // 如果是自己，不显示关注按钮
        if (TextUtils.equals(String.valueOf(model.getUid()), AccountUtils.getActiveUser().getUid())){
            mixFollowBtn.setVisibility(View.GONE);
        } else {
            mixFollowBtn.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(model.getAvatar_large())) {
            holder.setTag(R.id.user_avater, null);
            // The avatar is center-cropped and then made circular. A failed load shows the
            // logged-out head drawable.
            ImageLoader.with(BaseApp.getApp()).load(model.getAvatar_large())
                    .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new CircleTransform()})
                    .error(com.weibo.planetvideo.video.R.drawable.login_head_log_out)
                    .build()
                    .into((ImageView) holder.findView(R.id.user_avater));
        } else {
            // With no avatar URL, only a loading background is set on the avatar view.
            holder.findView(R.id.user_avater).setBackgroundResource(R.drawable.common_rec_loading_bg);
        }
        holder.setText(R.id.user_name, model.getScreen_name());
        // The avatar and the surrounding layout both lead to PageNavigator.openUserPage with the
        // same model and bundle.
        holder.findView(R.id.user_avater).setOnClickListener(view -> onInfoClick(model, view));
        holder.findView(R.id.userinfo_layout).setOnClickListener(view -> onAvatarClick(model, view));
        // The follow button is given the host context, the user, a fixed true flag and the model's
        // current following state.
        mixFollowBtn.bindUser(getWeiboContext(), model, true, model.isFollowing());
        mixFollowBtn.setFollowRecommendFromCode(FollowResultEvent.ACTION_UNFOLLOW);
    }

    private void onAvatarClick(UserInfo model, View view) {
        PageNavigator.openUserPage(getStatisticsBundle(), model);
    }

    private void onInfoClick(UserInfo model, View view) {
        PageNavigator.openUserPage(getStatisticsBundle(), model);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_youtube_intro_author_layout;
    }
}
