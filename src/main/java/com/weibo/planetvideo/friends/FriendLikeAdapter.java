/*
 * Binds friend-like rows, each a FriendLikeItemData, to the item_friends layout and lets the
 * viewer block or unblock a friend in place. The view holder fills in the name and avatar, shows
 * the toggle button on every row except the viewer's own, and picks its icon from the item's block
 * flag. A toggle tap disables the button and sends the opposite of the current flag to the server.
 * On success it flips the local flag and redraws just that row; on failure it only re-enables the
 * button. Tapping the name acts like tapping the avatar, which opens the user's profile.
 */
package com.weibo.planetvideo.friends;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.feed.model.FriendLikeListData;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.view.CircleImageView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.channel.PageNavigator;

public class FriendLikeAdapter extends LayoutDelegate {

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        // Rows routed to this delegate hold FriendLikeItemData, matching getModelType, so both
        // casts hold.
        bindItem((FriendLikeListData.FriendLikeItemData) data, (ItemViewHolder) holder, position);
    }

    protected void bindItem(FriendLikeListData.FriendLikeItemData data, ItemViewHolder holder, int position) {
        ((FriendLikeViewHolder) holder).bind(data);
    }

    @Override
    public Class getModelType() {
        return FriendLikeListData.FriendLikeItemData.class;
    }

    @Override
    public ItemViewHolder wrapViewHolder(View itemView) {
        return new FriendLikeViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_friends;
    }

    /**
     * Looks up the three views once per row view and rebinds them for each item shown in that row.
     */
    private static final class FriendLikeViewHolder extends ItemViewHolder {
        private final TextView nameView;
        private final CircleImageView avatarView;
        private final ImageView blockButton;

        public FriendLikeViewHolder(View itemView) {
            super(itemView);
            blockButton = itemView.findViewById(R.id.btn_look);
            avatarView = itemView.findViewById(R.id.img_portrait);
            nameView = itemView.findViewById(R.id.user_name);
        }

        public void bind(FriendLikeListData.FriendLikeItemData data) {
            FriendLikeListData.FriendLikeItemUser friendLikeItemUser = data.getFriendLikeItemUser();
            // Rows without a user clear the views from the previous bind and return early.
            if (null == friendLikeItemUser) {
                nameView.setText(null);
                blockButton.setVisibility(View.GONE);
                blockButton.setOnClickListener(null);
                avatarView.setOnClickListener(null);
                nameView.setOnClickListener(null);
                avatarView.setImageResource(R.drawable.login_head_log_out);
                return;
            }

            nameView.setText(friendLikeItemUser.getScreen_name());
            // The viewer's own screen name comes from the active account; the own-row check
            // compares screen names, not ids.
            AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
            String currentUserName = accountManager.getActiveUser().getScreen_name();
            // The current user cannot block themselves.
            if (TextUtils.equals(currentUserName, friendLikeItemUser.getScreen_name())) {
                blockButton.setVisibility(View.GONE);
            } else {
                blockButton.setVisibility(View.VISIBLE);
            }

            // Blocked rows show the unlook icon and others the look icon; the flag changes only
            // after a successful toggle.
            if (data.isBlock()) {
                blockButton.setImageResource(R.drawable.icon_unlook_friends);
            } else {
                blockButton.setImageResource(R.drawable.icon_look_friends);
            }
            // A row view reused from another item may have been left disabled by toggleBlock, so
            // each bind enables it again.
            blockButton.setEnabled(true);
            blockButton.setOnClickListener(view -> toggleBlock(friendLikeItemUser, data, view));
            avatarView.setOnClickListener(view -> openProfile(friendLikeItemUser, view));
            nameView.setOnClickListener(view -> onNameClicked(view));

            String friendsImage = friendLikeItemUser.getAvatar_hd();
            // Loads the HD avatar, showing the logged-out head image as a placeholder until it
            // arrives.
            ImageLoader.with(BaseApp.getApp()).load(friendsImage).applyDefaultOptions()
                    .placeholder(R.drawable.login_head_log_out)
                    .into(avatarView);
        }

        private void toggleBlock(FriendLikeListData.FriendLikeItemUser friendLikeItemUser, FriendLikeListData.FriendLikeItemData data, View view) {
            // The button stays disabled until the request ends, so repeated taps cannot send
            // overlapping requests.
            blockButton.setEnabled(false);
            // Sends the target state, the negation of the current flag: an unblocked friend is
            // sent true and a blocked one false.
            ApiRequests.setFriendLikeBlocked(getWeiboContext(), friendLikeItemUser.getId(), !data.isBlock(), new MTarget<String>() {
                @Override
                public void onRequestSuccess(String s) {
                    applyBlockChange(s);
                }

                public void applyBlockChange(String s) {
                    AdapterManager.Editor edit = getDelegate().edit();
                    // Finds the item in the list as it stands when the response arrives, instead
                    // of using the position from bind.
                    int position = edit.indexOf(data);
                    // Flips the local flag only after the server accepts the change, then redraws
                    // that one row so bind picks the new icon.
                    data.setBlock(!data.isBlock());
                    edit.notifyItemChanged(position);
                    blockButton.setEnabled(true);
                }

                @Override
                public void onFailure(Exception e) {
                    // Keeps the base failure handling and then re-enables the button; the flag and
                    // the icon stay as they were.
                    super.onFailure(e);
                    blockButton.setEnabled(true);
                }
            });
        }

        private void openProfile(FriendLikeListData.FriendLikeItemUser friendLikeItemUser, View view) {
            Bundle bundle = getStatisticsInfoArgs();
            bundle.putLong("uid", friendLikeItemUser.getId());
            PageNavigator.openUserProfilePage(bundle);
        }

        private void onNameClicked(View view) {
            // Sends name taps through the avatar's listener, so both open the same profile.
            avatarView.performClick();
        }
    }
}
