/*
 * Binds UserInfo search results into search_item_userlist, the same layout
 * SearchSuggestUserAdapter uses, but shows the name as plain text without highlighting. It fills
 * in the description, the follow button, the follower and video count line and a round avatar.
 * Tapping the row opens the user's profile.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleTransform;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.widgets.FollowBtn;

public class UserSearchAdapter extends LayoutDelegate<UserInfo> {
    @Override
    protected void onBindViewHolder(UserInfo item, ItemViewHolder viewHolder, int position) {
        bindUserInfo(item, viewHolder, position);
    }

    protected void bindUserInfo(UserInfo item, ItemViewHolder viewHolder, int position) {
        ImageView avatar = (ImageView) viewHolder.findView(R.id.iv_avatar);
        // Registered before the null check, so a row bound to a null item stays clickable and
        // opens the profile with null under "user".
        viewHolder.getRootView().setOnClickListener(v -> onUserClick(item, v));
        if (item != null) {
            // The name is set as plain text; there is no search key here to highlight.
            viewHolder.setText(R.id.tv_name, item.getScreen_name());
            viewHolder.setText(R.id.tv_introduce, item.getDescription());
            if (item.isButton_shown()) {
                ((FollowBtn) viewHolder.findView(R.id.follow_btn)).bind(item, getWeiboContext());
            } else {
                // Set to GONE so the hidden button takes no space.
                viewHolder.findView(R.id.follow_btn).setVisibility(View.GONE);
            }
            // Both branches show the count with the "粉丝" prefix, as SearchSuggestUserAdapter
            // does.
            if (item.getUser_video_count() <= 0) {
                // A zero or negative video count shows only followers, formatted with formatCount.
                viewHolder.setText(R.id.tv_fans_count, "粉丝" + AppHelper.formatCount(item.getFollowers_count()));
            } else {
                // A positive count uses formatCountShort for followers, then " · ", then the video
                // count with its suffix.
                viewHolder.setText(R.id.tv_fans_count,
                        "粉丝" + AppHelper.formatCountShort(item.getFollowers_count()) + " · " + AppHelper.formatCount(item.getUser_video_count()) + "个视频");
            }
            // The avatar is centre-cropped and then clipped to a circle, with a placeholder while
            // loading and no transition.
            ImageLoader.with(BaseApp.getApp())
                    .load(item.getAvatar_large())
                    .placeholder(R.drawable.login_head_log_out)
                    .dontAnimate()
                    .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new CircleTransform()})
                    .into(avatar);
            // The introduction view is hidden when the description is null or empty.
            viewHolder.setVisible(R.id.tv_introduce, !TextUtils.isEmpty(item.getDescription()));
        }
    }

    /**
     * Puts the UserInfo into the statistics bundle as a Serializable under "user" and opens the
     * profile page; the view argument is not read.
     */
    private void onUserClick(UserInfo userInfo, View view) {
        Bundle bundle = getStatisticsBundle();
        bundle.putSerializable("user", userInfo);
        PageNavigator.openUserProfilePage(bundle);
    }

    @Override
    public Class getModelType() {
        return UserInfo.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_item_userlist;
    }
}
