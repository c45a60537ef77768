/*
 * Binds UserListInfo items into recommended-user cells showing a name, a description, a bordered
 * round avatar over a fixed background drawable, and a follow button. Tapping the avatar opens the
 * user's profile with the statistics bundle. Views are looked up fresh on each bind and stored in
 * adapter-wide fields, so those fields always refer to the row bound most recently.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleBorderTransformation;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.UserListInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.widgets.FollowBtn;

public class UserListItemAdapter extends LayoutDelegate<UserListInfo> {
    /**
     * Stored by the constructor; no other member of this class reads it.
     */
    private DefaultAdapterManager callback;

    /**
     * This and the next two fields are overwritten on every bind, so they point at the last bound
     * row's views, not at any particular row.
     */
    private ImageView avatarBgView;

    private ImageView avatarView;

    private FollowBtn followButton;

    public UserListItemAdapter(DefaultAdapterManager callback) {
        this.callback = callback;
    }

    @Override
    protected void onBindViewHolder(UserListInfo item, ItemViewHolder viewHolder, int position) {
        bindUserListInfo(item, viewHolder, position);
    }

    protected void bindUserListInfo(UserListInfo item, ItemViewHolder viewHolder, int position) {
        // The item itself must be non-null, since getUser is called without a check.
        final UserInfo userInfo = item.getUser();
        avatarView = (ImageView) viewHolder.findView(R.id.iv_follow_avatar);
        avatarBgView = (ImageView) viewHolder.findView(R.id.iv_follow_avatar_bg);
        followButton = (FollowBtn) viewHolder.findView(R.id.tv_follow_button);
        // A null user skips the text, image and follow binding, but the click listener below is
        // still set.
        if (userInfo != null) {
            viewHolder.setText(R.id.tv_follow_name, userInfo.getScreen_name());
            viewHolder.setText(R.id.tv_follow_introduce, userInfo.getDescription());
            // The HD avatar is centre-cropped and then passed through CircleBorderTransformation,
            // with a placeholder while loading and no transition.
            ImageLoader.with(BaseApp.getApp())
                    .load(userInfo.getAvatar_hd())
                    .placeholder(R.drawable.login_head_log_out)
                    .dontAnimate()
                    .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new CircleBorderTransformation(1, -1)})
                    .into(avatarView);
            // The background image is a drawable resource id, boxed to Integer and sent through
            // the same loader as the avatar.
            ImageLoader.with(BaseApp.getApp())
                    .load(Integer.valueOf(R.drawable.profile_picture_background_normal))
                    .placeholder(R.drawable.login_head_log_out)
                    .dontAnimate()
                    .into(avatarBgView);
            followButton.bind(userInfo, getWeiboContext());
        }
        // Set outside the null check, so for a null user a tap puts null under "user" in the
        // bundle.
        avatarView.setOnClickListener(view -> onUserClick(userInfo, view));
    }

    /**
     * Puts the UserInfo into the statistics bundle under "user" and opens the profile page; the
     * view argument is not read.
     */
    private void onUserClick(UserInfo userInfo, View view) {
        Bundle bundle = getStatisticsBundle();
        bundle.putSerializable("user", userInfo);
        PageNavigator.openUserProfilePage(bundle);
    }

    @Override
    public Class getModelType() {
        return UserListInfo.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_recommend_useritem;
    }
}
