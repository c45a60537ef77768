/*
 * Draws blocked users, held as UserInfo items, with the item_friends layout and lets the viewer
 * remove them from the block list. Each bound row opens the user's profile on tap and shows a
 * one-item action dialog on long press. Choosing that item sends an unblock request. Success
 * removes the row from the adapter and closes the dialog; failure keeps both and re-enables the
 * item. This holder uses only the name and avatar views of the layout.
 */
package com.weibo.planetvideo.friends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.view.CircleImageView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.ActionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Item of the blocked friends list; a long press offers to unblock the user.
 */
public class UnblockFriendsAdapter extends LayoutDelegate {

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        // Rows routed to this delegate hold UserInfo, matching getModelType, so both casts hold.
        bindUser((UserInfo) data, (ItemViewHolder) holder, position);
    }

    protected void bindUser(UserInfo data, ItemViewHolder holder, int position) {
        ((UnblockFriendsViewHolder) holder).bind(data, position);
    }

    @Override
    public Class getModelType() {
        return UserInfo.class;
    }

    @Override
    public ItemViewHolder wrapViewHolder(View itemView) {
        return new UnblockFriendsViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_friends;
    }

    private static final class UnblockFriendsViewHolder extends ItemViewHolder {
        private final View root;
        private final TextView nameView;
        private final CircleImageView avatarView;

        public UnblockFriendsViewHolder(View itemView) {
            super(itemView);
            // The whole row view is kept so that it can take the click and long-press listeners.
            this.root = itemView;
            avatarView = itemView.findViewById(R.id.img_portrait);
            nameView = itemView.findViewById(R.id.user_name);
        }

        public void bind(UserInfo user, int position) {
            // A null user leaves the row's views and listeners as the last bind set them.
            if (user == null) return;
            nameView.setText(user.getScreen_name());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle arguments = getStatisticsInfoArgs();
                    // The profile is opened by uid, using the row's statistics arguments.
                    arguments.putLong("uid", user.getUid());
                    PageNavigator.openUserProfilePage(arguments);
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showUnblockDialog(user.getUid(), position);
                    // Returning true consumes the long press, so the row's click listener does not
                    // fire as well.
                    return true;
                }
            });
            String friendsImage = user.getAvatar_hd();
            // Loads the HD avatar, showing the logged-out head image as a placeholder until it
            // arrives.
            ImageLoader.with(BaseApp.getApp()).load(friendsImage).applyDefaultOptions()
                    .placeholder(R.drawable.login_head_log_out)
                    .into(avatarView);
        }

        private void showUnblockDialog(long uid, int position) {
            List<ActionDialog.ActionItem> actionItems = new ArrayList<>();
            // Inflated without a parent because the dialog takes it as its only action item.
            View itemView = LayoutInflater.from(root.getContext()).inflate(R.layout.unblock_friends_dialog_delete_item, null);
            actionItems.add(new ActionDialog.ActionItem(itemView));
            ActionDialog deleteDialog = new ActionDialog(itemView.getContext(), actionItems, R.layout.simple_white_bg_dialog);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item stays disabled while the request runs, so repeated taps send only
                    // one request.
                    view.setEnabled(false);
                    // Sends false, which clears the block for this uid.
                    ApiRequests.setFriendLikeBlocked(getWeiboContext(), uid, false, new MTarget<Object>() {
                        @Override
                        public void onRequestSuccess(Object o) {
                            super.onRequestSuccess(o);
                            ToastUtils.showShort("删除成功");
                            // Removes the row at the position captured when it was bound, then
                            // redraws the whole list.
                            getDelegate().edit().removeAt(position).notifyDataSetChanged();
                            deleteDialog.dismiss();
                            view.setEnabled(true);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            ToastUtils.showShort("删除失败");
                            // On failure the dialog stays open and the item is enabled again for
                            // another try.
                            view.setEnabled(true);
                        }
                    });
                }
            });
            deleteDialog.show();
        }
    }
}
