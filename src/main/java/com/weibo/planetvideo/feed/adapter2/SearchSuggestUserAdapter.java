/*
 * Binds search-suggestion users, where each SearchSuggestUser carries a UserInfo and the search
 * key the user typed. Binding fills in several parts of the row: the name, with the first match of
 * the key coloured; the description; a follow button, or hides it; a follower and video count
 * line; and a round avatar. Tapping the row opens that user's profile with the delegate's
 * statistics bundle. The layout, search_item_userlist, is the same one UserSearchAdapter uses.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.CircleTransform;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.SearchSuggestUser;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.widgets.FollowBtn;

public class SearchSuggestUserAdapter extends LayoutDelegate<SearchSuggestUser> {
    @Override
    protected void onBindViewHolder(SearchSuggestUser item, ItemViewHolder viewHolder, int position) {
        bindSearchSuggestUser(item, viewHolder, position);
    }

    protected void bindSearchSuggestUser(SearchSuggestUser item, ItemViewHolder viewHolder, int position) {
        // Looked up before the null checks; it is only loaded into when a UserInfo is present.
        ImageView avatar = (ImageView) viewHolder.findView(R.id.iv_avatar);
        // A null item or a null UserInfo returns early, leaving the recycled row's previous text,
        // image and click listener in place.
        if (item == null) {
            return;
        }
        final UserInfo userInfo = item.userInfo;
        if (userInfo == null) {
            return;
        }
        // The lambda captures the final userInfo, so each bind replaces the row's listener with
        // one for the user bound last.
        viewHolder.getRootView().setOnClickListener(v -> onUserClick(userInfo, v));
        if (userInfo != null) {
            String userName = userInfo.getScreen_name();
            String searchKey = item.searchKey;
            // TextUtils.isEmpty treats null as empty, so a missing name or key falls back to plain
            // text with no highlight.
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(searchKey)) {
                viewHolder.setText(R.id.tv_name, userInfo.getScreen_name());
            } else {
                // indexOf is case-sensitive and finds only the first match; for a name "videofan"
                // and key "fan", keyIndex is 5 and the span covers 5 to 8.
                int keyIndex = userName.indexOf(searchKey);
                if (keyIndex > -1) {
                    SpannableString spannableString = new SpannableString(userName);
                    // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would also
                    // take the colour; the colour resource c_ff4f54 is read through the
                    // application context.
                    spannableString.setSpan(new ForegroundColorSpan(AppHelper.getAppContext().getResources().getColor(R.color.c_ff4f54)), keyIndex, keyIndex + searchKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    viewHolder.setText(R.id.tv_name, spannableString);
                } else {
                    viewHolder.setText(R.id.tv_name, userName);
                }
            }
            viewHolder.setText(R.id.tv_introduce, userInfo.getDescription());
            // When the button is not shown it is set to GONE, so it takes no space in the row.
            if (userInfo.isButton_shown()) {
                ((FollowBtn) viewHolder.findView(R.id.follow_btn)).bind(userInfo, getWeiboContext());
            } else {
                viewHolder.findView(R.id.follow_btn).setVisibility(View.GONE);
            }
            // A zero or negative video count shows only the follower count, formatted with
            // formatCount. A positive count shows followers with formatCountShort, then " · ",
            // then the video count with its suffix.
            if (userInfo.getUser_video_count() <= 0) {
                viewHolder.setText(R.id.tv_fans_count, "粉丝" + AppHelper.formatCount(userInfo.getFollowers_count()));
            } else {
                viewHolder.setText(R.id.tv_fans_count,
                        "粉丝" + AppHelper.formatCountShort(userInfo.getFollowers_count())
                                + " · "
                                + AppHelper.formatCount(userInfo.getUser_video_count()) + "个视频");
            }
            // CenterCrop runs before CircleTransform, so the image is first cropped to fill the
            // view and then clipped to a circle. The placeholder shows while loading, and
            // dontAnimate skips any transition.
            ImageLoader.with(BaseApp.getApp())
                    .load(userInfo.getAvatar_large())
                    .placeholder(R.drawable.login_head_log_out)
                    .dontAnimate()
                    .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new CircleTransform()})
                    .into(avatar);
            // The introduction view is hidden after its text is set whenever the description is
            // null or empty.
            viewHolder.setVisible(R.id.tv_introduce, !TextUtils.isEmpty(userInfo.getDescription()));
        }
    }

    /**
     * Puts the UserInfo into the statistics bundle as a Serializable under "user" and opens the
     * profile page with that bundle; the view argument is not read.
     */
    private void onUserClick(UserInfo userInfo, View view) {
        Bundle bundle = getStatisticsBundle();
        bundle.putSerializable("user", userInfo);
        PageNavigator.openUserProfilePage(bundle);
    }

    @Override
    public Class getModelType() {
        return SearchSuggestUser.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_item_userlist;
    }
}
